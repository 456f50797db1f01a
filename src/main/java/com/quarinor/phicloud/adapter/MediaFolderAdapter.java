/*
 * Lists photo or video albums with a cover image, name, item count and checkbox, and turns each
 * checkbox tap into a change to the stored backup settings. mediaType picks the set of keys: the
 * string photo uses the image keys in PrefsUtils and any other value uses the video keys. Each tap
 * flips the row's flag in both selectionMap and the bean. It then appends or removes the album's
 * path in a comma-terminated path string and adds or subtracts the album's count from a running
 * total, and both values are kept in preferences. touched records that the user changed something
 * and is read through hasUserChanged.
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
import com.quarinor.phicloud.bean.MediaFolderItem;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;

public class MediaFolderAdapter extends BaseAdapter {

    private Context context;
    private List<MediaFolderItem> items;
    private HashMap<Integer, Boolean> selectionMap;
    private String mediaType;//相册类型
    private boolean touched;//是否点击过

    public MediaFolderAdapter(Context context, List<MediaFolderItem> items, String mediaType) {
        this.context = context;
        this.items = items;
        this.mediaType = mediaType;
        this.touched = false;

        selectionMap = new HashMap<>();
        initSelection();
    }

    /**
     * Seeds the map from each item's selected flag, so the checkboxes start in the state the items
     * arrive with.
     */
    private void initSelection() {
        for (int i = 0; i < items.size(); i++) {
            selectionMap.put(i, items.get(i).isSelected());
        }
    }

    //添加备份目录
    private void addToBackup(String dirPath, int i, String mediaType) {
        //照片
        if (mediaType.equals("photo")) {
            //添加path
            String path = PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, "");
            // Each path is stored followed by a comma, so two albums give a value such as /a,/b,
            // with a trailing comma; removeFromBackup looks for exactly dirPath plus a comma.
            path += dirPath + ",";
            PrefsUtils.putString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, path);
            //添加count
            int count = PrefsUtils.getInt(AppConstants.BACKUP_IMAGE_COUNT_KEY, 0);
            // The album's current item count is added to the stored total; for example, a stored
            // 40 plus an album of 12 stores 52.
            int count2 = items.get(i).getCount();
            count += count2;
            PrefsUtils.putInt(AppConstants.BACKUP_IMAGE_COUNT_KEY, count);
        }
        else { //视频
            //添加path
            String path = PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, "");
            // Video albums use the same path-plus-comma format and count total, under the video
            // keys.
            path += dirPath + ",";
            PrefsUtils.putString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, path);
            //添加count
            int count = PrefsUtils.getInt(AppConstants.BACKUP_VIDEO_COUNT_KEY, 0);
            int count2 = items.get(i).getCount();
            count += count2;
            PrefsUtils.putInt(AppConstants.BACKUP_VIDEO_COUNT_KEY, count);
        }
    }

    //删除备份
    public void removeFromBackup(String dirPath, int i, String mediaType) {
        // Any mediaType other than photo goes to the video keys, matching the choice made in
        // addToBackup.
        if (mediaType.equals("photo")) { //照片
            //删除path
            String allPath = PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, "");
            // Removes the entry by plain text replacement of dirPath plus a comma, which undoes
            // the append done by addToBackup for that path.
            allPath = allPath.replace(dirPath + ",", "");
            PrefsUtils.putString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, allPath);
            //删除count
            int count = PrefsUtils.getInt(AppConstants.BACKUP_IMAGE_COUNT_KEY, 0);
            int count2 = items.get(i).getCount();
            // Subtracts the album's current count; continuing the example, removing the album of
            // 12 from 52 stores 40 again.
            count -= count2;
            PrefsUtils.putInt(AppConstants.BACKUP_IMAGE_COUNT_KEY, count);
        }
        else { //视频
            //删除path
            String allPath = PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, "");
            allPath = allPath.replace(dirPath + ",", "");
            PrefsUtils.putString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, allPath);
            //删除count
            int count = PrefsUtils.getInt(AppConstants.BACKUP_VIDEO_COUNT_KEY, 0);
            int count2 = items.get(i).getCount();
            count -= count2;
            PrefsUtils.putInt(AppConstants.BACKUP_VIDEO_COUNT_KEY, count);
        }

    }

    public void setSelectionMap(HashMap<Integer, Boolean> map) {
        this.selectionMap = map;
    }

    /**
     * Becomes true once any checkbox has been tapped and stays true even if the tap is later
     * undone.
     */
    public boolean hasUserChanged() {
        return touched;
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

        MediaFolderViewHolder holder;
        if (convertView == null) {
            holder = new MediaFolderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_album, null);
            holder.thumbnailImg = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.countText = (TextView) convertView.findViewById(R.id.countText);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        }
        else {
            holder = (MediaFolderViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(position).getName());
        // Unboxes the stored flag, so every shown position needs a map entry.
        holder.checkBox.setChecked(selectionMap.get(position));
        // The cover is loaded here with the video placeholder, then loaded again in the branch
        // below with the placeholder that matches the album type.
        ImageUtil.loadImage(context, items.get(position).getCoverImagePath(), holder.thumbnailImg,
                R.mipmap.icon_my_video);

        // Only the exact string video shows the play icon and the video count wording; any other
        // value takes the image branch.
        if (mediaType.equals("video")) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.countText.setText(items.get(position).getCount() + "个");
            ImageUtil.loadImage(context, items.get(position).getCoverImagePath(), holder.thumbnailImg,
                    R.mipmap.icon_my_video);
        }
        else {
            holder.playIcon.setVisibility(View.GONE);
            holder.countText.setText(items.get(position).getCount() + "张");
            ImageUtil.loadImage(context, items.get(position).getCoverImagePath(), holder.thumbnailImg,
                    R.mipmap.filelist_icon_png);
        }

        // No redraw is requested in this handler: the tapped CheckBox already shows its new state,
        // and the map keeps that state for when the row is bound again.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before the branch, so any tap, whether it checks or unchecks, counts
                // as a user change.
                touched = true;
                //如果被选中，则取消选中状态
                if (selectionMap.get(position)) {
                    // A checked row is unchecked, and its path and count are taken back out of the
                    // backup settings.
                    selectionMap.put(position, false);
                    items.get(position).setSelected(false);

                    setSelectionMap(selectionMap);

                    //删除备份
                    removeFromBackup(items.get(position).getDirPath(), position, mediaType);
                }
                //否则，选中
                else {
                    // An unchecked row is checked and its path and count are added. Unlike
                    // FolderAdapter, other rows stay as they are, so several albums can be chosen.
                    selectionMap.put(position, true);
                    items.get(position).setSelected(true);
                    setSelectionMap(selectionMap);

                    //添加备份
                    addToBackup(items.get(position).getDirPath(), position, mediaType);
                }

             // Reads the path list and the total back from preferences after the change and logs
             // them.
             if (mediaType.equals("photo")) {
                    Log.i("dev", "backup_path:" + PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""));
                    Log.i("dev", "backup_path_count:" + PrefsUtils.getInt(AppConstants.BACKUP_IMAGE_COUNT_KEY, 0));
                } else {
                    Log.i("dev", "backup_path:" + PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""));
                    Log.i("dev", "backup_path_count:" + PrefsUtils.getInt(AppConstants.BACKUP_VIDEO_COUNT_KEY, 0));
                }
            }
        });

        return convertView;
    }

    class MediaFolderViewHolder {

        ImageView thumbnailImg;
        ImageView playIcon;
        TextView nameText;
        TextView countText;
        CheckBox checkBox;
    }
}
