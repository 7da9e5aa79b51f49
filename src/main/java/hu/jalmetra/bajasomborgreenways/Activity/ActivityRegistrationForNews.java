/*
 * A portrait, title-less screen that subscribes an e-mail address to news in the language given by
 * the "lang" extra. onCreate inflates the layout and reads lang, then getViews wires the back,
 * home, register and privacy-policy views. The register button runs registration, which checks the
 * acceptance box first and the address format second, and shows a dialog for the first check that
 * fails. When both pass, it runs Conn.subscribe on a background thread behind a spinner that
 * cannot be cancelled; on success a dialog appears whose OK button closes the screen. Home clears
 * the task and opens the first content page for lang.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.dialog.ML_BaseDialog;

public class ActivityRegistrationForNews extends Activity {

    private ImageButton btBack;
    private ImageButton btHome;

    private EditText etEmail;
    private MyCheckBox cbAccept;
    private TextView tvPrivacyPolicy;
    private Button btRegistration;

    /**
     * Language code from the launching intent; it is sent with the subscription and picks the
     * first page for home, and is null when the extra is missing.
     */
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_registration_news);
        lang = getIntent().getStringExtra("lang");

        // Runs after setContentView because every findViewById in getViews needs the inflated
        // layout.
        getViews();
    }

    private void getViews(){
        btBack = (ImageButton) findViewById(R.id.bt_back);
        btHome = (ImageButton) findViewById(R.id.bt_home);
        etEmail = (EditText) findViewById(R.id.et_email);
        cbAccept = (MyCheckBox) findViewById(R.id.cb_accept);
        btRegistration = (Button) findViewById(R.id.bt_register);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home();
            }
        });
        btRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registration();
            }
        });
        cbAccept.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);

        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        SpannableString content = new SpannableString(getString(R.string.accept_privacy_policy));
        // The underline spans the whole text, from 0 to length, so the label looks like a link;
        // the click listener below does the actual opening.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvPrivacyPolicy.setText(content);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * NEW_TASK combined with CLEAR_TASK throws away the current task, so the first content page
     * becomes the new root and back cannot return here.
     */
    private void home(){
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
    }

    /**
     * Only the OK label is set, with empty strings for the title and the other button, and both
     * callbacks are empty, so the dialog just informs the user.
     */
    private void showNoCheckedDialog() {
        ML_BaseDialog dialog = new ML_BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.not_accepted));
        dialog.show();
    }

    private void showWrongEmailDialog() {
        ML_BaseDialog dialog = new ML_BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.wrong_email));
        dialog.show();
    }

    private void registration() {
        final String email = etEmail.getText().toString();
        if (!cbAccept.isChecked()) {
            showNoCheckedDialog();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showWrongEmailDialog();
        } else {
            // The task is handed to ApplicationContext.doWithCheckNetDialog with a null second
            // argument rather than executed here.
            ApplicationContext.doWithCheckNetDialog(this, new AsyncTask<Void, Void, Void>() {

                // Written on the background thread and read in onPostExecute on the main thread;
                // AsyncTask orders these, and the value stays false unless subscribe returns true.
                boolean success;
                SpinnerDialog sd;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    sd = new SpinnerDialog(ActivityRegistrationForNews.this);
                    // Not cancelable, so back cannot dismiss the spinner while the request is in
                    // flight.
                    sd.setCancelable(false);
                    sd.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    success = Conn.subscribe(email, lang);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    sd.dismiss();
                    // When success is false, the spinner just closes and no message is shown.
                    if (success) {
                        String okButton = getString(R.string.ok);
                        ML_BaseDialog dialog = new ML_BaseDialog(ActivityRegistrationForNews.this, "", okButton, "") {
                            @Override
                            public void onSend() {
                                // Confirming the success message also closes the registration
                                // screen.
                                ActivityRegistrationForNews.this.finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        };
                        dialog.setQuestion(getString(R.string.notifications_reg_success));
                        dialog.show();

                    }
                }
            }, null);
        }
    }

}
