/*
 * Tour search screen: shows one checkbox per tour category of the chosen language, read from the
 * local database by TourCategoryAsync, plus a search-word field. search() launches
 * MyContentViewActivity with the ticked category ids and the optional word. The refresh button
 * checks connectivity, downloads data with SightsDownload, then updates the last-update label and
 * reloads the categories. selectedCategories is shared state that the checkbox listeners fill, a
 * reload clears, and search fills with every id for one launch when nothing is ticked. The search
 * button stays disabled while categories load.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyCheckBox.MyCheckBoxListener;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;
import hu.jalmetra.bajasomborgreenways.dialog.NetCheckDialog3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TourSearchPage extends NativePageBase {
	private static final String TAG = "TourSearchPage";
	EditText etName;
	RelativeLayout btnSearch;
	/**
	 * Ids of every loaded category, rebuilt on each load; search sends them when no box is ticked.
	 */
	private List<Integer> allCategories;
	MyCheckBox cbSelectAll;
	TextView tvSelectAll;
	Button btRefresh;
	TextView tvLastUpdate;
	String keresoszo="";
	LinearLayout list;
	/**
	 * Ids of the ticked boxes, in tick order; passed as the "selected_category_ids" extra.
	 */
	public ArrayList<Integer> selectedCategories = new ArrayList<Integer>();
	private List<TourCategory> tourCategoryList = new ArrayList<TourCategory>();
	Typeface ubuntuLight;
	/**
	 * One checkbox per category row, in tourCategoryList order; select-all walks this list.
	 */
	List<MyCheckBox> categoryCheckBoxes = new ArrayList<MyCheckBox>();
	Dialog placesDialog;
	/**
	 * Read from the "lang" extra; getExtras() must be non-null here. It selects the categories,
	 * the list page and the ordering.
	 */
	String lang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setLayout(getLayoutInflater().inflate(R.layout.tour_search_page, null));
		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
		lang = getIntent().getExtras().getString("lang");
		initUI();
		// Loads the categories; the search button is disabled until loading ends.
		new TourCategoryAsync().execute();
	}

	/**
	 * A word of one or two characters is rejected, while an empty word or one of three or more
	 * characters proceeds; for example, "ab" shows the too-short message and "abc" starts the
	 * search.
	 */
	protected void search() {
		keresoszo = etName.getText().toString();
		if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
			showSearchWordTooShortDialog();
		} else {
			// An empty selection means all categories, so every id is added for this launch.
			boolean allAdded = selectedCategories.isEmpty();
			if (allAdded) {
				for (Integer categoryId : allCategories) {
					selectedCategories.add(categoryId);
				}	
			}
			Intent i = new Intent(TourSearchPage.this, MyContentViewActivity.class);
			int listalap = MyApplicationContext.getToursListPage(lang);
			i.putExtra("ContentID", listalap);
			i.putExtra("PageType", Enums.PageType.ptContent);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("selected_category_ids", selectedCategories);
			if (!Toolkit.isNullOrEmpty(keresoszo))
				i.putExtra("search_word", keresoszo);
			// The ordering id comes from MyApplicationContext for the same language as the list
			// page.
			i.putExtra("content_ordering_id", MyApplicationContext.getEsemenyekAlapRendezes(lang));
			startActivity(i);
			Log.d(TAG, "listalap: " + listalap);
			Log.d(TAG, "keres: " + keresoszo);
			Log.d(TAG, "selectedCategories: " + selectedCategories);
			// The list is emptied again when it was filled here, so boxes ticked by hand keep their
			// ids. This comes after startActivity, so the launched page receives the filled list.
			if (allAdded) {
				selectedCategories.clear();
			}
		}
	}

	private void showSearchWordTooShortDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_too_short));
	}
	
	private void showWrongDateDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_wrong_date));
	}
	
	private void showNoResultDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_no_result_found));
	}

	private void initUI() {
		etName = (EditText) findViewById(R.id.et_tour);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		list = (LinearLayout) findViewById(R.id.list);
		tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
		tvLastUpdate.setTypeface(ubuntuLight);
		// The stored last-update value is used as epoch milliseconds by Date and shown as
		// "yyyy-MM-dd HH:mm" in the default locale.
		tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
			.format(new Date(Prefs.getLastSightUpdate(this))));
		cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
		cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		// Unticking select-all first replaces selectedCategories with a new empty list, then
		// unticks each box; ticking it ticks each box.
		cbSelectAll.setListener(new MyCheckBoxListener() {
			
			@Override
			public void onChecked(boolean isChecked) {
				if (!isChecked) {
					selectedCategories = new ArrayList<Integer>();
				}
				for (MyCheckBox cb : categoryCheckBoxes) {
					cb.setChecked(isChecked);
				}
			}
		});
		tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
		btRefresh = (Button) findViewById(R.id.bt_refresh);
		btRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
	}
	
	/**
	 * Branches on the Conn.isOnline code: 1 downloads at once; 2 downloads at once only if
	 * ApplicationContext.isUseMobileData, otherwise asks through NetCheckDialog2; 0 offers
	 * settings or retry through NetCheckDialog3; any other code does nothing.
	 */
	private void refreshData() {
		int statusCode = Conn.isOnline();
		if (statusCode == 1) {
			try {
				// The download is bracketed by Conn.sendShow here and Conn.sendClose in onFinish,
				// with the message and title set before it is shown. The same sequence repeats in
				// every branch below.
				new EventsDownloadDialog(TourSearchPage.this);
				Conn.sendMessage(ApplicationContext.getAppContext().getString(
						R.string.msg_download_data));
				Conn.sendTitle(getString(R.string.refresh));
				Conn.sendShow();
				new SightsDownload(TourSearchPage.this) {

					@Override
					public void onFinish() {
						Conn.sendClose();
						tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm",
								Locale.getDefault()).format(new Date(
								Prefs.getLastSightUpdate(TourSearchPage.this))));
						
						// Reloading after the download shows categories that are new, but it
						// rebuilds the rows and drops every tick.
						new TourCategoryAsync().execute();
					}
				}.execute();

			} catch (Exception e) {
				// An exception while starting the download is only printed, and the screen keeps
				// its old data.
				e.printStackTrace();
			}
		} else if (statusCode == 2) {
			if (ApplicationContext.isUseMobileData()) {
				try {
					new EventsDownloadDialog(TourSearchPage.this);
					Conn.sendMessage(ApplicationContext.getAppContext().getString(
							R.string.msg_download_data));
					Conn.sendTitle(getString(R.string.refresh));
					Conn.sendShow();
					new SightsDownload(TourSearchPage.this) {

						@Override
						public void onFinish() {
							Conn.sendClose();
							tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm",
									Locale.getDefault()).format(new Date(
									Prefs.getLastSightUpdate(TourSearchPage.this))));
							
							new TourCategoryAsync().execute();
						}
					}.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Shown for code 2 when the mobile-data setting is off; onDownload starts the same
				// download anyway, and onSettings opens the system Wi-Fi picker.
				NetCheckDialog2 dialog = new NetCheckDialog2(TourSearchPage.this) {

					@Override
					public void onSettings() {
						startActivity(new Intent(
								"android.net.wifi.PICK_WIFI_NETWORK"));
					}

					@Override
					public void onExit() {
						dismiss();
					}

					@Override
					public void onDownload() {
						try {
							new EventsDownloadDialog(TourSearchPage.this);
							Conn.sendMessage(ApplicationContext.getAppContext().getString(
									R.string.msg_download_data));
							Conn.sendTitle(getString(R.string.refresh));
							Conn.sendShow();
							new SightsDownload(TourSearchPage.this) {

								@Override
								public void onFinish() {
									Conn.sendClose();
									tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm",
											Locale.getDefault()).format(new Date(
											Prefs.getLastSightUpdate(TourSearchPage.this))));
									
									new TourCategoryAsync().execute();
								}
							}.execute();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				dialog.setDialogMessage(R.string.msg_mobile_data);
				dialog.show();
			}
		} else if (statusCode == 0) {
			// Shown for code 0; onAgain starts the download directly, without calling
			// Conn.isOnline again.
			new NetCheckDialog3(TourSearchPage.this) {

				@Override
				public void onSettings() {
					startActivity(new Intent(
							"android.net.wifi.PICK_WIFI_NETWORK"));
				}

				@Override
				public void onAgain() {
					try {
						new EventsDownloadDialog(TourSearchPage.this);
						Conn.sendMessage(ApplicationContext.getAppContext().getString(
								R.string.msg_download_data));
						Conn.sendTitle(getString(R.string.refresh));
						Conn.sendShow();
						new SightsDownload(TourSearchPage.this) {

							@Override
							public void onFinish() {
								Conn.sendClose();
								tvLastUpdate.setText(getString(R.string.last_update) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm",
										Locale.getDefault()).format(new Date(
										Prefs.getLastSightUpdate(TourSearchPage.this))));
								
								new TourCategoryAsync().execute();
							}
						}.execute();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.show();
		}
	}

	/**
	 * Inflates one row per category and gives each checkbox a listener that keeps
	 * selectedCategories in step with its tick.
	 */
	private void initTourCategoryList() {
		list.removeAllViews();
		// The reloaded boxes start unticked, so the old boxes and their ticks are dropped.
		categoryCheckBoxes.clear();
		selectedCategories.clear();
		final LayoutInflater inflater = getLayoutInflater();
		list.removeAllViews();
		for (final TourCategory category : tourCategoryList) {
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);
			MyCheckBox checkBox = (MyCheckBox) item.findViewById(R.id.checkBox);
			TextView name = (TextView) item.findViewById(R.id.textView);
			ImageView image = (ImageView) item.findViewById(R.id.imageView);
			checkBox.setListener(new MyCheckBoxListener() {
				
				@Override
				public void onChecked(boolean isChecked) {
					if (isChecked) {
						selectedCategories.add(category.id);
					} else {
						// Boxed with new Integer so remove(Object) deletes the id value rather
						// than the element at that position; for example, id 5 removes the entry
						// 5, not index 5.
						selectedCategories.remove(new Integer(category.id));
					}
				}
			});
			checkBox.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
			name.setText(category.name);
			name.setTypeface(ubuntuLight);
			categoryCheckBoxes.add(checkBox);
			list.addView(item);
		}
	}
	
	/**
	 * Hides the category panel and disables search, reads the categories for lang on a background
	 * thread, then either asks to refresh or rebuilds the rows and re-enables search.
	 */
	public class TourCategoryAsync extends AsyncTask<Void, Void, Void>{

		LinearLayout layout;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout = (LinearLayout) findViewById(R.id.ll_category_list);
			layout.setVisibility(LinearLayout.GONE);
			btnSearch.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// These fields are written off the UI thread and read in onPostExecute, which
			// AsyncTask runs after doInBackground returns.
			tourCategoryList = TourCategoryDAO.getInstance(TourSearchPage.this).selectAllByLang(lang);
			allCategories = new ArrayList<Integer>(); 
			// A null result leaves allCategories empty and is handled in onPostExecute.
			if (tourCategoryList != null) {
				for (TourCategory cat : tourCategoryList) {
					allCategories.add(cat.id);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The panel stays hidden and search stays disabled; refresh reruns refreshData, and
			// cancel closes the screen. An empty but non-null list instead builds no rows and
			// enables search.
			if(tourCategoryList == null){
				// ures az adatbazis szoval ezt a dialog
				final String refresh = getString(R.string.refresh);
				final String cancel = getString(R.string.cancel);
				BaseDialog dialog = new BaseDialog(TourSearchPage.this, "", refresh, cancel) {
					
					@Override
					public void onSend() {
						refreshData();
					}
					
					@Override
					public void onNegativeButtonClicked() {
						finish();
					}
				};
				dialog.setQuestion(getString(R.string.empty_database));
				dialog.show();
			} else {
				initTourCategoryList();
				layout.setVisibility(LinearLayout.VISIBLE);
				btnSearch.setEnabled(true);
			}
		}
		
		
	}

	/**
	 * Going back to the first page only closes this screen.
	 */
	@Override
	public void backToFirstPage() {
		finish();
	}
}
