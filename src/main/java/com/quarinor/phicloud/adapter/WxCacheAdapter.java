/*
 * Lists WxCacheBean files with a thumbnail or type icon, size, name and modified time, and tracks
 * selection per position in checkedMap, keyed by index. Selection mode shows the check boxes, and
 * leaving it clears every mark. setItems3 rebuilds the map for a new list. Tapping a box flips its
 * mark, notifies the OnSelectListener and redraws, and getSelectedPaths turns the marked indices
 * into file paths. removeItem keeps the map aligned with the list by shifting marks down.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.WxCacheBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WxCacheAdapter extends BaseFileAdapter<WxCacheBean> {
    /**
     * Keys 0 to items.size()-1 each need a Boolean value. getView and getSelectedPaths unbox
     * get(i), and a missing key there would throw NullPointerException.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private boolean selectMode;
    private OnSelectListener selectListener;

    /**
     * Seeds every position as unchecked so getView can read a mark from the first bind.
     */
    public WxCacheAdapter(Context context, List<WxCacheBean> wxCacheBeens) {
        super(context, wxCacheBeens);
        for(int i = 0;i < wxCacheBeens.size(); i ++){
            checkedMap.put(i,false);
        }
    }

    /**
     * Must be set before any check box is tapped, since the click handler calls it directly.
     */
    public void setOnSelectListener(OnSelectListener listener){
        this.selectListener = listener;
    }

    /**
     * Replaces the map wholesale, so the given map must cover every position of the current list.
     */
    public void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    /**
     * Turning selection mode on keeps the existing marks; turning it off resets each position to
     * false. Either way the rows redraw to show or hide the boxes.
     */
    public void setSelectMode(boolean selectMode){
        this.selectMode = selectMode;
        if(!selectMode){
            for(int i = 0;i < items.size();i++){
                checkedMap.put(i,false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Resets positions 0..items.size()-1 to unchecked. Keys at or above the new size are removed
     * from the map.
     */
    public void setItems3(List<WxCacheBean> items) {
        this.items = items;
        checkedMap.clear();
        for(int i = 0;i < items.size(); i ++){
            checkedMap.put(i,false);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Walks keys 0 to size-1 in order, so paths come out in list order. Marks {0:true, 1:false,
     * 2:true} give the paths of items 0 and 2.
     */
    public List<String> getSelectedPaths(){
        List<String> list = new ArrayList<>();
        for(int i = 0;i < checkedMap.size();i ++){
            if(checkedMap.get(i)){
                list.add(items.get(i).getPath());
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_local_wx_activity, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameText);
            holder.timeView = (TextView) convertView.findViewById(R.id.mtimeText);
            holder.riskView = (ImageView) convertView.findViewById(R.id.asterRiskImg);
            holder.sizeView = (TextView) convertView.findViewById(R.id.sizeText);
            holder.playView = (ImageView)convertView.findViewById(R.id.img_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WxCacheBean bean = items.get(position);
        // 缩略图
        if (TextUtils.isEmpty(bean.getMime())) {
            holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_folder);
        } else {
            String type = FileUtil.resolveMimeType(new File(bean.getPath()));
            if (bean.getMime().equals("image")) {
                ImageUtil.loadImage(context, bean.getPath(),
                        holder.thumbnailView, R.mipmap.filelist_icon_folder);
            } else if (bean.getMime().contains("video")) {
                ImageUtil.loadImage(context, bean.getPath(),
                        holder.thumbnailView, R.mipmap.filelist_icon_video);
            } else {
                // Archive and plain-text checks use contains rather than equals, so any type
                // string holding those substrings matches.
                if (type.equals("text/xml") || type.equals("application/vnd.ms-excel")) {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_xls);
                } else if (type.equals("application/vnd.ms-powerpoint") ||
                        type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_ppt);
                } else if (type.equals("application/pdf")) {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_pdf);
                } else if (type.equals("application/msword") || type.equals(
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_word);
                } else if (type.contains("application/rar") || type.contains("application/zip")) {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_zip);
                } else if (type.contains("text/plain")) {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_txt);
                } else {
                    holder.thumbnailView.setImageResource(R.mipmap.filelist_icon_def);
                }
            }
        }

        if(!TextUtils.isEmpty(bean.getMime()) && bean.getMime().contains("video")){
            holder.playView.setVisibility(View.VISIBLE);
        }else{
            holder.playView.setVisibility(View.GONE);
        }

        // The mark is applied on every bind because rows are recycled across positions.
        holder.checkBox.setChecked(checkedMap.get(position));
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }
        //大小
        holder.sizeView.setVisibility(View.VISIBLE);
        // Size arrives as a string. If it does not parse as a number, the size text is cleared
        // on this bind.
        try {
            holder.sizeView.setText(FileUtil.formatSize(Long.valueOf(bean.getSize())));
        } catch (NumberFormatException e) {
            holder.sizeView.setText("");
            e.printStackTrace();
        }

        //名称
        holder.nameView.setText(bean.getName());

        // 修改时间
        if (bean.getmTime() > 0) {
            // A time of zero or less shows the current time instead.
            holder.timeView.setText(DateUtils.formatMinuteDate(bean.getmTime()));
        } else {
            holder.timeView.setText(DateUtils.formatMinuteDate(System.currentTimeMillis()));
        }


        // A new listener is set on each bind, so the captured position matches the item the row
        // shows now. setCheckedMap receives the same map and just reassigns it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedMap.get(position)){
                    checkedMap.put(position,false);
                    setCheckedMap(checkedMap);
                }else{
                    checkedMap.put(position,true);
                    setCheckedMap(checkedMap);
                }
                selectListener.onSelectionChanged();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * checkedMap is shifted here, so marks stay with their entries and the last key is removed.
     */
    public void removeItem(int position){
        items.remove(position);
        // With 4 items marked {F,T,F,T}, removing position 1 leaves 3 items. Positions 1 and 2
        // take the old marks of 2 and 3, giving {F,F,T}, and key 3 is removed.
        for(int i = position;i < items.size();i ++){
            checkedMap.put(i,checkedMap.get(i + 1));
        }
        checkedMap.remove(items.size());
        notifyDataSetChanged();
    }

    private class ViewHolder {
        CheckBox checkBox;
        View lineView;
        ImageView thumbnailView;
        TextView nameView;
        TextView timeView;
        ImageView riskView;
        TextView sizeView;
        ImageView playView;
    }

    /**
     * Fired after each check box tap, once the mark has changed and before the redraw.
     */
    public interface OnSelectListener{
        void onSelectionChanged();
    }
}
