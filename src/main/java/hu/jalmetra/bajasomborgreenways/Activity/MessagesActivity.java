/*
 * Lists the stored RSS items of one feed, chosen by the feed id extra. onCreate inflates the list
 * layout, wraps it in the shared header, reads lang and the feed id, and for a non-zero id loads
 * the items through RssFeedItemsDAO into MessageAdapter. Tapping a row copies that item's fields
 * into extras and opens MessageActivity, passing lang along. Home clears the task and opens the
 * first content page.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.bajasomborgreenways.Adapters.MessageAdapter;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;

public class MessagesActivity extends Activity {

    private ListView lvMessages;

    private MessageAdapter adapter;

    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss);
        addHeader();
        lang = getIntent().getStringExtra("lang");
        // The feed id uses the same key that MessageActivity defines, with 0 meaning the extra is
        // absent.
        int feedId = getIntent().getIntExtra(MessageActivity.KEY_RSS_FEED_ID, 0);
        // With a zero id the list gets no adapter and no click listener, so the screen shows only
        // the header around an empty list.
        if (feedId != 0) {
            adapter = new MessageAdapter(this, RssFeedItemsDAO.getInstance(this).selectRssFeedItemsByRssFeedId(feedId));
            initUI();
        }
    }

    private void initUI(){
        // The rss layout must hold a ListView with the platform list id.
        lvMessages = (ListView) findViewById(android.R.id.list);
        lvMessages.setAdapter(adapter);
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the adapter built in onCreate, so the item always
                // comes from the same loaded list.
                openMessage(adapter.getItem(position));
            }
        });
    }

    private void addHeader() {
        // Same header wrapping as in MessageActivity: the content root is moved inside the
        // header's R.id.layout before the buttons are looked up.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup contentFrame = (ViewGroup) rootView.getParent();
        contentFrame.removeView(rootView);
        RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.header, null);
        LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.layout);
        layout.addView(rootView);
        contentFrame.addView(headerView);
        final ImageButton btHome = (ImageButton) findViewById(R.id.btnMenu);
        final ImageButton btBack = (ImageButton) findViewById(R.id.btnBack);

        btHome.setImageResource(R.drawable.ic_home);
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home();
            }
        });
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every field MessageActivity reads is sent under its KEY_RSS_* key; it reads the date with
     * getLongExtra and the feed id with getIntExtra, so these types must match.
     */
    private void openMessage(RssFeedItems item) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra(MessageActivity.KEY_RSS_TITLE, item.getTitle());
        intent.putExtra(MessageActivity.KEY_RSS_DESCRIPTION, item.getDescription());
        intent.putExtra(MessageActivity.KEY_RSS_LINK, item.getLink());
        intent.putExtra(MessageActivity.KEY_RSS_PUB_DATE, item.getPubDate());
        intent.putExtra(MessageActivity.KEY_RSS_IMG_URL, item.getImgPath());
        intent.putExtra(MessageActivity.KEY_RSS_FEED_ID, item.getRssFeedId());
        // lang is forwarded so the home button in MessageActivity can pick the first page for the
        // same language.
        intent.putExtra("lang", lang);
        startActivity(intent);
    }


    /**
     * NEW_TASK with CLEAR_TASK rebuilds the task with the first content page for lang as its only
     * screen.
     */
    public void home() {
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
