/*
 * Robolectric tests for the event DAOs: event instances searched by date range, category, word and
 * parent event, the phone and e-mail lists of event parameters, and event categories. emptyTables
 * creates the event tables if they are missing and clears them around every test. The event()
 * helper stores one event across four tables (event, event_instance, event_params,
 * event_to_category) from Gson-parsed JSON, so queries that join those tables see a complete
 * event. All times are offsets in milliseconds from JULY_1, with DAY as one day.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsDaoTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The base timestamp, in epoch milliseconds, that every event start and end below is offset
     * from.
     */
    private static final long JULY_1 = 1751328000000L;

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Before
    @After
    public void emptyTables() {
        DatabaseHandler db = DatabaseHandler.getInstance(ctx).open();
        // The tables are created first because DELETE FROM a table that doesn't exist fails in
        // SQLite.
        db.createEventsTablesIfNeeded();
        for (String table : new String[] { "event", "event_instance", "event_params", "event_category", "event_to_category", "event_image" }) {
            db.execSQL("DELETE FROM " + table);
        }
    }

    private void event(int id, String title, int category, long start, long end, String params) {
        // Gson's fromJson parses leniently, so the unquoted keys and single-quoted strings in
        // these JSON snippets are accepted.
        EventDAO.getInstance(ctx).insert(gson.fromJson("{eventId:" + id + ",lang:'hu',title:'" + title + "'}", Event.class));
        // The instance id is the event id plus 8500 (501 becomes 9001), and eventId goes in as a
        // string, which is why getEventId later returns "502".
        EventInstanceDAO.getInstance(ctx).insert(gson.fromJson(
                "{eventInstanceId:" + (id + 8500) + ",eventId:'" + id + "',lang:'hu',start:" + start + ",end:" + end + "}", EventInstance.class));
        // The params argument is spliced in after eventId as further JSON fields, for example a
        // phones array or parentId.
        EventParamsDAO.getInstance(ctx).insert(gson.fromJson("{eventId:" + id + "," + params + "}", EventParams.class));
        ContentValues link = new ContentValues();
        link.put("event_id", id);
        link.put("category_id", category);
        // The event-to-category link has no DAO call here, so it is inserted raw.
        DatabaseHandler.getInstance(ctx).open().getDb().insert("event_to_category", null, link);
    }

    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void instancesAreFoundByDateRangeCategoryWordAndParent() {
        // 501 runs from 10 hours after JULY_1 to 2 days after it; 502 is on day 9 for 2 hours; 503
        // runs from 1 to 2 hours into day 1 and is a child of 501.
        event(501, "Fish soup festival", 12, JULY_1 + 10 * 3600000, JULY_1 + 2 * DAY, "phones:['+36 79 1']");
        event(502, "Concert", 13, JULY_1 + 9 * DAY, JULY_1 + 9 * DAY + 7200000, "city:'Baja'");
        event(503, "Kids program", 12, JULY_1 + DAY + 3600000, JULY_1 + DAY + 7200000, "parentId:501");
        EventInstanceDAO dao = EventInstanceDAO.getInstance(ctx);

        // July 2: the festival (running since July 1) and the program, by start
        assertEquals(ids(9001, 9003), dao.selectEventInstancesBySearchWord(null, "hu", null, JULY_1 + DAY, JULY_1 + 2 * DAY - 1));
        // Category 13 holds only event 502, and the empty search word doesn't narrow the result.
        assertEquals(ids(9002), dao.selectEventInstancesBySearchWord(ids(13), "hu", "", JULY_1, JULY_1 + 30 * DAY));
        // "fest" matches only the title "Fish soup festival"; category 13 is allowed too, but the
        // concert's title doesn't match.
        assertEquals(ids(9001), dao.selectEventInstancesBySearchWord(ids(12, 13), "hu", "fest", JULY_1, JULY_1 + 30 * DAY));
        // Every event was stored in hu, so en finds nothing and the result is an empty list.
        assertEquals(0, dao.selectEventInstancesBySearchWord(null, "en", null, JULY_1, JULY_1 + 30 * DAY).size());

        // 503's params name 501 as parent, so 501's children are instance 9003.
        assertEquals(9003, dao.selectEventInstancesByParentId(501).get(0).getEventInstanceId());
        assertTrue(dao.selectEventInstancesByParentId(502).isEmpty());
        EventInstance instance = dao.selectById(9002);
        assertEquals("502", instance.getEventId());
        assertEquals(JULY_1 + 9 * DAY, instance.getStart());

        // the lists the event page walks are never null
        assertEquals(Arrays.asList("+36 79 1"), EventParamsDAO.getInstance(ctx).selectByEventId(501).getPhones());
        // 502's params JSON had no emails, yet the list read back is empty rather than null.
        assertTrue(EventParamsDAO.getInstance(ctx).selectByEventId(502).getEmails().isEmpty());
    }

    @Test
    public void categoriesAreNullUntilDownloaded() {
        EventCategoryDAO dao = EventCategoryDAO.getInstance(ctx);
        // With no category row stored, selectAll returns null, not an empty list.
        assertNull(dao.selectAll("hu"));

        ContentValues row = new ContentValues();
        row.put("id", 13);
        row.put("lang", "hu");
        row.put("name", "Zene");
        DatabaseHandler.getInstance(ctx).open().getDb().insert("event_category", null, row);
        // event() also links 502 to category 13, which selectCategoriesToEvent follows below.
        event(502, "Concert", 13, JULY_1, JULY_1, "city:'Baja'");

        // The category id is read back as a string.
        assertEquals("13", dao.selectAll("hu").get(0).getId());
        assertEquals(ids(13), dao.selectAllIds());
        assertEquals("Zene", dao.selectCategoriesToEvent(502).get(0).getName());
    }
}
