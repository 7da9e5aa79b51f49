package hu.jalmetra.EContentViewer.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the content and data downloads, driven by the "receiver" broadcasts of
 * Conn.send* (through DownloadReceiver or a screen's own receiver).
 */
public class DownloadDialog extends ProgressDialog {

    public DownloadDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCancelable(false);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }
}
