/*
 * Shows points on a Leaflet map drawn by a local HTML page in a WebView, with the points taken
 * from one of several sources chosen by the map_type intent extra. onCreate builds the layout,
 * sets up the WebView and its "Android" JavaScript bridge, then runs an init method for that map
 * type, which loads ids or records from the DAOs and, for most types, the category icon paths.
 * myReload calls selectPoints to fill the shared points list and then loads leaflet_map.html,
 * whose script reads each marker back by index through MyJavaScriptInterface. Location work first
 * passes a runtime-permission step, which parks the pending action in locationRunnable until
 * permission is granted.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.bajasomborgreenways.Adapters.MyGMapsSettingsAdapter;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyMenuHelper;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;
import hu.jalmetra.bajasomborgreenways.Util.MyMyLocation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Configured by the intent extras lang, proj and map_type, plus per-type extras: ids, coord_id,
 * eventId, sightId or group.
 */
public class MyLeafletMapActivity extends Activity {
    private static final String TAG = "MyLeafletMapActivity";
    protected ArrayList<GpsCategories> mAllGpsCategories;
    /**
     * Icon size and font size are not used on the Java side; the page reads them through
     * getIconWidth, getIconHeight and getFontSize.
     */
    int iconWidth = 50;
    int iconHeight = 50;
    int fontSize = 2;
    private WebView webView;
    private ProgressBar progressBar;
    private String mLang;
    private int mProjectId;
    private MyMenuHelper menuHelper;
    private Event event;
    /**
     * Points currently on the map, shared with the JavaScript bridge. selectPoints replaces the
     * whole list, and the bridge getters read it by index, so an index from the page must stay
     * below getSize().
     */
    private List<GpsCoordinates> points = new ArrayList<>();
    private List<Integer> eventInstanceIds;
    private ArrayList<GpsCoordinates> mAllGpsCoordinates;
    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<>();
    /**
     * GPS category ids ticked in the category dialog (or returned through onActivityResult). In
     * CATEGORIES mode, selectPoints queries coordinates for exactly these ids.
     */
    protected ArrayList<Integer> mSelectedCategories = new ArrayList<>();
    private int categoryGroup;
    private MyGMapsSettingsAdapter myAdapter;
    private List<Sight> sights;
    private List<Integer> sightIds;
    private List<Pair<Integer, Integer>> toDoPairs;
    private Sight sight;
    private Typeface ubuntuLight;
    /**
     * Work postponed while the location permission request is pending. onRequestPermissionsResult
     * runs it only when the first grant result is PERMISSION_GRANTED.
     */
    Runnable locationRunnable;
    private ImageView ivCurrentPosition;
    /**
     * Last location taken from MyMyLocation.myLocation. The bridge reports hasCurrentLocation() as
     * 0 while it is still null.
     */
    Location currentLocation;
    private ArrayList<Integer> contentIds;
    /**
     * Set only by initWithCoord. selectPoints uses it again in GPS_COORDINATE mode to load the
     * single point.
     */
    int coordId;
    /**
     * One of the MapType constants, read from the map_type extra with a default of 0. It picks
     * both the init path in onCreate and the branches taken in selectPoints and in the bridge.
     */
    int mapType;
    private LinearLayout contentRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext.getInstance().setActiveActivity(this);
        // The header layout supplies the shared frame. The map layout is inflated into its
        // R.id.layout container below.
        setContentView(R.layout.header);

        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
        contentRoot = (LinearLayout) findViewById(R.id.layout);
        RelativeLayout mapLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.ml_leafletmap, null);
        // The map layout has to be attached before the findViewById calls that follow, because the
        // Activity looks up views only in its attached hierarchy. Without this step the progress
        // bar, WebView and position icon would be null.
        contentRoot.addView(mapLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);
        ivCurrentPosition = (ImageView) findViewById(R.id.iv_current_position);
        ivCurrentPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentPosition();
            }
        });
        // Bridge and clients are installed before any init method can reach myReload and load the
        // page. The page needs the "Android" object as soon as its script runs.
        webViewSetter();

        // Language and project id are read before the switch because every init method,
        // createIconPaths and the DAO queries use them.
        mLang = getIntent().getExtras().getString("lang");
        mProjectId = getIntent().getExtras().getInt("proj");

        mapType = getIntent().getIntExtra("map_type", 0);
        // Each case loads its source data first, then the icon paths, then either opens the
        // category picker or loads the map at once. A map_type with no case here (0 when the extra
        // is absent) sets up nothing and loads no page.
        switch (mapType) {
            case MapType.CATEGORIES:
                initWithCategories();
                createIconPaths();
                // In CATEGORIES mode nothing is selected at first, so the picker dialog opens
                // before any points are queried.
                categoryHandler();
                break;
            case MapType.LIST:
                initWithList();
                createIconPaths();
                myReload();
                break;
            case MapType.CONTENTPAGE:
                initWithList();
                createIconPaths();
                myReload();
                break;
            case MapType.GPS_COORDINATE:
                initWithCoord();
                createIconPaths();
                myReload();
                break;
            case MapType.EVENT:
                initWithEvent();
                createIconPaths();
                myReload();
                break;
            case MapType.EVENT_LIST:
                // EVENT_LIST skips createIconPaths. Its points come from events, and the bridge
                // serves them the default marker icon.
                initWithEventList();
                myReload();
                break;
            case MapType.SIGHT_LIST:
                initWithSightList();
                createIconPaths();
                myReload();
                break;
            case MapType.SIGHT:
                initWithSight();
                createIconPaths();
                myReload();
                break;
            case MapType.TO_DO_LIST:
                initWithToDos();
                createIconPaths();
                myReload();
                break;
        }
    }

    /**
     * No menu helper is created in this mode. The single coordinate's own GPS category becomes the
     * only entry in mAllGpsCategories.
     */
    private void initWithCoord() {
        coordId = getIntent().getIntExtra("coord_id", 0);
        GpsCoordinates selectedCoord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordId);
        GpsCategories selectedCat = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(selectedCoord.getGpsCategoryId(), mLang);
        mAllGpsCategories = new ArrayList<>();
        mAllGpsCategories.add(selectedCat);
    }

    private void initWithEvent() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
        int eventId = getIntent().getIntExtra("eventId", 0);
        event = EventDAO.getInstance(this).selectByPriKey(eventId, mLang);
        mAllGpsCategories = new ArrayList<>();
    }

    /**
     * Keeps the content ids for selectPoints and loads the GPS categories linked to them. For 999
     * or more ids the query runs in slices of at most 998.
     */
    private void initWithList() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
        contentIds = getIntent().getIntegerArrayListExtra("ids");
        // Query in chunks to stay below the SQLite variable limit
        if (contentIds.size() >= 999) {
            mAllGpsCategories = new ArrayList<>();
            int skip = 0;
            int limit = 998;
            while (skip < contentIds.size()) {
                ArrayList<Integer> subList = new ArrayList<>();
                // Takes the slice [skip, limit). For 1500 ids the first pass covers 0..997, then
                // limit becomes min(1996, 1500) = 1500 and the second pass covers 998..1499. skip
                // then reaches 1500 and the loop ends.
                for (int i = skip; i < limit; i++) {
                    subList.add(contentIds.get(i));
                }
                mAllGpsCategories.addAll(GpsCategoriesDAO.getInstance(this).selectByContentIds(subList, mLang));
                skip = limit;
                limit += 998;
                limit = limit <= contentIds.size() ? limit : contentIds.size();
            }
        } else {
            mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(contentIds, mLang);
        }
    }

    private void initWithEventList() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);

        eventInstanceIds = getIntent().getIntegerArrayListExtra("ids");
    }

    private void initWithToDos() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);

        // Each favourite is a pair of kind and id. selectPoints reads kind 0 as a sight, 1 as a
        // tour and 2 as an event instance.
        toDoPairs = MyPreferences.getFavourites(this);
    }

    private void initWithSightList() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);

        sightIds = getIntent().getIntegerArrayListExtra("ids");
        sights = SightDAO.getInstance(this).selectByIds(sightIds, mLang);
    }

    private void initWithSight() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, mLang);
        int sightId = getIntent().getIntExtra("sightId", 0);
        sight = SightDAO.getInstance(this).selectByIdAndLang(sightId, mLang);

        mAllGpsCategories = new ArrayList<>();
    }

    /**
     * The only mode that uses the ML_MAP menu type. Its categories feed the picker dialog built in
     * categoryHandler.
     */
    private void initWithCategories() {
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.ML_MAP, baseLayout, mLang);
        categoryGroup = getIntent().getExtras().getInt("group");

        // Uses the per-group query only when the content category table has a category_group
        // column. Otherwise it falls back to every GPS category of the current project.
        if (ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).checkIfColumnExists("category_group")) {
            mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByCategoryGroup(categoryGroup, mLang);
        } else {
            mAllGpsCategories = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByProjectId(mProjectId, mLang);
        }
    }

    /**
     * Sets up the WebView once per Activity. It clears the cache, including disk files, so the
     * bundled page is not served stale, and registers the bridge under the name "Android" so the
     * page script can call Android.getSize() and the other methods.
     */
    void webViewSetter() {
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // GeoWebViewClient decides where links open and toggles the progress bar.
        // GeoWebChromeClient answers the page's geolocation prompts.
        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setClickable(false);

        // Each of these three listeners returns false or does nothing, so no touch or key event is
        // consumed here and the WebView keeps its own panning and map interaction.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Rebuilds points from the data prepared by the init method of the current mapType. Some modes
     * query coordinates straight from the database; others build GpsCoordinates from events,
     * sights or tours with only title, latitude, longitude and description set.
     */
    public void selectPoints() {
        switch (mapType) {
            case MapType.CATEGORIES:
                points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories, mLang);
                break;
            case MapType.LIST:
            case MapType.CONTENTPAGE:
                // Uses the same 998-item slicing as initWithList, so each coordinate query stays
                // below the limit.
                if (contentIds.size() >= 999) {
                    points = new ArrayList<>();
                    int skip = 0;
                    int limit = 998;
                    while (skip < contentIds.size()) {
                        ArrayList<Integer> subList = new ArrayList<>();
                        for (int i = skip; i < limit; i++) {
                            subList.add(contentIds.get(i));
                        }
                        points.addAll(GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(subList, mLang));
                        skip = limit;
                        limit += 998;
                        limit = limit <= contentIds.size() ? limit : contentIds.size();
                    }
                } else {
                    points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(contentIds, mLang);
                }
                break;
            case MapType.GPS_COORDINATE:
                this.points = new ArrayList<>();
                GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getInstance()).selectById(coordId);
                points.add(coord);
                break;
            case MapType.EVENT:
                this.points = new ArrayList<>();
                if (event != null) {
                    GpsCoordinates eventCoordinate = new GpsCoordinates();
                    eventCoordinate.setGpsLat(event.getLatitude());
                    eventCoordinate.setGpsLng(event.getLongitude());
                    eventCoordinate.setTitle(event.getTitle());
                    eventCoordinate.setDescription(event.getLocation());
                    points.add(eventCoordinate);
                }
                break;
            case MapType.EVENT_LIST:
                this.points = new ArrayList<>();
                // The truncated list is stored back, so any later call sees the same list. With
                // 1200 ids only the first 999 become points.
                eventInstanceIds = eventInstanceIds.subList(0, Math.min(eventInstanceIds.size(), 999));
                for (Integer eventInstanceId : eventInstanceIds) {
                    GpsCoordinates point = new GpsCoordinates();
                    EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
                    Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
                    point.setTitle(event.getTitle());
                    point.setGpsLat(event.getLatitude());
                    point.setGpsLng(event.getLongitude());
                    point.setDescription(event.getLocation());
                    points.add(point);
                }
                break;
            case MapType.SIGHT_LIST:
                this.points = new ArrayList<>();
                // Caps the list at 999 sights in the same way as EVENT_LIST. Each sight is then
                // loaded by its own query.
                sightIds = sightIds.subList(0, Math.min(sightIds.size(), 999));
                for (Integer sightId : sightIds) {
                    GpsCoordinates point = new GpsCoordinates();
                    Sight sightTemp = SightDAO.getInstance(getApplicationContext()).selectByIdAndLang(sightId, mLang);
                    point.setTitle(sightTemp.getName());
                    point.setGpsLat(sightTemp.getLatitude());
                    point.setGpsLng(sightTemp.getLongitude());
                    point.setDescription(sightTemp.getShortDescription());
                    points.add(point);
                }
                break;
            case MapType.SIGHT:
                this.points = new ArrayList<>();
                if (sight != null) {
                    GpsCoordinates sightCoordinate = new GpsCoordinates();
                    sightCoordinate.setGpsLat(sight.getLatitude());
                    sightCoordinate.setGpsLng(sight.getLongitude());
                    sightCoordinate.setTitle(sight.getName());
                    sightCoordinate.setDescription(sight.getShortDescription());
                    points.add(sightCoordinate);
                }
                break;
            case MapType.TO_DO_LIST:
                this.points = new ArrayList<>();
                GpsCoordinates point;
                for (Pair<Integer, Integer> toDoPair : toDoPairs) {
                    Sight sightTemp;
                    point = new GpsCoordinates();
                    // If the first value of a pair is anything other than 0, 1 or 2, a point is
                    // still added, but none of its fields are set.
                    if (toDoPair.first == 0) {
                        sightTemp = SightDAO.getInstance(getApplicationContext()).selectByIdAndLang(toDoPair.second, mLang);
                        point.setTitle(sightTemp.getName());
                        point.setGpsLat(sightTemp.getLatitude());
                        point.setGpsLng(sightTemp.getLongitude());
                        point.setDescription(sightTemp.getShortDescription());
                    } else if (toDoPair.first == 1) {
                        Tour tour = TourDAO.getInstance(this).selectByIdAndLang(toDoPair.second, mLang);
                        point.setTitle(tour.getName());
                        point.setGpsLat(tour.getLatitude());
                        point.setGpsLng(tour.getLongitude());
                        point.setDescription(tour.getShortDescription());
                    } else if (toDoPair.first == 2) {
                        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(toDoPair.second);
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
                        point.setTitle(event.getTitle());
                        point.setGpsLat(event.getLatitude());
                        point.setGpsLng(event.getLongitude());
                        point.setDescription(event.getLocation());
                    }
                    points.add(point);
                }
                break;
        }
    }

    /**
     * Fills categoryIconPaths from every sight category in the current language that has a GPS id.
     * Categories whose GPS id is null get no icon entry.
     */
    private void createIconPaths() {
        // A map category's icon is the file paired with it in the project's category_file_pairs.
        for (SightCategory category : SightCategoryDAO.getInstance(this).selectAll(mLang)) {
            if (category.getGpsId() != null)
                categoryIconPaths.put(Integer.parseInt(category.getGpsId()), "file://" + ApplicationContext.getAppPath() + "/" + mProjectId + "/files/" + category.getFileId() + ".png");
        }
    }

    /**
     * The work runs through ApplicationContext.doWithNetOnly, and the UI steps inside are posted
     * with runOnUiThread. When the selection is empty the user sees a message instead of a map. In
     * CATEGORIES mode the picker then opens again so a different set can be chosen.
     */
    public void myReload() {
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                selectPoints();
                if (points.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplicationContext.showLittleMessage(MyLeafletMapActivity.this, getString(R.string.msg_no_result_found));
                        }
                    });
                    if (mapType == MapType.CATEGORIES) {
                        categoryHandler();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loading the page again is how the map refreshes. Its script reads
                            // the new points list through the bridge.
                            webView.loadUrl("file:///android_asset/leaflet_map.html");
                        }
                    });
                }
            }
        });
    }

    /**
     * Offers the Wi-Fi settings screen or a cancel button. setCancelable(false) means back or an
     * outside touch cannot dismiss it, so one of the two buttons must be chosen.
     */
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_internet_need)
                .setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Builds a new dialog each time it is called but reuses a single adapter. That adapter was
     * created over mAllGpsCategories, categoryIconPaths and mSelectedCategories, so the ticked
     * state can carry over between openings.
     */
    public void categoryHandler() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_listview);

        TextView tv = (TextView) (dialog.findViewById(R.id.title_lbl));
        tv.setText(getResources().getString(R.string.btn_category));
        tv.setTypeface(ubuntuLight);

        ListView listView = (ListView) dialog.findViewById(R.id.list_view);

        if (myAdapter == null)
            myAdapter = new MyGMapsSettingsAdapter(this, categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
        listView.setAdapter(myAdapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        ok.setTypeface(ubuntuLight);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK copies the adapter's ticks into mSelectedCategories and reloads the map.
                // Cancel leaves both the selection and the map unchanged.
                mSelectedCategories = myAdapter.getCheckedCategories();
                myAdapter.notifyDataSetChanged();
                myReload();
                dialog.dismiss();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setTypeface(ubuntuLight);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Stretches the dialog to full screen width. This runs before show, so the first display
        // already uses this size.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1005 carries a replacement category list under
        // "selected_categories". Any other code goes to the superclass.
        if (requestCode == 1005) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                mSelectedCategories = extras.getIntegerArrayList("selected_categories");
                myReload();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When permission is already held, it gets a location and then calls the page's own
     * showCurrentPosition() script without reloading the page. Otherwise it asks for permission
     * and parks the same action in locationRunnable.
     */
    private void showCurrentPosition() {
        if (hasLocationPermission()) {
            new MyMyLocation(this, new Runnable() {
                @Override
                public void run() {
                    currentLocation = MyMyLocation.myLocation;
                    webView.loadUrl("javascript:showCurrentPosition()");
                }
            }, null, null);
        } else {
            // The permission request is asynchronous, so assigning locationRunnable on the next
            // line still happens before onRequestPermissionsResult can run.
            requestLocationPermission();
            locationRunnable = new Runnable() {
                @Override
                public void run() {
                    new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            currentLocation = MyMyLocation.myLocation;
                            webView.loadUrl("javascript:showCurrentPosition()");
                        }
                    }, null, null);
                }
            };
        }
    }

    /* ****************** R U N T I M E  P E R M I S S I O N S ********************** */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 ties this request to the check in onRequestPermissionsResult. The two
        // must stay equal.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                231);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 231) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, a location request is made whose callback runs the parked
                // locationRunnable, which itself starts another MyMyLocation request.
                new MyMyLocation(this, new Runnable() {
                    @Override
                    public void run() {
                        locationRunnable.run();
                    }
                }, null, null);
            }
        }
    }

    public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Remote http(s) pages are handed to the system, so they never load in this WebView
            // with its "Android" bridge; the app's own pages are loaded here.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the load has been handled here, which is why other
            // URLs are loaded explicitly with view.loadUrl.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Fires for every page load, including each reload from myReload, so the bar stays
            // visible until onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // This might be used to ask the user to grant permissions
            callback.invoke(origin, true, false);
        }
    }

    /**
     * Class providing interface methods used by javascript components
     */
    public class MyJavaScriptInterface {
        /**
         * Set in the constructor, but no bridge method reads it.
         */
        private final String JS_TAG;

        MyJavaScriptInterface() {
            JS_TAG = "LeafletJavaScript";
        }

        /**
         * WebView calls these annotated methods from the page script on its own background thread,
         * not on the main thread. Getters that take an index read points directly and expect 0 <=
         * index < getSize().
         */
        @JavascriptInterface
        public String getInfoButtonPath() {
            return getString(R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteButtonPath() {
            return getString(R.string.btn_routeplanner);
        }

        @JavascriptInterface
        public int getSize() {
            return points.size();
        }

        @JavascriptInterface
        public double getLatAt(int index) {
            return points.get(index).getGpsLat();
        }

        @JavascriptInterface
        public double getLongAt(int index) {
            return points.get(index).getGpsLng();
        }

        @JavascriptInterface
        public int hasNextPage(int index) {
            // Tells the page whether the point is linked to a content page: 0 when its content id
            // is 0, otherwise 1.
            if (points.get(index).getContentId() == 0)
                return 0;
            return 1;
        }

        @JavascriptInterface
        public void openContent(int contentId) {
        }

        /**
         * Starting from the point's content, it follows next-page links until it reaches a content
         * of type 1 or a link returns id 0. It then passes the last content's id to openContent.
         * Example: content 7 of type 2 linking to 9 of type 1 ends at 9.
         */
        @JavascriptInterface
        public void getUrlAt(int index) {
            Content content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(points.get(index).getContentId(), mLang);
            if (content != null) {
                while (content.getType() != 1) {
                    int primaryId = ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(content.getId(), mLang);
                    if (primaryId != 0) {
                        content = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(primaryId, mLang);
                    } else {
                        break;
                    }
                }
                openContent(content.getId());
            }
        }

        @JavascriptInterface
        public String getTitleAt(int index) {
            // The regex "\\\\" matches a single backslash, so every backslash is removed before
            // the text reaches the script. For example, a\"b becomes a"b.
            return points.get(index).getTitle().replaceAll("\\\\", "");
        }

        @JavascriptInterface
        public String getDescAt(int index) {
            return points.get(index).getDescription().replaceAll("\\\\", "");
        }

        @JavascriptInterface
        public int hasCurrentLocation() {
            if (currentLocation == null) return 0;
            return 1;
        }

        @JavascriptInterface
        public double getCurrentLatitude() {
            // Safe to call only after hasCurrentLocation() has returned 1. Before that,
            // currentLocation is null.
            return currentLocation.getLatitude();
        }

        @JavascriptInterface
        public double getCurrentLongitude() {
            return currentLocation.getLongitude();
        }

        /**
         * Builds an address only in SIGHT mode, as "city, address", or ", address" when the city
         * is empty. Every other mode gets an empty string.
         */
        @JavascriptInterface
        public String getAddressAt(int index) {
            String address = "";
            if (mapType == MapType.SIGHT) {
                if (!TextUtils.isEmpty(sight.getCity())) {
                    address = sight.getCity();
                }
                if (!TextUtils.isEmpty(sight.getAddress())) {
                    address += ", " + sight.getAddress();
                }
            }
            return address;
        }

        /**
         * Picks the marker image from the first category of the sight: 100, 200, 300 and 400 each
         * have their own asset, and any other id gets a fallback. SIGHT_LIST reads sights at the
         * point's index, so sights must list the same entries in the same order as sightIds.
         */
        @JavascriptInterface
        public String getIconUrl(int index) {
            if (mapType == MapType.SIGHT) {
                int categoryID = sight.getCategories().get(0);
                if (categoryID == 100) {
                    return "file:///android_asset/gps_latnivalok.png";
                } else if (categoryID == 200) {
                    return "file:///android_asset/gps_vendeglato.png";
                } else if (categoryID == 300) {
                    return "file:///android_asset/gps_aktiv.png";
                } else if (categoryID == 400) {
                    return "file:///android_asset/gps_szallashelyek.png";
                } else {
                    return "file:///android_asset/gps_hasznos-infok.png";
                }
            } else if (mapType == MapType.SIGHT_LIST) {
                int categoryID = sights.get(index).getCategories().get(0);
                if (categoryID == 100) {
                    return "file:///android_asset/gps_latnivalok.png";
                } else if (categoryID == 200) {
                    return "file:///android_asset/gps_vendeglato.png";
                } else if (categoryID == 300) {
                    return "file:///android_asset/gps_aktiv.png";
                } else if (categoryID == 400) {
                    return "file:///android_asset/gps_szallashelyek.png";
                } else {
                    return "file:///android_asset/gps_hasznos-infok.png";
                }
            } else {
                return "file:///android_asset/jelolo.png";
            }
        }

        @JavascriptInterface
        public int getIconWidth() {
            return iconWidth;
        }

        @JavascriptInterface
        public int getIconHeight() {
            return iconHeight;
        }

        @JavascriptInterface
        public int getFontSize() {
            return fontSize;
        }

        /**
         * Always reports 1 to the page, whatever the actual network state. myReload is where the
         * network gate is applied.
         */
        @JavascriptInterface
        public int isOnline() {
            return 1;
        }

        @JavascriptInterface
        public String getShowString() {
            return ApplicationContext.getAppContext().getString(R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteString() {
            return ApplicationContext.getAppContext().getString(R.string.btn_routeplanner);
        }

        @JavascriptInterface
        public int isRoute() {
            return 0;
        }

        /**
         * Without an event, CONTENTPAGE and GPS_COORDINATE open the point's own content id, and
         * other modes open the next page linked to it. When an event is loaded, the event page for
         * the app language is opened, with the event id passed as an extra.
         */
        @JavascriptInterface
        public void openPage(int index) {
            Log.d(TAG, "openPage " + index);
            if (event == null) {
                int id = mapType == MapType.CONTENTPAGE || mapType == MapType.GPS_COORDINATE ? points.get(index).getContentId() : ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(points.get(index).getContentId(), mLang);

                Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
                intent.putExtra("ContentID", id);
                intent.putExtra("PageType", Enums.PageType.ptContent);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
                intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
                intent.putExtra("PageType", Enums.PageType.ptContent);
                intent.putExtra("event", event.getEventId());
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void planRoute(final int index) {
            if (hasLocationPermission()) {
                new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MyItemizedOverlay", "open on google maps");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Builds a maps directions link with saddr set to the current
                        // latitude,longitude and daddr set to the chosen point's
                        // latitude,longitude. The system chooses which app handles it.
                        intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + points.get(index).getGpsLat() + "," + points.get(index).getGpsLng()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//To prevent "Calling startActivity() from outside of an Activity" to happen
                        startActivity(intent);
                    }
                }, null, null);
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MyItemizedOverlay", "open on google maps");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + points.get(index).getGpsLat() + "," + points.get(index).getGpsLng()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//To prevent "Calling startActivity() from outside of an Activity" to happen
                                startActivity(intent);
                            }
                        }, null, null);
                    }
                };
            }
        }

        @JavascriptInterface
        public String getGpxContent() {
            return "";
        }

        /**
         * Unlike the Activity method of the same name, once a location arrives this reloads the
         * whole page through myReload instead of calling a script function. The page then reads
         * the new location through hasCurrentLocation and getCurrentLatitude/Longitude.
         */
        @JavascriptInterface
        public void showCurrentPosition() {
            if (hasLocationPermission()) {
                new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        currentLocation = MyMyLocation.myLocation;
                        myReload();
                    }
                }, null, null);
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(MyLeafletMapActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                currentLocation = MyMyLocation.myLocation;
                                myReload();
                            }
                        }, null, null);
                    }
                };
            }
        }

        @JavascriptInterface
        public String getCurrentLocationMarker() {
            return "";
        }
    }

    /**
     * Values for the map_type extra. onCreate, selectPoints and the bridge compare mapType against
     * them to decide which data, icons and target pages apply. OFFER has no branch in any of them.
     */
    public static class MapType {
        public static final int CATEGORIES = 1;
        public static final int LIST = 2;
        public static final int CONTENTPAGE = 3;
        public static final int GPS_COORDINATE = 4;
        public static final int EVENT = 5;
        public static final int EVENT_LIST = 6;
        public static final int SIGHT_LIST = 7;
        public static final int SIGHT = 8;
        public static final int OFFER = 9;
        public static final int TO_DO_LIST = 10;
    }
}
