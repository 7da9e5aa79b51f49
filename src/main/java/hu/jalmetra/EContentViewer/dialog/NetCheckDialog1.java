/*
 * Builds a title-less, non-cancelable dialog from d_netcheck1 and maps its settings and exit
 * buttons to the abstract onSettings and onExit callbacks.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import hu.jalmetra.bajasomborgreenways.R;

/**
 * "No internet" dialog of the first run: network settings or exit. The dialog stays open while
 * the settings are shown.
 */
public abstract class NetCheckDialog1 extends Dialog {

    public NetCheckDialog1(Context context) {
        super(context);
        // Requested before setContentView, since window features cannot be set after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.d_netcheck1);
        // Not cancelable, so the user has to pick settings or exit.
        setCancelable(false);

        ((Button) findViewById(R.id.bt_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettings();
            }
        });
        ((Button) findViewById(R.id.bt_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed before onExit runs, so the callback can finish the activity without
                // leaving a showing dialog behind.
                dismiss();
                onExit();
            }
        });
    }

    public abstract void onSettings();
    public abstract void onExit();
}
