/*
 * Base adapter for a list built from one row layout. getView inflates a row only when no recycled
 * view is passed and stores a new ViewHolder in the row's tag. A recycled row reuses that holder,
 * and the subclass's convert then fills it from the item. Item ids are simply positions.
 */
package com.eltator.gamesdk.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout: rows are inflated once, kept in a ViewHolder, and filled by
 * the subclass in convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutId;
    protected List<T> data = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position, View convertView);

    /**
     * Replaces the rows and redraws the list. A null list empties it.
     */
    public void setData(List<T> data) {
        // The given list is kept itself, not copied, so later changes to it show up after the next
        // notifyDataSetChanged.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty or null-replaced list gives a count of 0, so getView is not asked for any row.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent but not attached, so the row takes the parent's layout
            // params without being added twice.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored when it was inflated, so its views are not
            // looked up again.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, data.get(position), position, convertView);
        return convertView;
    }
}
