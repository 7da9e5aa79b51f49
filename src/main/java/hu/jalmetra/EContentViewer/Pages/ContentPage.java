package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

import java.util.EnumMap;

/**
 * A page shown by the content viewer. It loads its html template (a Content row, by id and
 * language); subclasses fill the parts in renderBody and renderDeviceReadyScript, and
 * renderContent puts them into one html document. The document loads content.css, jQuery and content.js from
 * the viewer's base url (the copied assets), and runs the device-ready script once the page is
 * parsed.
 */
public abstract class ContentPage {

	protected int id;
	protected String lang;
	protected Context context;

	private Content content;
	private EnumMap<Enums.PagePartName, String> contentParts = new EnumMap<Enums.PagePartName, String>(Enums.PagePartName.class);

	public ContentPage(int id, String lang) {
		this.id = id;
		this.lang = lang;
		this.context = ApplicationContext.getAppContext();
		// null when there is no page with this id in this language
		content = ContentDAO.getInstance(context).selectByPriKey(id, lang);
	}

	public int getId() {
		return id;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public Context getContext() {
		return context;
	}

	protected void setContentPart(Enums.PagePartName part, String html) {
		contentParts.put(part, html == null ? "" : html);
	}

	/**
	 * The template as it is: start part followed by end part.
	 */
	protected void renderBody() {
		String body = "";
		if (content != null) {
			body = (content.getContent_start() == null ? "" : content.getContent_start())
					+ (content.getContent_end() == null ? "" : content.getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, body);
	}

	protected void renderDeviceReadyScript() {
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, "");
	}

	public String renderContent() {
		renderBody();
		renderDeviceReadyScript();

		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head>");
		sb.append("<meta charset=\"utf-8\"/>");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\"/>");
		sb.append("<link rel=\"stylesheet\" href=\"content.css\"/>");
		sb.append("<script src=\"jquery.min.js\"></script>");
		sb.append("<script src=\"content.js\"></script>");
		sb.append("</head><body>");
		sb.append(contentParts.get(Enums.PagePartName.ptnBody));
		sb.append("<script>document.addEventListener('DOMContentLoaded', function() {");
		sb.append(contentParts.get(Enums.PagePartName.ptnDeviceReadyScript));
		sb.append("});</script>");
		sb.append("</body></html>");
		return sb.toString();
	}
}
