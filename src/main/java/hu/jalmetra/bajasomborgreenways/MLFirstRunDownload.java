package hu.jalmetra.bajasomborgreenways;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Conn;

/**
 * The first-run download: the whole default project, whatever version is stored. When it is
 * stored the listener is told; a failure is shown as the progress text instead, and as the
 * project row was not stored, the next start is a first run again.
 */
public class MLFirstRunDownload extends ContentUpdateDownload {

    public interface DownloadFinishedListener {
        void onDownloadFinished();
    }

    private DownloadFinishedListener mListener;

    public MLFirstRunDownload(Context context) {
        super(context, null, true);
    }

    public void setDownloadFinishedListener(DownloadFinishedListener listener) {
        mListener = listener;
    }

    @Override
    protected Exceptions.ApplicationException doInBackground(Integer... projectIds) {
        return super.doInBackground(ApplicationContext.getDefaultProject());
    }

    @Override
    protected void onPostExecute(Exceptions.ApplicationException error) {
        if (error != null) {
            Conn.sendMessage(error.getError());
        } else if (mListener != null) {
            mListener.onDownloadFinished();
        }
    }
}
