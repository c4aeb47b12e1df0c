/*
 * Feeds a list view from the server's UiConfig list. It inflates one row layout by resource name
 * and reuses rows passed back as convertView. The selection is a plain index, and
 * setSelectedPosition redraws all rows so only that index uses the highlight colour.
 */
package com.eltator.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/**
 * The server-configured web menu of the home menu: an icon and a name per item, the selected item
 * highlighted (-1 = none selected).
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is held as given, not copied, and must be non-null because getCount reads its size.
     */
    private List<PersonalCenterConfig.Data.UiConfig> data;
    private int selectedPosition = -1;

    public MenuAdapter(Context context, List<PersonalCenterConfig.Data.UiConfig> data) {
        this.context = context;
        this.data = data;
    }

    public List<PersonalCenterConfig.Data.UiConfig> getData() {
        return data;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must call it, or setSelectedPosition,
     * before rows redraw.
     */
    public void setData(List<PersonalCenterConfig.Data.UiConfig> data) {
        this.data = data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with their items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_item_home_menu"), parent, false);
        }
        PersonalCenterConfig.Data.UiConfig item = data.get(position);
        ImageView iconView = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_iv_menu_icon"));
        TextView nameView = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_menu_name"));
        nameView.setText(item.getName());
        // The row at selectedPosition gets the highlight colour and every other row the normal
        // colour; with -1, no row matches.
        nameView.setTextColor(position == selectedPosition ? Color.parseColor("#FFA201") : Color.parseColor("#333333"));
        // Glide is bound to the adapter's context, so the image load follows that context's
        // lifecycle.
        if (!TextUtils.isEmpty(item.getIcon())) {
            Glide.with(context).load(item.getIcon()).into(iconView);
        }
        return convertView;
    }
}
