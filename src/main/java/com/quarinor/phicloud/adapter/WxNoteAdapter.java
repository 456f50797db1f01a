/*
 * Lists saved notes of three kinds, chosen by the string type on each WxNoteBean: links, locations
 * and plain text. Each row gets a thumbnail and a small badge icon picked by kind, a line of text
 * and a formatted time. The adapter keeps the one ArrayList given at construction; setItems and
 * addItems change that list in place and redraw each time.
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
import com.quarinor.phicloud.bean.WxNoteBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.ImageUtil;

import java.util.ArrayList;

public class WxNoteAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WxNoteBean> items;

    public WxNoteAdapter(Context context, ArrayList<WxNoteBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear after the next redraw.
     */
    public ArrayList<WxNoteBean> getItems() {
        return this.items;
    }

    /**
     * Copies the new items into the held list instead of keeping the argument, so the list
     * returned by getItems stays the same object.
     */
    public void setItems(ArrayList<WxNoteBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<WxNoteBean> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null check here, unlike the other adapters, so the list given to the
        // constructor must not be null.
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        WxNoteViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_wx_note, null);
            holder = new WxNoteViewHolder();
            holder.thumbnailImg = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.smallIcon = (ImageView) convertView.findViewById(R.id.small_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        }
        else {
            holder = (WxNoteViewHolder) convertView.getTag();
        }

        WxNoteBean bean = items.get(position);
        // Link rows load the bean's thumbnail URL, with the link icon as placeholder, and show the
        // title; the other kinds show the description.
        if (bean.getType().equals("1")) {//链接
            ImageUtil.loadImage(context, bean.getThumbnail_url(), holder.thumbnailImg, R.mipmap.ic_link);
            // The badge is hidden for links and shown for the other kinds. Every branch sets its
            // visibility because rows are recycled.
            holder.smallIcon.setVisibility(View.GONE);
            holder.nameText.setText(bean.getTitle());
        }
        else if (bean.getType().equals("2")) {//位置
            // Location rows use fixed icons instead of a loaded image.
            holder.thumbnailImg.setImageResource(R.mipmap.ic_location);
            holder.smallIcon.setVisibility(View.VISIBLE);
            holder.smallIcon.setImageResource(R.mipmap.ic_small_location);
            holder.nameText.setText(bean.getDescription());
        }
        else {//文字
            // Any type other than 1 or 2 is shown as text, with fixed text icons.
            holder.thumbnailImg.setImageResource(R.mipmap.filelist_icon_txt);
            holder.smallIcon.setVisibility(View.VISIBLE);
            holder.smallIcon.setImageResource(R.mipmap.ic_small_wxmsg);
            holder.nameText.setText(bean.getDescription());
        }

        // The time field is converted with Long.valueOf before it is passed to
        // DateUtils.formatMinute.
        holder.dateText.setText(DateUtils.formatMinute(Long.valueOf(bean.getTime())));
        return convertView;
    }

    public class WxNoteViewHolder {

        ImageView thumbnailImg;
        ImageView smallIcon;
        TextView nameText;
        TextView dateText;
    }
}
