/*
 * Supplies bottom-menu rows built from a list of icon-and-name beans to a list or grid view, using
 * one of two row layouts picked by a type flag. The flag is fixed when the adapter is constructed.
 * getView inflates and looks up views only when no recycled view is passed in, and keeps the found
 * views in a holder stored as the view's tag. On every call, with or without inflating, it binds
 * the icon and name of the bean at the requested position.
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
import com.quarinor.phicloud.bean.MyFileBottomItemBean;

import java.util.ArrayList;

public class BottomMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored by reference. Changes made to it later appear after the view
     * redraws, and a null list makes getCount throw.
     */
    private ArrayList<MyFileBottomItemBean> items;
    /**
     * A value of 0 selects the adapter_bottom_myfile layout and any other value selects the dsdm
     * layout. The two-argument constructor leaves it at 0.
     */
    private int menuType;

    public BottomMenuAdapter(Context context,
                             ArrayList<MyFileBottomItemBean> list) {
        this.context = context;
        this.items = list;
    }

    public BottomMenuAdapter(Context context,
                             ArrayList<MyFileBottomItemBean> list,int type) {
        this.context = context;
        this.items = list;
        this.menuType = type;

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BottomViewHolder bottomViewHolder = null;
        if (convertView == null) {
            bottomViewHolder = new BottomViewHolder();
            // The layout is chosen only when a row is inflated. Because menuType never changes
            // after construction, recycled rows always have the right layout.
            if (menuType == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bottom_myfile, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bottom_myfile_dsdm, null);
            }
            bottomViewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            bottomViewHolder.label = (TextView) convertView
                    .findViewById(R.id.name);
            // Storing the holder as the tag lets a recycled view skip findViewById on later binds.
            convertView.setTag(bottomViewHolder);
        } else {
            bottomViewHolder = (BottomViewHolder) convertView.getTag();
        }
        MyFileBottomItemBean item = items.get(i);
        bottomViewHolder.icon.setImageResource(item.getIcon());
        bottomViewHolder.label.setText(item.getName());
        return convertView;
    }

    private class BottomViewHolder {
        ImageView icon;
        TextView label;
    }
}
