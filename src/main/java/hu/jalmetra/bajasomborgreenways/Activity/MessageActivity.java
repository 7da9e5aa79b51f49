/*
 * Shows a single RSS item whose fields arrive as intent extras under the KEY_RSS_* keys. onCreate
 * inflates the summary layout and wraps it in the shared header through addHeader. It then
 * rebuilds an RssFeedItems from the extras, and initUI fills in the title, description and date,
 * plus the link when there is one. The header's home button clears the task back to the first
 * content page, and back finishes the screen.
 */
package hu.jalmetra.bajasomborgreenways.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

public class MessageActivity extends Activity {

    private String lang;

    /**
     * Extra keys shared with the sender; MessagesActivity.openMessage fills them, so a renamed key
     * must change on both sides.
     */
    public static final String KEY_RSS_TITLE = "rssTitle";
    public static final String KEY_RSS_DESCRIPTION = "rssDescription";
    public static final String KEY_RSS_LINK = "rssLink";
    public static final String KEY_RSS_PUB_DATE = "rssPubDate";
    public static final String KEY_RSS_IMG_URL = "rssImgUrl";
    public static final String KEY_RSS_FEED_ID = "feedId";

    private TextView tvTitle, tvDescription, tvDate, tvLink;

    private RssFeedItems item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_summary);
        // Must follow setContentView, because addHeader takes the first child of
        // android.R.id.content.
        addHeader();
        lang = getIntent().getStringExtra("lang");
        String title = getIntent().getStringExtra(KEY_RSS_TITLE);
        String description = getIntent().getStringExtra(KEY_RSS_DESCRIPTION);
        String link = getIntent().getStringExtra(KEY_RSS_LINK);
        // A missing date gives 0, which later formats as the epoch.
        long pubDate = getIntent().getLongExtra(KEY_RSS_PUB_DATE, 0L);
        String imgUrl = getIntent().getStringExtra(KEY_RSS_IMG_URL);
        int feedId = getIntent().getIntExtra(KEY_RSS_FEED_ID, 0);

        // The item is rebuilt from extras only, with no database lookup; the image path is set
        // separately because the constructor does not take it.
        item = new RssFeedItems(title, link, description, pubDate, feedId);
        item.setImgPath(imgUrl);

        initUI();
    }

    private void initUI() {
        tvTitle = (TextView) findViewById(R.id.feed_summary_title);
        tvDescription = (TextView) findViewById(R.id.feed_summary_description);
        tvDate = (TextView) findViewById(R.id.feed_summary_publish_date);
        tvLink = (TextView) findViewById(R.id.feed_summary_link);
        tvTitle.setText(item.getTitle());
        tvDescription.setText(item.getDescription());

        // The link row is filled and made clickable only when Toolkit.isNullOrEmpty reports false;
        // otherwise it keeps its layout state.
        if (!Toolkit.isNullOrEmpty(item.getLink())) {
            tvLink.setText(item.getLink());
            tvLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(item.getLink().startsWith("http") ? item.getLink() : "http://" + item.getLink()));
                    startActivity(browserIntent);
                }
            });
        }

        // new Date takes milliseconds since the epoch, and the medium date style follows the
        // default locale.
        tvDate.setText(MessageFormat.format("{0, date, medium}", new Date(item.getPubDate())));
        new AsyncTask<Void, Void, Void>() {

            Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A null path makes new File throw NullPointerException, which the catch logs,
                    // leaving bitmap null; decodeFile also returns null for a file it cannot
                    // decode.
                    File f = new File(item.getImgPath());
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Bitmap bm = bitmap;
            }
        }.execute();

    }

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

    /**
     * Moves the inflated layout root out of the content frame, inflates the header, puts the old
     * root into the header's R.id.layout, and attaches the header to the frame. The buttons are
     * looked up only after the header is attached, so findViewById can find them. btnMenu is
     * reused as the home button by swapping its icon.
     */
    private void addHeader() {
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

}
