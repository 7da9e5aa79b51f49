/*
 * Feeds a list view from an in-memory list of audio packages. Each row view is inflated once and
 * then recycled, and shows the package name and its size in megabytes. The row id is the package's
 * own id.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Media list: one row per downloadable audio package with its name and size.
 */
public class AudioAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AudioPackage> items;

	public AudioAdapter(Context context, ArrayList<AudioPackage> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AudioPackage getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.e_row_audio, parent, false);
		}
		AudioPackage item = items.get(position);
		((TextView) convertView.findViewById(R.id.e_tv_name)).setText(item.getName());
		// the size is in bytes
		((TextView) convertView.findViewById(R.id.e_tv_size)).setText(String.format(Locale.getDefault(), "%.2f MB", item.getSize() / 1024f / 1024f));
		return convertView;
	}
}
