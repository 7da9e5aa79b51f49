/*
 * Builds a search screen for sights with a keyword field, category checkboxes grouped by group id,
 * a distance option tied to the device position, and a button that downloads fresh events and
 * sights. onCreate inflates the layout and wires the widgets, then SightCategoryAsync loads the
 * categories off the UI thread. It keeps only those in the groups passed as the "categories"
 * intent extra and builds the checkbox tree on the UI thread. search() turns the current
 * selections into extras for MyContentViewActivity; when cbPoziciom is ticked it first needs the
 * location permission and a MyMyLocation callback. selectedCategories is shared between every
 * checkbox listener and search(), which fills it with all ids when nothing is ticked and empties
 * it again afterwards.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;
import hu.jalmetra.bajasomborgreenways.Util.MyMyLocation;
import hu.jalmetra.bajasomborgreenways.dialog.NetCheckDialog3;
import hu.jalmetra.bajasomborgreenways.dialog.RegionDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SightSearchPage extends NativePageBase {
	
	private static final String TAG = "VeryNewSearchPage";
	AutoCompleteTextView actvTelepules;
	ImageButton ibTelepules;
	RelativeLayout btnSearch;
	RelativeLayout btnMap;
	EditText etLatnivalo;
	/**
	 * Both are re-read from the text fields on each search(); telepules is only written to the
	 * log.
	 */
	String keresoszo = "";
	String telepules = "";
	SeekBar seekBarPoziciom;
	/**
	 * Distance value of 10, 20 or 30, chosen by the seek bar; initSeekBarPoziciom starts it at 10.
	 */
	int tavolsag_poziciom;
	/**
	 * Mirrors cbPoziciom and selects the location branch in search(); it is false until the box is
	 * ticked.
	 */
	boolean poziciom;
	LinearLayout list;
	MyCheckBox cbSelectAll, cbToday;
	TextView tvSelectAll;
	
	/**
	 * Ids of the ticked sub-category boxes. The listeners check contains before adding, so each id
	 * appears once. Unticking cbSelectAll replaces this list object rather than clearing it.
	 */
	public ArrayList<Integer> selectedCategories = new ArrayList<>();
	List<SightCategory> sightCategoryList;
	
	/**
	 * Group base ids from the intent. A category id belongs to group g when g < id < g + 100, so
	 * 105 falls in group 100 and 100 itself falls in no group.
	 */
	ArrayList<Integer> categoryGroups;
	/**
	 * Group id to its categories. It is filled in the background and never cleared between loads,
	 * so a reload only adds categories that contains() does not already find. Being a HashMap, it
	 * does not fix the order in which group rows are drawn.
	 */
	private Map<Integer, List<SightCategory>> categoryMap = new HashMap<>();
	/**
	 * Every sub-category box across all groups; the select-all listener walks this list.
	 */
	List<MyCheckBox> categoryCheckBoxes = new ArrayList<>();
	TextView tvTavolsag, tvPoziciom;
	MyCheckBox cbPoziciom;
	LinearLayout seekBarLayoutPoziciom;
	TextView tvRegion;
	RelativeLayout rlRegion;
	LinearLayout llFrom;
	LinearLayout llTo;
	TextView tvDateFrom;
	TextView tvDateTo;
	/**
	 * Ids of every category kept after filtering, assigned in SightCategoryAsync. btnSearch is
	 * disabled until that task finishes, so search() does not run before this is set.
	 */
	private List<Integer> allCategories;
	
	RelativeLayout rlDate;
	
	List<Region> regions = new ArrayList<>();
	/**
	 * An empty selection means every region; search() and the region dialog both widen it to the
	 * whole regions list.
	 */
	List<Region> selectedRegions = new ArrayList<>();
	TextView tvTavolsag2;
	
	Button btRefresh;
	TextView tvLastUpdate;
	
	Typeface ubuntuLight;

	/**
	 * Set only by the cbToday listener; setDates reads both, so they must be assigned before it
	 * runs.
	 */
	Calendar calendarFrom;
	Calendar calendarTo;
	
	String[] months;

	/**
	 * The order matters. The layout must be set before any findViewById, ubuntuLight must be
	 * loaded before initUI applies it, and categoryGroups must be read before SightCategoryAsync
	 * filters by it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = getLayoutInflater().inflate(R.layout.verynew_search_page, null);
		setLayout(view);
		// Walks the whole inflated tree so that touching anything except a text field hides the
		// keyboard.
		setupUI(findViewById(R.id.rl_root));
		
		Intent intent = getIntent();
		categoryGroups = intent.getIntegerArrayListExtra("categories");
		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
		
		initUI();
		
		// Starts the category load, which keeps btnSearch disabled until the checkbox list is
		// built.
		new SightCategoryAsync().execute();
		
	}
	
	/**
	 * Uses the focused view's window token, so nothing happens when no view has focus.
	 */
	private void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && imm != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Depth-first walk. Each non-EditText view gets a touch listener, and every ViewGroup also
	 * passes each of its children back through this method.
	 */
	private void setupUI(View view) {
		
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					// Returning false leaves the touch unconsumed, so clicks and scrolling on the
					// view still work.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}
	

	/**
	 * A keyword is accepted when it is empty or at least 3 characters long. So "" and "abc" start
	 * a search, while "ab" only shows the too-short message.
	 */
	protected void search() {
		telepules = actvTelepules.getText().toString();
		keresoszo = etLatnivalo.getText().toString();
		if (Toolkit.isNullOrEmpty(keresoszo) || keresoszo.length() >= 3) {
			
			// Records whether the list was filled here, so that exactly this fill-in can be undone
			// later without touching ids the user ticked.
			final boolean allAdded = selectedCategories.isEmpty();
			if (allAdded) {
				for (Integer c : allCategories) {
					selectedCategories.add(c);
				}
			}

			
			Intent intent = new Intent(this, MyContentViewActivity.class);
			// The list page id depends on the current language.
			final int sightListPage = MyApplicationContext.getSightListPage(lang);
			intent.putExtra("ContentID", sightListPage);
			intent.putExtra("PageType", Enums.PageType.ptContent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Copies the list, so clearing selectedCategories later does not change what this
			// intent carries.
			intent.putExtra("selected_category_ids", new ArrayList<>(selectedCategories));
			
			if (!Toolkit.isNullOrEmpty(keresoszo)) {
				intent.putExtra("search_word",keresoszo);
			}
			
			if (poziciom) {
				if (hasLocationPermission()) {
					final Intent finalIntent = intent;
					// The distance extras and startActivity are moved into the Runnable given to
					// MyMyLocation, so the list is opened from that callback.
					new MyMyLocation(this, new Runnable() {
						@Override
						public void run() {
							finalIntent.putExtra("selected_distance",tavolsag_poziciom);
							// This branch uses a fixed ordering id, whereas the region branch
							// below asks MyApplicationContext for a language-based one.
							finalIntent.putExtra("content_ordering_id",91011121);
							startActivity(finalIntent);
							
							if (allAdded) {
								selectedCategories.clear();
							}
						}
					}, null, null);
				} else {
					// No search is started here. onRequestPermissionsResult calls search() again
					// once the permission is granted. A denial does nothing, and the ids added
					// above are taken back.
					requestLocationPermission();
					if (allAdded) {
						selectedCategories.clear();
					}
				}
			} else {
				// After this, selectedRegions holds every loaded region when none had been picked.
				if (selectedRegions.isEmpty()) {
					selectedRegions.addAll(regions);
				}
				ArrayList<Integer> ids = new ArrayList<>();
				for (Region r : selectedRegions) {
					ids.add(r.getId());
				}
				// Ordering is taken per language for the non-location search.
				intent.putExtra("content_ordering_id",MyApplicationContext.getEsemenyekAlapRendezes(lang));
				startActivity(intent);
			}
			
			Log.d(TAG, "listalap: " + sightListPage);
			Log.d(TAG, "keres: " + keresoszo);
			Log.d(TAG, "telepules: " + telepules);
			Log.d(TAG, "poziciom: " + poziciom);
			Log.d(TAG, "tavolsag_poziciom: " + tavolsag_poziciom);
			Log.d(TAG, "selectedCategories: " + selectedCategories);
			
			// Only the non-location path clears here, and only the ids added above, so boxes ticked
			// by hand keep theirs. In the location path the list is cleared inside the callback
			// instead, after startActivity, so it is still full when that later callback hands it
			// to the started activity.
			if (!poziciom && allAdded) {
				selectedCategories.clear();
			}

		} else {
			// No intent is built and selectedCategories is left untouched.
			showSearchWordTooShortDialog();
		}
	}
	
	/**
	 * All three message helpers show a resource string through
	 * MyApplicationContext.showLittleMessage.
	 */
	private void showSearchWordTooShortDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_too_short));
	}
	
	private void showWrongDateDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_wrong_date));
	}
	
	private void showNoResultDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_no_result_found));
	}
	
	/**
	 * Several listeners here use rlRegion and tvRegion, which are only looked up near the end of
	 * this method. This works because those listeners run only after initUI has returned.
	 */
	private void initUI() {

		etLatnivalo = (EditText) findViewById(R.id.etLatnivalo);
		actvTelepules = (AutoCompleteTextView) findViewById(R.id.actvTelepules);
		ibTelepules = (ImageButton) findViewById(R.id.ibTelepules);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		btnMap = (RelativeLayout) findViewById(R.id.btnMap);
		
		list = (LinearLayout) findViewById(R.id.list);

		seekBarLayoutPoziciom = (LinearLayout) findViewById(R.id.seekbar_layout_poziciom);
		
		tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
		tvLastUpdate.setTypeface(ubuntuLight);
		// The stored last-update value is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm
		// in the default locale.
		tvLastUpdate.setText(getString(R.string.last_update) + " " + (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(this)))));
		
		rlDate = (RelativeLayout) findViewById(R.id.rl_date);
		
		llFrom = (LinearLayout) findViewById(R.id.ll_from);
		llTo = (LinearLayout) findViewById(R.id.ll_to);
		tvDateFrom = (TextView) findViewById(R.id.tv_date_from);
		tvDateTo = (TextView) findViewById(R.id.tv_date_to);
		
		// poziciom still has its default false here, so the distance row starts hidden.
		if (poziciom) {
			seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
		} else {
			seekBarLayoutPoziciom.setVisibility(View.GONE);
		}
		
		cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
		cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		// Unticking starts a fresh, empty selection. Ticking adds nothing in this listener, so ids
		// reach selectedCategories only through the sub-category boxes' listeners.
		cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				
				if (!isChecked) {
					selectedCategories = new ArrayList<>();
				}
				
				for (MyCheckBox cb : categoryCheckBoxes) {
					cb.setChecked(isChecked);
				}
				
			}
		});
		
		cbPoziciom = (MyCheckBox) findViewById(R.id.cbPoziciom);
		cbPoziciom.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
		
		// Showing the distance row hides the region row. Unticking hides the distance row and
		// leaves the region row as it is.
		cbPoziciom.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean poziciom) {
				SightSearchPage.this.poziciom = poziciom;
				if (poziciom) {
					seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
					rlRegion.setVisibility(View.GONE);
				} else {
					seekBarLayoutPoziciom.setVisibility(View.GONE);
				}
			}
		});
		
		// Also resets tavolsag_poziciom to 10, the first seek bar position.
		initSeekBarPoziciom();

		tvPoziciom = (TextView) findViewById(R.id.tvPoziciom);
		
		tvTavolsag = (TextView) findViewById(R.id.tvTavolsag);
		tvTavolsag.setTypeface(ubuntuLight);
		
		tvTavolsag2 = (TextView) findViewById(R.id.tvTavolsag_2);
		tvTavolsag2.setTypeface(ubuntuLight);
		
		tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
		
		cbToday = (MyCheckBox) findViewById(R.id.cb_today);
		cbToday.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
		// Ticked, both calendars are set to now and the range fields are hidden. Unticked, the
		// range runs from now to one month later. The lenient Calendar rolls MONTH 12 into January
		// of the next year, and 31 January becomes 3 March, or 2 March in a leap year.
		cbToday.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				if (isChecked) {
					calendarFrom = Calendar.getInstance();
					calendarTo = Calendar.getInstance();
					llFrom.setVisibility(View.GONE);
					llTo.setVisibility(View.GONE);
				} else {
					llFrom.setVisibility(View.VISIBLE);
					llTo.setVisibility(View.VISIBLE);
					calendarFrom = Calendar.getInstance();
					calendarTo = Calendar.getInstance();
					calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 1);
					setDates();
				}
			}
		});
		
		
		// The date row starts hidden and nothing in this class shows it again.
		rlDate.setVisibility(View.GONE);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		btRefresh = (Button) findViewById(R.id.bt_refresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		
		rlRegion = (RelativeLayout) findViewById(R.id.rl_regions);
		rlRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets both lists. An empty pick is turned into all regions, and the
				// label shows a name only when exactly one region ends up selected.
				new RegionDialog(SightSearchPage.this, regions, selectedRegions) {
					@Override
					public void onSelect(List<Region> list) {
						SightSearchPage.this.selectedRegions.clear();
						if (list.isEmpty()) {
							SightSearchPage.this.selectedRegions.addAll(SightSearchPage.this.regions);
						} else {
							SightSearchPage.this.selectedRegions.addAll(list);
						}
						
						// If only one region exists, an empty pick also lands here and shows that
						// region's name.
						if (SightSearchPage.this.selectedRegions.size() == 1) {
							tvRegion.setText(SightSearchPage.this.selectedRegions.get(0).getName());
						} else {
							tvRegion.setText(SightSearchPage.this.getString(R.string.all_regions));
						}
					}
				}.show();
				
			}
		});
		// Starts hidden, and the location toggle only ever hides it.
		rlRegion.setVisibility(View.GONE);
		
		tvRegion = (TextView) findViewById(R.id.tv_region);
		
	}
	
	/**
	 * Makes sure the event tables exist, shows a progress state through Conn, then branches on
	 * Conn.isOnline(). Code 1 downloads at once. Code 2 downloads only when mobile data use is
	 * allowed, and otherwise asks through NetCheckDialog2. Code 0 offers a retry through
	 * NetCheckDialog3. Any other value does nothing.
	 */
	private void refreshData() {
		
		createNewEventTablesIfNeeded();
		
		Conn.sendShow();
		Conn.sendTitle(getString(R.string.events));
		
		final int isOnline = Conn.isOnline();

		if (isOnline == 1) {
			try {
				new EventsDownloadDialog(this);

				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
				Conn.sendTitle(getString(R.string.refresh));
				Conn.sendShow();
				
				// Each step starts in the previous step's onFinish, so the two event downloads and
				// then refreshSights run strictly one after another. This same chain is repeated
				// in every branch below.
				new NativeEventsDownload(this) {
					@Override
					public void onFinish() {
						new NativeEventsDownload(SightSearchPage.this) {
							@Override
							public void onFinish() {
								refreshSights();
							}
						}.execute();
					}
				}.execute();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else if (isOnline == 2) {

			if (ApplicationContext.isUseMobileData()) {
				try {
					new EventsDownloadDialog(this);
					
					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
					Conn.sendTitle(getString(R.string.refresh));
					Conn.sendShow();
					
					new NativeEventsDownload(this) {
						@Override
						public void onFinish() {
							new NativeEventsDownload(SightSearchPage.this) {
								@Override
								public void onFinish() {
									refreshSights();
								}
							}.execute();
						}
					}.execute();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				NetCheckDialog2 netCheckDialog = new NetCheckDialog2(this) {
					@Override
					public void onSettings() {
						// Opens the system Wi-Fi network picker instead of downloading.
						startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
					}
					
					@Override
					public void onExit() {
						dismiss();
					}
					
					@Override
					public void onDownload() {
						try {
							new EventsDownloadDialog(SightSearchPage.this);

							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
							Conn.sendTitle(getString(R.string.refresh));
							Conn.sendShow();
							
							new NativeEventsDownload(SightSearchPage.this) {
								@Override
								public void onFinish() {
									new NativeEventsDownload(SightSearchPage.this) {
										@Override
										public void onFinish() {
											refreshSights();
										}
									}.execute();
								}
							}.execute();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				netCheckDialog.setDialogMessage(R.string.msg_mobile_data);
				netCheckDialog.show();
			}
		} else if (isOnline == 0) {
			
			new NetCheckDialog3(this) {
				@Override
				public void onSettings() {
					startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
				}
				
				@Override
				public void onAgain() {
					try {
						new EventsDownloadDialog(SightSearchPage.this);

						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
						Conn.sendTitle(getString(R.string.refresh));
						Conn.sendShow();
						
						new NativeEventsDownload(SightSearchPage.this) {
							@Override
							public void onFinish() {
								new NativeEventsDownload(SightSearchPage.this) {
									@Override
									public void onFinish() {
										refreshSights();
									}
								}.execute();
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
	 * Ensures the sight tables exist and passes the stored last-update time, as a date string, to
	 * SightsDownload. When that finishes, it closes the progress state, reloads regions and
	 * categories, and re-reads the stored time for the label.
	 */
	private void refreshSights() {
		
		createNewSightTablesIfNeeded();
		
		Conn.sendShow();
		Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
		Conn.sendTitle(getString(R.string.refresh));
		new SightsDownload(this, Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(this), null)) {
			@Override
			public void onFinish() {
				Conn.sendClose();
				new RegionAsync().execute();
				new SightCategoryAsync().execute();
				
				// Reads Prefs again rather than reusing the value passed in, so the label shows
				// whatever time is stored once the download has finished.
				tvLastUpdate.setText(getString(R.string.last_update) + " " + (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastSightUpdate(SightSearchPage.this)))));
			}
		}.execute();
	}
	
	
	/**
	 * Three positions, 0 to 2, map to distances 10, 20 and 30. The matching label is highlighted,
	 * and tapping a label moves the bar to that position.
	 */
	private void initSeekBarPoziciom() {

		final TextView tv10p = (TextView) findViewById(R.id.tv10p);
		final TextView tv20p = (TextView) findViewById(R.id.tv20p);
		final TextView tv30p = (TextView) findViewById(R.id.tv30p);
		
		final ArrayList<TextView> tvList = new ArrayList<>();
		tvList.add(tv10p);
		tvList.add(tv20p);
		tvList.add(tv30p);
		
		final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar_2);
		// A maximum of 2 gives exactly three positions, one for each label in tvList.
		seekBar.setMax(2);
		seekBar.setProgress(0);
		tvList.get(0).setTextColor(getResources().getColor(R.color.blue_header));
		tavolsag_poziciom = 10;
		
		final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The distance is only stored when a drag ends, which is why the label taps call
				// this method themselves.
				switch (seekBar.getProgress()) {
				case 0: {
					tavolsag_poziciom = 10;
					break;
				}
				case 1: {
					tavolsag_poziciom = 20;
					break;
				}
				case 2: {
					tavolsag_poziciom = 30;
					break;
				}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress is always 0 to 2 here, so it indexes tvList directly; for example,
				// progress 1 colours the middle label and resets the other two.
				tvList.get(progress).setTextColor(getResources().getColor(R.color.blue_header));
				for (int i=0; i<3; i++) {
					if (i != progress) {
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}
			}
		};
		seekBar.setOnSeekBarChangeListener(listener);
		
		// setProgress fires onProgressChanged for the colours, but not the start or stop tracking
		// callbacks, so onStopTrackingTouch is called by hand to update the distance.
		for (int i=0; i< tvList.size(); i++) {
			final int index = i;
			tvList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seekBar.setProgress(index);
					listener.onStopTrackingTouch(seekBar);
				}
			});
		}
	}

	/**
	 * Draws one expandable row per non-empty group, with one checkbox row per category nested
	 * inside it. A tap on a group row toggles its sub-list and arrow.
	 */
	private void initCategoryList() {
		LayoutInflater inflater = getLayoutInflater();
		list.removeAllViews();
		// The reloaded boxes start unticked, so the old boxes and their ticks are dropped.
		categoryCheckBoxes.clear();
		selectedCategories.clear();
		
		for (final Integer group : categoryMap.keySet()) {

			List<SightCategory> subCategories = categoryMap.get(group);
			
			if (!subCategories.isEmpty()) {

				LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_category_group, null);
				final MyCheckBox cb = (MyCheckBox) row.findViewById(R.id.checkBox);
				TextView tv = (TextView) row.findViewById(R.id.textView);
				final ImageView ivArrow = (ImageView) row.findViewById(R.id.iv_arrow);
				final LinearLayout llSubItems = (LinearLayout) row.findViewById(R.id.ll_sub_categories);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isVisible = llSubItems.getVisibility() == View.VISIBLE;
						llSubItems.setVisibility(isVisible ? View.GONE : View.VISIBLE);
						ivArrow.setImageResource(isVisible ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
					}
				});
				
				for (final SightCategory sc : subCategories) {
					LinearLayout subRow = (LinearLayout) inflater.inflate(R.layout.row_category, null);
					MyCheckBox subCb = (MyCheckBox) subRow.findViewById(R.id.checkBox);
					TextView subTv = (TextView) subRow.findViewById(R.id.textView);
					// The group box and cbSelectAll are unticked with their listeners detached.
					// Run here, the group listener would untick every sibling box, and the
					// select-all listener would replace the selection.
					subCb.setListener(new MyCheckBox.MyCheckBoxListener() {
						@Override
						public void onChecked(boolean isChecked) {
							// Uncheck the group checkbox without notifying its listener
							if (!isChecked) {
								MyCheckBox.MyCheckBoxListener listener = cb.getListener();
								cb.setListener(null);
								
								cb.setChecked(false);
								
								cb.setListener(listener);
							}
							if (isChecked) {
								if (!selectedCategories.contains(sc.getId())) {
									selectedCategories.add(sc.getId());
								}
							} else {
								// Integer.valueOf makes this remove by value; remove(int) would
								// treat the id as a list index.
								selectedCategories.remove(Integer.valueOf(sc.getId()));
								
								MyCheckBox.MyCheckBoxListener listener = cbSelectAll.getListener();
								cbSelectAll.setListener(null);
								
								cbSelectAll.setChecked(false);
								
								cbSelectAll.setListener(listener);
							}
						}
					});
					subCb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
					subTv.setText(sc.getName());
					subTv.setTypeface(ubuntuLight);
					
					categoryCheckBoxes.add(subCb);
					llSubItems.addView(subRow);
				}
				tv.setText(getGroupName(group));
				cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
				// Ticks or unticks every sub-box in this group's row, then adds or removes each
				// category id of the group directly. The contains check keeps the ids unique.
				cb.setListener(new MyCheckBox.MyCheckBoxListener() {
					@Override
					public void onChecked(boolean isChecked) {

						for (int i=0; i<llSubItems.getChildCount(); i++) {
							MyCheckBox subCb = (MyCheckBox) llSubItems.getChildAt(i).findViewById(R.id.checkBox);
							subCb.setChecked(isChecked);
						}
						
						for (SightCategory category : categoryMap.get(group)) {
							if (isChecked) {
								if (!selectedCategories.contains(category.getId())) {
									selectedCategories.add(category.getId());
								}
							} else {
								// As above, this removes by value, not by index.
								selectedCategories.remove(Integer.valueOf(category.getId()));
								
								MyCheckBox.MyCheckBoxListener listener = cbSelectAll.getListener();
								cbSelectAll.setListener(null);
								
								cbSelectAll.setChecked(false);
								
								cbSelectAll.setListener(listener);
							}
						}

					}
				});
				
				list.addView(row);
				// With a single group there is nothing to choose between, so its sub-list starts
				// expanded.
				if (categoryMap.keySet().size() == 1) {
					llSubItems.setVisibility(View.VISIBLE);
					ivArrow.setImageResource(R.drawable.ic_arrow_up);
				}
			}
		}
	}
	
	/**
	 * Only the five fixed group ids have a label; any other id, including the 0 returned for an
	 * unmatched category, gives an empty title.
	 */
	private String getGroupName(int groupId) {
		
		if (groupId == 100) {
			return getString(R.string.category_group_latnivalok);
		}
		
		if (groupId == 200) {
			return getString(R.string.category_group_vendeglatohelyek);
		}
		
		if (groupId == 300) {
			return getString(R.string.category_group_szorakozas);
		}
		
		if (groupId == 400) {
			return getString(R.string.category_group_szallashelyek);
		}
		
		if (groupId == 500) {
			return getString(R.string.category_group_hasznosinfo);
		}
		
		return "";
	}
	
	/**
	 * Months come from the months array indexed by Calendar.MONTH (0 to 11), and days are padded
	 * to two digits, so 5 becomes "05".
	 */
	private void setDates() {
		final int yearFrom = calendarFrom.get(Calendar.YEAR);
		final int monthFrom = calendarFrom.get(Calendar.MONTH);
		final int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
		
		final int yearTo = calendarTo.get(Calendar.YEAR);
		final int monthTo = calendarTo.get(Calendar.MONTH);
		final int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
		
		DecimalFormat df = new DecimalFormat("00");

		tvDateFrom.setText(yearFrom + "-" + months[monthFrom] + "-" + df.format(dayFrom));
		tvDateTo.setText(yearTo + "-" + months[monthTo] + "-" + df.format(dayTo));
	}
	
	/**
	 * Returns the first group, in categoryGroups order, with g < id < g + 100. With groups [100,
	 * 200], id 205 gives 200, and id 200 gives 0 because both bounds are strict.
	 */
	private int getCategoryGroupOfCategory(int id) {
		for (Integer categoryGroup : categoryGroups) {
			if (id > categoryGroup && id < categoryGroup + 100) {
				return categoryGroup;
			}
		}
		return 0;
	}
	
	private boolean hasLocationPermission () {
		int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		return permissionState == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * The same request code is checked in onRequestPermissionsResult.
	 */
	private final static int REQUEST_LOCATION = 231;
	private void requestLocationPermission () {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
	}
	
	/**
	 * Only a grant runs search() again. A denial, or an empty result from an interrupted request,
	 * leaves the screen as it is.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (requestCode == REQUEST_LOCATION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				search();
			}
		}
	}
	
	@Override
	public void backToFirstPage() {
		finish();
	}

	/**
	 * Failures are only printed, so the refresh goes on even if the tables could not be created.
	 */
	private void createNewEventTablesIfNeeded() {
		try {
			DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	private void createNewSightTablesIfNeeded() {
		try {
			DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * Disables search while the regions are read, then swaps in the new regions list;
	 * selectedRegions is not touched here.
	 */
	public class RegionAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnSearch.setEnabled(false);			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			regions = RegionDAO.getInstance(SightSearchPage.this).selectAll(lang);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			btnSearch.setEnabled(true);
		}
	}
	
	/**
	 * Hides the category list and disables search while loading. The filtering and map building
	 * run in the background, and the checkbox tree is rebuilt on the UI thread once the data is
	 * ready.
	 */
	public class SightCategoryAsync extends AsyncTask<Void, Void, Void> {
		
		LinearLayout layout;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout = (LinearLayout) findViewById(R.id.ll_category_list);
			layout.setVisibility(View.GONE);
			btnSearch.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			SightSearchPage.this.sightCategoryList = SightCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectAll(lang);

			List<SightCategory> tempList = new ArrayList<>();

			// Keep only categories belonging to one of the requested groups
			for (SightCategory sc : sightCategoryList) {
				
				for (Integer key : categoryGroups) {
					// For example, id 150 is kept under key 100, while id 100 and id 200 are
					// dropped for that key; break stops a category being added twice.
					if (sc.getId() > key && sc.getId() < key + 100) {
						tempList.add(sc);
						break;
					}
				}
			}
			sightCategoryList = tempList;
			
			// Rebuilt from scratch on each load, unlike categoryMap.
			allCategories = new ArrayList<Integer>();
			for (SightCategory c : sightCategoryList) {
				allCategories.add(c.getId());
			}
			
			for (SightCategory sc : sightCategoryList) {
				
				int groupID = getCategoryGroupOfCategory(sc.getId()); 

				if (!SightSearchPage.this.categoryMap.containsKey(groupID)) {
					SightSearchPage.this.categoryMap.put(groupID,new ArrayList<SightCategory>());
				}
				
				if (!SightSearchPage.this.categoryMap.get(groupID).contains(sc)) {
					SightSearchPage.this.categoryMap.get(groupID).add(sc);
				}
				
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread, after categoryMap and allCategories are complete.
			initCategoryList();
			layout.setVisibility(View.VISIBLE);
			btnSearch.setEnabled(true);

		}
	}

}
