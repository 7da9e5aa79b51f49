/*
 * Robolectric tests for the sight, sight-category, region, tour and tour-item DAOs. emptyTables
 * creates the sight and tour tables if needed and clears them around every test. Sights and tours
 * are parsed with Gson from JSON and written with insertOrUpdateAll, which also stores their
 * category links, images and tour items; the tests then check searches, in-place updates when the
 * same id and language are written again, and deleteAll removing the dependent rows. sorted() is
 * used where the DAO's result order is not what is being tested.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SightsToursDaoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Before
    @After
    public void emptyTables() {
        DatabaseHandler db = DatabaseHandler.getInstance(ctx).open();
        db.createSightsTablesIfNeeded();
        db.createTourTablesIfNeeded();
        for (String table : new String[] { "sights", "sightToCategory", "sight_image", "regions", "tours", "tour_item" }) {
            db.execSQL("DELETE FROM " + table);
        }
    }

    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Sorts a copy, so the list the DAO returned is left untouched.
     */
    private static ArrayList<Integer> sorted(List<Integer> ids) {
        ArrayList<Integer> list = new ArrayList<>(ids);
        Collections.sort(list);
        return list;
    }

    @Test
    public void sightsAreFoundByWordCategoryAndCityUpdatedAndDeleted() {
        SightDAO dao = SightDAO.getInstance(ctx);
        // Three hu sights and one en sight (21); 11 and 21 have the same categories, so only the
        // language keeps 21 out of the hu results.
        dao.insertOrUpdateAll(Arrays.asList(
                gson.fromJson("{id:11,lang:'hu',name:'Tower of Baja',city:'Baja',categories:[100,101],imageGallery:[{sightId:11,url:'a.jpg'}]}", Sight.class),
                gson.fromJson("{id:12,lang:'hu',name:'Tower park',city:'Sombor',categories:[100,102]}", Sight.class),
                gson.fromJson("{id:13,lang:'hu',name:'Fish inn',city:'Baja',categories:[200,201]}", Sight.class),
                gson.fromJson("{id:21,lang:'en',name:'Tower',city:'Baja',categories:[100,101]}", Sight.class)));

        // "tower" matches "Tower of Baja" (category 101) and "Tower park" (category 102); 13 has
        // no match, and 21 is en.
        assertEquals(ids(11, 12), sorted(dao.selectSightsBySearchWord(ids(101, 102), "hu", "tower")));
        // With no word, city Baja selects 11 and 13 (12 is in Sombor); the expected order, 13 then
        // 11, is the alphabetical order of their names.
        assertEquals(ids(13, 11), dao.selectSightsBySearchWordAndCity(ids(101, 102, 201), "hu", null, "Baja"));
        // The category links are written from the sight's categories array.
        assertEquals(ids(100, 101), SightCategoryDAO.getInstance(ctx).selectBySight(11));
        // by category ids: each sight once, though 13 is in two of them
        List<Integer> found = new ArrayList<>();
        // Sight 13 is in both 200 and 201 and 12 is in 102, so the three ids match two sights,
        // each listed once.
        for (Sight s : dao.selectByCategories(ids(102, 200, 201), "hu")) {
            found.add(s.getId());
        }
        assertEquals(ids(12, 13), sorted(found));
        // The image gallery is stored in its own table and read back onto the sight.
        assertEquals("a.jpg", dao.selectByIdAndLang(11, "hu").getImageGallery().get(0).getUrl());

        // a sight downloaded again is updated in place: no second row, link or image
        dao.insertOrUpdateAll(Collections.singletonList(gson.fromJson(
                "{id:11,lang:'hu',name:'Old tower',city:'Baja',categories:[100,101],imageGallery:[{sightId:11,url:'a.jpg'}]}", Sight.class)));
        Sight sight = dao.selectByIdAndLang(11, "hu");
        assertEquals("Old tower", sight.getName());
        assertEquals(ids(100, 101), sight.getCategories());
        assertEquals(1, sight.getImageGallery().size());
        // Still three hu sights (11, 12, 13): the update replaced sight 11 and added no second
        // row.
        assertEquals(3, dao.selectAll("hu").size());

        // Deleting sight 11 also removes its category links, so the category lookup below finds
        // none.
        dao.deleteAll(ids(11));
        assertNull(dao.selectById(11));
        assertEquals(0, SightCategoryDAO.getInstance(ctx).selectBySight(11).size());
        // After the delete, sight 12 is the only hu sight left that matches "tower".
        assertEquals(ids(12), dao.selectSightsBySearchWord(ids(101, 102), "hu", "tower"));
    }

    @Test
    public void regionsSkipDuplicatesAndTheirCloseLeavesTheSharedDatabaseOpen() {
        RegionDAO dao = RegionDAO.getInstance(ctx);
        // another user's query, read only after insertAll has closed "its" database
        Cursor other = DatabaseHandler.getInstance(ctx).open().rawQuery("SELECT id FROM regions WHERE lang=?", new String[] { "hu" });
        // Id 1 in hu appears twice and is stored once; id 1 in en is a separate row, so the key is
        // the id and language together.
        dao.insertAll(Arrays.asList(
                gson.fromJson("{id:1,name:'Bácska',lang:'hu'}", Region.class),
                gson.fromJson("{id:1,name:'Bácska',lang:'hu'}", Region.class),
                gson.fromJson("{id:1,name:'Backa',lang:'en'}", Region.class),
                gson.fromJson("{id:2,name:'Bánát',lang:'hu'}", Region.class)));
        // Two hu regions, 1 and 2: the duplicate 1/hu was skipped.
        assertEquals(2, other.getCount());
        other.close();

        // A duplicate arriving in a later call is skipped as well: hu still has two rows.
        dao.insertAll(Collections.singletonList(gson.fromJson("{id:2,name:'Bánát',lang:'hu'}", Region.class)));
        assertEquals(2, dao.selectAll("hu").size());
        assertEquals("Backa", dao.selectAll("en").get(0).getName());
    }

    @Test
    public void toursAreFoundBySightAndCategoryWithTheirStops() {
        TourDAO dao = TourDAO.getInstance(ctx);
        // The category is given as the string '3' once and the number 4 once, and both parse into
        // the tour. Tour 5 has separate item lists in hu and en, and its hu items are listed out
        // of order.
        dao.insertOrUpdateAll(Arrays.asList(
                gson.fromJson("{id:5,lang:'hu',name:'Danube walk',category:'3',items:[{id:51,order:2,sightId:12},{id:50,order:1,sightId:11}]}", Tour.class),
                gson.fromJson("{id:6,lang:'hu',name:'Bike tour',category:4,items:[{id:60,order:1,sightId:13}]}", Tour.class),
                gson.fromJson("{id:5,lang:'en',name:'Danube walk',category:'3',items:[{id:55,order:1,sightId:11}]}", Tour.class)));

        // Sight 11 is a stop of tour 5 in both languages, but only the hu one counts here.
        assertEquals(1, dao.selectAllBySight(11, "hu").size());
        assertEquals(6, dao.selectAllBySight(13, "hu").get(0).getId());
        // A sight on no tour gives an empty list.
        assertEquals(0, dao.selectAllBySight(14, "hu").size());
        assertEquals(ids(5), dao.selectToursBySearchWord(ids(3), "hu", null));
        // With no categories, only "Bike tour" contains "tour"; "Danube walk" doesn't.
        assertEquals(ids(6), dao.selectToursBySearchWord(null, "hu", "tour"));

        List<TourItem> items = dao.selectByIdAndLang(5, "hu").getItems();
        assertEquals(2, items.size());
        // Item 50 has order 1, so it comes first even though the JSON lists it second.
        assertEquals(50, items.get(0).getId());
        assertEquals(5, TourItemDAO.getInstance(ctx).selectTourIdByItem(51));

        // Deleting tour 5 removes both language rows and its items; item 51 then resolves to tour
        // 0, while tour 6 still lists sight 13.
        dao.deleteAll(ids(5));
        assertNull(dao.selectByIdAndLang(5, "hu"));
        assertNull(dao.selectByIdAndLang(5, "en"));
        assertEquals(0, TourItemDAO.getInstance(ctx).selectTourIdByItem(51));
        assertEquals(1, dao.selectAllBySight(13, "hu").size());
    }
}
