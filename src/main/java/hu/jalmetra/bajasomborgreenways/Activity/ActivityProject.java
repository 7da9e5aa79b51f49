/*
 * Lets the user check a set of projects for content updates and audio files, then download the
 * selected updates. The screen is a tab host with a content tab, plus a media tab only when the
 * project DAO reports collectable media. Clicks launch AsyncTasks through ApplicationContext
 * helpers. Their results land in static list sources and adapters that back the two ListViews.
 * Progress arrives as broadcasts with action "receiver", which ProgressReceiver turns into calls
 * on the shared DownloadDialog while the activity is between onResume and onPause. A normal update
 * download chains events, then sights, then a fresh update check through refreshData.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.AudioAdapter;
import hu.jalmetra.EContentViewer.Adapters.ContentAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;

public class ActivityProject extends TabActivity
{
	private static final String			TAG			= "ProjectActivity";
	/**
	 * These are the projects that both checks run for, filled by restoreState from saved state,
	 * then the intent, then the DAO.
	 */
	private ArrayList<Integer>			mProjectIds;
	/**
	 * Index of the tab selected in onCreate, written to the instance state in onSaveInstanceState.
	 */
	private int							mActiveTab;
	private Button						btCheckAudio;
	private LinearLayout				llCheckContent;
	private LinearLayout				llDownloadUpdates;
	private LinearLayout                llForceDownloadUpdates;
	private TabHost						mTabHost;
	private ListView					contentList;
	private ListView					mediaList;
	/**
	 * The progress dialog is shared by both loaders and ProgressReceiver. It is created in
	 * onCreate, before onResume registers the receiver that drives it.
	 */
	public DownloadDialog				pd;

	/**
	 * These fields are static, so the lists and adapters outlive this activity instance and are
	 * shared by all instances; each successful loader replaces them.
	 */
	private static ArrayList<AudioPackage>			mediaListSource;
	private static ArrayList<ProjectUpdateData>	contentListSource;
	private static AudioAdapter		mediaListAdapter;
	private static ContentAdapter		contentListAdapter;
	private TextView					lblCounter;
	private View						hrCounter;
	private ProgressReceiver receiver = new ProgressReceiver();

	private String						selectedTabTag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ml_project);

		// Must run before the tabs are built, because mActiveTab is used by setCurrentTab below
		// and mProjectIds by the loaders.
		restoreState(savedInstanceState);

		ApplicationContext.getInstance().setActiveActivity(this);

		// Keeps the display awake for as long as this window is shown, while the checks and
		// downloads run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pd = new DownloadDialog(this);
		pd.setDialogTitle(getString(hu.jalmetra.bajasomborgreenways.R.string.update_found));

		mTabHost = getTabHost();
		// The content tab is added with its indicator marker shown; updateTabs moves that marker
		// on each tab change.
		setNewTab(mTabHost, "project_tab_content", R.string.lbl_content, R.drawable.ic_tab_content, R.id.elsotab, true);
		// Without collectable media, the media tab is never added and its content view and two
		// labels are hidden, leaving the content tab alone.
		if (ProjectDAO.getInstance(this).isThereAnyCollectMedia())
		{
			setNewTab(mTabHost, "project_tab_media", R.string.lbl_mediafiles, R.drawable.project_tab_media, R.id.masodiktab, false);
		}
		else
		{
			findViewById(R.id.masodiktab).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView9)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView10)).setVisibility(View.GONE);
		}
		// This content view is always hidden and never gets a tab.
		findViewById(R.id.harmadiktab).setVisibility(View.GONE);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{

			@Override
			public void onTabChanged(String tabId)
			{
				selectedTabTag = tabId;
				updateTabs();
			}
		});
		// The listener is attached first, so selecting a tab other than the current one here also
		// runs updateTabs and moves the marker.
		mTabHost.setCurrentTab(mActiveTab);

		btCheckAudio = (Button) findViewById(R.id.button2);
		llCheckContent = (LinearLayout) findViewById(R.id.ll1);

		llDownloadUpdates = (LinearLayout) findViewById(R.id.ll_download_updates);
		llForceDownloadUpdates = (LinearLayout) findViewById(R.id.ll_force_download_updates);

		lblCounter = (TextView) findViewById(R.id.lblMediaCount);
		hrCounter = findViewById(R.id.hrMediaCount);

		// The counter label and rule stay blank and hidden until CheckAudioFilesLoader succeeds.
		if (lblCounter != null)
		{
			lblCounter.setText("");
		}

		if (hrCounter != null)
		{
			hrCounter.setVisibility(View.GONE);
		}

		mediaList = (ListView) findViewById(R.id.langList);

		mediaList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		contentList = (ListView) findViewById(R.id.contentList);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}

		});

		llCheckContent.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// A fresh loader is created per click because an AsyncTask instance can execute
				// only once; it takes no arguments, hence the empty array.
				ApplicationContext.doWithNetOnly(ActivityProject.this, new CheckProjectsUpdateLoader(), new Void[0]);
			}
		});

		btCheckAudio.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				ApplicationContext.doWithNetOnly(ActivityProject.this, new CheckAudioFilesLoader(), new Void[0]);
			}
		});

		llDownloadUpdates.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// get checked items
				ArrayList<ProjectUpdateData> checkedItems = contentListAdapter.getCheckedItems();

				// get updatable items
				ArrayList<Integer> idsToDownload = new ArrayList<Integer>();
				// Only checked items with isUpdateable true are sent. For example, checked ids 3
				// (updateable) and 7 (not) send just [3].
				for (ProjectUpdateData pud : checkedItems)
				{
					if (pud.isUpdateable())
					{
						idsToDownload.add(pud.getId());
					}
				}

				if (idsToDownload.size() > 0)
				{
					// Marks the database stale before downloading; on this path it is set back to
					// true only when the sights download in refreshData finishes.
					ApplicationContext.setDatabaseUpToDate(false);

					// On completion this path runs refreshData, which reloads events and sights
					// before rechecking updates.
					ApplicationContext.doWithCheckNetDialog(ActivityProject.this, new ContentUpdateDownload(ActivityProject.this, new Runnable()
					{

						@Override
						public void run()
						{
							refreshData();
							return;
						}
					}), idsToDownload.toArray(new Integer[idsToDownload.size()]));

				}
				else
				{
					MyApplicationContext.showLittleMessage(ActivityProject.this, getResources().getString(hu.jalmetra.bajasomborgreenways.R.string.msg_no_item_selected));
				}
			}
		});

		llForceDownloadUpdates.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// get checked items
				ArrayList<ProjectUpdateData> checkedItems = contentListAdapter.getCheckedItems();

				// get items that are not updatable, to download them anyway
				ArrayList<Integer> idsToDownload = new ArrayList<Integer>();
				// This is the inverse filter: checked ids 3 (updateable) and 7 (not) send just
				// [7].
				for (ProjectUpdateData pud : checkedItems)
				{
					if (!pud.isUpdateable())
					{
						idsToDownload.add(pud.getId());
					}
				}

				if (idsToDownload.size() > 0)
				{
					ApplicationContext.setDatabaseUpToDate(false);

					// The extra true argument is passed only on this forced path. Its completion
					// skips events and sights and goes straight to marking the database current
					// and rechecking.
					ApplicationContext.doWithCheckNetDialog(ActivityProject.this, new ContentUpdateDownload(ActivityProject.this, new Runnable()
					{

						@Override
						public void run()
						{
							ApplicationContext.setDatabaseUpToDate(true);
							ApplicationContext.doWithNetOnly(ActivityProject.this, new CheckProjectsUpdateLoader(), new Void[0]);
							return;
						}
					}, true), idsToDownload.toArray(new Integer[idsToDownload.size()]));

				}
				else
				{
					MyApplicationContext.showLittleMessage(ActivityProject.this, getResources().getString(hu.jalmetra.bajasomborgreenways.R.string.msg_no_item_selected));
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Replaces the incoming locale with the app's current one before the superclass applies
		// the configuration.
		newConfig.locale = ApplicationContext.getCurrentLocale();

		ApplicationContext.updateLanguage(this);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and re-reads the same keys. mActiveTab is updated, but no tab is
		// reselected here.
		restoreState(savedInstanceState);
		ApplicationContext.updateLanguage(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in restoreState.
		outState.putIntegerArrayList("projectids", mProjectIds);
		outState.putInt("activetab", mActiveTab);
	}

	public void refresh()
	{
		// Calls the lifecycle method onRestart directly; this class does not override it.
		onRestart();
	}

	public void restoreState(Bundle savedInstanceState)
	{
		Bundle passedBundle = getIntent().getExtras();
		// Saved state wins, then intent extras; for project ids the DAO's grouped ids come last. A
		// saved tab of 0 is treated as unset, so saved 0 with intent "activetab" 1 yields 1.
		mActiveTab = 0;
		if (savedInstanceState != null)
		{
			mProjectIds = savedInstanceState.getIntegerArrayList("projectids");
			mActiveTab = savedInstanceState.getInt("activetab", 0);
		}
		if (mActiveTab == 0 && passedBundle != null)
		{
			mActiveTab = passedBundle.getInt("activetab", 0);
		}
		if (mProjectIds == null && passedBundle != null)
		{
			mProjectIds = passedBundle.getIntegerArrayList("projectids");
		}
		if (mProjectIds == null)
		{
			// This fallback leaves mProjectIds as whatever the DAO returns.
			mProjectIds = ProjectDAO.getInstance(this).getProjectIdsGrouped();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered here and removed in onPause, so broadcasts sent while the activity is paused
		// never reach the dialog.
		registerReceiver(receiver, new IntentFilter("receiver"));
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}

	private void setNewTab(TabHost mTabHost, String tag, int labelId, int drawableId, int id, boolean selected)
	{
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		spec.setIndicator(getTabIndicator(labelId, drawableId, selected));
		// The tab content is an existing view id inside ml_project, not a newly created view.
		spec.setContent(id);
		mTabHost.addTab(spec);
	}

	private View getTabIndicator(int labelId, int drawableId, boolean selected)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv);
		TextView textView = (TextView) view.findViewById(R.id.tv);
		imageView.setImageResource(drawableId);
		textView.setText(labelId);
		// The "selected" view is the active-tab marker. INVISIBLE rather than GONE keeps its
		// space, so indicators do not shift.
		View sep = view.findViewById(R.id.selected);

		if (selected)
		{
			sep.setVisibility(View.VISIBLE);
		}
		else
		{
			sep.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private void updateTabs()
	{
		// Walks every tab indicator and shows the marker only on the current tab index; each
		// indicator comes from tabwidget, which holds R.id.selected.
		for (int i = 0; i < getTabWidget().getChildCount(); i++)
		{
			View selected = getTabWidget().getChildAt(i).findViewById(R.id.selected);
			if (i == mTabHost.getCurrentTab())
			{
				selected.setVisibility(View.VISIBLE);
				continue;
			}
			selected.setVisibility(View.INVISIBLE);
		}
	}
	
	// Downloads events, then sights, then checks the projects for updates again
	private void refreshData()
	{
		try
		{
			// Makes sure the sights tables exist before the downloads write into them; a failure
			// is only logged and the chain continues.
			DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// The dialog object is not kept; the progress text is pushed through Conn.sendMessage and
		// Conn.sendTitle.
		EventsDownloadDialog ed = new EventsDownloadDialog(this);
		Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
		Conn.sendTitle(getString(R.string.events));

		NativeEventsDownload nativeEventsDownload = new NativeEventsDownload(this)
		{
			public void onFinish()
			{
				try
				{
					DatabaseHandler.getInstance(ActivityProject.this).open().createSightsTablesIfNeeded();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				new EventsDownloadDialog(ActivityProject.this);
				
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
				Conn.sendTitle(getString(R.string.sights));				
				// The sights download starts from the last stored sight update time, formatted by
				// Toolkit.
				String dbDate = Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(ActivityProject.this), null);

				SightsDownload sightsDownload = new SightsDownload(ActivityProject.this, dbDate)
				{
					// Final link of the chain: it marks the database current and reruns the update
					// check, which rebuilds the content list and button rows.
					public void onFinish()
					{
						ApplicationContext.setDatabaseUpToDate(true);
						ApplicationContext.doWithNetOnly(ActivityProject.this, new CheckProjectsUpdateLoader(), new Void[0]);
					}
				};
				sightsDownload.execute();
			};
		};

		nativeEventsDownload.execute();
	}
	
	private class ProgressReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every extra is optional. A zero max or progress and false flags mean "leave
			// unchanged", so progress cannot be reset to 0 through this receiver.
			int pmax = intent.getIntExtra("max", 0);
			int progress = intent.getIntExtra("progress", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			boolean close = intent.getBooleanExtra("close", false);
			boolean increment = intent.getBooleanExtra("increment", false);
			boolean show = intent.getBooleanExtra("show", false);
			
			if (pmax != 0)
			{
				pd.setMax(pmax);
				Log.d("receiver", "max: " + pmax);
			}
			if (progress != 0)
			{
				Log.d("progress", Integer.toString(progress));
				pd.setProgress(progress);
			}
			
			if (title != null)
			{
				pd.setDialogTitle(title);
				Log.d("receiver", "title: " + title);
			}
			
			if (message != null)
			{
				pd.setMessage(message);
				Log.d("receiver", "message: " + message);
			}
			
			// Increment applies after any progress extra: an intent carrying progress 10 and
			// increment ends at 11.
			if (increment)
			{
				pd.setProgress(pd.getProgress() + 1);
			}
			// Show is applied before close, so an intent carrying both shows the dialog and then
			// dismisses it.
			if (show)
			{
				pd.show();
			}
			if (close)
			{
				Log.d("progress dialog", "close");
				pd.dismiss();
			}
		}
		
	}
	
	
	public class CheckProjectsUpdateLoader extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Holds the failure from doInBackground for onPostExecute, which branches on this field
		 * rather than on the returned Boolean; other exceptions are wrapped.
		 */
		Exceptions.ApplicationException e = null;

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			Boolean result = true;
			try
			{
				// Writes the static list on the background thread; the adapter is built from it
				// only in onPostExecute on the UI thread.
				contentListSource = Conn.checkProjectsUpdate(mProjectIds);
			}
			catch (Exceptions.ApplicationException e)
			{
				this.e = e;
				result = false;
			}
			catch (Exception e)
			{
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The dialog is closed and the app marked ready whether the check succeeded or failed.
			Conn.sendClose();
			ApplicationContext.setReady(true);

			if (e == null)
			{
				contentListAdapter = new ContentAdapter(ActivityProject.this, contentListSource);
				contentList.setAdapter(contentListAdapter);

				// showButton
				llDownloadUpdates.setVisibility(View.GONE);
				llForceDownloadUpdates.setVisibility(View.GONE);

				int canUpdate = 0;
				int cannotUpdate = 0;
				
				for (ProjectUpdateData pud : contentListSource)
				{
					if (pud.isUpdateable())
					{
						canUpdate++;
					}
					else
					{
						cannotUpdate++;
					}
				}
				
				if(canUpdate > 0){
					llDownloadUpdates.setVisibility(View.VISIBLE);
				}
				if(cannotUpdate > 0)
				{
					llForceDownloadUpdates.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// On failure, the dialog's only button finishes the activity.
				AlertDialog.Builder ad = new AlertDialog.Builder(ActivityProject.this);
				ad.setTitle(R.string.app_name);
				ad.setMessage(String.format("%s\r\n%s", getString(R.string.err_download_content), e.getError()));
				ad.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				Dialog dialog = ad.create();
				dialog.show();
				Log.e(TAG, e.toString());
			}
		}

		@Override
		protected void onPreExecute()
		{
			// reset display
			pd.setDialogTitle(getResources().getString(R.string.lbl_content_update));
			pd.setMessage("");
			ApplicationContext.setReady(false);
		}

	}

	public class CheckAudioFilesLoader extends AsyncTask<Void, Integer, Boolean>
	{
		Exceptions.ApplicationException e = null;

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			Boolean result = true;
			try
			{
				// Like the content check, the result goes into a static list, and the adapter is
				// built only on the UI thread.
				mediaListSource = Conn.checkAudioFiles(mProjectIds);
			}
			catch (Exceptions.ApplicationException e)
			{
				this.e = e;
				result = false;
			}
			catch (Exception e)
			{
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Dismisses pd directly, whereas the content loader closes it through Conn.sendClose.
			pd.dismiss();
			ApplicationContext.setReady(true);

			TextView tvAudioCount = (TextView) findViewById(R.id.lblMediaCount);

			if (e == null)
			{
				mediaListAdapter = new AudioAdapter(ActivityProject.this, mediaListSource);
				mediaList.setAdapter(mediaListAdapter);

				if (tvAudioCount != null)
				{
					// Fills the count into lbl_list_item_count's format; for example, 12 files put
					// 12 into its placeholder.
					tvAudioCount.setText(String.format(getString(R.string.lbl_list_item_count), mediaListAdapter.getCount()));
				}
				if (hrCounter != null)
				{
					hrCounter.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(ActivityProject.this);
				ad.setTitle(R.string.app_name);
				ad.setMessage(String.format("%s\r\n%s", getString(R.string.err_download_audio), e.getError()));
				ad.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				Dialog dialog = ad.create();
				dialog.show();
				Log.e(TAG, e.toString());
			}
		}

		@Override
		protected void onPreExecute()
		{
			ApplicationContext.setReady(false);

			pd.setDialogTitle("");
			pd.setMessage("");

			// Clearing the static source before the check means a failure leaves it null while the
			// previous adapter stays on the list.
			mediaListSource = null;
		}

	}

}
