package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * Applies the "receiver" broadcasts of Conn.send* to the dialog given, if any. Each extra counts
 * only when present; a max or progress of 0 counts as absent, and close is handled last.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private DownloadDialog pd;

    public void setProgressDialog(DownloadDialog pd) {
        this.pd = pd;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (pd == null) {
            return;
        }
        int max = intent.getIntExtra("max", 0);
        int progress = intent.getIntExtra("progress", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        if (max != 0) {
            pd.setMax(max);
        }
        if (progress != 0) {
            pd.setProgress(progress);
        }
        if (title != null) {
            pd.setDialogTitle(title);
        }
        if (message != null) {
            pd.setMessage(message);
        }
        if (intent.getBooleanExtra("increment", false)) {
            pd.setProgress(pd.getProgress() + 1);
        }
        if (intent.getBooleanExtra("show", false)) {
            pd.show();
        }
        if (intent.getBooleanExtra("close", false)) {
            pd.dismiss();
        }
    }
}
