/*
 * Runs the event search form: the user picks a keyword, event categories, a date range or today
 * only, and either a distance around the device position or a set of regions. search() turns that
 * form state into an Intent for MyContentViewActivity, which does the listing. Categories load
 * from the local database in EventCategoryAsync, and search stays disabled until that finishes,
 * because search() reads allCategories. The refresh button checks connectivity with Conn and runs
 * a chain: an events download, then a second events download, then a sights download. After the
 * first download it reloads regions and categories. Listeners, async tasks and search() all share
 * the activity's fields (selected ids, calendars, distances, the position flag).
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;
import hu.jalmetra.bajasomborgreenways.Util.DateUtil;
import hu.jalmetra.bajasomborgreenways.Util.MyMyLocation;
import hu.jalmetra.bajasomborgreenways.datepicker.DatePickerDialog;
import hu.jalmetra.bajasomborgreenways.dialog.NetCheckDialog3;
import hu.jalmetra.bajasomborgreenways.dialog.RegionDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every field below is written and read on the UI thread, except regions, eventCategoryList and
 * allCategories, which the two AsyncTasks fill in doInBackground.
 */
public class EventSearchPage extends NativePageBase {

    private static final String TAG = "EventSearchPage";
    EditText etLatnivalo;
    AutoCompleteTextView actvTelepules;
    ImageButton ibTelepules;
    RelativeLayout btnSearch, btnMap;
    SeekBar seekBarTelepules;
    LinearLayout list;
    LinearLayout seekBarLayoutPoziciom;
    MyCheckBox cbSelectAll, cbPoziciom, cbToday;
    TextView tvRegion, tvSelectAll, tvPoziciom, tvLastUpdate;
    TextView tvTavolsag, tvTavolsag2;
    /**
     * Set only by the cbPoziciom listener. When true, search() takes the device-location path and
     * skips the region path.
     */
    boolean poziciom;
    /**
     * Starts as an empty list and is replaced only by RegionAsync, which in this file runs only
     * after a refresh download.
     */
    List<Region> regions = new ArrayList<>();
    /**
     * Filled by the RegionDialog callback and by search(). An empty list counts as every region.
     */
    List<Region> selectedRegions = new ArrayList<>();
    SeekBar seekBarPoziciom;
    Typeface ubuntuLight;
    /**
     * Holds 10, 20 or 30, matching seek bar stops 0 to 2. Starts at 10 to match stop 0.
     */
    int tavolsag_poziciom;
    /**
     * Holds 0, 10, 20 or 30, matching seek bar stops 0 to 3.
     */
    int tavolsag_telepules;
    String keresoszo = "";
    /**
     * Holds the ids of the ticked category boxes. search() treats an empty list as every category.
     */
    public ArrayList<Integer> selectedCategories = new ArrayList();
    List<EventCategory> eventCategoryList;
    List<MyCheckBox> categoryCheckBoxes = new ArrayList<>();
    /**
     * Built from eventCategoryList in EventCategoryAsync.doInBackground. Each run of that task
     * swaps in a new list.
     */
    private List<Integer> allCategories;
    /**
     * Taken from the "categories" extra. getIntegerArrayListExtra returns null when the extra is
     * missing.
     */
    ArrayList<Integer> categoryGroups;
    Button btRefresh;
    TextView tvDateFrom, tvDateTo;

    RelativeLayout rlRegions;
    RelativeLayout rlDate;
    LinearLayout llFrom;
    LinearLayout llTo;
    /**
     * The search date range. Pickers and the today box replace these objects rather than changing
     * them in place.
     */
    Calendar calendarFrom, calendarTo;
    /**
     * Month names indexed by Calendar.MONTH (0 to 11), so the array must hold at least twelve
     * entries.
     */
    String[] months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Keyboard will not popup by itself when activity is loaded

        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated with no parent and handed to the base page's setLayout. The
        // findViewById calls below depend on that step coming first.
        View view = inflater.inflate(R.layout.verynew_search_page, null);
        setLayout(view);

        View rlRoot = findViewById(R.id.rl_root);
        // Walks the whole tree under rl_root, so a tap anywhere outside a text field hides the
        // keyboard.
        setupUI(rlRoot);
        categoryGroups = getIntent().getIntegerArrayListExtra("categories");
        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

        months = getResources().getStringArray(R.array.months);

        calendarFrom = Calendar.getInstance();
        calendarTo = Calendar.getInstance();
        // Calendar is lenient by default, so month + 1 rolls over. In December, month 11 becomes
        // 12, which is January of the next year. A 31 January start becomes 31 February, which
        // rolls to 3 March (2 March in a leap year).
        calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 1);

        initUI();
        // Runs in the background. onPreExecute disables btnSearch until the categories and
        // allCategories are ready.
        new EventCategoryAsync().execute();
        // setDates writes to tvDateFrom and tvDateTo, which initUI looks up, so it must run after
        // initUI.
        setDates();
    }

    /**
     * getCurrentFocus() is null when no view has focus, and then there is no keyboard to hide.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Recursive, depth first, so every descendant of the starting view is visited once.
     * setOnTouchListener replaces any touch listener those views already had.
     */
    private void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so each view still gets its
                    // normal click and scroll handling.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * The form state is read in this order: keyword check, category list, date range, keyword
     * extra, then either the location path or the region path. All work happens on the UI thread;
     * only the location path may start the activity later, from a callback.
     */
    protected void search() {
        keresoszo = etLatnivalo.getText().toString();
        // An empty keyword is allowed and means no word filter, but one or two characters are
        // rejected. For example, "ab" shows the too-short message and nothing starts, while "abc"
        // searches.
        if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
            showSearchWordTooShortDialog();
        } else {
            // An empty selection means every category. The list is filled with all ids for this
            // request and cleared again after the list page starts, or when no page starts for want
            // of the location permission, so the checkboxes keep working from an empty list; ids
            // ticked by hand stay.
            final boolean allAdded = selectedCategories.isEmpty();
            if(allAdded){
                // Loops over allCategories, which EventCategoryAsync fills. Search stays disabled
                // until that task succeeds, so the loop does not run on a null list.
                for (Integer i : allCategories) {
                    selectedCategories.add(i);
                }
            }
            final Intent intent = new Intent(this, MyContentViewActivity.class);
            int listPageID = MyApplicationContext.getEventListPageId(lang);
            intent.putExtra("ContentID", listPageID);
            intent.putExtra("PageType", Enums.PageType.ptContent);
            // NEW_TASK is added on top of the explicit target, so the list page starts with this
            // flag on both paths.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("selected_category_ids", selectedCategories);
            if(cbToday.isChecked()){
                // In today mode the two values from DateUtil.getToday() become the range, and the
                // calendars are ignored.
                long[] today = DateUtil.getToday();
                intent.putExtra("eventFrom", today[0]);
                intent.putExtra("eventTo", today[1]);
            } else {
                // Both calendars come from Calendar.getInstance() unless a picker replaced them,
                // so they carry the current time of day as well as the date.
                intent.putExtra("eventFrom", calendarFrom.getTimeInMillis());
                intent.putExtra("eventTo", calendarTo.getTimeInMillis());
            }
            if (!Toolkit.isNullOrEmpty(keresoszo)) {
                intent.putExtra("search_word", keresoszo);
            }
            if (poziciom) {
                if(hasLocationPermission()){
                    // On this path the intent is finished and started inside the Runnable. So the
                    // list page opens only if and when MyMyLocation runs that callback, using the
                    // distance value current at that moment.
                    new MyMyLocation(this, new Runnable() {
                        @Override
                        public void run() {
                            intent.putExtra("selected_distance", tavolsag_poziciom);
                            // This path uses a fixed ordering id, while the region path asks
                            // MyApplicationContext for one per language.
                            intent.putExtra("content_ordering_id", 91011121);
                            startActivity(intent);
                            if (allAdded) {
                                selectedCategories.clear();
                            }
                        }
                    }, null, null);
                } else {
                    // Once the user answers, onRequestPermissionsResult runs search() again from
                    // scratch. Emptying the filled list here lets that rerun see an empty
                    // selection and fill it again.
                    requestLocationPermission();
                    if (allAdded) {
                        selectedCategories.clear();
                    }
                }

            } else {
                if (selectedRegions.isEmpty()) {
                    // This fills selectedRegions itself rather than a copy. Later region dialogs
                    // therefore receive every region as already selected.
                    selectedRegions.addAll(regions);
                }
                ArrayList<Integer> ids = new ArrayList<>();
                for (Region region : selectedRegions) {
                    ids.add(Integer.valueOf(region.getId()));
                }
                intent.putExtra("content_ordering_id", MyApplicationContext.getEsemenyekAlapRendezes(lang));
                startActivity(intent);
            }
            // These logs run right after the location request is made, so they show the values at
            // that moment rather than when the callback fires.
            Log.d(TAG, "listalap: " + listPageID);
            Log.d(TAG, "keres: " + keresoszo);
            Log.d(TAG, "poziciom: " + poziciom);
            Log.d(TAG, "tavolsag_poziciom: " + tavolsag_poziciom);
            Log.d(TAG, "tavolsag_telepules: " + tavolsag_telepules);
            Log.d(TAG, "selectedCategories: " + selectedCategories);
            // Only the region path clears here. The location path clears in its callback or in its
            // permission branch, after the list page has been handed the intent.
            if (!poziciom) {
                if (allAdded) {
                    selectedCategories.clear();
                }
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

    /**
     * Looks up the views and wires their listeners. Some listeners use fields assigned further
     * down, such as rlRegions in the cbPoziciom listener and tvRegion in the region dialog. That
     * works because they only run after initUI returns.
     */
    private void initUI() {
        etLatnivalo = (EditText) findViewById(R.id.etLatnivalo);
        actvTelepules = (AutoCompleteTextView) findViewById(R.id.actvTelepules);
        ibTelepules = (ImageButton) findViewById(R.id.ibTelepules);
        btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
        btnMap = (RelativeLayout) findViewById(R.id.btnMap);
        seekBarTelepules = (SeekBar) findViewById(R.id.seekBar);
        list = (LinearLayout) findViewById(R.id.list);
        seekBarLayoutPoziciom = (LinearLayout) findViewById(R.id.seekbar_layout_poziciom);

        tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
        tvLastUpdate.setTypeface(ubuntuLight);
        // The stored value is read as epoch milliseconds and shown with the device locale in
        // year-month-day hour:minute form.
        String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(this)));
        tvLastUpdate.setText(getString(R.string.last_update) + " " + lastUpdate);

        rlDate = (RelativeLayout) findViewById(R.id.rl_date);
        llFrom = (LinearLayout) findViewById(R.id.ll_from);
        llTo = (LinearLayout) findViewById(R.id.ll_to);
        tvDateFrom = (TextView) findViewById(R.id.tv_date_from);
        tvDateTo = (TextView) findViewById(R.id.tv_date_to);
        // On a new activity poziciom is still its default false here, so the distance panel starts
        // hidden.
        if (poziciom) {
            seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
        } else {
            seekBarLayoutPoziciom.setVisibility(View.GONE);
        }
        cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
        cbSelectAll.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbSelectAll.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                // Unticking drops every recorded id at once by swapping in a new empty list.
                // Ticking only sets the boxes, so the list then holds whatever the per-category
                // listeners record.
                if (!checked) {
                    selectedCategories = new ArrayList<>();
                }
                for (MyCheckBox cb : categoryCheckBoxes) {
                    cb.setChecked(checked);
                }
            }
        });
        cbPoziciom = (MyCheckBox) findViewById(R.id.cbPoziciom);
        cbPoziciom.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        cbPoziciom.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                poziciom = checked;
                // Ticking clears the town text and hides the region row. Unticking only hides the
                // distance panel and does not show the region row again.
                if (checked) {
                    actvTelepules.setText("");
                    seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
                    rlRegions.setVisibility(View.GONE);
                } else {
                    seekBarLayoutPoziciom.setVisibility(View.GONE);
                }
            }
        });
        initSeekBarTelepules();
        initSeekBarPoziciom();
        tvPoziciom = (TextView) findViewById(R.id.tvPoziciom);
        tvTavolsag = (TextView) findViewById(R.id.tvTavolsag);
        tvTavolsag.setTypeface(ubuntuLight);
        tvTavolsag2 = (TextView) findViewById(R.id.tvTavolsag_2);
        tvTavolsag2.setTypeface(ubuntuLight);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        ibTelepules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cbToday = (MyCheckBox) findViewById(R.id.cb_today);
        cbToday.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
        cbToday.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean checked) {
                // Ticking resets both calendars to now and hides the pickers. search() then uses
                // DateUtil.getToday() instead of the calendars.
                if(checked){
                    calendarFrom = Calendar.getInstance();
                    calendarTo = Calendar.getInstance();
                    llFrom.setVisibility(View.GONE);
                    llTo.setVisibility(View.GONE);
                } else {
                    // Unticking restores the default range of now to one month ahead, dropping any
                    // dates picked before, and repaints both labels.
                    llFrom.setVisibility(View.VISIBLE);
                    llTo.setVisibility(View.VISIBLE);
                    calendarFrom = Calendar.getInstance();
                    calendarTo = Calendar.getInstance();
                    calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 1);
                    setDates();
                }
            }
        });

        rlDate.setVisibility(View.VISIBLE);
        llFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current start date. The calendar it returns replaces the
                // field, and setDates shows it at once.
                new DatePickerDialog(EventSearchPage.this, calendarFrom) {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        EventSearchPage.this.calendarFrom = calendar;
                        setDates();
                    }
                }.show();
            }
        });
        llTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EventSearchPage.this, calendarTo) {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        EventSearchPage.this.calendarTo = calendar;
                        setDates();
                    }
                }.show();
            }
        });
        rlRegions = (RelativeLayout) findViewById(R.id.rl_regions);
        rlRegions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the full list and the current selection. onSelect then
                // refills selectedRegions in place, so the field keeps the same list object.
                new RegionDialog(EventSearchPage.this, regions, selectedRegions) {
                    @Override
                    public void onSelect(List<Region> chosenRegions) {
                        EventSearchPage.this.selectedRegions.clear();
                        // Choosing nothing means every region.
                        if (chosenRegions.isEmpty()) {
                            EventSearchPage.this.selectedRegions.addAll(EventSearchPage.this.regions);

                        } else {
                            EventSearchPage.this.selectedRegions.addAll(chosenRegions);
                        }
                        // The label shows a region's name only when exactly one is selected. With
                        // two of five regions chosen, it shows the all-regions text.
                        if (EventSearchPage.this.selectedRegions.size() == 1) {
                            tvRegion.setText(EventSearchPage.this.selectedRegions.get(0).getName());
                        } else {
                            tvRegion.setText(EventSearchPage.this.getString(R.string.all_regions));
                        }
                    }
                }.show();
            }
        });
        // The region row starts hidden, and ticking cbPoziciom hides it again.
        rlRegions.setVisibility(View.GONE);
        tvRegion = (TextView) findViewById(R.id.tv_region);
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
    }

    /**
     * The event tables are created first so the download has somewhere to write. The branch then
     * depends on Conn.isOnline(). Status 1 downloads at once. Status 2 downloads at once only when
     * ApplicationContext.isUseMobileData() is true, and otherwise asks first with the mobile-data
     * message. Status 0 offers the Wi-Fi picker or a retry. Any other value does nothing. The same
     * download chain is written out four times, so a change to it must be made in each copy.
     */
    private void refreshData() {
        createNewEventTablesIfNeeded();
        Conn.sendShow();
        Conn.sendTitle(getString(R.string.events));
        int status = Conn.isOnline();
        if (status == 1) {
            try {
                // The dialog object is not kept here. The Conn.send* calls after it set the
                // message and title and show progress for the download.
                new EventsDownloadDialog(EventSearchPage.this);
                Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
                Conn.sendTitle(getString(R.string.refresh));
                Conn.sendShow();
                new NativeEventsDownload(this) {
                    @Override
                    public void onFinish() {
                        // A second events download starts from the first one's onFinish, and only
                        // its own onFinish moves on to the sights download.
                        new NativeEventsDownload(EventSearchPage.this) {
                            @Override
                            public void onFinish() {
                                refreshSightsAndStart();
                            }
                        }.execute();

                        // These lines run right after the second download is started, not after it
                        // ends. So the label and the region and category reloads use the data from
                        // the first download.
                        String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(EventSearchPage.this)));
                        tvLastUpdate.setText(EventSearchPage.this.getString(R.string.last_update) + " " + lastUpdate);
                        new RegionAsync().execute();
                        // Reloading the categories rebuilds the checkbox rows, which drops every
                        // ticked category.
                        new EventCategoryAsync().execute();
                    }
                }.execute();
            } catch (Exception e) {
                // Failures are only printed. No message reaches the user, and the form stays as it
                // was.
                e.printStackTrace();
            }
        } else if (status == 2) {
            if (ApplicationContext.isUseMobileData()) {
                try {
                    new EventsDownloadDialog(EventSearchPage.this);
                    Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
                    Conn.sendTitle(getString(R.string.refresh));
                    Conn.sendShow();
                    new NativeEventsDownload(this) {
                        @Override
                        public void onFinish() {
                            new NativeEventsDownload(EventSearchPage.this) {
                                @Override
                                public void onFinish() {
                                    refreshSightsAndStart();
                                }
                            }.execute();

                            String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(EventSearchPage.this)));
                            tvLastUpdate.setText(EventSearchPage.this.getString(R.string.last_update) + " " + lastUpdate);
                            new RegionAsync().execute();
                            new EventCategoryAsync().execute();
                        }
                    }.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                NetCheckDialog2 dialog = new NetCheckDialog2(this) {
                    @Override
                    public void onSettings() {
                        // This action string opens the system Wi-Fi network picker. The download
                        // does not resume by itself afterwards.
                        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                        EventSearchPage.this.startActivity(intent);
                    }

                    @Override
                    public void onExit() {
                        // Closing this dialog skips the download entirely.
                        this.dismiss();
                    }

                    @Override
                    public void onDownload() {
                        try {
                            new EventsDownloadDialog(EventSearchPage.this);
                            Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
                            Conn.sendTitle(EventSearchPage.this.getString(R.string.refresh));
                            Conn.sendShow();
                            new NativeEventsDownload(EventSearchPage.this) {
                                @Override
                                public void onFinish() {
                                    new NativeEventsDownload(EventSearchPage.this) {
                                        @Override
                                        public void onFinish() {
                                            refreshSightsAndStart();
                                        }
                                    }.execute();
                                    String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(EventSearchPage.this)));
                                    tvLastUpdate.setText(EventSearchPage.this.getString(R.string.last_update) + " " + lastUpdate);
                                    new RegionAsync().execute();
                                    new EventCategoryAsync().execute();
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
        } else if (status == 0) {

            NetCheckDialog3 d = new NetCheckDialog3(this) {
                @Override
                public void onSettings() {
                    Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    EventSearchPage.this.startActivity(intent);
                }

                @Override
                public void onAgain() {
                    try {
                        new EventsDownloadDialog(EventSearchPage.this);
                        Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data));
                        Conn.sendTitle(EventSearchPage.this.getString(R.string.refresh));
                        Conn.sendShow();
                        new NativeEventsDownload(EventSearchPage.this) {
                            @Override
                            public void onFinish() {
                                new NativeEventsDownload(EventSearchPage.this) {
                                    @Override
                                    public void onFinish() {
                                        refreshSightsAndStart();
                                    }
                                }.execute();
                                String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Prefs.getLastEventUpdate(EventSearchPage.this)));
                                tvLastUpdate.setText(EventSearchPage.this.getString(R.string.last_update) + " " + lastUpdate);
                                new RegionAsync().execute();
                                new EventCategoryAsync().execute();
                            }
                        }.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            d.show();
        }
    }

    /**
     * Sets up the four-stop town distance bar, whose stops map to 0, 10, 20 and 30. Label colours
     * follow the stop, and tapping a label moves the bar to that stop.
     */
    private void initSeekBarTelepules() {
        final TextView tv0 = (TextView) findViewById(R.id.tv0);
        final TextView tv10 = (TextView) findViewById(R.id.tv10);
        final TextView tv20 = (TextView) findViewById(R.id.tv20);
        final TextView tv30 = (TextView) findViewById(R.id.tv30);

        final ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add(tv0);
        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // With a maximum of 3, progress always indexes tvList within its four labels.
        seekBar.setMax(3);
        seekBar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.blue_header));
        tavolsag_telepules = 0;
        final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvList.get(progress).setTextColor(getResources().getColor(R.color.blue_header));
                // The loop bound of 4 must match the number of labels in tvList.
                for (int i = 0; i < 4; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The value is progress times 10. For example, stop 2 gives 20 and stop 0 gives 0.
                switch (progress) {
                    case 0: {
                        tavolsag_telepules = 0;
                        break;
                    }
                    case 1: {
                        tavolsag_telepules = 10;
                        break;
                    }
                    case 2: {
                        tavolsag_telepules = 20;
                        break;
                    }
                    case 3: {
                        tavolsag_telepules = 30;
                        break;
                    }
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
        for (int i = 0; i < tvList.size(); i++) {
            final int finalI = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBar.setProgress(finalI);
                    // setProgress fires onProgressChanged but not the tracking callbacks, so the
                    // value has to be updated by calling onStopTrackingTouch directly.
                    listener.onStopTrackingTouch(seekBar);
                }
            });
        }
    }

    /**
     * Works the same way as the town bar, but with three stops: the value is (progress + 1) times
     * 10, so stop 1 gives 20.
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
        seekBar.setMax(2);
        seekBar.setProgress(0);
        tvList.get(0).setTextColor(getResources().getColor(R.color.blue_header));
        tavolsag_poziciom = 10;
        final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvList.get(progress).setTextColor(getResources().getColor(R.color.blue_header));
                // The bound of 3 must match the three labels in tvList.
                for (int i = 0; i < 3; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                switch (progress) {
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
        };
        seekBar.setOnSeekBarChangeListener(listener);
        for (int i = 0; i < tvList.size(); i++) {
            final int finalI = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBar.setProgress(finalI);
                    // Called by hand because setProgress does not run onStopTrackingTouch, which
                    // is where tavolsag_poziciom is set.
                    listener.onStopTrackingTouch(seekBar);
                }
            });
        }
    }


    /**
     * Builds one row per category from eventCategoryList, which must be non-null.
     * EventCategoryAsync calls this only after checking that.
     */
    private void initEventCategoryList() {
        list.removeAllViews();
        // The reloaded boxes start unticked, so the old boxes and their ticks are dropped.
        categoryCheckBoxes.clear();
        selectedCategories.clear();
        LayoutInflater inflater = getLayoutInflater();
        list.removeAllViews();
        for (final EventCategory category : eventCategoryList) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);
            final MyCheckBox cb = (MyCheckBox) row.findViewById(R.id.checkBox);
            TextView tvCategory = (TextView) row.findViewById(R.id.textView);
            ImageView image = (ImageView) row.findViewById(R.id.imageView);
            cb.setListener(new MyCheckBox.MyCheckBoxListener() {
                @Override
                public void onChecked(boolean checked) {
                    if (checked) {
                        // getId() is parsed as an Integer, so a non-numeric id throws
                        // NumberFormatException.
                        selectedCategories.add(Integer.valueOf(category.getId()));
                    } else {
                        // Passing an Integer calls remove(Object), which removes the matching id.
                        // An int would have called remove(int) and removed by position instead.
                        selectedCategories.remove(Integer.valueOf(category.getId()));
                    }
                }
            });
            cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
            tvCategory.setText(category.getName());
            tvCategory.setTypeface(ubuntuLight);
            categoryCheckBoxes.add(cb);
            list.addView(row);
        }
    }

    /**
     * Loads the regions for the current language off the UI thread. The town button is disabled
     * while it runs.
     */
    public class RegionAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ibTelepules.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and replaces the shared regions list. A null result is
            // handled in onPostExecute.
            regions = (RegionDAO.getInstance(EventSearchPage.this).selectAll(lang));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null result leads to a dialog: the refresh button starts refreshData(), and cancel
            // closes the page. The town button stays disabled in that case.
            if (regions == null) {
                final String refresh = getString(R.string.refresh);
                String cancel = getString(R.string.cancel);
                BaseDialog dialog = new BaseDialog(EventSearchPage.this, "", refresh, cancel) {
                    @Override
                    public void onSend() {
                        refreshData();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        EventSearchPage.this.finish();
                    }
                };
                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                ibTelepules.setEnabled(true);
            }
        }
    }

    /**
     * Loads the event categories off the UI thread. It hides the category block and disables
     * search until the rows are built.
     */
    public class EventCategoryAsync extends AsyncTask<Void, Void, Void> {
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
            eventCategoryList = (EventCategoryDAO.getInstance(EventSearchPage.this).selectAll(lang));
            // Always a new list, so after a null result allCategories is empty rather than null.
            allCategories = new ArrayList<>();
            if (eventCategoryList != null) {
                for (EventCategory ec : eventCategoryList) {
                    // Ids are parsed with parseInt, so a non-numeric id stops the task with a
                    // NumberFormatException.
                    allCategories.add(Integer.parseInt(ec.getId()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same recovery as in RegionAsync: refresh or close. The search button stays disabled,
            // so search() cannot run against a missing category list.
            if (eventCategoryList == null) {
                final String refresh = getString(R.string.refresh);
                String cancel = getString(R.string.cancel);
                BaseDialog dialog = new BaseDialog(EventSearchPage.this, "", refresh, cancel) {
                    @Override
                    public void onSend() {
                        refreshData();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        EventSearchPage.this.finish();
                    }
                };
                dialog.setQuestion(getString(R.string.empty_database));
                dialog.show();
            } else {
                initEventCategoryList();
                layout.setVisibility(View.VISIBLE);
                btnSearch.setEnabled(true);
            }
        }
    }

    /**
     * Writes both labels as year, month name and two-digit day. For example, month index 2 and day
     * 5 give the year, then months[2], then "05". DecimalFormat("00") pads one-digit days.
     */
    private void setDates() {
        int yearFrom = calendarFrom.get(Calendar.YEAR);
        int monthFrom = calendarFrom.get(Calendar.MONTH);
        int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
        int yearTo = calendarTo.get(Calendar.YEAR);
        int monthTo = calendarTo.get(Calendar.MONTH);
        int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
        DecimalFormat formatter = new DecimalFormat("00");
        tvDateFrom.setText(yearFrom + "-" + months[monthFrom] + "-" + formatter.format(dayFrom));
        tvDateTo.setText(yearTo + "-" + months[monthTo] + "-" + formatter.format(dayTo));
    }

    /**
     * Returns the first group g for which g < categoryId < g + 100, and 0 when none matches. For
     * example, with groups 100 and 200, id 215 gives 200, but id 200 gives 0 because both bounds
     * are strict. A for-each over a null categoryGroups throws NullPointerException.
     */
    private int getCategoryGroupOfCategory(int categoryId) {
        for (int categoryGroup : categoryGroups) {
            if (categoryId > categoryGroup && categoryId < categoryGroup + 100) {
                return categoryGroup;
            }
        }
        return 0;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 links this request to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 231);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which Android returns when the request is interrupted, or a
        // denial does nothing. A grant reruns search() with whatever the form holds at that
        // moment.
        if (requestCode == 231 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            search();
        }
    }

    @Override
    public void backToFirstPage() {
        finish();
    }

    private void createNewEventTablesIfNeeded() {
        try {
            // Any failure while opening or creating the tables is printed and swallowed, so the
            // refresh carries on regardless.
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
     * The last stage of the refresh chain. It passes the last sight update time, turned into a
     * string by Toolkit, to the sights download, and sendClose on finish ends the progress display
     * the chain showed through Conn.
     */
    private void refreshSightsAndStart() {
        createNewSightTablesIfNeeded();
        Conn.sendShow();
        Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
        Conn.sendTitle(getString(R.string.refresh));

        new SightsDownload(EventSearchPage.this, Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(EventSearchPage.this), null)){
            @Override
            public void onFinish() {
                Conn.sendClose();
            }
        }.execute();
    }
}
