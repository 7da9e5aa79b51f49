/*
 * Binds feed items to list rows: each row shows the item's title and its publication date,
 * formatted in the medium date style of the default locale.
 */
package hu.jalmetra.bajasomborgreenways.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.bajasomborgreenways.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the message list: title and publication date of each feed item.
 */
public class MessageAdapter extends ArrayAdapter<RssFeedItems> {

	public MessageAdapter(Context context, ArrayList<RssFeedItems> items) {
		// ArrayAdapter's own row resource is given as 0 because getView below inflates its own
		// layout for every row.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its two texts are overwritten. A new row is
		// inflated with attachToRoot false because the list attaches it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.e_row_message, parent, false);
		}
		RssFeedItems item = getItem(position);
		((TextView) convertView.findViewById(R.id.e_tv_title)).setText(item.getTitle());
		// same date style as the message page
		((TextView) convertView.findViewById(R.id.e_tv_date)).setText(MessageFormat.format("{0, date, medium}", new Date(item.getPubDate())));
		return convertView;
	}
}
