/*
 * Robolectric tests for the DAOs over the app's shared SQLite database: projects, content pages
 * and their links, project parameters, map categories with their coordinates, and RSS feed items.
 * emptyTables runs around every test, so each test starts with the listed tables empty and leaves
 * them empty. Rows go in either through a DAO's own insert or raw through row(), which writes
 * column/value pairs straight into a table. Each DAO is reached through getInstance(ctx) on the
 * same Robolectric application context. ids() builds the expected ArrayList, which equals a DAO's
 * list only with the same elements in the same order.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.ContentValues;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.bajasomborgreenways.db.DAO.MyContentToContentDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentDaoTest {

    /**
     * The Robolectric application context, passed to every getInstance call so that
     * DatabaseHandler and the DAOs all work on one database.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void emptyTables() {
        DatabaseHandler db = DatabaseHandler.getInstance(ctx).open();
        for (String table : new String[] { "project", "content", "content_to_content", "gps_categories",
                "gps_coordinates", "content_category", "rss_feeds", "rss_feed_items", "project_param" }) {
            // The table names come only from the fixed array above, so concatenating them is
            // enough; DELETE without WHERE clears the rows but keeps each table and its schema.
            db.execSQL("DELETE FROM " + table);
        }
    }

    /** A row as the download tasks write it: column -> value. */
    private void row(String table, Object... columnsAndValues) {
        // Arguments alternate column name, value: row("t", "id", 1, "lang", "hu") puts id=1 and
        // lang="hu".
        ContentValues cv = new ContentValues();
        // Steps by two over the pairs; an odd-length argument list makes columnsAndValues[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            // Integer values use the Integer overload of put; every other value is cast to String,
            // so a Long or Double here would throw ClassCastException.
            if (value instanceof Integer) {
                cv.put((String) columnsAndValues[i], (Integer) value);
            } else {
                cv.put((String) columnsAndValues[i], (String) value);
            }
        }
        // SQLiteDatabase.insert returns -1 when the row can't be written, so a bad fixture fails
        // right here rather than in a later assertion.
        assertTrue(DatabaseHandler.getInstance(ctx).open().getDb().insert(table, null, cv) != -1);
    }

    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void projectsPagesAndTheirLinks() {
        ProjectDAO projects = ProjectDAO.getInstance(ctx);
        // Project 44 gets two language rows (hu and en) with different start pages; project 45 is
        // the only one with 1 as its seventeenth argument, and it is the one whose deletion makes
        // isThereAnyCollectMedia false.
        projects.insert(new Project(44, "hu", "Greenways", 3, 1000, 0, 0, 1001, 0, 0, 1002, 0, 0, "hu", 1, 0, 0, "", 0, 0, 0, 0, 0, 0));
        projects.insert(new Project(44, "en", "Greenways", 3, 2000, 0, 0, 0, 0, 0, 0, 0, 0, "hu", 1, 0, 0, "", 0, 0, 0, 0, 0, 0));
        projects.insert(new Project(45, "hu", "Audio", 3, 3000, 0, 0, 0, 0, 0, 0, 0, 0, "hu", 1, 0, 1, "", 0, 0, 0, 0, 0, 0));
        // Project 44 has two rows yet appears once, and the ids come back in the order 44, 45.
        assertEquals(ids(44, 45), projects.getProjectIdsGrouped());
        // The key is id plus language: the en row of 44 has start page 2000, while its hu row has
        // 1000.
        assertEquals(2000, projects.selectByPriKey(44, "en").getStart_page());
        assertEquals(1002, projects.selectByPriKey(44, "hu").getEvent_list_item_page());
        assertTrue(projects.isThereAnyCollectMedia());
        projects.delete(45);
        assertFalse(projects.isThereAnyCollectMedia());

        // a map point's page (type 2) leads to the page to show (type 1)
        row("content", "id", 1000, "lang", "hu", "project_id", 44, "type", 1, "content_start", "<ul>", "content_end", "</ul>");
        // Page 1010 is type 2 and names page 1000 as its next page.
        row("content", "id", 1010, "lang", "hu", "project_id", 44, "type", 2, "next_page_id", 1000);
        ContentDAO contents = ContentDAO.getInstance(ctx);
        assertEquals("<ul>", contents.selectByPriKey(1000, "hu").getContent_start());
        assertEquals(44, contents.selectByPriKey(1010, "hu").getProjectId());
        // A missing language row comes back as null, not as an exception.
        assertNull(contents.selectByPriKey(1000, "en"));
        assertEquals(1000, contents.selectNextPageIdByContentId(1010, "hu"));
        // Page 1000 was written without next_page_id, and the lookup gives 0 for it.
        assertEquals(0, contents.selectNextPageIdByContentId(1000, "hu"));
        // The reverse lookup finds 1010, the page whose next_page_id is 1000.
        assertEquals(1010, contents.selectContentByNextPageId(1000, "hu").getId());

        // The links are inserted out of sort order, and one of them is in en, to test both the
        // ordering and the language filter.
        row("content_to_content", "content_id", 1000, "linked_content_id", 1301, "lang", "hu", "sort_order", 2);
        row("content_to_content", "content_id", 1000, "linked_content_id", 1300, "lang", "hu", "sort_order", 1);
        row("content_to_content", "content_id", 1000, "linked_content_id", 1302, "lang", "en", "sort_order", 3);
        // Ordered by sort_order (1300 has 1, 1301 has 2) and limited to hu, so 1302, the en link,
        // is left out.
        assertEquals(ids(1300, 1301), MyContentToContentDAO.getInstance(ctx).selectOrderingIds(1000, "hu"));

        // a parameter by its value; a value no row has gives the content language's row
        row("project_param", "project_id", 44, "key", "help_list_page", "value", "1041");
        // This row's value is whatever language ApplicationContext reports for content, which is
        // what the fallback below has to find.
        row("project_param", "project_id", 44, "key", "default_lang", "value", ApplicationContext.getContentLang());
        assertEquals("help_list_page", ProjectParamDAO.getInstance(ctx).selectByValue("1041").getKey());
        assertEquals("default_lang", ProjectParamDAO.getInstance(ctx).selectByValue("1042").getKey());
    }

    @Test
    public void mapCategoriesFollowTheirPointsAndGroups() {
        // Two content categories in category groups 1 and 2; the gps rows below chain coordinate
        // to gps category to content category.
        row("content_category", "id", 7, "lang", "hu", "project_id", 44, "name", "Green", "category_group", 1);
        row("content_category", "id", 8, "lang", "hu", "project_id", 44, "name", "Culture", "category_group", 2);
        row("gps_categories", "gps_category_id", 1, "lang", "hu", "project_id", 44, "category_id", 7, "name", "Parks");
        row("gps_categories", "gps_category_id", 2, "lang", "hu", "project_id", 44, "category_id", 8, "name", "Museums");
        row("gps_coordinates", "gps_coordinate_id", 90, "lang", "hu", "gps_category_id", 1, "content_id", 1000, "title", "Park");
        row("gps_coordinates", "gps_coordinate_id", 91, "lang", "hu", "gps_category_id", 2, "content_id", 1010, "title", "Museum");

        GpsCategoriesDAO categories = GpsCategoriesDAO.getInstance(ctx);
        // Coordinate 90 is on content 1000 and in gps category 1, so searching by content 1000
        // gives category 1.
        assertEquals(1, categories.selectByContentIds(ids(1000), "hu").get(0).getGpsCategoryId());
        // Group 2 holds content category 8, and gps category 2 ("Museums") refers to it.
        assertEquals("Museums", categories.selectByCategoryGroup(2, "hu").get(0).getName());
        assertEquals(2, categories.selectByProjectId(44, "hu").size());
        // Gps category 1 holds only coordinate 90, titled "Park".
        assertEquals("Park", GpsCoordinatesDAO.getInstance(ctx).selectByCategoryIds(ids(1), "hu").get(0).getTitle());
        // Coordinates 90 and 91 are on contents 1000 and 1010, so both are found.
        assertEquals(2, GpsCoordinatesDAO.getInstance(ctx).selectByContentIds(ids(1000, 1010), "hu").size());
    }

    @Test
    public void rssItemsKeepTheFirstOfATitleAndDate() {
        RssFeedItemsDAO dao = RssFeedItemsDAO.getInstance(ctx);
        // The first two items share title "News", date 1000 and feed 1; only the first is kept,
        // and its description "first" is read back below.
        dao.insertItem(new RssFeedItems("News", "http://x/1", "first", 1000L, 1));
        dao.insertItem(new RssFeedItems("News", "http://x/2", "again", 1000L, 1));
        dao.insertItem(new RssFeedItems("Other", "http://x/3", "feed 2", 1000L, 2));

        // Feed 1 keeps one row after two inserts, because the second insert had the same title and
        // date.
        assertEquals(1, dao.selectRssFeedItemsByRssFeedId(1).size());
        assertEquals("first", dao.selectRssFeedItemsByRssFeedId(1).get(0).getDescription());
        // an item's language is its feed's
        row("rss_feeds", "rss_feed_id", 1, "lang", "hu", "project_id", 44);
        row("rss_feeds", "rss_feed_id", 2, "lang", "en", "project_id", 44);
        assertEquals("first", dao.selectRssFeedItemsByRssFeedIdAndLang(1, "hu").get(0).getDescription());
        // Feed 1 is hu, so asking for it in en gives an empty list, not null.
        assertTrue(dao.selectRssFeedItemsByRssFeedIdAndLang(1, "en").isEmpty());
        assertEquals(1, dao.selectRssFeedItemsByLang("en").size());
        assertEquals("feed 2", dao.selectRssFeedItemsByLang("en").get(0).getDescription());
        assertTrue(dao.checkIfTableExist());
        // Empties the table, so even feed 2, untouched by the earlier checks, has no items left.
        dao.emptyRssFeedItemsTable();
        assertTrue(dao.selectRssFeedItemsByRssFeedId(2).isEmpty());
    }
}
