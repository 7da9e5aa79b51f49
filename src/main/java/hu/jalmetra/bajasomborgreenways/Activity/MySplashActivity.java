/*
 * Startup screen that forces the Hungarian locale, keeps the screen and CPU awake, initializes the
 * shared application context, refreshes the push token and copies bundled assets before deciding
 * how to load content. A first run clears preferences and downloads everything. Later runs ask the
 * server, on a background task, which local projects have updates, then may offer a newer app or a
 * content update. Every path that loads data ends in refreshDataAndStart, which downloads events,
 * then sights, then opens the content viewer and finishes this screen. While resumed, broadcasts
 * on the "receiver" action carry message, progress and max values that drive the progress label
 * through the shared fields mMax and progressText.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MLFirstRunDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyConn;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.dialog.ML_BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each route out of this screen starts MyContentViewActivity and then calls finish(), so pressing
 * back from the content viewer does not return here.
 */
public class MySplashActivity extends Activity {


    private static final String TAG = "SplashActivity";

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Registered in onResume and unregistered in onPause on the same "receiver" action as
     * progressReceiver, so one broadcast reaches both.
     */
    DownloadReceiver receiver = new DownloadReceiver();
    /**
     * Built in onCreate because it reads and writes this activity's fields and its label, which do
     * not exist before setContentView.
     */
    BroadcastReceiver progressReceiver;
    public DownloadDialog pd;

    /**
     * Used for the forced locale, the default-project lookup after a permission grant, and the
     * language sent with each push channel registration.
     */
    public static final String APPLANG = "hu";
    /**
     * Static flag that is true only between onResume and onPause.
     */
    public static boolean isVisible;
    ProgressDialog loadingDialog;

    private String regid = null;

    /**
     * Partial wake lock acquired in onCreate and released in onDestroy, so the CPU keeps running
     * for the whole life of this screen.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Filled by showProgress from a string array resource before a first-run download.
     */
    private String[] progressTexts;
    /**
     * Last message text received, kept so a later broadcast carrying only a progress number can
     * still show "message NN%".
     */
    private String progressText;

    private TextView tvProgress;
    /**
     * Auto-update preference read in onCreate; on paths with no content update it decides between
     * refreshing events and sights first or opening the viewer at once.
     */
    boolean update;

    /**
     * Last nonzero "max" from a broadcast; it survives between broadcasts so a progress-only
     * broadcast can still compute a percentage.
     */
    private int mMax;

    /**
     * Sets up the window and locale, prepares the progress receiver, initializes the application
     * context, then branches into firstRun or notFirstRun.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SplashActivity onCreate");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // The default locale and the base context configuration are both replaced, so resource
        // strings resolve in APPLANG whatever the device language is.
        Locale locale = new Locale(APPLANG);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        //keep screenon
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Acquired here without a timeout; it is held until onDestroy releases it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        tvProgress = (TextView) findViewById(R.id.tv_progress);
        // Lifts the progress label by a third of the second screen dimension, e.g. a value of 1920
        // gives ph = 640 and setY(-640).
        int ph = (int) ((float) MyApplicationContext.getScreenDimension()[1] / 3);
        tvProgress.setY(-ph);



        // Each broadcast may carry any of the three extras; absent ints read as 0 and are treated
        // as "no value".
        progressReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                String progressString = intent.getStringExtra("message");
                int progress = intent.getIntExtra("progress", 0);
                int max = intent.getIntExtra("max", 0);
                // A max of 0 keeps the previous maximum instead of overwriting it, which also
                // avoids a division by zero below.
                if(max != 0){
                    MySplashActivity.this.mMax = max;
                }

                // The plain message replaces the label first; a nonzero progress in the same
                // broadcast then overwrites it with the percentage form.
                if(progressString != null){
                    MySplashActivity.this.progressText = progressString;
                    tvProgress.setText(progressString);
                }

                // Percentage is truncated toward zero, e.g. progress 25 with mMax 200 gives 12.5
                // and shows "message 12%"; a progress of 0 leaves the plain message showing.
                if(progress != 0 && MySplashActivity.this.mMax != 0){
                    float prcnt = ((float) progress / MySplashActivity.this.mMax) * 100;
                    tvProgress.setText(MySplashActivity.this.progressText + " " + (int)prcnt + "%");
                }

            }
        };

        // Stored statically before initialize so that code outside this class can reach this
        // screen.
        ApplicationContext.splashActivity = this;
        update = Prefs.isAutoUpdate(this);
        // The error dialog does not block, so onCreate still goes on to token registration, asset
        // copying and the run branch after a failure; only the close button finishes the activity.
        try {
            ApplicationContext.initialize();
            ApplicationContext.getInstance().setActiveActivity(this);
        }catch(Exception ex) {
            new AlertDialog.Builder(this)
                    .setMessage(String.format("%s\r\n%s",
                            getString(R.string.err_unknown), ex.getLocalizedMessage()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MySplashActivity.this.finish();
                        }
                    })
                    .create().show();
        }

        // Asynchronous: the token callback may run after the branch below has already started.
        registerToFCMIfNeeded();
        //copy assets (internal->external)
        Toolkit.copyAssets(this, ApplicationContext.getAppPath());

        // The first-run flag comes from the application context, which was initialized above.
        if (ApplicationContext.isFirstRun()) {
            firstRun();
        } else {
            notFirstRun();
        }
    }


    /**
     * Resets the label and loads the progress texts before a first-run download starts sending
     * broadcasts.
     */
    private void showProgress() {
        tvProgress.setText("");
        progressTexts = getResources().getStringArray(R.array.progress);
        int[] p = new int[1];
        p[0] = 0;
    }



    /**
     * True only when write access to external storage is already granted.
     */
    private boolean hasPermission(){
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Request code checked in onRequestPermissionsResult to recognize the answer to this request.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL = 123;
    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL);
    }

    /**
     * Opens the store listing of a fixed package name through ACTION_VIEW, handled by whichever
     * installed app accepts that link.
     */
    private void openMarket() {
        final String appPackageName = "hu.jalmetra.MagyarLatnivalok";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        startActivity(intent);

    }

    /**
     * Preferences are cleared before anything else, so a first run starts from defaults; the
     * network state then picks one of three routes.
     */
    private void firstRun(){
        MyPreferences.clear(this);
        int state = Conn.isOnline();
        // State 1 downloads without asking; state 1 is also the state for which notFirstRun passes
        // wifi = true to contentUpdate.
        if(state == 1){
                firstRunDownload();
        }else if(state == 2){
            // State 2 asks before downloading and shows the download size, offering download,
            // network settings or exit.
            final NetCheckDialog2 dialog = new NetCheckDialog2(this) {
                @Override
                public void onSettings() {
                    Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    startActivity(intent);
                }

                // finish() followed by System.exit(0) ends the whole process, not just this
                // screen.
                @Override
                public void onExit() {
                    finish();
                    System.exit(0);
                }

                @Override
                public void onDownload() {

                        firstRunDownload();


                }
            };

            // The dialog is shown at once; the size is fetched on a worker thread and posted back
            // with runOnUiThread, because dialog views may only be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    float sizeBytes = Conn.getApplicationSize();
                    // Bytes to megabytes, e.g. 52428800 bytes gives 50.0.
                    final float sizeMb = sizeBytes / 1024 / 1024;
                    MySplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setSize(sizeMb);
                        }
                    });
                }
            }).start();
            // An exception from show() is ignored, leaving the screen with no dialog and no
            // download.
            try {
                dialog.show();
            } catch (Exception ex) {
            }
        }else if(state == 0){
            // State 0 offers only network settings or exit; no download option is given without a
            // connection.
            final NetCheckDialog1 dialog = new NetCheckDialog1(this) {
                @Override
                public void onSettings() {
                    Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    startActivity(intent);
                }

                @Override
                public void onExit() {
                    finish();
                    System.exit(0);
                }
            };
            try {
                dialog.show();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Same three network states as firstRun, but states 1 and 2 first check for project updates on
     * a background task and state 0 goes straight to the viewer.
     */
    private void notFirstRun(){

        int state = Conn.isOnline();

        if(state == 1){
            // Fields of the task are written in doInBackground and read in onPostExecute, which
            // AsyncTask runs on the UI thread after the background work ends.
            new AsyncTask<Void, Void, Void>() {
                ArrayList<ProjectUpdateData> projects;
                ArrayList<Integer> projids = new ArrayList<Integer>();
                long diff;
                @Override
                protected void onPreExecute() {

                }
                @Override
                protected Void doInBackground(Void... params) {
                    // If reading local ids throws, projects stays null; if the server check
                    // throws, projects stays the empty list created just before; onPostExecute
                    // treats both as "no update data".
                    try {
                        ArrayList<Integer> projectIds = ProjectDAO.getInstance(MySplashActivity.this).getProjectIdsGrouped();
                        projects = new ArrayList<ProjectUpdateData>();
                        projects = Conn.checkProjectsUpdate(projectIds);
                        for(ProjectUpdateData d : projects){
                            if(d.isUpdateable()) {
                                projids.add(d.getId());
                            }
                        }
                    }catch(Exceptions.ApplicationException e){
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // Updatable projects exist: the first entry's market framework is compared
                    // with the local framework version, e.g. 5 > 4 offers a newer app, otherwise
                    // the content update dialog is shown with wifi = true.
                    if (!projids.isEmpty() && projects != null && !projects.isEmpty()){
                        if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
                            String title = getString(R.string.new_app_on_market_title);
                            String btnOk = getString(R.string.refresh);
                            String btnNo = getString(R.string.cancel);
                            ML_BaseDialog ntDialog = new ML_BaseDialog(
                                    MySplashActivity.this, title, btnOk, btnNo) {
                                @Override
                                public void onSend() {
                                    openMarket();
                                }

                                // Declining the newer app falls back to the normal start: a data
                                // refresh when auto-update is on, otherwise the viewer directly.
                                @Override
                                public void onNegativeButtonClicked() {

                                    if (update) {
                                        refreshDataAndStart();
                                    } else {
                                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            ntDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                            ntDialog.show();
                        } else {
                            contentUpdate(projects, true); //van hálózat, ott újra letöltés

                        }
                } else {
                    // Nothing is updatable but update data exists, so only the newer-app check
                    // still applies before the normal start.
                    if (projects != null && !projects.isEmpty()) {

                        if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
                            String title = getString(R.string.new_app_on_market_title);
                            String btnOk = getString(R.string.refresh);
                            String btnNo = getString(R.string.cancel);
                            ML_BaseDialog ntDialog = new ML_BaseDialog(
                                    MySplashActivity.this, title, btnOk, btnNo) {
                                @Override
                                public void onSend() {
                                    openMarket();
                                }

                                @Override
                                public void onNegativeButtonClicked() {

                                    if (update) {
                                        refreshDataAndStart();
                                    } else {
                                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            ntDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                            ntDialog.show();
                        } else {
                            if (update) {
                                refreshDataAndStart();
                            } else {
                                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // No update data at all, e.g. after a swallowed exception, still honours
                        // the auto-update flag.
                        if (update) {
                            refreshDataAndStart();
                        } else {
                            Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }




                }
            }.execute();

        }else if(state == 2){
            // Mirrors the state 1 task, except that the content update dialog gets wifi = false
            // and the final branch differs.
            new AsyncTask<Void, Void, Void>() {
                ArrayList<Integer> projids = new ArrayList<Integer>();
                ArrayList<ProjectUpdateData> projects ;
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ArrayList<Integer> projectIds = ProjectDAO.getInstance(MySplashActivity.this).getProjectIdsGrouped();
                        projects = new ArrayList<ProjectUpdateData>();
                        projects = Conn.checkProjectsUpdate(projectIds);
                        for(ProjectUpdateData d : projects){
                            if(d.isUpdateable()) {
                                projids.add(d.getId());
                            }
                        }
                    }catch(Exceptions.ApplicationException e){
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // The framework comparison parses the local version string as an int, so it
                    // must be numeric for this branch to work.
                    if(!projids.isEmpty()&& projects!=null&& !projects.isEmpty()){

                        if(projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
                            String title = getString(R.string.new_app_on_market_title);
                            String btnOk = getString(R.string.refresh);
                            String btnNo = getString(R.string.cancel);
                            ML_BaseDialog ntDialog = new ML_BaseDialog(
                                    MySplashActivity.this, title, btnOk, btnNo) {
                                @Override
                                public void onSend() {
                                    openMarket();
                                }

                                @Override
                                public void onNegativeButtonClicked() {

                                    if(update){
                                        refreshDataAndStart();
                                    }else{
                                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };

                            ntDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                            ntDialog.show();
                        }else{
                        contentUpdate(projects, false);
                        }
                    }else{
                        if(projects!=null&&!projects.isEmpty()){
                        if(projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(MyApplicationContext.getFWVersion())) {
                            String title = getString(R.string.new_app_on_market_title);
                            String btnOk = getString(R.string.refresh);
                            String btnNo = getString(R.string.cancel);
                            ML_BaseDialog ntDialog = new ML_BaseDialog(
                                    MySplashActivity.this, title, btnOk, btnNo) {
                                @Override
                                public void onSend() {
                                    openMarket();
                                }

                                @Override
                                public void onNegativeButtonClicked() {
                                    if(update){
                                        refreshDataAndStart();
                                    }else{
                                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }


                                }
                            };

                            ntDialog.setQuestion(getString(R.string.new_app_on_market_msg));
                            ntDialog.show();
                        }else{

                            if(update){
                                refreshDataAndStart();
                            }else{
                                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else{

                        // Unlike state 1, missing update data here opens the viewer directly
                        // without looking at the auto-update flag.
                        Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    }
                }
            }.execute();
        }else if(state == 0){
            // Offline: only the event tables are ensured, then the viewer opens with whatever data
            // is stored locally.
            createNewEventTablesIfNeeded();
            stopProgress();
            Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
            startActivity(intent);
            finish();
        }
    }

        /**
         * Shows the content update dialog; with wifi the update downloads at once, otherwise it
         * depends on the mobile data setting. "Later" opens the viewer without downloading.
         */
        private void contentUpdate(final ArrayList<ProjectUpdateData> projects, boolean wifi){
        final ContentUpdateDialog dialog;
        if(wifi) {
            dialog = new ContentUpdateDialog(this) {
                @Override
                public void onUpdate() {
                    // After the content download, both last-update timestamps are reset to 0, so
                    // the following refreshDataAndStart requests sights from timestamp 0 instead
                    // of from the previous update date.
                    ContentUpdateDownload2 download = new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
                        public void run() {
                            Prefs.saveLastEventUpdate(MySplashActivity.this, 0);
                            Prefs.saveLastSightUpdate(MySplashActivity.this, 0);
                            refreshDataAndStart();
                        }
                    });
                    download.execute();

                }

                @Override
                public void onLater() {
                    stopProgress();
                    Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // Size and message come from the first project only; the size is divided by 1024, e.g.
            // 2048 shows as 2.0.
            if (projects != null && !projects.isEmpty()) {
                dialog.setSize(projects.get(0).getSize() / 1024f);
                dialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang()));
            }
            try {
                dialog.show();
            } catch (Exception ex) {
            }
        }else{
            dialog = new ContentUpdateDialog(this) {


                @Override
                public void onUpdate() {

                    // Mobile data already allowed: download at once, otherwise ask for
                    // confirmation with NetCheckDialog2.
                    if(ApplicationContext.isUseMobileData()){
                        ContentUpdateDownload2 download = new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
                            public void run() {
                                Prefs.saveLastEventUpdate(MySplashActivity.this, 0);
                                Prefs.saveLastSightUpdate(MySplashActivity.this, 0);
                                refreshDataAndStart();
                            }
                        });
                        download.execute();
                    }else {
                        NetCheckDialog2 netCheckDialog2 = new NetCheckDialog2(MySplashActivity.this) {
                            @Override
                            public void onDownload() {

                                ContentUpdateDownload2 download = new ContentUpdateDownload2(MySplashActivity.this, new Runnable() {
                                    public void run() {
                                        Prefs.saveLastEventUpdate(MySplashActivity.this, 0);
                                        Prefs.saveLastSightUpdate(MySplashActivity.this, 0);
                                        refreshDataAndStart();
                                    }
                                });
                                download.execute();
                            }

                            @Override
                            public void onExit() {
                                finish();
                                System.exit(0);
                            }

                            @Override
                            public void onSettings() {
                                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                startActivity(intent);
                            }
                        };
                        // Reads projects.get(0) without a check; both calls from notFirstRun pass
                        // a non-empty list.
                        netCheckDialog2.setSize(projects.get(0).getSize() / 1024f);
                        try {
                            netCheckDialog2.show();
                        } catch (Exception e) {
                        }
                    }
                    }

                @Override
                public void onLater() {
                    stopProgress();
                    Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            if (projects != null && !projects.isEmpty()) {
                dialog.setSize(projects.get(0).getSize() / 1024f);
                dialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang()));
            }
            try {
                dialog.show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Any return to a stopped splash screen starts a fresh instance and finishes this one, so the
     * whole startup sequence in onCreate runs again.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        Intent intent = new Intent(getApplicationContext(),MySplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Public way to restart the splash flow; it goes through the same restart-and-finish logic as
     * onRestart.
     */
    public void refresh(){
        onRestart();
    }
    /**
     * Receivers are registered only while the screen is in the foreground; broadcasts sent while
     * paused do not update the label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        registerReceiver(receiver, new IntentFilter("receiver"));
        registerReceiver(progressReceiver, new IntentFilter("receiver"));
    }
    /**
     * Unregisters exactly what onResume registered, keeping the two calls paired across every
     * pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        if(loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        if(progressReceiver != null){
            unregisterReceiver(progressReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wake lock taken in onCreate lasts as long as this screen.
        mWakeLock.release();
    }



    /**
     * Called before every switch to the viewer.
     */
    private void stopProgress(){
    }

    /**
     * Once the first-run package download finishes, the same events-then-sights refresh as later
     * runs follows, ending in the viewer.
     */
    private void firstRunDownload(){
        showProgress();
        MLFirstRunDownload download = new MLFirstRunDownload(this);
        download.setDownloadFinishedListener(new MLFirstRunDownload.DownloadFinishedListener() {
            public void onDownloadFinished() {
                refreshDataAndStart();
            }
        });
        download.execute();
    }

    /**
     * The token arrives asynchronously; it is saved only when it differs from the stored one, and
     * push channels are re-registered only if the user has push enabled.
     */
    private void registerToFCMIfNeeded(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        if(newToken != null && !MyPreferences.getGCMToken(MySplashActivity.this.getApplicationContext()).equals(newToken)){
                            MyPreferences.saveGCMToken(MySplashActivity.this.getApplicationContext(), newToken);
                            if(MyPreferences.isPushSubscribed(MySplashActivity.this.getApplicationContext())){
                                subscribeToPush(newToken);
                            }
                        }

                    }
                });
    }
    /**
     * Fetches every push channel and registers each with APPLANG on a background thread; a null or
     * empty list does nothing.
     */
    private void subscribeToPush(String gcmToken){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                List<PushChannel> channels = MyConn.getAllPushChannels();
                if(channels != null && !channels.isEmpty()){
                    for(PushChannel c : channels){
                        MyConn.registerToChannel(c, APPLANG);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {

            }
        }.execute();
    }
    /**
     * Table creation errors are printed and ignored so startup continues; the two methods below
     * follow the same rule.
     */
    private void createRateTableIfNeeded(){
        try {
            DatabaseHandler.getInstance(this).open().createRateTableIfNeeded();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private void createNewEventTablesIfNeeded(){
        try {
            DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void createNewSightTablesIfNeeded(){
        try {
            DatabaseHandler.getInstance(this).open().createSightsTablesIfNeeded();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Refreshes events only, then opens the viewer, without touching sights.
     */
    private void refreshEventsAndStart(){
        createNewEventTablesIfNeeded();
        Conn.sendTitle(getString(R.string.events));
        NativeEventsDownload download = new NativeEventsDownload(this){
            @Override
            public void onFinish() {
                stopProgress();
                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                startActivity(intent);
                finish();
            }
        };
        download.execute();
    }
    /**
     * Ensures the sight tables, updates the progress display through Conn, and downloads sights
     * changed since the stored last sight update before opening the viewer.
     */
    private void refreshSightsAndStart(){
        createNewSightTablesIfNeeded();

        Conn.sendShow();
        Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_sights));
        Conn.sendTitle(getString(R.string.btn_download_sights));
        SightsDownload download = new SightsDownload(this, Toolkit.dateStringFromLong(Prefs.getLastSightUpdate(this), null)){
            @Override
            public void onFinish() {
                stopProgress();
                Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
                startActivity(intent);
                finish();
            }
        };
        download.execute();
    }
    /**
     * Runs the events download first; its onFinish starts the sights download, whose onFinish
     * opens the viewer, so the three steps always happen in that order.
     */
    private void refreshDataAndStart(){
        createNewEventTablesIfNeeded();
        createRateTableIfNeeded();


        Conn.sendShow();
        Conn.sendTitle(getString(R.string.events));
        NativeEventsDownload download = new NativeEventsDownload(this){
            @Override
            public void onFinish() {
                refreshSightsAndStart();
            }
        };
        download.execute();
    }

    /**
     * Only the write-storage request is handled; a denied or cancelled request (empty result
     * array) finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A stored default project built for an older framework forces the first-run
                    // path, e.g. a stored framework of 3 with a current version of "4" sets
                    // firstRun to true.
                    boolean firstRun = ApplicationContext.isFirstRun();
                    Project project = ProjectDAO.getInstance(this).selectByPriKey(ApplicationContext.getDefaultProject(), APPLANG);
                    if (project != null) {
                        if (project.getFramework() < Integer.parseInt(ApplicationContext.getFWVersion()))
                            firstRun = true;
                    }

                    if (firstRun){
                        firstRun();
                    }
                    else
                        notFirstRun();
                } else {
                    finish();
                }
            }
        }
    }

}
