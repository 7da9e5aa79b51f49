/*
 * Flips an ImageView around its vertical axis by animating rotationY from a fixed start angle to
 * an end angle over 200 ms, then notifies an optional callback when the animation finishes.
 */
package hu.jalmetra.bajasomborgreenways.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class MyObjectAnimator {

	private final static int DURATION = 200;
	private float from;
	private float to;
	/**
	 * Replaced by a new animator on every call to start.
	 */
	private ObjectAnimator animator;

	public MyObjectAnimator(float from, float to) {
		this.from = from;
		this.to = to;
	}

	public void start(ImageView view, final MyListener listener) {
		animator = ObjectAnimator.ofFloat(view, "rotationY", from, to);
		animator.setDuration(DURATION);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener may be null; cancel, repeat and start events do nothing here.
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}
		});
		animator.start();
	}

	public interface MyListener {
		void onAnimationEnd();
	}

}
