/*
 * Shows a swipeable pager of images, with a tab indicator, for one item picked by the "id" and
 * "type" extras in the language from "lang". onCreate binds the views, then initImages loads the
 * images through the DAO that matches the type and hands the list, together with the type, to
 * ImageAdapter. Only the sight, event, tour and tour-item types load anything; any other value,
 * including the default 0, leaves the pager without an adapter. Back finishes the screen, and home
 * clears the task and opens the first content page.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;
import hu.jalmetra.bajasomborgreenways.Adapters.ImageAdapter;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

    /**
     * Values accepted in the "type" extra; the same number is also passed on to ImageAdapter.
     */
    public static final int TYPE_SIGHT = 11;
    public static final int TYPE_EVENT = 13;
    public static final int TYPE_NATIONAL_VALUE = 14;
    public static final int TYPE_TOUR = 15;
    public static final int TYPE_TOUR_ITEM = 16;
    public static final int TYPE_OFFER = 17;

    private TabLayout indicator;
    private ViewPager pager;
    private ImageAdapter adapter;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_gallery);
        lang = getIntent().getStringExtra("lang");
        findViews();
        initImages();
    }

    private void findViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabLayout) findViewById(R.id.indicator);
        // With autoRefresh set to true, the tabs follow the adapter that initImages sets
        // afterwards, giving one tab per image.
        indicator.setupWithViewPager(pager, true);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToFirstPage();
            }
        });
    }

    private void initImages() {
        // Both extras default to 0, which matches no type branch and no real row.
        int id = getIntent().getIntExtra("id", 0);
        int type = getIntent().getIntExtra("type", 0);
        if (type == TYPE_SIGHT) {
            ArrayList<SightImage> images = SightImageDAO.getInstance(this).selectImagesOfSight(id);
            adapter = new ImageAdapter(images, type);
            pager.setAdapter(adapter);
        } else if (type == TYPE_EVENT) {
            // An eventId of 0 means no event was found. A null instance, a null id or a
            // non-numeric id throws inside the try and leaves it at 0. For example, "42" loads the
            // images of event 42, while "abc" throws NumberFormatException and shows nothing.
            int eventId = 0;
            try {
                // For events, id is an event-instance id; it is resolved to the parent event id
                // because the images are looked up by event.
                eventId = Integer.parseInt(EventInstanceDAO.getInstance(this).selectByIdAndLang(id, lang).getEventId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (eventId > 0) {
                ArrayList<EventImage> images = EventImageDAO.getInstance(this).selectImagesOfEvent(eventId);
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }
        }else if(type == TYPE_TOUR){
            Tour tour = TourDAO.getInstance(this).selectByIdAndLang(id, lang);
            // A missing tour, or one missing in this language, leaves the pager empty; the
            // tour-item branch below does the same.
            if(tour != null) {
                List<ImageGallery> images = tour.getImageGalleries();
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }
        }else if(type == TYPE_TOUR_ITEM){
            TourItem tourItem = TourItemDAO.getInstance(this).selectByIdAndLang(id, lang);
            if(tourItem != null) {
                List<ImageGallery> images = tourItem.getGalleries();
                adapter = new ImageAdapter(images, type);
                pager.setAdapter(adapter);
            }
        }
    }

    /**
     * Same navigation as home in the other screens: a cleared task rooted at the first content
     * page for lang.
     */
    public void backToFirstPage() {
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        startActivity(intent);
    }

}
