package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Link from an area of a schematic map to a content page (table schematic_map_links).
 */
public class SchematicMapLinks extends BeanBase {

	private int id;

	private int content_id;

	public SchematicMapLinks() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentId() {
		return content_id;
	}

	public void setContentId(int content_id) {
		this.content_id = content_id;
	}
}
