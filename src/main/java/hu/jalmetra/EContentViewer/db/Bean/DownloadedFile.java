package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A file downloaded from a content page: the page and the local path of the file.
 */
public class DownloadedFile extends BeanBase {

	private int content_id;

	private String img_path;

	public DownloadedFile() {
		super();
	}

	public int getContentId() {
		return content_id;
	}

	public void setContentId(int content_id) {
		this.content_id = content_id;
	}

	public String getImgPath() {
		return img_path;
	}

	public void setImgPath(String img_path) {
		this.img_path = img_path;
	}
}
