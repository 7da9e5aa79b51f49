/*
 * STAND-IN for the outside library class com.tinymission.rss.SpinnerDialog, which cannot be had
 * here: a dialog that shows only a spinning progress indicator. It has just what the app calls
 * (the constructor; setCancelable, show and dismiss come from Dialog).
 */
package com.tinymission.rss;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class SpinnerDialog extends Dialog {

	public SpinnerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
