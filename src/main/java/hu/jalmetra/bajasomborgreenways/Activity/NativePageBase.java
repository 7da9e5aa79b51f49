package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.jalmetra.bajasomborgreenways.MyMenuHelper;
import hu.jalmetra.bajasomborgreenways.R;

/**
 * Base of the native (not WebView) pages: the shared header with its menu, and the page view
 * under it. The home button and the title call backToFirstPage.
 */
public abstract class NativePageBase extends Activity {

	protected String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header);

		lang = getIntent().getStringExtra("lang");

		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, lang);

		View.OnClickListener home = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToFirstPage();
			}
		};
		findViewById(R.id.btnMenu).setOnClickListener(home);
		findViewById(R.id.tvTitle).setOnClickListener(home);
	}

	/**
	 * Puts the page view into the content area under the header.
	 */
	public void setLayout(View view) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public abstract void backToFirstPage();
}
