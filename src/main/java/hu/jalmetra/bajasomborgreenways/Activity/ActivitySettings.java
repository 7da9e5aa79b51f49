/*
 * Runs the settings screen: it fills a shared header layout with the settings view and ties each
 * control to stored preferences or application-wide state. The controls cover the content
 * language, automatic updates, mobile data use, font size and push notifications. onCreate wires
 * every listener. Network work runs in AsyncTasks whose onPostExecute updates the screen, and
 * event or sight downloads are steered through Conn's send calls once an EventsDownloadDialog
 * exists. The fields isChanged, lang, savedChannels and receiver are shared by the listeners, the
 * background tasks and the lifecycle methods. finish() turns isChanged into the result code the
 * calling activity receives.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyCheckBox.MyCheckBoxListener;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.bajasomborgreenways.Adapters.MyKeyValueAdapter;
import hu.jalmetra.bajasomborgreenways.AsyncTasks.SightsDownload;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyConn;
import hu.jalmetra.bajasomborgreenways.MyMenuHelper;
import hu.jalmetra.bajasomborgreenways.MyPreferences;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.dialog.ML_BaseDialog;
import hu.jalmetra.bajasomborgreenways.dialog.NetCheckDialog3;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Most fields are package-private and set in onCreate, then read later from listener and task
 * callbacks, so they live as long as the activity rather than one method.
 */
public class ActivitySettings extends Activity {

    protected static final String TAG = ActivitySettings.class.getSimpleName();

    /**
     * Progress dialog for a content update; it is created in onUpdate, handed to the receiver, and
     * dismissed by the download's completion Runnable.
     */
    DownloadDialog pd;
    Spinner spinnerLang;
    /**
     * The three auto-update boxes and the mobile data box; each writes its state through its own
     * MyCheckBoxListener as soon as it is toggled.
     */
    MyCheckBox cbAutoUpdate, cbAutoEventsUpdate, cbAutoSightsUpdate, cbYesForMobileData;
    Button btnCheckUpdates, btnDeleteFiles, btDownloadEvents, btDownloadSights, btRegisterForNotifications;
    Locale myLocale;
    /**
     * Current content language code: it starts from the "lang" intent extra and is replaced by
     * each spinner selection. It is sent with every channel register or unregister call, picks the
     * update message and is passed on to the registration activity.
     */
    String lang;
    /**
     * Replaced in onCreate by the available content languages; its size bounds the loop that picks
     * the spinner's starting position.
     */
    Hashtable<String, String> mContentLangData = new Hashtable<String, String>();
    KeyValueAdapter mContentLangAdapter;
    /**
     * Created lazily in onResume and registered for the "receiver" action. The download methods
     * unregister it before starting, and a content update gives it the progress dialog.
     */
    DownloadReceiver receiver;
    /**
     * Font size read when the screen was created; finish() compares it with the stored size to
     * detect a change.
     */
    int oldFontSize;
    /**
     * Partial wake lock taken when a content update starts and released in that update's
     * completion Runnable.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Set by a real language change and by a finished content update; finish() also sets it when
     * the font size differs. Once true it is not reset in this class.
     */
    boolean isChanged = false;
    TextView tvNotifications;

    /**
     * Push channels cached in preferences; when null, the register or unregister task fetches them
     * from the server and stores them, writing this field from the background thread.
     */
    List<PushChannel> savedChannels;
    /**
     * Mirrors the subscription state: it is read from preferences at creation and flipped by a
     * successful register or unregister task.
     */
    boolean isNotificationRegistered;
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Reports whether anything the caller shows may need refreshing. For example, a screen opened
     * at size 100 and closed at 110 sets isChanged, so RESULT_OK is returned. With no language,
     * font or content change, RESULT_CANCELED is returned.
     */
    @Override
    public void finish() {
        if (oldFontSize != MyPreferences.getFontSize(this)) {
            isChanged = true;
        }

        if (isChanged) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.finish();
    }

    /**
     * Pairs with onPause so the receiver only listens while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is created once and registered on every resume; onPause unregisters it but
        // keeps the reference.
        if (receiver == null) {
            receiver = new DownloadReceiver();
        }
        registerReceiver(receiver, new IntentFilter("receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The download paths may already have unregistered the receiver, and Android throws for an
        // unregistered receiver. That exception is caught and ignored so onPause cannot fail on
        // it.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the screen in a fixed order: language, layout, header menu and back handling,
     * language spinner, checkboxes, download buttons, font size seek bar, and push notification
     * controls. The events and sights sections are hidden at the end.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before any layout is inflated below.
        ApplicationContext.updateLanguage(this);
        setContentView(hu.jalmetra.bajasomborgreenways.R.layout.header);

        lang = getIntent().getStringExtra("lang");
        isNotificationRegistered = MyPreferences.isPushSubscribed(this);

        LinearLayout baseLayout = (LinearLayout) findViewById(hu.jalmetra.bajasomborgreenways.R.id.layout);
        // The settings layout is inflated without a parent and then added to the header layout's
        // "layout" container, so the header stays on top of the settings.
        ViewGroup layout = (ViewGroup) this.getLayoutInflater().inflate(
                R.layout.ml_settings, null);
        baseLayout.addView(layout);

        RelativeLayout rl = (RelativeLayout) findViewById(hu.jalmetra.bajasomborgreenways.R.id.baseLayout);
        // The helper is created for its effect on the header; no reference to it is kept.
        new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, rl, lang);

        TextView title = (TextView) findViewById(hu.jalmetra.bajasomborgreenways.R.id.tvTitle);
        ImageButton ibBack = (ImageButton) findViewById(hu.jalmetra.bajasomborgreenways.R.id.btnMenu);

        // One listener is shared by the title and the menu button, so tapping either behaves like
        // the system back key and ends in finish().
        OnClickListener back = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        title.setOnClickListener(back);
        ibBack.setOnClickListener(back);

        // Beállitások

        // ============================================================================
        spinnerLang = (Spinner) findViewById(hu.jalmetra.bajasomborgreenways.R.id.spinner_lang);
        // The field's initial empty table is replaced here, so the adapter and the default
        // selection loop both use the available languages.
        mContentLangData = ApplicationContext.getAvailableContentLang();

        mContentLangAdapter = new MyKeyValueAdapter(this, mContentLangData);

        // With zero or one language the listener is never attached, so lang keeps the intent
        // extra's value for the rest of the screen.
        if (mContentLangAdapter.getCount() > 1) {
            spinnerLang.setAdapter(mContentLangAdapter);

            spinnerLang.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // The adapter maps a position to a language code, which becomes both the
                    // content language and, through Locale, the app language.
                    lang = ((KeyValueAdapter) spinnerLang.getAdapter())
                            .getValue(position);

                    myLocale = new Locale(lang);
                    // Only another language than the current one is a change: the spinner also
                    // reports its initial selection.
                    if (!lang.equals(ApplicationContext.getContentLang())) {
                        isChanged = true;
                    }
                    // Both languages are applied on every selection, including the spinner's
                    // initial report, which sets them to the values they already hold.
                    ApplicationContext.setContentLang(lang);
                    ApplicationContext.setAppLang(myLocale.getLanguage());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Falls back to the first entry and reverts lang to the current content
                    // language, without marking a change.
                    spinnerLang.setSelection(0);
                    lang = ApplicationContext.getContentLang();
                    myLocale = new Locale(lang);
                }
            });
            // Default lang settings
            for (int i = 0; i < mContentLangData.size(); i++) {
                // The first entry whose code equals the current content language is selected; for
                // example, a current language at index 2 selects position 2. With no match the
                // spinner stays at position 0. The listener is already attached, so its first
                // report sees the same language and leaves isChanged false.
                if (((KeyValueAdapter) spinnerLang.getAdapter()).getValue(i)
                        .equals(ApplicationContext.getContentLang())) {
                    spinnerLang.setSelection(i);
                    break;
                }
            }
            // End of default lang setteings
        } else {
            // Nem látjuk a spinnerLang-ot, ha egy lang elérhető
            findViewById(hu.jalmetra.bajasomborgreenways.R.id.lang_title).setVisibility(View.GONE);
            spinnerLang.setVisibility(View.GONE);
        }

        // Content update ==============================================================

        btnCheckUpdates = (Button) findViewById(hu.jalmetra.bajasomborgreenways.R.id.btnCheckUpdates);

        // Writes both the ApplicationContext flag and the same Prefs.saveAutoUpdate value that the
        // events checkbox below writes, so the two boxes share one stored setting.
        cbAutoUpdate = (MyCheckBox) findViewById(hu.jalmetra.bajasomborgreenways.R.id.cbAutomatedContentUpdate);
        cbAutoUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbAutoUpdate.setListener(new MyCheckBoxListener() {

            @Override
            public void onChecked(boolean isChecked) {

                ApplicationContext.setAutoUpdateCheck(isChecked);
                Prefs.saveAutoUpdate(ActivitySettings.this, isChecked);
            }
        });

        cbAutoEventsUpdate = (MyCheckBox) findViewById(hu.jalmetra.bajasomborgreenways.R.id.cb_events_auto_update);
        cbAutoEventsUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        // The events and sights boxes get their stored state before their listeners are attached.
        cbAutoEventsUpdate.setChecked(Prefs.isAutoUpdate(this));
        cbAutoEventsUpdate.setListener(new MyCheckBoxListener() {

            @Override
            public void onChecked(boolean isChecked) {
                Prefs.saveAutoUpdate(ActivitySettings.this, isChecked);
            }
        });

        cbAutoSightsUpdate = (MyCheckBox) findViewById(hu.jalmetra.bajasomborgreenways.R.id.cb_sights_auto_update);
        cbAutoSightsUpdate.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        cbAutoSightsUpdate.setChecked(Prefs.isSightsAutoUpdate(this));
        cbAutoSightsUpdate.setListener(new MyCheckBoxListener() {

            @Override
            public void onChecked(boolean isChecked) {
                Prefs.saveSightsAutoUpdate(ActivitySettings.this, isChecked);
            }
        });

        cbYesForMobileData = (MyCheckBox) findViewById(hu.jalmetra.bajasomborgreenways.R.id.cbYesForMobileData);
        cbYesForMobileData.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        cbYesForMobileData.setListener(new MyCheckBoxListener() {

            @Override
            public void onChecked(boolean isChecked) {
                // Kept only in ApplicationContext; the download methods read it when the
                // connection is mobile to decide whether to ask first.
                ApplicationContext.setUseMobileData(isChecked);

            }
        });

        btnCheckUpdates.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                checkProjectUpdates();
            }
        });
        // This box and the mobile data box get their state after their listeners were attached,
        // unlike the events and sights boxes.
        cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());

        // Check for mobile data settings
        cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());

        btnDeleteFiles = (Button) findViewById(hu.jalmetra.bajasomborgreenways.R.id.btnDeleteFiles);

        // The delete button is hidden, so showConfirmDeleteDialog and deleteFiles can only be
        // reached if this visibility is changed.
        btnDeleteFiles.setVisibility(View.GONE);

        btnDeleteFiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });

        // ============================================================================

        btDownloadEvents = (Button) findViewById(hu.jalmetra.bajasomborgreenways.R.id.bt_download_events);
        btDownloadEvents.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadEvents();
            }
        });

        btDownloadSights = (Button) findViewById(hu.jalmetra.bajasomborgreenways.R.id.bt_download_sights);
        btDownloadSights.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSights();
            }
        });

        // ============================================================================

        // Font size seekBar
        oldFontSize = MyPreferences.getFontSize(this);
        // Four labels for 90, 100, 110 and 120 percent; their list index equals the seek bar
        // position.
        final TextView tv90, tv100, tv110, tv120;
        tv90 = (TextView) findViewById(hu.jalmetra.bajasomborgreenways.R.id.tv90);
        tv100 = (TextView) findViewById(hu.jalmetra.bajasomborgreenways.R.id.tv100);
        tv110 = (TextView) findViewById(hu.jalmetra.bajasomborgreenways.R.id.tv110);
        tv120 = (TextView) findViewById(hu.jalmetra.bajasomborgreenways.R.id.tv120);
        final List<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tv90);
        tvList.add(tv100);
        tvList.add(tv110);
        tvList.add(tv120);

        final SeekBar seekBar = (SeekBar) findViewById(hu.jalmetra.bajasomborgreenways.R.id.seekBar);
        // Max 3 gives positions 0 to 3, one for each label in tvList.
        seekBar.setMax(3);

        // Highlights the saved size by hand, because no change listener is attached yet. Any size
        // other than the four known ones shows position 0; for example, a stored 105 highlights
        // the 90 label.
        switch (oldFontSize) {
            case 90:
                seekBar.setProgress(0);
                tvList.get(0).setTextColor(
                        getResources().getColor(R.color.blue_header));
                break;

            case 100:
                seekBar.setProgress(1);
                tvList.get(1).setTextColor(
                        getResources().getColor(R.color.blue_header));
                break;

            case 110:
                seekBar.setProgress(2);
                tvList.get(2).setTextColor(
                        getResources().getColor(R.color.blue_header));
                break;

            case 120:
                seekBar.setProgress(3);
                tvList.get(3).setTextColor(
                        getResources().getColor(R.color.blue_header));
                break;

            default:
                seekBar.setProgress(0);
                tvList.get(0).setTextColor(
                        getResources().getColor(R.color.blue_header));
                break;
        }

        final OnSeekBarChangeListener listener = new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // Maps the position back to a percentage: 0 gives 90, 1 gives 100, 2 gives 110, 3
                // gives 120. The 100 default applies only to a position outside 0 to 3, which max
                // 3 does not allow.
                int size = 100;
                switch (seekbar.getProgress()) {
                    case 0:
                        size = 90;
                        break;
                    case 1:
                        size = 100;
                        break;
                    case 2:
                        size = 110;
                        break;
                    case 3:
                        size = 120;
                        break;
                }
                // The size is saved when a drag ends or a label is tapped, not on every progress change.
                MyPreferences.saveFontSize(ActivitySettings.this, size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean isTouch) {
                // Colours the label at the new position and resets the other three; for example,
                // position 2 turns the 110 label blue and the 90, 100 and 120 labels back to the
                // dialog text colour.
                tvList.get(progress).setTextColor(
                        getResources().getColor(R.color.blue_header));
                for (int i = 0; i < 4; i++) {
                    if (i != progress) {
                        tvList.get(i)
                                .setTextColor(
                                        getResources().getColor(
                                                R.color.dialog_text));
                    }
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);

        // Each label tap moves the bar to that label's index, which recolours the labels, then
        // calls onStopTrackingTouch directly so the size is saved as if a drag had ended.
        for (int i = 0; i < tvList.size(); i++) {
            // A final copy of the loop counter is captured so each click listener keeps its own
            // index.
            final int index = i;
            tvList.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    seekBar.setProgress(index);
                    listener.onStopTrackingTouch(seekBar);
                }
            });
        }

        // Push notification
        savedChannels = MyPreferences.getPushChannels(ActivitySettings.this);

        final MyCheckBox cbNotification = (MyCheckBox) findViewById(hu.jalmetra.bajasomborgreenways.R.id.cbNotifications);
        tvNotifications = (TextView) findViewById(hu.jalmetra.bajasomborgreenways.R.id.tvNotifications);

        // The checkbox and its explanation text start from the stored subscription flag.
        if (!isNotificationRegistered) {
            tvNotifications.setText(getResources().getString(hu.jalmetra.bajasomborgreenways.R.string.notifications_if_not_reg));
            cbNotification.setChecked(false);
        } else {
            tvNotifications.setText(getResources().getString(hu.jalmetra.bajasomborgreenways.R.string.notifications_if_reg));
            cbNotification.setChecked(true);
        }

        cbNotification.setDrawable(hu.jalmetra.bajasomborgreenways.R.drawable.cb_checked,
                hu.jalmetra.bajasomborgreenways.R.drawable.cb_unchecked);

        cbNotification.setListener(new MyCheckBoxListener() {

            @Override
            public void onChecked(boolean isChecked) {
                // 0: offline
                if (Conn.isOnline() == 0) {
                    MyApplicationContext.showLittleMessage(ActivitySettings.this, getResources().getString(hu.jalmetra.bajasomborgreenways.R.string.msg_internet_need));
                    // The box is reverted to its previous state with the listener detached, so the
                    // revert does not call onChecked again and start a register or unregister
                    // while offline.
                    MyCheckBoxListener listener = cbNotification.getListener();
                    cbNotification.setListener(null);
                    cbNotification.setChecked(!isChecked);
                    cbNotification.setListener(listener);

                    return;
                }

                // Checking subscribes and unchecking unsubscribes. The checkbox is not changed
                // again by the outcome, which is reported only through a message and the
                // explanation text.
                if (isChecked) {
                    registerForNotifications();

                } else {
                    unRegisterNotifications();
                }
            }
        });

        btRegisterForNotifications = (Button) findViewById(hu.jalmetra.bajasomborgreenways.R.id.btnNotifications);

        btRegisterForNotifications.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the news registration screen in the language currently selected here.
                Intent regIntent = new Intent(ActivitySettings.this,
                        ActivityRegistrationForNews.class);

                regIntent.putExtra("lang", lang);
                ActivitySettings.this.startActivity(regIntent);
            }
        });

        // With both sections hidden, the events and sights buttons are not visible; downloadEvents
        // is still called after a content update.
        findViewById(R.id.settings_layout_events_part).setVisibility(View.GONE);
        findViewById(R.id.settings_layout_sights_part).setVisibility(View.GONE);
    }

    //=========================================================================================

    public void registerForNotifications() {
        // The background step fetches and stores the channel list when none is cached, then
        // subscribes to each channel with the current lang. onPostExecute runs on the UI thread
        // and updates the flag and the explanation text only when every call succeeded.
        new AsyncTask<Void, Void, Void>() {
            // Starts false, so a null or empty channel list ends in the failure message without
            // any register call.
            boolean success;

            @Override
            protected Void doInBackground(Void... params) {
                if (savedChannels == null) {
                    savedChannels = MyConn.getAllPushChannels();
                    MyPreferences.savePushChannels(ActivitySettings.this, savedChannels);
                }

                if (savedChannels != null && !savedChannels.isEmpty()) {
                    // Every channel is tried; one failure makes the whole a failure.
                    success = true;
                    for (PushChannel channel : savedChannels) {
                        // The non-short-circuit &= still calls every channel after a failure; with
                        // three channels where the second fails, success goes true, false, false
                        // and the third call still happens.
                        success &= MyConn.registerToChannel(channel, lang);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The failure message is the default and is replaced only when all registrations
                // succeeded.
                String msg = getString(R.string.notifications_reg_failed);
                if (success) {
                    isNotificationRegistered = true;
                    msg = getResources().getString(R.string.notifications_reg_success);
                    tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
                }

                MyApplicationContext.showLittleMessage(ActivitySettings.this, msg);
            }

        }.execute();
    }

    /**
     * Mirror of registerForNotifications: same lazy channel fetch and per-channel loop, but it
     * unsubscribes, and on success it clears the flag and shows the unregistered text.
     */
    public void unRegisterNotifications() {
        new AsyncTask<Void, Void, Void>() {
            boolean success;

            @Override
            protected Void doInBackground(Void... params) {
                if (savedChannels == null) {
                    savedChannels = MyConn.getAllPushChannels();
                    MyPreferences.savePushChannels(ActivitySettings.this, savedChannels);
                }

                if (savedChannels != null && !savedChannels.isEmpty()) {
                    // As when registering, success is only set once there is at least one channel,
                    // and any single failure makes the outcome fail.
                    success = true;
                    for (PushChannel channel : savedChannels) {
                        success &= MyConn.unRegisterToChannel(channel, lang);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                String msg = getString(R.string.notifications_unreg_failed);
                if (success) {
                    isNotificationRegistered = false;
                    msg = getResources().getString(R.string.notifications_unreg_success);
                    tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
                }

                MyApplicationContext.showLittleMessage(ActivitySettings.this, msg);
            }
        }.execute();
    }

    //=========================================================================================

    /**
     * Delete image files method. Show a confirm dialog.
     */
    protected void showConfirmDeleteDialog() {
        // The dialog has no title; its yes button deletes and then dismisses, while cancel only
        // dismisses.
        String yes = getResources().getString(R.string.btn_yes);
        String no = getResources().getString(R.string.btn_cancel);

        ML_BaseDialog dlg = new ML_BaseDialog(this, null, yes, no) {
            public void onSend() {
                deleteFiles();
                dismiss();
            }

            public void onNegativeButtonClicked() {
                dismiss();
            }
        };

        dlg.setQuestion(getResources().getString(
                R.string.msg_confirm_delete_files));
        dlg.show();
    }

    /**
     * Delete all downloaded files
     */
    protected void deleteFiles() {
        // Counts paths whose file could not be deleted. A database entry is removed only for a
        // file that was actually deleted, so failed paths stay listed. For example, five paths
        // with one failure leave error at 1, remove four entries and show the failure message. An
        // empty list keeps error at 0 and shows success.
        int error = 0;

        List<String> imgPaths = DownloadedFileDAO.getInstance(
                ApplicationContext.getAppContext()).collectImgPaths();

        for (String path : imgPaths) {

            File file = new File(path);

            if (!file.delete()) {
                error++;

            } else {
                DownloadedFileDAO.getInstance(
                        ApplicationContext.getAppContext()).delete(path);
            }
        }

        String msg = error == 0 ? getResources().getString(
                R.string.msg_delete_files_successful) : getResources()
                .getString(R.string.msg_delete_files_failed);

        MyApplicationContext.showLittleMessage(this, msg);
    }

    /**
     * Check internet accessibility and Wifi or mobile. Blocking the app until
     * event db table is created and events downloaded.
     */
    private void downloadEvents() {
        // 1: Wi-Fi, 2: mobile network, 0: offline
        int isOnline = Conn.isOnline();

        // Wi-Fi starts the download at once. Mobile data starts it only when mobile data use is
        // allowed, otherwise it asks first. Offline offers the Wi-Fi picker or a retry. Each start
        // creates the events tables, unregisters the receiver, creates the dialog, sends message
        // and title, shows the dialog, resets the last update stamp and runs NativeEventsDownload,
        // whose onFinish closes the dialog.
        if (isOnline == 1) {

            try {
                // The events tables are created before anything is shown; if this throws, the
                // catch below skips the whole start and no download runs.
                DatabaseHandler.getInstance(this).open()
                        .createEventsTablesIfNeeded();

                try {
                    // The receiver is unregistered while the download dialog is in use; onResume
                    // registers it again later, and onPause tolerates it already being gone.
                    unregisterReceiver(receiver);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog is constructed before the Conn send calls, which steer it; it is not
                // kept in a variable.
                new EventsDownloadDialog(this);

                Conn.sendMessage(ApplicationContext.getAppContext().getString(
                        R.string.msg_download_events));

                Conn.sendTitle(getString(R.string.events));

                // Show the progess dialog.
                Conn.sendShow();

                // The stored last events update is set to 0 before the download begins.
                Prefs.saveLastEventUpdate(this, 0);

                NativeEventsDownload download = new NativeEventsDownload(this) {

                    @Override
                    public void onFinish() {

                        // Dismiss the progess dialog.
                        Conn.sendClose();
                    }
                };

                download.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (isOnline == 2) {

            // Only the user's mobile data setting decides whether the download starts right away
            // on a mobile connection.
            if (ApplicationContext.isUseMobileData()) {

                try {
                    DatabaseHandler.getInstance(this).open()
                            .createEventsTablesIfNeeded();

                    try {
                        unregisterReceiver(receiver);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new EventsDownloadDialog(this);

                    Conn.sendMessage(ApplicationContext.getAppContext()
                            .getString(R.string.msg_download_events));

                    // Show the progess dialog.
                    Conn.sendShow();

                    Prefs.saveLastEventUpdate(this, 0);

                    NativeEventsDownload download = new NativeEventsDownload(
                            this) {

                        @Override
                        public void onFinish() {

                            // Dismiss the progess dialog.
                            Conn.sendClose();
                        }
                    };

                    download.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Asks before using mobile data: settings opens the Wi-Fi network picker, exit
                // closes the dialog, and download runs the same start steps anyway.
                NetCheckDialog2 dialog = new NetCheckDialog2(this) {
                    @Override
                    public void onSettings() {
                        // This intent action opens the system Wi-Fi network picker.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }

                    @Override
                    public void onExit() {
                        dismiss();
                    }

                    @Override
                    public void onDownload() {

                        try {
                            DatabaseHandler.getInstance(
                                    ActivitySettings.this).open()
                                    .createEventsTablesIfNeeded();
                            try {
                                unregisterReceiver(receiver);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            new EventsDownloadDialog(
                                    ActivitySettings.this);

                            Conn.sendMessage(ApplicationContext
                                    .getAppContext().getString(
                                            R.string.msg_download_events));

                            // Title
                            Conn.sendTitle(getString(R.string.events));

                            // Show the progess dialog.
                            Conn.sendShow();

                            Prefs.saveLastEventUpdate(ActivitySettings.this, 0);

                            NativeEventsDownload download = new NativeEventsDownload(
                                    ActivitySettings.this) {

                                @Override
                                public void onFinish() {

                                    // Dismiss the progess dialog.
                                    Conn.sendClose();
                                }
                            };

                            download.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                dialog.setDialogMessage(R.string.msg_mobile_data);
                dialog.show();
            }
        } else if (isOnline == 0) {

            // Offline: settings opens the Wi-Fi picker, and again runs the start steps directly,
            // without calling Conn.isOnline first.
            NetCheckDialog3 d = new NetCheckDialog3(this) {
                @Override
                public void onSettings() {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }

                @Override
                public void onAgain() {
                    try {
                        DatabaseHandler.getInstance(ActivitySettings.this)
                                .open().createEventsTablesIfNeeded();
                        try {
                            unregisterReceiver(receiver);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        new EventsDownloadDialog(ActivitySettings.this);

                        Conn.sendMessage(ApplicationContext.getAppContext()
                                .getString(R.string.msg_download_events));

                        Conn.sendTitle(getString(R.string.events));

                        // Show the progess dialog.
                        Conn.sendShow();

                        Prefs.saveLastEventUpdate(ActivitySettings.this, 0);

                        NativeEventsDownload download = new NativeEventsDownload(
                                ActivitySettings.this) {

                            @Override
                            public void onFinish() {

                                // Dismiss the progess dialog.
                                Conn.sendClose();
                            }
                        };

                        download.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            d.show();

        }
    }

    /**
     * Check internet accessibility and Wifi or mobile. Blocking the app until
     * sights db table is created and sights downloaded.
     */
    private void downloadSights() {
        // 1: Wi-Fi, 2: mobile network, 0: offline
        int isOnline = Conn.isOnline();

        // Same three-way network handling as downloadEvents, but it creates the sights tables,
        // sends the sights text, resets the last sight update and runs SightsDownload. The
        // progress dialog is still an EventsDownloadDialog.
        if (isOnline == 1) {

            try {
                DatabaseHandler.getInstance(this).open()
                        .createSightsTablesIfNeeded();

                try {
                    // As for events, the receiver is unregistered before the dialog takes over and
                    // is registered again on the next resume.
                    unregisterReceiver(receiver);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                new EventsDownloadDialog(this);

                Conn.sendMessage(ApplicationContext.getAppContext().getString(
                        R.string.msg_download_sights));

                // title
                Conn.sendTitle(getString(R.string.sights));

                // Show the progess dialog.
                Conn.sendShow();

                // The stored last sight update is set to 0 before the download begins.
                Prefs.saveLastSightUpdate(this, 0);

                SightsDownload download = new SightsDownload(this) {

                    @Override
                    public void onFinish() {

                        // Dismiss the progess dialog.
                        Conn.sendClose();
                    }
                };

                download.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (isOnline == 2) {

            if (ApplicationContext.isUseMobileData()) {

                try {
                    DatabaseHandler.getInstance(this).open()
                            .createSightsTablesIfNeeded();

                    try {
                        unregisterReceiver(receiver);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new EventsDownloadDialog(this);

                    Conn.sendMessage(ApplicationContext.getAppContext()
                            .getString(R.string.msg_download_sights));

                    // Show the progess dialog.
                    Conn.sendShow();

                    Prefs.saveLastSightUpdate(this, 0);

                    SightsDownload download = new SightsDownload(this) {

                        @Override
                        public void onFinish() {

                            // Dismiss the progess dialog.
                            Conn.sendClose();
                        }
                    };

                    download.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // The same mobile data prompt as for events, with the download choice running the
                // sights start steps.
                NetCheckDialog2 dialog = new NetCheckDialog2(this) {
                    @Override
                    public void onSettings() {
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }

                    @Override
                    public void onExit() {
                        dismiss();
                    }

                    @Override
                    public void onDownload() {

                        try {
                            DatabaseHandler.getInstance(
                                    ActivitySettings.this).open()
                                    .createSightsTablesIfNeeded();
                            try {
                                unregisterReceiver(receiver);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            new EventsDownloadDialog(
                                    ActivitySettings.this);

                            Conn.sendMessage(ApplicationContext
                                    .getAppContext().getString(
                                            R.string.msg_download_sights));

                            // title
                            Conn.sendTitle(getString(R.string.sights));

                            // Show the progess dialog.
                            Conn.sendShow();

                            Prefs.saveLastSightUpdate(ActivitySettings.this, 0);

                            SightsDownload download = new SightsDownload(
                                    ActivitySettings.this) {

                                @Override
                                public void onFinish() {

                                    // Dismiss the progess dialog.
                                    Conn.sendClose();
                                }
                            };

                            download.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                dialog.setDialogMessage(R.string.msg_mobile_data);
                dialog.show();
            }
        } else if (isOnline == 0) {

            // Offline prompt for sights; again starts the sights download without a new
            // connectivity check.
            NetCheckDialog3 d = new NetCheckDialog3(this) {
                @Override
                public void onSettings() {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }

                @Override
                public void onAgain() {
                    try {
                        DatabaseHandler.getInstance(ActivitySettings.this)
                                .open().createSightsTablesIfNeeded();
                        try {
                            unregisterReceiver(receiver);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        new EventsDownloadDialog(ActivitySettings.this);

                        Conn.sendMessage(ApplicationContext.getAppContext()
                                .getString(R.string.msg_download_sights));

                        // title
                        Conn.sendTitle(getString(R.string.sights));

                        // Show the progess dialog.
                        Conn.sendShow();

                        Prefs.saveLastSightUpdate(ActivitySettings.this, 0);

                        SightsDownload download = new SightsDownload(
                                ActivitySettings.this) {

                            @Override
                            public void onFinish() {

                                // Dismiss the progess dialog.
                                Conn.sendClose();
                            }
                        };

                        download.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            d.show();
        }
    }

    public void checkProjectUpdates() {
        // Asks the server about the default project only. It counts the returned entries as
        // updateable or not, opens the update dialog when at least one is updateable, and shows an
        // info dialog when at least one is not. A mixed list shows both.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ArrayList<ProjectUpdateData> contentListSource;
            ArrayList<Integer> projectIds;

            @Override
            protected void onPreExecute() {
                projectIds = new ArrayList<Integer>();
                // onPreExecute runs on the UI thread, so the project list is ready before
                // doInBackground reads it.
                projectIds.add(ApplicationContext.getDefaultProject());
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // On any failure contentListSource stays null, both counters stay 0 and no
                    // dialog is shown, only a message that the server cannot be reached.
                    contentListSource = Conn.checkProjectsUpdate(projectIds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                int updateable = 0;
                int notUpdateable = 0;

                // A non-null but empty list leaves both counters at 0, so nothing at all is shown.
                if (contentListSource != null) {
                    for (ProjectUpdateData p : contentListSource) {
                        if (p.isUpdateable()) {
                            updateable++;
                        } else {
                            notUpdateable++;
                        }
                    }
                } else {
                    MyApplicationContext.showLittleMessage(ActivitySettings.this, getString(R.string.d_err_server));
                }

                if (updateable > 0) {

                    showContentUpdateDialog(contentListSource);
                }

                if (notUpdateable > 0) {
                    String ok = ActivitySettings.this.getResources().getString(
                            R.string.btn_ok);

                    ML_BaseDialog dlg = new ML_BaseDialog(
                            ActivitySettings.this, null, ok, null) {

                        @Override
                        public void onSend() {
                            dismiss();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            dismiss();
                        }

                    };
                    // The version shown is that of the first entry in the list, whichever entry
                    // that is.
                    if (!contentListSource.isEmpty()) {
                        String question = String
                                .format(getResources()
                                                .getString(
                                                        R.string.msg_content_update_not_found),
                                        contentListSource.get(0).getVersion()
                                                + "");

                        dlg.setQuestion(question);
                        dlg.show();
                    }
                }
            }
        };

        task.execute();
    }

    /**
     * onLater does nothing. onUpdate holds a wake lock, shows a progress dialog wired to the
     * receiver and runs ContentUpdateDownload2 with a completion Runnable. The size and message
     * come from the first project only.
     */
    public void showContentUpdateDialog(ArrayList<ProjectUpdateData> projectList) {

        ContentUpdateDialog dialog = new ContentUpdateDialog(this) {
            @Override
            public void onLater() {

            }

            @Override
            public void onUpdate() {
                PowerManager pm = (PowerManager) ActivitySettings.this
                        .getSystemService(Context.POWER_SERVICE);
                // The wake lock is tagged with the anonymous dialog class's name;
                // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off.
                mWakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        this.getClass().getName());
                mWakeLock.acquire();

                pd = new DownloadDialog(ActivitySettings.this);
                pd.setDialogTitle(ActivitySettings.this
                        .getString(R.string.title_dialog_content_update));
                pd.setMessage(ActivitySettings.this
                        .getString(R.string.msg_downloading));
                pd.show();

                // Relies on receiver having been created by onResume, which runs before the user
                // can tap update.
                receiver.setProgressDialog(pd);

                ContentUpdateDownload2 contentDownload = new ContentUpdateDownload2(ActivitySettings.this, new Runnable() {

                    @Override
                    public void run() {

                        // After the content update the events are downloaded as well, and the
                        // result is marked as changed for finish(). The download has ended, with
                        // or without success, so the wake lock is released.
                        mWakeLock.release();
                        pd.dismiss();
                        downloadEvents();
                        // Set after downloadEvents is started, so finish() returns RESULT_OK even
                        // when that download is not yet done or is only asking the user.
                        isChanged = true;
                    }
                });

                contentDownload.execute();
            }

        };

        if (projectList != null && !projectList.isEmpty()) {
            // The size is divided by 1024 as a float, so 3072 becomes 3.0 and 1536 becomes 1.5.
            float size = (float) projectList.get(0).getSize() / 1024;
            dialog.setSize(size);

            // The update message is picked by the current lang from the first project's messages.
            String updateMsg = projectList.get(0).getUpdateMessages().get(lang);
            dialog.setUpdateMessage(updateMsg);
        }

        // The dialog is shown even for a null or empty list, just without size or message.
        dialog.show();
    }

}
