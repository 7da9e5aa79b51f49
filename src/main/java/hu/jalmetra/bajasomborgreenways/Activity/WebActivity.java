/*
 * Shows the page from the "url_" extra in a WebView with JavaScript enabled, under a help overlay
 * that is hidden once MyPreferences records it as shown. A non-cancelable progress dialog opens
 * when each page starts and closes when it finishes. Touches on the overlay are also passed to the
 * WebView and mark the help as shown.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;

public class WebActivity extends Activity {

	public static final String EXTRA_URL = "url_";

	// content
	private String url;

	// stuff
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		url = getIntent().getStringExtra(EXTRA_URL);

		// Not cancelable, so it stays until onPageFinished dismisses it.
		pd = new ProgressDialog(this, R.style.MyTheme);
		pd.setCancelable(false);

		initUI();
	}

	private void initUI() {
		final RelativeLayout rlLayer = (RelativeLayout) findViewById(R.id.rl_layer);
		final WebView wv = (WebView) findViewById(R.id.wv);
		rlLayer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes the touch to the page under the overlay. Returning false lets the overlay
				// handle the event too, so its click listener can hide it.
				wv.onTouchEvent(event);
				MyPreferences.saveHelpShown(WebActivity.this, true);
				return false;
			}
		});
		// When help was shown in an earlier run, the overlay is hidden from the start.
		if (MyPreferences.isHelpShown(this)) {
			rlLayer.setVisibility(View.GONE);
		}
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs on every page start, including navigation inside the WebView, not only for
				// the first load.
				pd.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The check avoids dismissing a dialog that is not showing, and the catch covers
				// an IllegalArgumentException thrown by dismiss().
				if (pd != null && pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		});
		wv.loadUrl(url);
		rlLayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rlLayer.setVisibility(View.GONE);
			}
		});
	}

}
