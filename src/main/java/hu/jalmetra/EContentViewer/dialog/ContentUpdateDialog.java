/*
 * Builds a title-less, non-cancelable dialog from the d_content_update layout and turns its two
 * buttons into the abstract onUpdate and onLater callbacks a subclass supplies. The size and the
 * message are filled in after construction through setSize and setUpdateMessage.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.bajasomborgreenways.R;

/**
 * Offers a content update with its size and message: update or later. Both buttons close it.
 */
public abstract class ContentUpdateDialog extends Dialog {

    private TextView tvMessage;
    private TextView tvSize;

    public ContentUpdateDialog(Context context) {
        super(context);
        // Must be requested before setContentView; after it the window feature can no longer be
        // changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.d_content_update);
        // Back presses and taps outside do not close it, so one of the two buttons is the only way
        // out.
        setCancelable(false);

        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvSize = (TextView) findViewById(R.id.tv_size);

        ((Button) findViewById(R.id.bt_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the callback runs, so a handler that opens another dialog or
                // screen starts with this one already closed.
                dismiss();
                onUpdate();
            }
        });
        ((Button) findViewById(R.id.bt_later)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onLater();
            }
        });
    }

    /**
     * The download size in MB.
     */
    public void setSize(float size) {
        // size is the format argument of d_size, and the view is made visible only by this call.
        tvSize.setText(getContext().getString(R.string.d_size, size));
        tvSize.setVisibility(View.VISIBLE);
    }

    /**
     * The server's note on the update; an empty one keeps the general text.
     */
    public void setUpdateMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
    }

    public abstract void onUpdate();
    public abstract void onLater();
}
