/*
 * Lists content categories as checkbox rows with a name and an optional icon, and records which
 * category ids the user ticks in the list given to the constructor. The optional array decides per
 * position whether a box can be changed, and the initial checked state comes from whether the
 * category id is already in the selected list. Clicks add or remove the id in that same list,
 * which getSelectedCategories returns.
 */
package hu.jalmetra.bajasomborgreenways.Adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyMultiChoiceAdapter extends BaseAdapter {
    protected static final String TAG = "MultiChoiceAdapter";
    Context context;
    LayoutInflater inflater;
    /**
     * Indexed by row position; it must have at least as many entries as contentCategories, since
     * getView reads optional[position].
     */
    boolean[] optional;
    ArrayList<ContentCategory> contentCategories;
    int contentId;
    ArrayList<Integer> selectedCategories;
    Hashtable<Integer, String> categoryIconPaths;
    public ArrayList<Integer> getSelectedCategories() { return this.selectedCategories; }
    public MyMultiChoiceAdapter(Context context, ArrayList<ContentCategory> contentCategories, boolean[] optional, int contentid, ArrayList<Integer> selectedTags, Hashtable<Integer, String> categoryIconPaths)
    {
        this.context = context;
        this.contentCategories = contentCategories;
        this.optional = optional;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentId = contentid;
        this.selectedCategories = selectedTags;
        this.categoryIconPaths = categoryIconPaths;
    }

    /**
     * Leaves every field at its default value.
     */
    public MyMultiChoiceAdapter() {
    }

    @Override
    public int getCount() {
        return contentCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return contentCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, unlike the category ids kept in the selection list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is never reused.
        View vi = inflater.inflate(R.layout.my_tag_item_cb, null);
        final MyCheckBox cb = (MyCheckBox)vi.findViewById(R.id.checkBox);
        TextView tv = (TextView)vi.findViewById(R.id.textView);
        ImageView iv = (ImageView)vi.findViewById(R.id.imageView);
        tv.setText(contentCategories.get(position).getName());
        tv.setTypeface(TypeFaceHandler.getUbuntuLight(context));

        cb.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
        // A disabled box still shows its checked state but does not take clicks, which keeps
        // required categories fixed.
        cb.setEnabled(optional[position]);
        cb.setChecked(selectedCategories.contains(contentCategories.get(position).getId()));
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is added or removed according to the checkbox state at the moment the
                // click is handled.
                if(cb.isChecked()) {
                    selectedCategories.add(contentCategories.get(position).getId());
                    Log.d(TAG, selectedCategories.toString());
                }
                else {
                    // The cast to Integer makes this call remove(Object), removing the id value
                    // rather than the entry at that index.
                    selectedCategories.remove(((Integer) contentCategories.get(position).getId()));
                    Log.d(TAG, selectedCategories.toString());
                }
            }
        });
        // Categories without a stored path keep whatever image the layout already shows.
        String iconPath = categoryIconPaths.get(contentCategories.get(position).getId());
        if(iconPath != null){
            iv.setImageDrawable(BitmapDrawable.createFromPath(iconPath.replace("file://", "")));
        }
        return vi;
    }
}
