package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One content page (table content, key id + lang): the HTML template around the page body
 * (content_start, content_end), its project, type (1 = a page to show) and screen orientation.
 */
public class Content extends BeanBase {

	private int id;

	private String lang;

	private int project_id;

	private int type;

	private int orientation;

	private String content_start;

	private String content_end;

	public Content() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getProjectId() {
		return project_id;
	}

	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getContent_start() {
		return content_start;
	}

	public void setContent_start(String content_start) {
		this.content_start = content_start;
	}

	public String getContent_end() {
		return content_end;
	}

	public void setContent_end(String content_end) {
		this.content_end = content_end;
	}
}
