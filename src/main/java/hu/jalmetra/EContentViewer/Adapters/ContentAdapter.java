/*
 * Backs the content update list. Rows come from the project list, and a second list tracks the
 * ticked projects. The constructor pre-fills that list with the updateable projects in list order,
 * and the row check boxes change it afterwards. The caller reads the selection through
 * getCheckedItems, which hands out the live list itself.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Content update list: one row per project with its name, version and package size, and a check
 * box. The updateable projects start ticked.
 */
public class ContentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProjectUpdateData> items;
	private ArrayList<ProjectUpdateData> checkedItems = new ArrayList<ProjectUpdateData>();

	public ContentAdapter(Context context, ArrayList<ProjectUpdateData> items) {
		this.context = context;
		this.items = items;
		for (ProjectUpdateData item : items) {
			if (item.isUpdateable()) {
				checkedItems.add(item);
			}
		}
	}

	/**
	 * The ticked rows, in the order they were ticked.
	 */
	public ArrayList<ProjectUpdateData> getCheckedItems() {
		return checkedItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ProjectUpdateData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.e_row_content, parent, false);
		}
		final ProjectUpdateData item = items.get(position);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.e_cb_content);
		// The listener is cleared before setChecked. Otherwise a recycled row's listener, still
		// bound to its previous item, would fire and tick or untick that other item.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(item.getName() + " (v" + item.getVersion() + ")");
		checkBox.setChecked(checkedItems.contains(item));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// This guard stops the same project from entering the list twice when it is
					// ticked again.
					if (!checkedItems.contains(item)) {
						checkedItems.add(item);
					}
				} else {
					checkedItems.remove(item);
				}
			}
		});
		// the size is in KB
		((TextView) convertView.findViewById(R.id.e_tv_size)).setText(String.format(Locale.getDefault(), "%.2f MB", item.getSize() / 1024f));
		return convertView;
	}
}
