package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;

import hu.jalmetra.bajasomborgreenways.dialog.ML_BaseDialog;

/**
 * The framework's name for the two-button question dialog; the app's ML_BaseDialog does the work.
 */
public abstract class BaseDialog extends ML_BaseDialog {

    public BaseDialog(Context context, String title, String btnOkTitle, String btnCancelTitle) {
        super(context, title, btnOkTitle, btnCancelTitle);
    }
}
