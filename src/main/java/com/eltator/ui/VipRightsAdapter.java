/*
 * Fills a list or grid with VIP rights from a list of VipRightsBean.Data, one row per entry,
 * showing title, status and a Glide-loaded icon. Rows are inflated once and reused through a
 * ViewHolder kept in the view's tag; setData swaps the list and refreshes the shown rows.
 */
package com.eltator.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class VipRightsAdapter extends BaseAdapter {

    public Context context;


    /**
     * The caller's list is kept by reference, not copied, and must not be null, since getCount
     * calls size() on it.
     */
    public List<VipRightsBean.Data> data;


    public VipRightsAdapter(Context context, List<VipRightsBean.Data> data) {
        this.context = context;
        this.data = data;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;


        // A new row is inflated and its three views are looked up once; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_grid_item_vip_rights"), parent, false);
            holder.icon = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_iv_icon"));
            holder.title = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_title"));
            holder.status = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_status"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(data.get(position).getTitle());
        // Only the exact string true counts as unlocked and shows a fixed label; anything else,
        // including null, shows the item's own text.
        if ("true".equals(data.get(position).getStatus())) {

            holder.status.setText("已解锁");
        } else {
            holder.status.setText(data.get(position).getText());

        }
        // Loading into a reused row's ImageView lets Glide cancel that view's earlier load, so a
        // recycled row does not end up with the old icon.
        Glide.with(context).load(data.get(position).getIcon()).into(holder.icon);
        return convertView;
    }

    public void setData(List<VipRightsBean.Data> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<VipRightsBean.Data> getData() {
        return data;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView status;

    }

}
