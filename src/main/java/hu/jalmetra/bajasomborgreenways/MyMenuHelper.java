/*
 * Builds an overlay menu for an Android screen and wires the screen's header buttons to it. The
 * constructor inflates a menu layout and a background layout, adds both hidden to the given base
 * layout, and sets the title, menu and back buttons according to the menu type. It then creates
 * the menu items, each holding a Runnable that mostly starts another activity with extras such as
 * the language, a content id and a page type. openMenu rebuilds the visible rows from those items
 * and shows the overlay, and closeMenu hides it. setMessageCount keeps the header badge and the
 * Messages row badge in step with the unread count. The context must be an Activity, because
 * several methods cast it to one.
 */
package hu.jalmetra.bajasomborgreenways;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.bajasomborgreenways.Activity.ActivitySettings;
import hu.jalmetra.bajasomborgreenways.Activity.EventSearchPage;
import hu.jalmetra.bajasomborgreenways.Activity.MessagesActivity;
import hu.jalmetra.bajasomborgreenways.Activity.MyContentViewActivity;
import hu.jalmetra.bajasomborgreenways.Activity.SightSearchPage;
import hu.jalmetra.bajasomborgreenways.Activity.TourSearchPage;
import hu.jalmetra.bajasomborgreenways.db.Bean.MyListItem;
import hu.jalmetra.bajasomborgreenways.dialog.ML_BaseDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnTouchListener so this helper can handle touches on the menu's scroll view and turn
 * swipes and taps into menu actions.
 */
public class MyMenuHelper implements View.OnTouchListener {
    /**
     * Path of a file named ml_log.d at the root of external storage, resolved once when the class
     * is loaded.
     */
    private static final String LOG_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "ml_log.d";
    private static final String TAG = "MyMenuHelper";
    /**
     * Cast to Activity in initMenu, addMenuItem and openSettings, and to MyContentViewActivity in
     * showMapDialog and share, so a plain Context fails at those casts.
     */
    Context context;

    Animation collapse;
    Animation expand;
    Button btnMenu;
    boolean isFavouritePage;
    LinearLayout menu;
    LinearLayout menuBg;
    /**
     * Set only by openMenu and closeMenu; the title and menu-button listeners read it to decide
     * whether to close or open.
     */
    public boolean isMenuOpen;
    private int messageCount;


    /**
     * Must be a ViewGroup holding the views tvTitle, btnMenu, btnBack and tv_count, because
     * initMenu casts it and looks these up.
     */
    View baseLayout;

    /**
     * Created once in createMenuItems and reused each time the rows are rebuilt, so counts set on
     * an item persist between openings.
     */
    MyListItem sights;
    MyListItem tours;
    MyListItem events;
    MyListItem messages;
    MyListItem about;
    MyListItem games;
    MyListItem lists;
    MyListItem settings;
    MyListItem helpItem;

    /**
     * One of the MenuType constants; it decides the title click, the menu button's role, the back
     * button and which rows appear.
     */
    int menuType;
    String lang;

    /**
     * initMenu must run before createMenuItems. setMessageCount needs the messages item, so it may
     * only be called after this constructor returns.
     */
    public MyMenuHelper(Context context, int menuType, View baseLayout, String lang) {
        this.context = context;
        this.baseLayout = baseLayout;
        this.menuType = menuType;
        this.lang = lang;

        initMenu();
        createMenuItems();
    }


    /**
     * Also called by the constructor; calling it again would add a second menu and background to
     * the base layout.
     */
    public void initMenu() {
        collapse = AnimationUtils.loadAnimation(context, R.anim.menu_anim_collapse);
        expand = AnimationUtils.loadAnimation(context, R.anim.menu_anim_expand);

        menu = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.menu,
                null);
        menuBg = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(
                R.layout.menu_bg, null);
        menu.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuBg.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) baseLayout).addView(menuBg);
        ((ViewGroup) baseLayout).addView(menu);
        menuBg.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);
        // Header badge, separate from the per-row badges; setMessageCount updates it.
        tvCount = (TextView) baseLayout.findViewById(R.id.tv_count);

        final ScrollView scrollView = (ScrollView) menu.findViewById(R.id.menuScrollView);
        scrollView.setOnTouchListener(this);

        // Returning true for the back key makes the scroll view swallow it while it has focus, so
        // the activity's own back handling does not run for that key.
        scrollView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        TextView title = (TextView) baseLayout.findViewById(R.id.tvTitle);

        // On every screen except the main page, tapping the title closes the menu if it is open
        // and returns to the first page.
        if (!(menuType == MenuType.ML_MAINPAGE)) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMenuOpen) {
                        closeMenu();
                    }
                    backToFirstPage();
                }
            });
        }
        ImageButton btnMenu = (ImageButton) baseLayout.findViewById(R.id.btnMenu);
        // With ML_BACK the menu button shows a home icon and jumps to the first page, so the menu
        // can never be opened from that screen.
        if (menuType == MenuType.ML_BACK) {
            btnMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home));
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToFirstPage();
                }
            });
        } else {
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isMenuOpen) {
                        closeMenu();
                    } else {
                        openMenu();
                    }
                }
            });
        }



        // A click on the menu layout itself closes the overlay; clicks on rows go to their own
        // listeners instead.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });

        ImageButton btnBack = (ImageButton) baseLayout.findViewById(R.id.btnBack);
        // The main page hides the back button. Other screens close the current activity with it.
        if (menuType == MenuType.ML_MAINPAGE) {
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) context).finish();
                }
            });
        }

    }
    /**
     * CLEAR_TASK together with NEW_TASK clears the whole task, so the first page for the current
     * language becomes the only activity left.
     */
    public void backToFirstPage(){

        Intent i = new Intent(context, ApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("qrcode_navigated", false);
        context.startActivity(i);
    }


    /**
     * Rows are rebuilt on every opening, so each badge reflects the item counts at that moment.
     */
    public void openMenu() {

        setMenuButtons();
        menuBg.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        isMenuOpen = true;

    }


    public void closeMenu() {
        menu.setVisibility(View.GONE);
        menuBg.setVisibility(View.GONE);

        isMenuOpen = false;
    }

    /**
     * Swipe threshold in the same pixel units that MotionEvent.getX and getY return.
     */
    static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    TextView tvCount;


    /**
     * Each Runnable runs when its row is clicked. helpItem and openSettings close the menu first;
     * the other actions start their activity and leave the overlay open.
     */
    private void createMenuItems() {



        sights = new MyListItem();
        sights.setTitle(context.getString(R.string.sights));
        sights.setDrawable(R.drawable.ic_menu_sights);
        sights.setRunnable(new Runnable() {
            @Override
            public void run() {
                showSights();
            }
        });


        tours = new MyListItem();
        tours.setTitle(context.getString(R.string.tours));
        tours.setDrawable(R.drawable.ic_menu_tours);
        tours.setRunnable(new Runnable() {
            @Override
            public void run() {
                showTours();
            }
        });


        events = new MyListItem();
        events.setTitle(context.getString(R.string.events));
        events.setDrawable(R.drawable.ic_menu_events);
        events.setRunnable(new Runnable() {
            @Override
            public void run() {
                showEvents();
            }
        });



        messages = new MyListItem();
        messages.setTitle(context.getResources().getString(R.string.menu_messages));
        messages.setDrawable(R.drawable.ic_menu_news);
        messages.setRunnable(new Runnable() {
            @Override
            public void run() {
                openMessages();
            }
        });


        settings = new MyListItem();
        settings.setTitle(context.getResources().getString(R.string.menu_settings));
        settings.setDrawable(R.drawable.ic_menu_settings);
        settings.setRunnable(new Runnable() {
            @Override
            public void run() {
                openSettings();
            }
        });


        about = new MyListItem();
        about.setTitle(context.getResources().getString(R.string.menu_about));
        about.setDrawable(R.drawable.ic_menu_about);
        about.setRunnable(new Runnable() {
            @Override
            public void run() {
                openAbout();
            }
        });


        // No drawable is set for this item, unlike the others.
        helpItem = new MyListItem();
        helpItem.setTitle(context.getResources().getString(R.string.help));
        helpItem.setRunnable(new Runnable() {
            @Override
            public void run() {
                closeMenu();
                help();
            }
        });


        games = new MyListItem();
        games.setTitle(context.getString(R.string.menu_games));
        games.setDrawable(R.drawable.ic_menu_games);
        games.setRunnable(new Runnable() {
            @Override
            public void run() {
                launchGames();
            }
        });

        lists = new MyListItem();
        lists.setTitle(context.getString(R.string.to_do_list));
        lists.setDrawable(R.drawable.ic_menu_todo_list);
        lists.setRunnable(new Runnable() {
            @Override
            public void run() {
                launchToDoList();
            }
        });



    }


    /**
     * Only ML_MAINPAGE adds rows, in the order messages, sights, tours, events, settings, about.
     * Every other type leaves the list empty. The games, lists and help items are never added
     * here.
     */
    public void setMenuButtons() {

        LinearLayout layout = (LinearLayout) menu.findViewById(R.id.menuLayout);
        // Removing the old rows first keeps repeated openings from duplicating them.
        layout.removeAllViews();

        switch (menuType) {
            case MenuType.ML_DYNAMICLIST:
                break;
            case MenuType.ML_CONTENTPAGE:
                break;
            case MenuType.ML_MAINPAGE:

                addMenuItem(layout, messages);
                addMenuItem(layout, sights);
                addMenuItem(layout, tours);
                addMenuItem(layout, events);
                addMenuItem(layout, settings);
                addMenuItem(layout, about);


                break;
        }
    }
    private void showLists() {
    }

    /**
     * Passes a fixed list of four sight category codes as the categories extra for the search
     * page.
     */
    private void showSights() {
        ArrayList<Integer> sightTypes = new ArrayList<Integer>();


        sightTypes.add(100);
        sightTypes.add(200);
        sightTypes.add(300);
        sightTypes.add(400);

        Intent i = new Intent(context, SightSearchPage.class);
        i.putExtra("categories", sightTypes);
        i.putExtra("lang", this.lang);
        context.startActivity(i);
    }

    /**
     * Stores the current time as the last RSS check before opening. The feed used is the last one
     * in the list whose language matches, ignoring case. For example, with feeds (1,"hu"),
     * (2,"en") and (3,"HU") and lang "hu", feedId becomes 3. If feeds exist but none match, feedId
     * stays 0 and the activity still starts. If there are no feeds at all, nothing starts, but the
     * count is still reset.
     */
    private void openMessages() {

        MyPreferences.saveLastRssCheck(context, System.currentTimeMillis());

        Intent intent = new Intent(context, MessagesActivity.class);
        int rssFeedId = 0;

        ArrayList<Rss_feeds> rssFeeds = RSSFeedDAO.getInstance(context).selectAllRssFeed();
        if (!rssFeeds.isEmpty()) {
            for (Rss_feeds rssFeed : rssFeeds) {
                if (rssFeed.getLang().equalsIgnoreCase(lang)) {
                    rssFeedId = rssFeed.getRss_feed_id();
                }
            }
            intent.putExtra("lang", lang);
            intent.putExtra("feedId", rssFeedId);
            context.startActivity(intent);
        }

        setMessageCount(0);
    }

    /**
     * The search covers every event category id stored in the database.
     */
    private void showEvents() {
        Intent i = new Intent(context, EventSearchPage.class);
        ArrayList<Integer> eventCategoryIds = EventCategoryDAO.getInstance(context).selectAllIds();
        i.putExtra("categories", eventCategoryIds);
        i.putExtra("lang", lang);

        context.startActivity(i);
    }

    private void showTours() {
        Intent i = new Intent(context, TourSearchPage.class);
        i.putExtra("lang", lang);
        context.startActivity(i);
    }

    protected void launchGames() {
        Intent i = new Intent(context, MyContentViewActivity.class);
        i.putExtra("ContentID", MyApplicationContext.getGameListPage(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        context.startActivity(i);
    }
    protected void launchHistoryPage(){
        Intent i = new Intent(context, MyContentViewActivity.class);
        i.putExtra("ContentID", MyApplicationContext.getHistoryListPage(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        context.startActivity(i);
    }
    protected void launchTouristProvidersPage(){
        Intent i = new Intent(context, MyContentViewActivity.class);
        i.putExtra("ContentID", MyApplicationContext.getTouristProvidersListPage(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        context.startActivity(i);
    }

    protected void launchToDoList() {
        Intent i = new Intent(context, MyContentViewActivity.class);
        i.putExtra("ContentID", MyApplicationContext.getToDoListPage(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        context.startActivity(i);
    }
    /**
     * If no pages were saved, shows a dialog with only an OK button. Otherwise opens the favourite
     * page in last-seen mode with the saved ids.
     */
    protected void openLastSeen() {

        ArrayList<Integer> result = MyPreferences.getSavedPages(context);

        if (result.isEmpty()) {

            ML_BaseDialog md = new ML_BaseDialog(context, null, context.getResources().getString(R.string.btn_ok), null) {
                @Override
                public void onNegativeButtonClicked() {

                }
                @Override
                public void onSend() {
                    this.dismiss();
                }
            };
            md.setQuestion(context.getResources().getString(R.string.msg_no_result_found));
            md.show();
        }
        else {
            Intent intent = new Intent(context, MyContentViewActivity.class);
            intent.putExtra("ContentID", ApplicationContext.getFavouritePageId(lang));
            intent.putIntegerArrayListExtra("result_ids", result);
            intent.putExtra("PageType", Enums.PageType.ptLastSeen);
            context.startActivity(intent);

        }
    }


    /**
     * Inflates a new row per call. The badge is visible only for a count above zero, so a count of
     * 0 or a negative count hides it.
     */
    private void addMenuItem(final ViewGroup layout, final MyListItem item) {
        RelativeLayout child = (RelativeLayout) ((Activity)context).getLayoutInflater().inflate(
                R.layout.menu_item, null);

        TextView title = (TextView) child.findViewById(R.id.tv_title);

        title.setText(item.getTitle());
        title.setTypeface(TypeFaceHandler.getUbuntuRegular(context));

        TextView tvCount = (TextView) child.findViewById(R.id.tv_count);
        if (item.getCount() > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("" + item.getCount());
        } else {
            tvCount.setVisibility(View.GONE);
        }



        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.getRunnable().run();
            }
        });

        ImageView img = (ImageView) child.findViewById(R.id.iv_icon);
        img.setImageResource(item.getDrawable());
        img.setVisibility(View.VISIBLE);

        layout.addView(child);
    }




    /**
     * Only valid when the menu is hosted by a MyContentViewActivity, because of the cast.
     */
    protected void showMapDialog() {
        closeMenu();
        ((MyContentViewActivity) context).contentPageMapHandler();
    }

    protected void share() {
        closeMenu();
        ((MyContentViewActivity) context).shareIt();

    }

    private void openSettings() {
        closeMenu();
        Intent intent = new Intent(context, ActivitySettings.class);
        intent.putExtra("lang", this.lang);
        ((Activity) context).startActivityForResult(intent, MyContentViewActivity.REQUEST_SETTINGS);
    }

    private void openAbout() {
        Intent i = new Intent(context, MyApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", MyApplicationContext.getAboutPage(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        context.startActivity(i);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener,
            // so ACTION_UP arrives here.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Worked example: a press at x=300 released at x=150 gives deltaX=150, which is
                // over 100 and positive. That is a right-to-left swipe, which only logs, and the
                // menu stays open. A press at x=100 released at x=250 gives deltaX=-150, a
                // left-to-right swipe, which closes the menu.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                }
                else {
                    Log.i("menu", "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at " +"least " + MIN_DISTANCE);
                }

                // Reached only when the horizontal move was 100 or less. A vertical move over 100
                // returns true and keeps the menu open. A move of 100 or less on both axes counts
                // as a tap and closes the menu.
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        return true;
                    }
                    if (deltaY > 0) {
                        return true;
                    }
                }
                else {
                    Log.i("menu", "Swipe was only " + Math.abs(deltaY) + " long vertically, need at " +"least " + MIN_DISTANCE);
                    closeMenu();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Reads the content id from the help_list_page project parameter. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException. Unlike the other launches, no PageType extra
     * is set.
     */
    private void help() {
        ProjectParam param = ProjectParamDAO.getInstance(context).selectByKey("help_list_page");
        if(param != null) {
            String value = param.getValue();

            if (!Toolkit.isNullOrEmpty(value)) {
                Intent i = new Intent(context, MyContentViewActivity.class);
                i.putExtra("ContentID", Integer.parseInt(value));
                context.startActivity(i);
            }
        }
    }

    /**
     * Integer codes accepted as menuType; the value 4 is not defined.
     */
    public static final class MenuType {
        public static final int ML_DYNAMICLIST = 1;
        public static final int ML_CONTENTPAGE = 2;
        public static final int ML_MAINPAGE = 3;
        public static final int ML_MAP = 5;
        public static final int ML_BACK = 6;

    }

    /**
     * Only logs, so a right-to-left swipe leaves the menu open.
     */
    public void onRightToLeftSwipe() {
        Log.i("menu", "RightToLeftSwipe!");

    }

    public void onLeftToRightSwipe() {
        Log.i("menu", "LeftToRightSwipe!");
        // Do nothing, Only close it
        closeMenu();

    }

    /**
     * The count is stored on the messages item, so the next rebuild shows it, and any row already
     * built is patched in place. Rows stay in the layout after closeMenu, so a closed menu's row
     * is updated too. Before the first openMenu there are no rows, so only the header badge
     * changes.
     */
    public void setMessageCount(int count) {
        messageCount = count;
        messages.setCount(messageCount);
        messages.setTitle(context.getResources().getString(R.string.menu_messages));
        TextView tvMessageCount = null;

        LinearLayout layout = (LinearLayout) menu.findViewById(R.id.menuLayout);
        for(int i = 0; i < layout.getChildCount(); i++){
            // Assumes each row's second child holds the tv_title and tv_count views, as inflated
            // from the menu_item layout; the Messages row is found by comparing its title text.
            RelativeLayout row = (RelativeLayout) layout.getChildAt(i);
            View childLayout = row.getChildAt(1);
            TextView title = (TextView) childLayout.findViewById(R.id.tv_title);
            if(title.getText().equals(context.getString(R.string.menu_messages))){
                tvMessageCount = (TextView) childLayout.findViewById(R.id.tv_count);
            }
        }

        // A count of 0 or below hides both badges, matching the rule in addMenuItem.
        if (count > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("" + this.messageCount);
            if(tvMessageCount != null){
                tvMessageCount.setVisibility(View.VISIBLE);
                tvMessageCount.setText("" + this.messageCount);
            }
        } else {
            tvCount.setVisibility(View.GONE);
            if(tvMessageCount != null){
                tvMessageCount.setVisibility(View.GONE);
            }
        }

    }

}
