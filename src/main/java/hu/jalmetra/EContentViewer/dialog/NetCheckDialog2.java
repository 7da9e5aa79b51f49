/*
 * Builds a title-less, non-cancelable dialog from d_netcheck2 whose three buttons call the
 * abstract onDownload, onSettings and onExit; only the download button dismisses it before its
 * callback. The caller sets the message by resource id and the size in MB after construction.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.bajasomborgreenways.R;

/**
 * "Mobile data" dialog: download anyway (closes the dialog first), Wi-Fi settings or exit. Exit
 * leaves closing to onExit.
 */
public abstract class NetCheckDialog2 extends Dialog {

    private TextView tvMessage;
    private TextView tvSize;

    public NetCheckDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.d_netcheck2);
        // Neither back nor a tap outside closes it, so it goes away only through the download
        // button or a subclass's callback.
        setCancelable(false);

        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvSize = (TextView) findViewById(R.id.tv_size);

        ((Button) findViewById(R.id.bt_download)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onDownload();
            }
        });
        ((Button) findViewById(R.id.bt_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays open, so the same choices are still shown when the user comes back from
                // the settings.
                onSettings();
            }
        });
        ((Button) findViewById(R.id.bt_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExit();
            }
        });
    }

    /**
     * The download size in MB.
     */
    public void setSize(float size) {
        // For a size of 2.5, d_size is formatted with 2.5 as its argument; the view is made
        // visible only here.
        tvSize.setText(getContext().getString(R.string.d_size, size));
        tvSize.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setDialogMessage(int textResource) {
        // setText with an int looks up the string resource, so a number meant as literal text
        // would be taken as a resource id instead.
        tvMessage.setText(textResource);
    }

    public abstract void onSettings();
    public abstract void onExit();
    public abstract void onDownload();
}
