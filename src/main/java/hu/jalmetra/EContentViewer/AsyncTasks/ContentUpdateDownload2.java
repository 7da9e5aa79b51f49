package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;

import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

/**
 * The content update of the stored projects: executed without ids, it downloads those the server
 * has a newer version of.
 */
public class ContentUpdateDownload2 extends ContentUpdateDownload {

	public ContentUpdateDownload2(Context context, Runnable onFinish) {
		super(context, onFinish);
	}

	@Override
	protected Exceptions.ApplicationException doInBackground(Integer... projectIds) {
		ArrayList<Integer> ids = ProjectDAO.getInstance(mContext).getProjectIdsGrouped();
		return super.doInBackground(ids.toArray(new Integer[ids.size()]));
	}
}
