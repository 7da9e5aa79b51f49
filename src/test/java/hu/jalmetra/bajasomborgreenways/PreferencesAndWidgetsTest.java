/*
 * Checks, under Robolectric, small pieces the app's pages rely on: favourites and ratings kept in
 * MyPreferences by type and id, the day range from DateUtil.getToday, and MyCheckBox toggling with
 * its drawable and listener. The preference tests read and write through the application context
 * held in ctx.
 */
package hu.jalmetra.bajasomborgreenways;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.Rate;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.bajasomborgreenways.Util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAndWidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreKeptPerType() {
        MyPreferences.addFavourite(ctx, 0, 5);
        MyPreferences.addFavourite(ctx, 2, 5);
        // Repeats (0, 5); the size of 3 below shows the duplicate is stored once, while type 0 and
        // type 2 with the same id 5 count as separate favourites.
        MyPreferences.addFavourite(ctx, 0, 5);
        MyPreferences.addFavourite(ctx, 1, 9);

        assertTrue(MyPreferences.containsFavourite(ctx, 0, 5));
        assertFalse(MyPreferences.containsFavourite(ctx, 1, 5));
        assertEquals(3, MyPreferences.getFavourites(ctx).size());

        MyPreferences.removeFavourite(ctx, 0, 5);
        assertFalse(MyPreferences.containsFavourite(ctx, 0, 5));
        assertTrue(MyPreferences.containsFavourite(ctx, 2, 5));
        // After (0, 5) is removed the list reads (2, 5) then (1, 9), in the order they were added,
        // with first holding the type.
        assertEquals(Integer.valueOf(2), MyPreferences.getFavourites(ctx).get(0).first);
        assertEquals(Integer.valueOf(1), MyPreferences.getFavourites(ctx).get(1).first);
    }

    /**
     * The description is built from the value, e.g. value 5 gives "d5.0" because a double is
     * concatenated.
     */
    private static Rate rate(String type, int id, double value) {
        Rate rate = new Rate();
        rate.setType(type);
        rate.setId(id);
        rate.setValue(value);
        rate.setDescription("d" + value);
        return rate;
    }

    @Test
    public void aNewRatingReplacesTheItemsEarlierOne() {
        MyPreferences.addRate(ctx, rate("sight", 3, 2));
        MyPreferences.addRate(ctx, rate("tour", 3, 4));
        // Same type and id as the first rate, so getRate then gives 5, while the tour rate with id
        // 3 stays at 4.
        MyPreferences.addRate(ctx, rate("sight", 3, 5));

        assertEquals(5, MyPreferences.getRate(ctx, "sight", 3).getValue(), 0);
        assertEquals(4, MyPreferences.getRate(ctx, "tour", 3).getValue(), 0);
        assertNull(MyPreferences.getRate(ctx, "sight", 4));
        // isRatedPage takes only an id; here id 3 has ratings of both types.
        assertTrue(MyPreferences.isRatedPage(ctx, 3));
    }

    @Test
    public void todayRunsFromMidnightToTheLastMillisecond() {
        long now = System.currentTimeMillis();
        long[] today = DateUtil.getToday();

        // today[0] must be local midnight and today[1] the last millisecond before the next one:
        // adding 1 to today[1] must equal midnight plus one calendar day, which Calendar.add keeps
        // right on a day with a daylight-saving shift, where adding 86400000 ms would not.
        assertTrue(today[0] <= now && now <= today[1]);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(today[0]);
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE)
                + start.get(Calendar.SECOND) + start.get(Calendar.MILLISECOND));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(today[1] + 1);
        start.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(start.getTimeInMillis(), next.getTimeInMillis());
    }

    @Test
    public void checkBoxTapTogglesAndNotifies() {
        MyCheckBox cb = new MyCheckBox(ctx);
        cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        final List<Boolean> heard = new ArrayList<Boolean>();
        cb.setListener(new MyCheckBox.MyCheckBoxListener() {
            @Override
            public void onChecked(boolean isChecked) {
                heard.add(isChecked);
            }
        });

        cb.performClick();
        assertTrue(cb.isChecked());
        // getCreatedFromResId tells which resource built the drawable now shown, here the checked
        // one.
        assertEquals(R.drawable.cb_checked, shadowOf(cb.getButtonDrawable()).getCreatedFromResId());
        cb.performClick();
        assertFalse(cb.isChecked());
        // setChecked notifies too: the third entry, true, comes from this direct call and not from
        // a click.
        cb.setChecked(true);

        assertEquals("[true, false, true]", heard.toString());
    }
}
