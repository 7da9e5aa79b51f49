package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.content.IntentFilter;

import hu.jalmetra.EContentViewer.Util.DownloadReceiver;

/**
 * A download dialog that listens to the "receiver" broadcasts itself from its creation, so the
 * caller need not keep it: Conn.sendShow shows it, the other send* calls update it and
 * Conn.sendClose closes it, which also ends its listening.
 */
public class EventsDownloadDialog extends DownloadDialog {

    private final Context mContext;
    private DownloadReceiver mReceiver = new DownloadReceiver();

    public EventsDownloadDialog(Context context) {
        super(context);
        mContext = context;
        mReceiver.setProgressDialog(this);
        context.registerReceiver(mReceiver, new IntentFilter("receiver"));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
