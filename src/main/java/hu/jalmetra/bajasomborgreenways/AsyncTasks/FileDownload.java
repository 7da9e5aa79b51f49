/*
 * Downloads one file for a content item in the background and records its local path against the
 * content id in the downloaded-file table. A non-cancelable, indeterminate progress dialog is
 * shown while this runs. onPreExecute shows the dialog, and doInBackground passes the URL and that
 * same dialog to Conn.downloadFile, keeping the returned path in filePath for onPostExecute.
 * onPostExecute dismisses the dialog, stores the record, shows a success or failure toast and asks
 * the hosting activity to display the file. The context is cast to MyContentViewActivity there, so
 * it must be one.
 */
package hu.jalmetra.bajasomborgreenways.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.bajasomborgreenways.Activity.MyContentViewActivity;
import hu.jalmetra.bajasomborgreenways.R;

public class FileDownload extends AsyncTask<Void, Integer, Boolean> {

    Context context;
    ProgressDialog progressDialog;
    String filePath;
    int contentId;
    String fileUrl;

    public FileDownload(Context context, String fileUrl, int contentId) {
        this.context = context;
        this.fileUrl = fileUrl;
        this.contentId = contentId;

        // The dialog is built here, on the thread that creates the task, so onPreExecute only has
        // to show it; the same instance is later handed to Conn.downloadFile.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMax(1);
        progressDialog.setProgress(1);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.msg_downloading));
        progressDialog.setMessage(context.getString(R.string.msg_loadwait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;

        try {
            // filePath is shared with onPostExecute; an empty path counts as failure, and an
            // ApplicationException is only logged and leaves result false.
            filePath = Conn.downloadFile(fileUrl, progressDialog);

            if (!filePath.equalsIgnoreCase("")) {
                result = true;
            }
        } catch (Exceptions.ApplicationException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Dismissed before either branch, so the dialog never stays up after a failed download.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (result) {

            DownloadedFile downloadedFile = new DownloadedFile();
            downloadedFile.setContentId(contentId);
            downloadedFile.setImgPath(filePath);

            // write file path to db
            DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).insert(downloadedFile);

            Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_download_files_successful), Toast.LENGTH_SHORT).show();

            // The path is read back by the activity's mContentId rather than this task's
            // contentId, so what is shown is whatever is stored for the activity's current
            // content; nothing is shown when that lookup is null or empty.
            String imgPath = DownloadedFileDAO
                    .getInstance(ApplicationContext.getAppContext())
                    .selectImgPathByContentId(((MyContentViewActivity) context).mContentId);

            if (!Toolkit.isNullOrEmpty(imgPath)) {
                ((MyContentViewActivity) context).showFile(imgPath);
            }

        } else {
            Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_download_files_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
