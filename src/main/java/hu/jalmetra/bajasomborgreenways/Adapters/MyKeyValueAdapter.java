/*
 * Reuses the parent key/value row view and only restyles it with the dialog text colour and a
 * wider left padding.
 */
package hu.jalmetra.bajasomborgreenways.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.bajasomborgreenways.R;

import java.util.Hashtable;

public class MyKeyValueAdapter extends KeyValueAdapter{
    public MyKeyValueAdapter(Context context, Hashtable<String, String> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // The row returned by the parent is cast to TextView, so the parent must build each row as
        // a TextView.
        convertView =  super.getView(position, convertView, parent);
        TextView tv = (TextView)convertView;
        tv.setTextColor(context.getResources().getColor(R.color.dialog_text));
        int leftPadding = 20;
        // setPadding takes raw pixels, so the 20 is not scaled by screen density. The other three
        // sides keep the padding the parent already set.
        tv.setPadding(leftPadding , tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
        return convertView;
    }
}
