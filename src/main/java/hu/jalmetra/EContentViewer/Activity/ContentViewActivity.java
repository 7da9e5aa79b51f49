package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.bajasomborgreenways.MyMenuHelper;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;

import java.nio.charset.Charset;

/**
 * Shows one content page (launch extra "ContentID", the first page when it is missing) in a
 * WebView under the shared header and menu. The page is rendered by a ContentPage and loaded with
 * the app folder as base url, where the assets (content.js, styles, images) were copied. The page
 * scripts reach the activity through the "MyPlugin" bridge.
 */
public class ContentViewActivity extends Activity {

	protected static final String TAG = "ContentViewActivity";

	private static final String CONTENTID = "ContentID";
	private static final String LANG = "lang";

	protected String mLang;
	public int mContentId;
	protected Content mContent;
	protected Project mProject;
	protected ContentPage mPage;
	protected String mBaseUrl;

	protected WebView mWebView;
	private ProgressDialog mSpinner;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.getInstance().setActiveActivity(this);

		// A subclass may have set the page before calling this; it is kept then.
		restoreState(savedInstanceState);
		if (Toolkit.isNullOrEmpty(mLang)) {
			mLang = ApplicationContext.getContentLang();
		}
		if (mContentId == 0) {
			mContentId = getIntent().getIntExtra(CONTENTID, 0);
		}
		if (mContentId == 0) {
			mContentId = ApplicationContext.getFirstPageId(mLang);
		}
		if (mContent == null) {
			mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		}
		if (mProject == null && mContent != null) {
			mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		}
		mBaseUrl = "file://" + ApplicationContext.getAppPath() + "/";

		ApplicationContext.updateLanguage(this);
		setContentView(R.layout.header);
		mWebView = new WebView(this);
		((LinearLayout) findViewById(R.id.layout)).addView(mWebView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setTextZoom(MyPreferences.getFontSize(this));
		mWebView.setWebViewClient(new ContentWebViewClient());
		mWebView.addJavascriptInterface(createPlugin(), "MyPlugin");

		// Only the first page has the menu rows; on the others the title leads home.
		int menuType = mContentId == ApplicationContext.getFirstPageId(mLang) ? MyMenuHelper.MenuType.ML_MAINPAGE : MyMenuHelper.MenuType.ML_CONTENTPAGE;
		new MyMenuHelper(this, menuType, (RelativeLayout) findViewById(R.id.baseLayout), mLang);

		refreshContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CONTENTID, mContentId);
		outState.putString(LANG, mLang);
	}

	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mContentId = savedInstanceState.getInt(CONTENTID, mContentId);
			mLang = savedInstanceState.getString(LANG, mLang);
		}
	}

	@Override
	protected void onDestroy() {
		spinnerStop();
		super.onDestroy();
	}

	/**
	 * The page class of the shown content.
	 */
	protected ContentPage createPage() {
		return new CPContent(mContentId, mLang);
	}

	/**
	 * The bridge object the page scripts call as MyPlugin.
	 */
	protected Object createPlugin() {
		return new MyPlugin();
	}

	/**
	 * Renders the page again and loads it into the WebView.
	 */
	public boolean refreshContent() {
		mPage = createPage();
		orientationLockHandler(mContent == null ? 0 : mContent.getOrientation());
		spinnerStart(null, getString(R.string.msg_loadwait));
		loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes(Charset.forName("UTF-8")));
		return true;
	}

	/**
	 * Content orientation: 1 portrait, 2 landscape, anything else follows the device.
	 */
	protected void orientationLockHandler(int orientation) {
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Shows a wait dialog until the page has loaded.
	 */
	protected void spinnerStart(String title, String message) {
		if (mSpinner == null) {
			mSpinner = new ProgressDialog(this);
			mSpinner.setCancelable(false);
		}
		mSpinner.setTitle(title);
		mSpinner.setMessage(message);
		if (!mSpinner.isShowing()) {
			mSpinner.show();
		}
	}

	protected void spinnerStop() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
		}
	}

	protected void loadUrlWithData(String baseUrl, byte[] data) {
		mWebView.loadDataWithBaseURL(baseUrl, new String(data, Charset.forName("UTF-8")), "text/html", "utf-8", null);
	}

	/**
	 * Opens a content page in a new viewer.
	 */
	protected void openContent(int contentId) {
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra(CONTENTID, contentId);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		startActivity(intent);
	}

	/**
	 * A link of the page that is not in the app folder opens in the app that takes it.
	 */
	protected boolean openLink(String url) {
		if (url.startsWith("file:")) {
			return false;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app for " + url);
		}
		return true;
	}

	protected class ContentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return openLink(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			spinnerStop();
		}
	}

	/**
	 * Called by the page scripts as MyPlugin; the calls come on the WebView's bridge thread.
	 */
	public class MyPlugin {

		/**
		 * Opens the content page with this id.
		 */
		@JavascriptInterface
		public void linkMe(final String contentId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openContent(Integer.parseInt(contentId.trim()));
				}
			});
		}
	}
}
