package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

/**
 * The content update of the stored projects (the default project when none is stored yet):
 * executed without ids, it downloads those the server has a newer version of.
 */
public class ContentUpdateDownload2 extends ContentUpdateDownload {

	public ContentUpdateDownload2(Context context, Runnable onFinish) {
		super(context, onFinish);
	}

	@Override
	protected Exceptions.ApplicationException doInBackground(Integer... projectIds) {
		if (projectIds.length == 0) {
			ArrayList<Integer> ids = ProjectDAO.getInstance(mContext).getProjectIdsGrouped();
			if (ids.isEmpty()) {
				ids.add(ApplicationContext.getDefaultProject());
			}
			projectIds = ids.toArray(new Integer[ids.size()]);
		}
		return super.doInBackground(projectIds);
	}
}
