/*
 * Shows a tour's schematic image as a Leaflet page in a WebView and lets the user step through the
 * tour's items, open their content pages and play each item's audio. onCreate loads the tour,
 * sorts its items by order and wires the buttons, then myReload loads the local page. The page
 * pulls its data back through MyJavaScriptInterface, exposed as "Android". Once the page finishes
 * loading, the position moves to the first item. Left and right then open that item's marker popup
 * through JavaScript. Audio runs through one MediaPlayer whose state is kept in mMediaState.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.bajasomborgreenways.Activity.MyContentViewActivity;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyMenuHelper;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchematicMapActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "SchematicMapActivity";

    private WebView webView;

    private Tour tour;
    /**
     * Sorted ascending by getOrder in onCreate; left, right and the audio code index into it with
     * tourItemPosition.
     */
    private List<TourItem> items = new ArrayList<TourItem>();
    private Typeface ubuntuLight;
    /**
     * Index of the selected item; -1 means none yet, so the first right() after the page loads
     * lands on 0.
     */
    int tourItemPosition = -1;
    private String mLang;
    private int mProjectId;

    /**
     * Icon size and font size are read by the page through getIconWidth, getIconHeight and
     * getFontSize.
     */
    int iconWidth = 20;
    int iconHeight = 30;
    int fontSize = 2;

    private int tourId;
    private LinearLayout contentRoot;
    private ProgressBar progressBar;

    private MyMenuHelper menuHelper;

    ImageView ivLeft;
    ImageView ivRight;
    ImageView ivList;
    ImageView ivAudio;
    LinearLayout llButtons;

    // media states: 1 stopped, 2 playing, 3 paused
    private int mMediaState = 1;
    private MediaPlayer mMPlayer = null;
    private String mAudioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationContext.getInstance().setActiveActivity(this);

        setContentView(R.layout.header);

        ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

        contentRoot = (LinearLayout) this.findViewById(R.id.layout);

        final LayoutInflater factory = getLayoutInflater();

        @SuppressLint("InflateParams")
        final RelativeLayout leafletLayout = (RelativeLayout) factory.inflate(R.layout.ml_leafletmap, null);
        // The map layout is added under the header's layout container, so the ids looked up below
        // are searched in both.
        contentRoot.addView(leafletLayout);

        // The inflated layout must contain a view with this id.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);

        ImageButton menuButton = (ImageButton) findViewById(R.id.btnMenu);
        menuButton.setImageResource(R.drawable.ic_home);

        View backButton = findViewById(R.id.btnBack);

        // navigate back clickevent
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnMenu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backToFirstPage();
            }
        });

        webViewSetter();

        // getExtras() must be non-null here, since "lang" and "proj" are read from it directly.
        mLang = getIntent().getExtras().getString("lang");
        mProjectId = getIntent().getExtras().getInt("proj");
        tourId = getIntent().getIntExtra("tourId", 0);

        tour = TourDAO.getInstance(this).selectByIdAndLang(getIntent().getIntExtra("tourId", 0), mLang);
        llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivList = (ImageView) findViewById(R.id.iv_list);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);

        // The buttons stay disabled until onPageFinished enables them.
        llButtons.setEnabled(false);

        tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);

        if (tour != null) {
            items = tour.getItems();
        }

        if (items != null) {
            // Ascending order, e.g. orders 3, 1, 2 become 1, 2, 3, so marker index i matches the
            // i-th item by order.
            Collections.sort(items, new Comparator<TourItem>() {

                @Override
                public int compare(TourItem lhs, TourItem rhs) {
                    return lhs.getOrder() == rhs.getOrder() ? 0 : (lhs.getOrder() > rhs.getOrder() ? 1 : -1);
                }
            });
        }

        // The navigation buttons get listeners only when there is at least one item.
        if (items != null && !items.isEmpty()) {
            llButtons.setVisibility(View.VISIBLE);
            ivLeft.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    left();
                }
            });

            ivRight.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    right();
                }
            });

            ivList.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    list();
                }
            });

            ivAudio.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    playAudio();
                }
            });

            // The audio button starts from item 0's state, since that is the item right() selects
            // after the page loads: dimmed and disabled when it has no audio file name.
            if (TextUtils.isEmpty(tour.getItems().get(0).getAudioFile())) {
                ivAudio.setAlpha(0.5f);
                ivAudio.setEnabled(false);
            } else {
                ivAudio.setAlpha(1f);
                ivAudio.setEnabled(true);
            }
        }

        myReload();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mMPlayer != null && mMPlayer.isPlaying())
            stopPlaying();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMPlayer != null)
            mMPlayer.release();
    }

    /**
     * WebView setup and JS interface setup
     */
    @SuppressLint("SetJavaScriptEnabled")
    void webViewSetter() {
        // The cache is cleared on each setup, so the local page and its scripts are loaded fresh.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Every @JavascriptInterface method of MyJavaScriptInterface becomes callable from the
        // page as Android.<name>.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setClickable(false);

        // These listeners return false or do nothing, so touches and keys still reach the
        // WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Loads the schematic map page if the tour has items, otherwise shows a message
     */
    public void myReload() {

        // runOnUiThread puts the WebView load and the message on the UI thread, whichever thread
        // runs this runnable.
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                // With no items there is nothing to place on the map, so only a "no result"
                // message is shown.
                if (tour != null && tour.getItems() != null && !tour.getItems().isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("file:///android_asset/leaflet_schematic.html");
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplicationContext.showLittleMessage(SchematicMapActivity.this,
                                    getString(R.string.msg_no_result_found));
                        }
                    });
                }
            }
        });
    }

    /**
     * Left button action: select the previous tour item
     */
    private void left() {
        // Wraps to the last item: with 5 items, position 0 becomes -1 and then 4.
        tourItemPosition--;
        if (tourItemPosition < 0) {
            tourItemPosition = items.size() - 1;
        }

        // The audio button is dimmed and disabled for items without an audio file name.
        if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition).getAudioFile())) {
            ivAudio.setAlpha(0.5f);
            ivAudio.setEnabled(false);
        } else {
            ivAudio.setAlpha(1f);
            ivAudio.setEnabled(true);
        }

        // Calls openPopup on element tourItemPosition of the page's markers array, which selects
        // that item on the map.
        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
    }

    /**
     * Right button action: select the next tour item
     */
    private void right() {
        // Wraps to the first item: with 5 items, position 4 becomes 5, which equals the size, so
        // it becomes 0.
        tourItemPosition++;
        if (tourItemPosition == items.size()) {
            tourItemPosition = 0;
        }

        if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition).getAudioFile())) {
            ivAudio.setAlpha(0.5f);
            ivAudio.setEnabled(false);
        } else {
            ivAudio.setAlpha(1f);
            ivAudio.setEnabled(true);
        }

        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
    }

    /**
     * List button action
     */
    private void list() {
        Intent i = new Intent(this, MyContentViewActivity.class);
        // Opens the list page for this language and passes the tour id, so that page can list this
        // tour's items.
        i.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        i.putExtra("TourId", tourId);
        startActivity(i);
    }

    /**
     * Menu home button callback
     */
    public void backToFirstPage() {
        // back to the first page with a clean stack
        Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", ApplicationContext.getFirstPageId(mLang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        // NEW_TASK together with CLEAR_TASK clears the current task, so the first page becomes its
        // root and back does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("qrcode_navigated", false);

        startActivity(i);
    }

    public void playAudio() {
        Log.d(TAG, "startPlaying");
        // Toggles by mMediaState. Stopped (1): a new source is loaded and started, or the
        // load-failed dialog is shown. Playing (2): playback stops. Paused (3): the current player
        // resumes.
        switch (mMediaState) {
            case 1:
                // A stopped player cannot be restarted without being prepared again, which is why
                // state 1 always goes through initMediaPlayer.
                if (!initMediaPlayer()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showDialog builds dialog 3000 once through onCreateDialog and shows
                            // it on each call.
                            showDialog(3000);
                        }
                    });
                } else {
                    mMPlayer.start();
                    mMediaState = 2;
                }
                break;
            case 2:
                stopPlaying();
                break;
            case 3:
                mMPlayer.start();
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 3000: the selected item's audio could not be loaded
        if (id == 3000) {
            return new AlertDialog.Builder(this).setMessage(R.string.msg_audio_load_failed).setPositiveButton(R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    public void stopPlaying() {
        Log.d(TAG, "stopPlaying");
        // After stop() the player must be reset and prepared again; setting state 1 routes the
        // next tap through initMediaPlayer.
        mMPlayer.stop();
        mMediaState = 1;
    }

    public void createMediaPlayer() {
        mMPlayer = new MediaPlayer();
        mMPlayer.setOnPreparedListener(this);
        mMPlayer.setOnCompletionListener(this);
        mMediaState = 1;
    }

    /**
     * Returns true only when a source was set and prepared. reset() returns a reused player to its
     * idle state, so it can take a new data source.
     */
    private boolean initMediaPlayer() {
        boolean result = false;
        if (mMPlayer == null) {
            createMediaPlayer();
        }
        mMPlayer.reset();

        // The item is read again from the database by id and language, and its stored audio path
        // is used.
        TourItem ti = TourItemDAO.getInstance(this).selectByIdAndLang(items.get(tourItemPosition).getId(), mLang);

        // A missing path or a file that does not exist leaves result false, which makes playAudio
        // show the failure dialog.
        if (ti != null && ti.getAudioFile() != null) {
            File f = new File(ti.getAudioFile());

            if (f.exists()) {
                try {
                    mMPlayer.setDataSource(f.getAbsolutePath());
                    // prepare() is synchronous, so the player can be started as soon as this
                    // method returns true.
                    mMPlayer.prepare();
                    result = true;
                } catch (IllegalArgumentException e) {
                    result = false;
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    result = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }

            }
        }

        File file = null;
        // A second source is tried when mAudioPath names an existing file; its exceptions are only
        // printed and leave result as set above.
        file = new File(Toolkit.isNullOrEmpty(mAudioPath) ? "" : mAudioPath);

        try {

            if (file.exists()) {
                mMPlayer.setDataSource(mAudioPath);
                mMPlayer.prepare();
                result = true;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        // Returns to the stopped state after playback ends by itself, so the next tap loads the
        // audio again.
        if (mMediaState == 2) {
            mMediaState = 1;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
    }

    /**
     * The MediaPlayerControl methods forward to mMPlayer; start and pause also update mMediaState
     * to keep it in step.
     */
    @Override
    public void start() {
        Log.d(TAG, "media start");
        mMediaState = 2;
        mMPlayer.start();
    }

    @Override
    public void pause() {
        Log.d(TAG, "media pause");
        mMediaState = 3;
        mMPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mMPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports a buffer of 0 and an audio session id of 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    // ================================================================================================================
    // WEBVIEW CLIENT CLASSES

    /**
     * Loads links inside the webview and drives the progress bar and buttons
     */
    public class GeoWebViewClient extends WebViewClient {
        /**
         * Opens the app's own pages inside this WebView and hands web (http, https) pages to the
         * app that takes them, so they never see the Android interface. Drives the progress bar
         * and enables the buttons once the page is ready.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true below means the WebView never loads the URL on its own: web links go
            // out through an ACTION_VIEW intent, and any other URL is loaded here explicitly.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // With no app to take the link, the error is logged and the page stays where
                    // it is.
                    Log.e(TAG, "no app for " + url);
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Each finished page load calls right() once, so the first load selects item 0 and
            // opens its popup.
            llButtons.setEnabled(true);
            if (items != null && !items.isEmpty())
                right();
        }

    }

    /**
     * Grants geolocation permission to the page
     */
    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation to the requesting origin without keeping the grant for later
            // requests.
            callback.invoke(origin, true, false);
        }
    }

    /*
     * JavaScript interface exposed to the leaflet page as "Android",
     * example: Android.getSize();
     */
    public class MyJavaScriptInterface {
        private final String JS_TAG = "LeafletJavaScript";

        MyJavaScriptInterface() {
        }

        /**
         * Width in pixels of the tour's schematic image
         */
        @JavascriptInterface
        public double getImageWidth() {
            // Decodes the whole image from the tours directory (file name is the tour id plus
            // ".jpg") only to read its size, and does this again on each call.
            Bitmap schematic = BitmapFactory.decodeFile(ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".jpg");
            return schematic.getWidth();
        }

        @JavascriptInterface
        public double getImageHeight() {
            Bitmap schematic = BitmapFactory.decodeFile(ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".jpg");
            return schematic.getHeight();
        }

        @JavascriptInterface
        public String getImagePath() {
            return ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".jpg";
        }

        /**
         * Label of the info button
         */
        @JavascriptInterface
        public String getInfoButtonPath() {
            return getString(R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteButtonPath() {
            return getString(R.string.btn_routeplanner);
        }

        /**
         * Get tour total item size
         */
        @JavascriptInterface
        public int getSize() {
            // The index methods below read tour.getItems() by the index the page passes in, which
            // runs from 0 to getSize() - 1.
            return tour.getItems().size();
        }

        @JavascriptInterface
        public int getShapeType(int index) {
            return tour.getItems().get(index).getShapeType();
        }

        @JavascriptInterface
        public double getRadius(int index) {
            return tour.getItems().get(index).getRadius();
        }

        /**
         * X coordinate of the item's center
         */
        @JavascriptInterface
        public double getX(int index) {
            return tour.getItems().get(index).getCenterX();
        }

        /**
         * Y coordinate of the item's center
         */
        @JavascriptInterface
        public double getY(int index) {
            return tour.getItems().get(index).getCenterY();
        }

        /**
         * open the tour item page of the given index
         */
        @JavascriptInterface
        public void openContent(int index) {

            Log.d(TAG, "openPage " + index);

            // The item id is passed to the item page. NO_HISTORY keeps that page out of the back
            // stack once the user leaves it.
            int tourItemId = items.get(index).getId();
            Intent i = new Intent(SchematicMapActivity.this, MyContentViewActivity.class);
            i.putExtra("ContentID", MyApplicationContext.getTourItemPage(mLang));
            i.putExtra("PageType", Enums.PageType.ptContent);
            i.putExtra("TourIteId", tourItemId);

            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);

        }

        /**
         * Name of the item at the index
         */
        @JavascriptInterface
        public String getTitleAt(int index) {
            return tour.getItems().get(index).getName();
        }

        /**
         * Short description of the item at the index
         */
        @JavascriptInterface
        public String getDescAt(int index) {
            return tour.getItems().get(index).getShortDescription();
        }

        @JavascriptInterface
        public String getGpxContent() {
            return "";
        }

        /**
         * Icon width, height , font size
         */
        @JavascriptInterface
        public int getIconWidth() {
            return iconWidth;
        }

        /**
         * Icon width, height , font size
         */
        @JavascriptInterface
        public int getIconHeight() {
            return iconHeight;
        }

        /**
         * Icon width, height , font size
         */
        @JavascriptInterface
        public int getFontSize() {
            return fontSize;
        }

        /**
         * Icon url of the index
         */
        @JavascriptInterface
        public String getIconUrl(int index) {
            // Returns the same asset icon for every index.
            return "file:///android_asset/jelolo_sarga.png";
        }

        /**
         * do we have a next page (content link)
         */
        @JavascriptInterface
        public int hasNextPage(int index) {
            // The values returned here and below are fixed and do not depend on the index or on
            // the network.
            return 1;
        }

        /**
         * Online should be 1
         */
        @JavascriptInterface
        public int isOnline() {
            return 1;
        }

        @JavascriptInterface
        public int isRoute() {
            return 0;
        }

        @JavascriptInterface
        public String getShowString() {
            return ApplicationContext.getAppContext().getString(R.string.btn_show);
        }

        @JavascriptInterface
        public String getRouteString() {
            return ApplicationContext.getAppContext().getString(R.string.btn_routeplanner);
        }

        /**
         * Only logs the index
         */
        @JavascriptInterface
        public void openPage(int index) {
            Log.d(TAG, "openPage " + index);
        }
    }
}
