/*
 * Shows a list of folders, each with a checkbox, and tracks which one is chosen as the directory.
 * Selection is held in two places: each FolderBean's selected flag and selectionMap, keyed by row
 * position. The click handler updates both together, so that tapping an unchecked box checks it
 * and unchecks all others. getSelectedDir reads the bean flags to return the chosen folder's path.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FolderBean;

import java.util.HashMap;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private List<FolderBean> items;
    private HashMap<Integer, Boolean> selectionMap;

    public FolderAdapter(Context context, List<FolderBean> items) {
        this.context = context;
        this.items = items;

        selectionMap = new HashMap<>();
        initSelection();
    }

    /**
     * Copies each bean's selected flag into the map so that position i maps to item i. getView
     * unboxes the map value for every shown position, so each position must have an entry.
     */
    private void initSelection() {
        for (int i = 0; i < items.size(); i++) {
            selectionMap.put(i, items.get(i).isSelected());
        }
    }

    public FolderBean getFolder(int i) {
        return items.get(i);
    }

    /**
     * Returns the directory of the first folder flagged as selected, scanning from index 0, or
     * null when no folder is flagged.
     */
    public String getSelectedDir() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                Log.i("dev", "selected path:" + items.get(i).getDir());
                return items.get(i).getDir();
            }
        }

        return null;
    }

    /**
     * Replaces the map that getView reads. The new map must hold an entry for every position that
     * is shown.
     */
    public void setSelectionMap(HashMap<Integer, Boolean> map) {
        this.selectionMap = map;
    }

    /**
     * Resets every incoming bean to unselected and rebuilds the map with false for each position,
     * so a newly set list always starts with nothing chosen.
     */
    public void setItems(List<FolderBean> items) {

        this.items = items;
        //初始化全部未被选中，
        for(int i = 0; i < this.items.size(); i ++){
            items.get(i).setSelected(false);
        }
        selectionMap.clear();
        for(int i = 0; i < this.items.size(); i ++){
            selectionMap.put(i,false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_path, null);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.img_folder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        }
        else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(position).getName());
        // The checkbox is always reset from the map on bind, so a recycled checkbox never keeps
        // the state of the row it showed before.
        holder.checkBox.setChecked(selectionMap.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果被选中，则取消选中状态
                if (selectionMap.get(position)) {
                    selectionMap.put(position, false);
                    items.get(position).setSelected(false);
                    setSelectionMap(selectionMap);
                }
                //否则，只选中这一项
                else {
                    // Example with three folders and row 1 tapped: the loop sets rows 0 and 2 to
                    // false and row 1 to true, in both the beans and the map.
                    selectionMap.put(position, true);
                    items.get(position).setSelected(true);
                    for (int i = 0; i < items.size(); i++) {
                        if (i == position) {
                            items.get(i).setSelected(true);
                            selectionMap.put(i, true);
                        }
                        else {
                            items.get(i).setSelected(false);
                            selectionMap.put(i, false);
                        }
                    }
                    setSelectionMap(selectionMap);
                }

                // Redraws every row so that the checkboxes of the other folders show their cleared
                // state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class FolderViewHolder {

        TextView nameText;
        ImageView iconImage;
        CheckBox checkBox;
    }
}
