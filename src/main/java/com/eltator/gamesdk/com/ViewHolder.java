/*
 * Caches the child views of one row by id in a SparseArray. The chained setters all look a view up
 * through getView, so each id costs a findViewById only on first use. Images load through Glide
 * with the holder's Context.
 */
package com.eltator.gamesdk.com;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The views of one list row, looked up by id once and cached.
 */
public class ViewHolder {
    private final Context context;
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(Context context, View convertView) {
        this.context = context;
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A missing id is stored as null. Because null reads as not cached, it is searched again
        // on every call.
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: the caller's V decides the type. Asking for the wrong view type fails
        // with ClassCastException at the point where the result is used.
        return (V) view;
    }

    public ViewHolder setText(int id, String text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setImage(int id, String url) {
        ImageView view = getView(id);
        // Glide loads the url into the view without blocking, tied to the stored Context.
        Glide.with(context).load(url).into(view);
        return this;
    }

    public ViewHolder setEnabled(int id, boolean enabled) {
        getView(id).setEnabled(enabled);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        // Hiding uses GONE, so the view also gives up its space in the row's layout.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }
}
