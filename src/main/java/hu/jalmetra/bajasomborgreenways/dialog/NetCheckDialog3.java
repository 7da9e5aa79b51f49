/*
 * Presents a dialog that can't be cancelled and offers three choices: retry, open connection
 * settings, or exit. Subclasses implement onAgain and onSettings, and the exit button only
 * dismisses the dialog. Title and message come from string resources through setDialogTitle and
 * setDialogMessage, which work after construction because initUI looks up the views inside the
 * constructor.
 */
package hu.jalmetra.bajasomborgreenways.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.bajasomborgreenways.R;

public abstract class NetCheckDialog3 extends Dialog {

    private TextView tvMessage;
    private TextView tvTitle;

    private Button btAgain;
    private Button btConnectionSettings;
    private Button btExit;


    public NetCheckDialog3(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_netcheck3);
        // Back presses and outside touches do not close it, so the user has to pick one of the
        // buttons.
        setCancelable(false);


        initUI();
    }


    private void initUI(){
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        btAgain = (Button) findViewById(R.id.bt_again);
        btConnectionSettings= (Button) findViewById(R.id.bt_settings);
        btExit = (Button) findViewById(R.id.bt_exit);

        // This button closes the dialog and tries again.
        btAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissing first means onAgain can show a new dialog while this one is already
                // closing.
                dismiss();
                onAgain();

            }
        });
        btConnectionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two buttons this one does not dismiss, so the dialog is still
                // showing after onSettings returns.
                onSettings();

            }
        });
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });


    }

    public void setDialogTitle(int textResource){
        // Does nothing when the layout has no view with this id, instead of throwing.
        if(tvTitle != null){
            tvTitle.setText(textResource);
        }
    }

    public void setDialogMessage(int textResource){
        if(tvMessage != null){
            tvMessage.setText(textResource);
        }
    }



    public abstract void onAgain();
    public abstract void onSettings();
}
