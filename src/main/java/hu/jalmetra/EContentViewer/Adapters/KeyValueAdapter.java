/*
 * Adapts a string map for a spinner. The keys are copied and sorted once in the constructor, each
 * row shows the key at its position, and getValue looks that key up in the map. Keys added to the
 * map later never get a row.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Spinner adapter over key -> value pairs: a row shows the key, getValue gives the value. Rows
 * are sorted by key.
 */
public class KeyValueAdapter extends BaseAdapter {

    protected Context context;
    private Hashtable<String, String> data;
    private List<String> keys;

    public KeyValueAdapter(Context context, Hashtable<String, String> data) {
        this.context = context;
        this.data = data;
        this.keys = new ArrayList<String>(data.keySet());
        // Uses natural String order, which is case-sensitive, so "Zebra" sorts before "apple".
        Collections.sort(keys);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, because rows have no id of their own.
        return position;
    }

    public String getValue(int position) {
        return data.get(keys.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        tv.setText(keys.get(position));
        return tv;
    }
}
