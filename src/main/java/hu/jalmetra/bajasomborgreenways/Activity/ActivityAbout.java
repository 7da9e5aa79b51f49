/*
 * Shows an about screen by inflating the about content into the shared header layout and attaching
 * a back-style menu. It sets a light Roboto typeface on several labels, and fills a version label
 * and a year label from the installed package info and the build date.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.BuildDate;
import hu.jalmetra.bajasomborgreenways.MyMenuHelper;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;

public class ActivityAbout extends Activity {
	TypeFaceHandler tfh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "lang" extra is only handed on to the menu helper, and it is null when the launching
		// intent did not set it.
		String lang = getIntent().getStringExtra("lang");
		tfh = new TypeFaceHandler(ActivityAbout.this);

		// Runs before setContentView, so any locale change it makes applies to the resources
		// inflated below.
		ApplicationContext.updateLanguage(this);

		ApplicationContext.getInstance().setActiveActivity(this);

		setContentView(R.layout.header);
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout);

		// Inflating with a null parent drops the XML root's layout attributes, which is why
		// fill-parent params are set explicitly after adding the view.
		ViewGroup ml = (ViewGroup) getLayoutInflater().inflate(R.layout.ml_about, null);
		ll.addView(ml);

		ml.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.baseLayout);

		new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, rl, lang);

		// Typeface
		TextView tvVersion = (TextView) findViewById(R.id.textView4);
		tvVersion.setTypeface(tfh.getRobotoLight());

		TextView textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setTypeface(tfh.getRobotoLight());

		try
		{
			// version info
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = pi.versionName;

			TextView tv = (TextView) findViewById(R.id.lblVersion);
			// For example, versionName "1.2" and versionCode 5 give "v: 1.2 (build 5)".
			tv.setText("v: " + version + " (build " + pi.versionCode + ")");
			tv.setTypeface(tfh.getRobotoLight());

			TextView year = (TextView) findViewById(R.id.about_year);
			// The "yyyy." pattern renders only the four-digit build year followed by a period.
			year.setText(DateFormat.format("yyyy.", BuildDate.get(getApplicationContext())));
			year.setTypeface(tfh.getRobotoLight());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
