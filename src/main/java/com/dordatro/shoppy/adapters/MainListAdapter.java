/*
 * List adapter for the main screen rows, each a title with an icon, taken from two parallel lists.
 * The title list sets the row count, and getItem returns a title. Icons are read at the same
 * index, so that list needs at least as many entries as titles. Rows reuse inflated views through
 * a holder stored in the view's tag.
 */
package com.dordatro.shoppy.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.ui.activities.ActivityMainList;

import java.util.List;

public class MainListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> titles;
    /**
     * Drawable resource ids, matched to titles by index.
     */
    private List<Integer> icons;

    public MainListAdapter(Context context, List<String> titles, List<Integer> icons) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.icons = icons;
    }

    private static class MainListViewHolder {
        TextView titleView;
        ImageView iconView;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainListViewHolder mainListViewHolder;

        // Each view is inflated once, and its looked-up children are kept in the tag so later
        // calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_main_activity, null);
            mainListViewHolder = new MainListViewHolder();
            mainListViewHolder.titleView = (TextView) convertView.findViewById(R.id.tvListGroup);
            mainListViewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivImage);
            convertView.setTag(mainListViewHolder);
        } else {
            mainListViewHolder = (MainListViewHolder) convertView.getTag();
        }

        // set text to UI element
        mainListViewHolder.titleView.setTypeface(ActivityMainList.regularTypeface);
        mainListViewHolder.titleView.setText(titles.get(position));
        // setImageResource decodes on the UI thread; these rows don't use ImageAdapter's cache.
        mainListViewHolder.iconView.setImageResource(icons.get(position));

        return convertView;
    }

}
