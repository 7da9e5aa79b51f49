/*
 * Shows a single drawable resource in an untitled dialog with a transparent background, a custom
 * window animation and a fixed 300 by 300 window.
 */
package hu.jalmetra.bajasomborgreenways.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import hu.jalmetra.bajasomborgreenways.R;

public class ImageDialog extends Dialog {

    public ImageDialog(Context context, int imageRes) {
        super(context);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // These sizes are raw pixels, so the dialog looks smaller on denser screens.
        getWindow().setLayout(300, 300);

        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        getWindow().getAttributes().windowAnimations = R.style.dialog_animation ; // change this style to show/hides animation


        setContentView(R.layout.dialog_image);

        ImageView iv = (ImageView) findViewById(R.id.iv);
        iv.setImageResource(imageRes);

    }

}
