/*
 * Lists local WeChat files with an icon, name, size and time, plus a checkbox in select mode.
 * Check state lives in checkedMap, which maps each position to a Boolean and is kept apart from
 * the items. For that reason removeItem shifts the map and setItems2 rebuilds it, and leaving
 * select mode clears every entry. A checkbox click toggles its map entry, notifies the
 * SelectionListener and redraws. getSelectedPaths turns the true entries back into file paths.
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
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WxFileAdapter extends BaseFileAdapter<WXFileItem> {
    private boolean selectMode; // 是否为选择模式
    /**
     * There must be an entry for every index from 0 to size-1. getView unboxes
     * checkedMap.get(position), so a missing entry throws a NullPointerException.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>(); // 集合中每一项是否选中
    private SelectionListener selectionListener; // 选择事件

    public WxFileAdapter(Context context, List<WXFileItem> list) {
        super(context, list);

        //  初始化时处于未选择状态
        for (int i = 0; i < list.size(); i++) {
            // Every position starts unchecked.
            checkedMap.put(i, false);
        }
    }

    public void removeItem(int location) {
        items.remove(location);
        // Each entry after the removed index takes its successor's value, and the last key is then
        // dropped. For example, [T,F,T] with index 0 removed becomes [F,T]. Boolean.TRUE.equals
        // treats a missing entry as false.
        for (int i = location; i < items.size(); i++) {
            checkedMap.put(i, Boolean.TRUE.equals(checkedMap.get(i + 1)));
        }
        checkedMap.remove(items.size());
        notifyDataSetChanged();
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        // This must be set before the user taps any checkbox, because the click handler calls it
        // without a null check.
        this.selectionListener = listener;
    }

    public void setCheckedMap(HashMap<Integer, Boolean> map) {
        // Replaces the map reference. The new map must cover every position of the current items.
        this.checkedMap = map;
    }

    public void setSelectMode(boolean hasChoice) {
        this.selectMode = hasChoice;

        // Leaving select mode unchecks every position. Entering it keeps any existing checks.
        if (!hasChoice) {
            for (int i = 0; i < items.size(); i++) {
                checkedMap.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    public void setItems2(List<WXFileItem> readLocalWxFile) {
        // Replaces the item list reference and resets the map to all-false for the new size.
        this.items = readLocalWxFile;
        checkedMap.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * 获取选中的item的path
     */
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<String>();
        // Loops over the map's size. This relies on keys running from 0 to size-1 with no gaps and
        // staying within the items.
        for (int i = 0; i < checkedMap.size(); i++) {
            if (checkedMap.get(i)) {
                paths.add(items.get(i).getPath());
            }
        }
        return paths;
    }


    @Override
    public int getCount() {
        // A null item list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class WxViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        View dividerLine;
        ImageView playIcon;
        ImageView riskIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        WxViewHolder WxViewHolder = null;

        if (convertView == null) {

            WxViewHolder = new WxViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_local_wx_activity, null);
            WxViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            WxViewHolder.dividerLine = convertView.findViewById(R.id.view_line);
            WxViewHolder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.thumbnailImg);
            WxViewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.nameText);
            WxViewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.mtimeText);
            WxViewHolder.riskIcon = (ImageView) convertView
                    .findViewById(R.id.asterRiskImg);
            WxViewHolder.sizeText = (TextView) convertView
                    .findViewById(R.id.sizeText);
            WxViewHolder.playIcon = (ImageView) convertView
                    .findViewById(R.id.img_play);
            convertView.setTag(WxViewHolder);
        } else {
            WxViewHolder = (WxViewHolder) convertView.getTag();

        }
        final WXFileItem item = items.get(position);
        // An item with an empty mime or an empty name gets the default icon.
        if (!TextUtils.isEmpty(item.getMime())
                && !TextUtils.isEmpty(item.getName())) {
            String filePath = item.getPath();
            final File file = new File(filePath);
            // The stored mime decides the image and video cases. For other items, the type
            // FileUtil resolves from the path selects the icon.
            String fileType = FileUtil.resolveMimeType(file);
            // Image needs the exact value "image", while video only needs the mime to contain
            // "video".
            if (item.getMime().equals("image")) {
                ImageUtil.loadImage(context,
                        item.getPath(), WxViewHolder.thumbnail,
                        R.mipmap.filelist_icon_png);
            } else if (item.getMime().contains("video")) {
                ImageUtil.loadImage(context,
                        item.getPath(), WxViewHolder.thumbnail,
                        R.mipmap.filelist_icon_video);

            } else {
                if (fileType.equals("text/xml")
                        || fileType.equals("application/vnd.ms-excel")
                        || item.getName().endsWith("xlsx")) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_xls);
                } else if (fileType
                        .equals("application/vnd.ms-powerpoint")
                        || fileType
                        .equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_ppt);
                } else if (fileType.equals("application/pdf")) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_pdf);
                } else if (fileType.equals("application/msword")
                        || fileType
                        .equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_word);
                } else if (fileType.contains("application/rar")
                        || fileType.contains("application/zip")) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_zip);
                } else if (fileType.contains("text/plain")) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_txt);
                } else if (FileUtil.isAudioFile(item.getName())) {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_audio);
                } else {
                    WxViewHolder.thumbnail
                            .setImageResource(R.mipmap.filelist_icon_def);
                }
            }

        } else {
            WxViewHolder.thumbnail
                    .setImageResource(R.mipmap.filelist_icon_def);
        }

        if (!TextUtils.isEmpty(item.getMime())
                && item.getMime().contains("video")) {
            WxViewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            WxViewHolder.playIcon.setVisibility(View.GONE);
        }
        // The checked state always comes from checkedMap, never from the item itself.
        WxViewHolder.checkBox.setChecked(checkedMap.get(position));
        if (selectMode) {
            WxViewHolder.checkBox.setVisibility(View.VISIBLE);
            WxViewHolder.dividerLine.setVisibility(View.GONE);
        } else {
            WxViewHolder.checkBox.setVisibility(View.GONE);
            WxViewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
        WxViewHolder.sizeText.setVisibility(View.VISIBLE);
        // A size that fails to parse is logged, and the size text is cleared.
        try {
            // The size string is parsed as a decimal long before formatting.
            WxViewHolder.sizeText.setText(FileUtil.formatSize(Long.valueOf(item.getSize())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            WxViewHolder.sizeText.setText("");
        }
        /* file name */
        WxViewHolder.nameText.setText(item.getName());
        /* file date */

        if (item.getmTime() > 0L) {
            // A non-positive mTime shows the current time instead.
            WxViewHolder.timeText.setText(DateUtils.formatMinuteDate(item.getmTime()));
        } else {
            WxViewHolder.timeText.setText(DateUtils.formatMinuteDate(System.currentTimeMillis()));
        }

        /*
         * 处理点击事件
         * step1:判断该项checkbox是否选中，选中则将选中状态设为false,映射集合项为false
         * step2:未选中状态--> 选中状态
         * step3:刷新集合
         * */
        WxViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the entry for the position captured at bind time. setCheckedMap
                // then reassigns the same map.
                if (checkedMap.get(position)) {
                    // 若该项checkbox当前是选中状态，则将该项状态设为false
                    checkedMap.put(position, false);
                    setCheckedMap(checkedMap);
                } else {
                    // 若该项checkbox当前是未选中状态，则将该项状态设为true
                    checkedMap.put(position, true);
                    setCheckedMap(checkedMap);
                }
                // The listener is called before the redraw, so it already sees the updated map.
                selectionListener.onSelectionChanged();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
