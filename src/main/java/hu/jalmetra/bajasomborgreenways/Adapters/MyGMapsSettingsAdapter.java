/*
 * Shows one checkbox row per GPS category, with its name and a scaled icon, and keeps the caller's
 * list of selected category ids in step with the checkboxes. The constructor stores the caller's
 * selected-id list by reference, so every check or uncheck changes that same list and
 * getCheckedCategories hands it back. Each getView binds one category: it loads the icon from the
 * category's file path (or a built-in drawable for id 0) and fits it into a square sized from the
 * device height. It then attaches a checkbox listener that adds or removes the id, and sets the
 * box from the list's current contents.
 */
package hu.jalmetra.bajasomborgreenways.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyGMapsSettingsAdapter extends BaseAdapter {
    private static final String TAG = "GMapsSettingsAdapter";
    private LayoutInflater mInflater;
    Context context;
    private ArrayList<GpsCategories> mGpsCategories;
    Hashtable<Integer, Drawable> categoryIcons = new Hashtable<Integer, Drawable>();
    int[] mytags;
    Hashtable<Integer, String> categoryIconPaths;
    ArrayList<Integer> mSelectedCategories;
    TypeFaceHandler tfh;

    public MyGMapsSettingsAdapter(Context context,
                                  Hashtable<Integer, String> categoryIconPaths,
                                  ArrayList<GpsCategories> mGpsCategories,
                                  SparseIntArray array,
                                  ArrayList<Integer> selectedCategories) {

        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGpsCategories = mGpsCategories;
        this.categoryIconPaths = categoryIconPaths;
        this.mSelectedCategories = selectedCategories;
        this.tfh = new TypeFaceHandler(context);
    }

    /**
     * One row per category in the list given to the constructor.
     */
    public int getCount() {
        return mGpsCategories.size();
    }

    public Object getItem(int position) {
        return mGpsCategories.get(position);
    }

    /**
     * The row id is the category id, not the position.
     */
    public long getItemId(int position) {
        return Long.valueOf(mGpsCategories.get(position).getGpsCategoryId());
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_tag_item_cb, null);
        }

        GpsCategories category = mGpsCategories.get(position);
        // A fresh holder is built and its views looked up on every call, whether the row view is
        // new or recycled.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tagtext = (TextView) convertView
                .findViewById(R.id.textView);
        viewHolder.image = (ImageView) convertView
                .findViewById(R.id.imageView);
        viewHolder.checkbox = (CheckBox) convertView
                .findViewById(R.id.checkBox);
        viewHolder.listItem = (LinearLayout) convertView
                .findViewById(R.id.tag_item_listitem);
        convertView.setTag(viewHolder);

        viewHolder.tagtext.setText(category.getName());
        viewHolder.tagtext.setTypeface(TypeFaceHandler.getUbuntuLight(context));
        Drawable icon;

        if(category.getGpsCategoryId() == 0)
            icon = context.getResources().getDrawable(R.drawable.jelolo2);
        else
            icon = BitmapDrawable.createFromPath(categoryIconPaths.get(category.getGpsCategoryId()).replace("file://", ""));

        // The target is a square of one fourteenth of the device height, taken as dp. For example,
        // a height of 1920 gives 137 by integer division, which dpToPx turns into 274 pixels at
        // density 2.
        Drawable scaledIcon = scaleOverlayIcon(icon, (ApplicationContext.getDeviceHeight() / 14));
        viewHolder.image.setImageDrawable(scaledIcon);
        final int finaltagid = category.getGpsCategoryId();
        // The listener is attached before setChecked below, so on a recycled row the previous
        // row's listener is replaced first. The setChecked call then fires this listener with a
        // state that already matches the list, leaving the list unchanged.
        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // The contains check keeps each id in the list at most once, even when the
                    // listener fires repeatedly.
                    if(!mSelectedCategories.contains(finaltagid)) {
                        mSelectedCategories.add(finaltagid);
                    }
                }
                else{
                    if(mSelectedCategories.contains(finaltagid)) {
                        // Removal goes by index because passing the int id directly would select
                        // remove(int) and delete whatever sits at that position.
                        mSelectedCategories.remove(mSelectedCategories.indexOf(finaltagid));
                    }
                }

            }
        });
        if(mSelectedCategories.contains(category.getGpsCategoryId()))
            viewHolder.checkbox.setChecked(true);
        else
            viewHolder.checkbox.setChecked(false);
        return convertView;
    }

    /**
     * Fits the bitmap inside a bounding square while keeping its aspect ratio by using the smaller
     * of the two axis scales. For example, with a bound of 140 px, a 200x100 bitmap gives scales
     * of 0.7 and 1.4, so 0.7 is used and the result is 140x70. If the drawable is not a
     * BitmapDrawable, or the icon is null, the exception is caught and the original drawable is
     * returned unscaled.
     */
    private Drawable scaleOverlayIcon(Drawable image, int scaleTo) {
        try{
        Bitmap bitmap = ((BitmapDrawable)image).getBitmap();

        int bounding = dpToPx(scaleTo);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        float scale = (xScale <= yScale) ? xScale : yScale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = scaledBitmap.getWidth();
        height = scaledBitmap.getHeight();

        return new BitmapDrawable(scaledBitmap).getCurrent();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return image;
        }
    }

    private int dpToPx(int dp)
    {
        // The density factor is pixels per dp; rounding gives the nearest whole pixel, e.g. 137 dp
        // × 1.5 = 205.5 → 206.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    static class ViewHolder {
        TextView tagtext;
        ImageView image;
        LinearLayout listItem;
        CheckBox checkbox;
        int tagId;
    }
    /**
     * Returns the same list instance the constructor received, as changed by the checkbox
     * listeners.
     */
    public ArrayList<Integer> getCheckedCategories(){
        return mSelectedCategories;
    }
}
