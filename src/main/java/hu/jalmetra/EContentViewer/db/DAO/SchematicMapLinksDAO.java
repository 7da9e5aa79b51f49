/*
 * Stores links from schematic map areas to content pages in schematic_map_links. It writes and
 * reads the link id and content id, and looks a link up by its id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;

/**
 * Links from the areas of a schematic map to content pages (table schematic_map_links).
 */
public class SchematicMapLinksDAO extends DAOBase<SchematicMapLinks> {

	public static final String TAG = "SchematicMapLinksDAO";
	public static final String TABLE = "schematic_map_links";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			"id integer primary key not null, " +
			"project_id integer, " +
			"content_id integer)";

	private static SchematicMapLinksDAO instance;

	/**
	 * Created on first call and kept as one shared instance holding the application context.
	 */
	public static SchematicMapLinksDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SchematicMapLinksDAO(context.getApplicationContext());
		}
		return instance;
	}

	public SchematicMapLinksDAO(Context context) {
		super(context);
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(SchematicMapLinks link) {
		ContentValues values = new ContentValues();
		values.put("id", link.getId());
		values.put("content_id", link.getContentId());
		return values;
	}

	@Override
	public SchematicMapLinks initWithContentValues(ContentValues values) {
		SchematicMapLinks link = new SchematicMapLinks();
		// A missing or NULL column becomes 0 through the helper's default argument.
		link.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
		link.setContentId(ContentValuesHelper.getAsInteger(values, "content_id", 0));
		return link;
	}

	@Override
	public SchematicMapLinks selectById(int id) {
		// id is the table's primary key, so at most one row matches.
		return queryFirst("SELECT * FROM " + TABLE + " WHERE id=?", new String[] { String.valueOf(id) });
	}
}
