/*
 * Binds MainItemBean entries to rows with an icon loaded through ImageUtil, a title and a
 * description, reusing rows through a ViewHolder. A null list yields zero rows. getItem returns
 * null, so row data is reachable only through the list the caller holds.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class VipPrivilegeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty starting list is replaced by whatever the constructor receives, including null.
     */
    private List<MainItemBean> items = new ArrayList<>();

    public VipPrivilegeAdapter(Context context,List<MainItemBean> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_privilege, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_privilege);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon, title and text are set on every bind, so a recycled row shows the data for its
        // new position.
        ImageUtil.loadImage(context,items.get(position).getIcon(),holder.iconView);

        holder.titleView.setText(items.get(position).getTitle());
        holder.contentView.setText(items.get(position).getDes());

        return convertView;
    }

    private class ViewHolder{
        ImageView iconView;
        TextView titleView;
        TextView contentView;
    }
}
