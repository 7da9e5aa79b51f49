/*
 * A memory card game screen on a 4×5 grid. onCreate binds twenty ImageViews from five row layouts
 * and picks ten drawables. Each bitmap is stored as the plain view tag of two random cells, and a
 * one-second clock starts. Clicks move through the firstPos/secondPos state: turnOn flips a card
 * with two chained animations, and when a second card lands, check compares the two tagged
 * bitmaps. turnDown flips cards back and clears both positions. The enabled flag ignores clicks
 * while a card is turning up. When the last pair is found, a dialog offers a new game or a share,
 * and onDestroy cancels the clock.
 */
package hu.jalmetra.bajasomborgreenways.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums.PageType;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.NewFacebookShare;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.game.MyObjectAnimator.MyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryGameActivity extends Activity {

	/**
	 * Resource ids used only as view-tag keys. KEY_FILLED marks a cell that shuffle has already
	 * given a bitmap, and KEY_GOTCHA marks a card that is part of a found pair.
	 */
	private static final int KEY_FILLED = R.string.ok;
	private static final int KEY_GOTCHA = R.string.action_settings;

	private static final int WIDTH = 4;
	private static final int HEIGHT = 5;

	/**
	 * Result codes of check: no match, a match, or the match that completes the board.
	 */
	private static final int CHECK_NO = 12;
	private static final int CHECK_YES = 13;
	private static final int CHECK_ALL = 14;

	/**
	 * Cells are indexed row * 4 + column, so the second row starts at index 4.
	 */
	private ImageView[] images = new ImageView[WIDTH * HEIGHT];

	/**
	 * Ten bitmaps, each shown on exactly two cells after shuffle.
	 */
	private Bitmap[] bitmaps = new Bitmap[WIDTH * HEIGHT / 2];

	/**
	 * -1 means no card is held. firstPos is set when the first flip finishes and secondPos when
	 * the second one does; both return to -1 after a match or a turnDown.
	 */
	private int firstPos = -1;
	private int secondPos = -1;
	private int steps = 0;

	/**
	 * False while turnOn runs its animations, so click handlers ignore taps until the face is
	 * fully shown.
	 */
	private boolean enabled = true;

	/**
	 * Displayed clock in milliseconds, advanced by the TimerTask. The completion dialog uses start
	 * instead.
	 */
	private long time;
	private Timer timer;
	private TimerTask task;

	private TextView tvSteps, tvTime;

	private String sTime;
	private String sSteps;

	/**
	 * Wall-clock start of the current round, used for the final time in the dialog.
	 */
	private long start;

	private ImageButton btBack;

	private ImageView ivHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why setContentView is
		// called last here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_memory_game);

		sTime = getString(R.string.your_time);
		sSteps = getString(R.string.your_steps);

		// initUI must run before shuffle, because shuffle casts the KEY_FILLED tag that initUI
		// sets to false. initAnimations must run before any click can reach turnOn.
		initUI();
		loadImages();
		shuffle();
		initAnimations();
		start = System.currentTimeMillis();
		startTimer();
		updateSteps();
	}

	private void initTimer() {
		timer = new Timer();

		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so only the counter changes here; the
				// TextView is updated through runOnUiThread.
				time += 1000;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateTimer();

					}
				});
			}
		};
	}

	private void updateTimer() {
		// Example: time = 125000 gives minutes = 2 and seconds = (125000 - 120000) / 1000 = 5,
		// shown as "02:05".
		int minutes = (int) ((time / 1000) / 60);
		int seconds = (int) ((time - 1000 * 60 * minutes) / 1000);

		tvTime.setText(sTime+": "
				+ String.format("%02d", minutes) + ":"
				+ String.format("%02d", seconds));
	}

	private void updateSteps() { tvSteps.setText(sSteps+": " + steps);
	}

	private void initUI() {
		// Card size: with widthPixels = 1080, swidth = 54, width = 1080 - 108 - 75 = 897, so
		// divider = 224. The 75 equals the three 25-pixel right margins between four cards in a
		// row.
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		int swidth = width / 20;
		width -= swidth * 2;
		width -= 30 + 25 + 20;
		int divider = width / 4;

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll1);
		((LayoutParams) ll.getLayoutParams()).leftMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).rightMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).bottomMargin = 25;

		// Row layouts must each hold four ImageView children in order; the first row fills indices
		// 0–3.
		images[0] = (ImageView) ll.getChildAt(0);
		images[1] = (ImageView) ll.getChildAt(1);
		images[2] = (ImageView) ll.getChildAt(2);
		images[3] = (ImageView) ll.getChildAt(3);

		ll = (LinearLayout) findViewById(R.id.ll2);
		((LayoutParams) ll.getLayoutParams()).leftMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).rightMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).bottomMargin = 25;

		images[0 + 1 * 4] = (ImageView) ll.getChildAt(0);
		images[1 + 1 * 4] = (ImageView) ll.getChildAt(1);
		images[2 + 1 * 4] = (ImageView) ll.getChildAt(2);
		images[3 + 1 * 4] = (ImageView) ll.getChildAt(3);

		ll = (LinearLayout) findViewById(R.id.ll3);
		((LayoutParams) ll.getLayoutParams()).leftMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).rightMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).bottomMargin = 25;

		images[0 + 2 * 4] = (ImageView) ll.getChildAt(0);
		images[1 + 2 * 4] = (ImageView) ll.getChildAt(1);
		images[2 + 2 * 4] = (ImageView) ll.getChildAt(2);
		images[3 + 2 * 4] = (ImageView) ll.getChildAt(3);

		ll = (LinearLayout) findViewById(R.id.ll4);
		((LayoutParams) ll.getLayoutParams()).leftMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).rightMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).bottomMargin = 25;

		images[0 + 3 * 4] = (ImageView) ll.getChildAt(0);
		images[1 + 3 * 4] = (ImageView) ll.getChildAt(1);
		images[2 + 3 * 4] = (ImageView) ll.getChildAt(2);
		images[3 + 3 * 4] = (ImageView) ll.getChildAt(3);

		ll = (LinearLayout) findViewById(R.id.ll5);
		((LayoutParams) ll.getLayoutParams()).leftMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).rightMargin = swidth;
		((LayoutParams) ll.getLayoutParams()).bottomMargin = 25;

		images[0 + 4 * 4] = (ImageView) ll.getChildAt(0);
		images[1 + 4 * 4] = (ImageView) ll.getChildAt(1);
		images[2 + 4 * 4] = (ImageView) ll.getChildAt(2);
		images[3 + 4 * 4] = (ImageView) ll.getChildAt(3);

		((LayoutParams) images[0].getLayoutParams()).width = divider;
		((LayoutParams) images[0].getLayoutParams()).height = divider;
		((LayoutParams) images[0].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[1].getLayoutParams()).width = divider;
		((LayoutParams) images[1].getLayoutParams()).height = divider;
		((LayoutParams) images[1].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[2].getLayoutParams()).width = divider;
		((LayoutParams) images[2].getLayoutParams()).height = divider;
		((LayoutParams) images[2].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[3].getLayoutParams()).width = divider;
		((LayoutParams) images[3].getLayoutParams()).height = divider;

		((LayoutParams) images[4].getLayoutParams()).width = divider;
		((LayoutParams) images[4].getLayoutParams()).height = divider;
		((LayoutParams) images[4].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[5].getLayoutParams()).width = divider;
		((LayoutParams) images[5].getLayoutParams()).height = divider;
		((LayoutParams) images[5].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[6].getLayoutParams()).width = divider;
		((LayoutParams) images[6].getLayoutParams()).height = divider;
		((LayoutParams) images[6].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[7].getLayoutParams()).width = divider;
		((LayoutParams) images[7].getLayoutParams()).height = divider;

		((LayoutParams) images[8].getLayoutParams()).width = divider;
		((LayoutParams) images[8].getLayoutParams()).height = divider;
		((LayoutParams) images[8].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[9].getLayoutParams()).width = divider;
		((LayoutParams) images[9].getLayoutParams()).height = divider;
		((LayoutParams) images[9].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[10].getLayoutParams()).width = divider;
		((LayoutParams) images[10].getLayoutParams()).height = divider;
		((LayoutParams) images[10].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[11].getLayoutParams()).width = divider;
		((LayoutParams) images[11].getLayoutParams()).height = divider;

		((LayoutParams) images[12].getLayoutParams()).width = divider;
		((LayoutParams) images[12].getLayoutParams()).height = divider;
		((LayoutParams) images[12].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[13].getLayoutParams()).width = divider;
		((LayoutParams) images[13].getLayoutParams()).height = divider;
		((LayoutParams) images[13].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[14].getLayoutParams()).width = divider;
		((LayoutParams) images[14].getLayoutParams()).height = divider;
		((LayoutParams) images[14].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[15].getLayoutParams()).width = divider;
		((LayoutParams) images[15].getLayoutParams()).height = divider;

		((LayoutParams) images[16].getLayoutParams()).width = divider;
		((LayoutParams) images[16].getLayoutParams()).height = divider;
		((LayoutParams) images[16].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[17].getLayoutParams()).width = divider;
		((LayoutParams) images[17].getLayoutParams()).height = divider;
		((LayoutParams) images[17].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[18].getLayoutParams()).width = divider;
		((LayoutParams) images[18].getLayoutParams()).height = divider;
		((LayoutParams) images[18].getLayoutParams()).rightMargin = 25;

		((LayoutParams) images[19].getLayoutParams()).width = divider;
		((LayoutParams) images[19].getLayoutParams()).height = divider;

		// Each listener captures its own cell index in pos. The last card of each row got no right
		// margin above.
		for (int i = 0; i < 20; i++) {
			final int pos = i;
			images[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are dropped while a card is turning up.
					if (enabled) {
						ImageView image = (ImageView) v;// clicked

						// No card is held, so any card that is not already matched can be flipped;
						// each flip counts as one step.
						if (firstPos == -1 && secondPos == -1) {// Behúzás
																// free kézzel
							if (!(Boolean) image.getTag(KEY_GOTCHA)) {
																		
								turnOn(image, pos);
								steps++;
							}
						} else if (firstPos != -1 && secondPos == -1) {// Első
																// beállítva
																// második
																// választás
							if (!(Boolean) image.getTag(KEY_GOTCHA)
									&& image != images[firstPos]) {
								// A second card must be unmatched and different from the first
								// one.
								turnOn(image, pos);
								steps++;
							}
						} else {
							// Both positions set means the two shown cards did not match, since a
							// match resets them at once. Both are turned back down, and a third
							// card is flipped only when it is not one of those two.
							turnDown(images[firstPos]);
							turnDown(images[secondPos]);

							if (firstPos != pos && secondPos != pos) {
								turnOn(image, pos);
								steps++;
							}

						}

						// The counter is refreshed on every accepted tap, even when no card was
						// flipped.
						updateSteps();
					}
				}
			});
			// Both tags start as false because shuffle and the click handlers cast them to
			// Boolean, and a missing tag would fail that cast.
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
		}

		btBack = (ImageButton) findViewById(R.id.bt_back);
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the screen reaches onDestroy, which stops the clock.
				finish();

			}
		});

		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the content viewer's first page for the current app language.
				Intent i = new Intent(MemoryGameActivity.this,
						ApplicationContext.getContentViewActivityClass());
				i.putExtra("ContentID", MyApplicationContext
						.getFirstPageId(MyApplicationContext.getAppLang()));
				i.putExtra("PageType", PageType.ptContent);
				// CLEAR_TASK together with NEW_TASK clears the existing task, so the content
				// screen becomes its root.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				i.putExtra("qrcode_navigated", false);					
				
				
				startActivity(i);

			}
		});

		tvTime = (TextView) findViewById(R.id.tv_time);
		tvSteps = (TextView) findViewById(R.id.tv_steps);

	}

	private void loadImages() {

		int[] pictures = { R.drawable.memory0, R.drawable.memory1,
				R.drawable.memory2, R.drawable.memory3, R.drawable.memory4,
				R.drawable.memory5, R.drawable.memory6, R.drawable.memory7,
				R.drawable.memory8, R.drawable.memory9 };

		// Draws random indexes until ten distinct drawables are collected. Since pictures has
		// exactly ten entries, this picks all of them and only their order is random.
		Random r = new Random();
		List<Integer> list = new ArrayList<>();

		do {

			int i = r.nextInt(pictures.length);
			Log.d("random", i + "");
			if (!list.contains(pictures[i])) {
				list.add(pictures[i]);
			}

		} while (list.size() < WIDTH * HEIGHT / 2);

		// bitmaps[k] is decoded from the k-th drawn drawable.
		bitmaps[0] = BitmapFactory.decodeResource(getResources(),
				list.get(0).intValue());
		bitmaps[1] = BitmapFactory.decodeResource(getResources(),
				list.get(1).intValue());
		bitmaps[2] = BitmapFactory.decodeResource(getResources(),
				list.get(2).intValue());
		bitmaps[3] = BitmapFactory.decodeResource(getResources(),
				list.get(3).intValue());
		bitmaps[4] = BitmapFactory.decodeResource(getResources(),
				list.get(4).intValue());
		bitmaps[5] = BitmapFactory.decodeResource(getResources(),
				list.get(5).intValue());
		bitmaps[6] = BitmapFactory.decodeResource(getResources(),
				list.get(6).intValue());
		bitmaps[7] = BitmapFactory.decodeResource(getResources(),
				list.get(7).intValue());
		bitmaps[8] = BitmapFactory.decodeResource(getResources(),
				list.get(8).intValue());
		bitmaps[9] = BitmapFactory.decodeResource(getResources(),
				list.get(9).intValue());

	}

	private MyObjectAnimator animator1;
	private MyObjectAnimator animator2;
	private MyObjectAnimator animator3;
	private MyObjectAnimator animator4;

	/**
	 * The value pairs chain end to start: 0 to -90 then -90 to -180 turns a card up, and -180 to
	 * -90 then -90 to 0 turns it down. The image is swapped between the two halves.
	 */
	private void initAnimations() {
		animator1 = new MyObjectAnimator(0, -90);
		animator2 = new MyObjectAnimator(-90, -180);
		animator3 = new MyObjectAnimator(-180, -90);
		animator4 = new MyObjectAnimator(-90, 0);
	}

	private void shuffle() {
		// The bitmap order is shuffled first, then each bitmap is placed on two random cells.
		List<Bitmap> bitmapList = new ArrayList<>(Arrays.asList(bitmaps));
		Collections.shuffle(bitmapList);
		bitmaps = bitmapList.toArray(new Bitmap[bitmapList.size()]);

		Random r = new Random();

		for (int i = 0; i < bitmaps.length; i++) {

			int pos;

			do { // Random pozícıra beállít
				// Keeps drawing until a cell without KEY_FILLED appears. Ten bitmaps times two
				// placements fill all twenty cells exactly once, so the last placements may take
				// many draws.
				pos = r.nextInt(images.length);
			} while (((Boolean) images[pos].getTag(KEY_FILLED)) == true); // Amíg
																			// nincs
																			// szabad

			images[pos].setImageResource(R.drawable.card_back);
			images[pos].setTag(KEY_FILLED, true);
			// The plain tag holds the face bitmap; both cells of a pair receive the same Bitmap
			// object.
			images[pos].setTag(bitmaps[i]);

			do { // Random pozícıra beállít
				pos = r.nextInt(images.length);
			} while (((Boolean) images[pos].getTag(KEY_FILLED)) == true); // Amíg
																			// nincs
																			// szabad

			images[pos].setImageResource(R.drawable.card_back);
			images[pos].setTag(KEY_FILLED, true);
			images[pos].setTag(bitmaps[i]);

		}

	}

	private int check() {
		// Compares the face bitmaps of the two held cells, which come from the same object only
		// for a pair. The count runs before the current pair is marked, so after nine found pairs
		// it is 18 and the result is CHECK_ALL.
		if (images[firstPos].getTag().equals(images[secondPos].getTag())) {
			int count = 0;
			for (int i = 0; i < images.length; i++) {
				if ((Boolean) images[i].getTag(KEY_GOTCHA))
					count++;
			}
			if (count == WIDTH * HEIGHT - 2)
				return CHECK_ALL;
			return CHECK_YES;
		}
		return CHECK_NO;
	}

	private void clearTable() {
		// Resets the fill and match tags and shows every card again so shuffle can refill the
		// grid. The bitmap tag is simply overwritten by shuffle.
		for (int i = 0; i < images.length; i++) {

			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
			images[i].setVisibility(View.VISIBLE);
			images[i].setVisibility(View.VISIBLE);
		}
	}

	private void turnOn(final ImageView image, final int pos) {
		// Clicks are blocked until the second half of the flip ends.
		enabled = false;
		animator1.start(image, new MyListener() {

			@Override
			public void onAnimationEnd() {

				// At the midpoint, the card back is replaced with the face bitmap from the tag.
				image.setImageBitmap((Bitmap) image.getTag());
				animator2.start(image, new MyListener() {
					@Override
					public void onAnimationEnd() {

						enabled = true;

						// Positions are recorded only after the face is fully shown.
						if (firstPos == -1 && secondPos == -1) {
							firstPos = pos;
						} else if (firstPos != -1) {

							// On a mismatch both positions stay set; the next accepted click then
							// takes the turn-down branch.
							secondPos = pos;

							int equal = check();
							if (equal == CHECK_YES) {
								// Found cards become INVISIBLE and are marked, so later clicks and
								// check skip them.
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								// INVISIBLE, not GONE, so a matched card keeps its space and
								// the grid does not reflow.
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
																
								firstPos = -1;
								secondPos = -1;
							} else if (equal == CHECK_ALL) {
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
								firstPos = -1;
								secondPos = -1;
								// The final pair is handled like a normal match, and then the
								// result dialog opens.
								showCompletedDialog();
							}
						}

					}
				});
			}
		});

	}

	private void turnDown(final ImageView image) {

		animator3.start(image, new MyListener() {

			@Override
			public void onAnimationEnd() {

				// At the midpoint, the face is swapped back to the card back.
				image.setImageResource(R.drawable.card_back);
				animator4.start(image, new MyListener() {

					@Override
					public void onAnimationEnd() {

						// Both positions are cleared when the animation ends. On a mismatch this
						// runs once for each of the two cards.
						secondPos = -1;
						firstPos = -1;

					}
				});
			}
		});

	}

private void showCompletedDialog() {		
		
		// Elapsed time since start. Example: 95000 ms gives 1 minute and (95000 - 60000) / 1000 =
		// 35 seconds, shown as "01:35".
		long end = System.currentTimeMillis() - start;

		final int minutes = (int) ((end / 1000) / 60);
		final int seconds = (int) ((end - 1000 * 60 * minutes) / 1000);

		BaseDialog dialog = new BaseDialog(this,getString(R.string.new_game),getString(R.string.new_game), getString(R.string.share)) {
			
			
			@Override
			public void onSend() {
				// Turns every card down, including hidden found ones, so each shows the card back
				// once clearTable makes it visible again.
				for (int i = 0; i < images.length; i++) {
					turnDown(images[i]);
					
				}
				clearTable();
				shuffle();
				// Both clocks restart from zero for the new round; the Timer itself keeps running.
				start = System.currentTimeMillis();
				
				steps = 0;
				updateSteps();
				time = 0;
				
				
			}
			
			
			@Override
			public void onNegativeButtonClicked() {
				
				// Share text is filled with the formatted time and step count of the finished
				// round.
				String text = getString(
						R.string.share_fb_memory,
						String.format("%02d", minutes) + ":"
								+ String.format("%02d", seconds), ""
								+ steps);
				new NewFacebookShare(MemoryGameActivity.this,text,getString(R.string.url));				
			}
		};
		// Message text: the congratulation, the time as mm:ss, then the step count on a new line.
		dialog.setQuestion(getString(R.string.congrat) + " " +getString(R.string.your_time)+": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". "+("\n")+sSteps+" "+ steps );
		
		// The dialog cannot be dismissed without a choice, so the board stays blocked until one
		// option is taken.
		dialog.setCancelable(false);
		dialog.show();
		
			
	}

	private void startTimer() {
		initTimer();
		// First tick after one second, then one every second.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer's background thread; timer is always set because onCreate starts it.
		timer.cancel();
		super.onDestroy();
	}
}
