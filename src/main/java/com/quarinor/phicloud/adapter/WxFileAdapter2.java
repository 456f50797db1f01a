/*
 * Shows WXFileItem rows with a folder icon, a name, a count text taken from the item's size, and a
 * date. The icon depends only on row position: row 0 gets the image folder icon, row 1 the video
 * folder icon, and every later row the file folder icon. setItems swaps the list and redraws, and
 * a null list shows no rows.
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
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.DateUtils;

import java.util.List;

public class WxFileAdapter2 extends BaseAdapter {
    private List<WXFileItem> items;
    private Context context;

    public WxFileAdapter2(Context context, List<WXFileItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<WXFileItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_wx_fragment, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ic_arrow_down);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WXFileItem item = items.get(position);
        // Position, not item content, picks the icon, so reordering the list changes which entry
        // gets which icon.
        if(position == 0){
            holder.icon.setImageResource(R.mipmap.ic_wx_image_folder);
        }else if(position == 1){
            holder.icon.setImageResource(R.mipmap.ic_wx_video_folder);
        }else{
            holder.icon.setImageResource(R.mipmap.ic_wx_file_folder);
        }
        holder.nameView.setText(item.getName());
        holder.countView.setText(item.getSize());
        // A formatting failure is caught and logged, and the time text then keeps whatever this
        // recycled view showed before.
        try {
            holder.timeView.setText(DateUtils.formatDate(item.getmTime(), "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView timeView;
        TextView countView;
        ImageView arrowView;
    }


}
