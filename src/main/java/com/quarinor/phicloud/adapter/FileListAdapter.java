/*
 * Shows cloud file entries in a swipe-row ListView, with a type icon or a loaded thumbnail, a
 * name, a time, a size and an optional checkbox. Each item keeps its own checked flag, and
 * whiteListMode decides whether getSelectedItems returns the checked items (1) or the unchecked
 * ones (0). selectAll sets the mode to 0 and deselectAll sets it to 1. Nine CloudPaths folder keys
 * count as special: they get their own icons and a right arrow that reports action 0 to the
 * ProgressListener, and they cannot be checked. Other items report action 1 through a down arrow.
 * removeItem, replaceItems, clearItems2, selectAll, deselectAll and removeItemByKey redraw the
 * list; addItems, removeCheckedItems and the setters do not.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;
import com.swipemenu.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseFileAdapter<FileItem> {

    /**
     * getView reads this flag on every bind. setSelectMode does not redraw, so the caller must
     * trigger a refresh.
     */
    private boolean selectMode;

    /**
     * The constructor sets this to true. It is applied when a row is inflated and again on each
     * bind of a non-special item.
     */
    private boolean showArrow;

    /**
     * Receives onProgress(item, position, action) when a row's arrow area is tapped, with action 0
     * for special folders and 1 for other items. When it is null, taps are ignored.
     */
    private ProgressListener itemListener;

    private int listPosition;

    /**
     * These are the two values whiteListMode takes: 1 means checked items are the selection, and 0
     * means unchecked items are.
     */
    public static int MODE_WHITE_LIST = 1;
    public static int MODE_NORMAL = 0;

    /**
     * Starts at 1. Only selectAll, deselectAll and setWhiteListMode change it.
     */
    private int whiteListMode = 1;

    public boolean loading = false;

    /**
     * Set by removeItemByKey to the index of the last removal. It stays 0 when nothing matched.
     */
    private int removedIndex;

    public FileListAdapter(Context context, ArrayList<FileItem> list) {
        super(context);
        // The caller's list becomes the backing list, and the other methods mutate it in place.
        this.items = list;
        showArrow = true;
    }

    // 删除一条记录
    public void removeItem(FileItem fileItem) {
        // Removes the first element equal to fileItem under FileItem.equals.
        items.remove(fileItem);
        notifyDataSetChanged();
    }

    // 更新ListView中指定的FileItem的名称
    public void refreshItemName(FileItem fileItem, ListView listView) {
        // fileItem.getKey() must not be null. The loop keeps the last index whose key matches, or
        // -1 when none matches.
        FileViewHolder fileViewHolder = null;
        String key = fileItem.getKey();
        int updatePosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getKey())) {
                updatePosition = i;
            }
        }
        // The visible child index is the list index minus the first visible position. For example,
        // if the first visible row is 5 and the item is at 7, child 2 is read. A negative
        // difference, for a missing item or one scrolled above, skips the update. A row below the
        // screen gives a null child and is also skipped.
        int firstItem = listView.getFirstVisiblePosition();
        if ((updatePosition - firstItem) >= 0) {
            SwipeItemLayout moveView = (SwipeItemLayout) listView.getChildAt(
                    updatePosition - firstItem);
            if (moveView != null) {
                // Rows are SwipeItemLayout instances, and their content view carries the
                // FileViewHolder tag set in getView.
                fileViewHolder = (FileViewHolder) moveView.getContentView()
                        .getTag();
            }
            if (fileViewHolder != null) {
                // The backing list gets the new object only when its row is on screen. Otherwise
                // the old item stays in the list.
                items.set(updatePosition, fileItem);
                fileViewHolder.nameText = (TextView) moveView
                        .findViewById(R.id.nameText);
                fileViewHolder.nameText.setText(fileItem
                        .getName());
            }
        }
    }

    public void setItemListener(ProgressListener itemListener) {
        this.itemListener = itemListener;
    }

    // 替换列表中所有FileItem
    public void replaceItems(ArrayList<FileItem> list) {
        // Clearing and refilling keeps the same backing list rather than swapping in the argument.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 设置是否为多选模式
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public void addItems(ArrayList<FileItem> list) {
        // No redraw happens here, so the caller must call notifyDataSetChanged.
        items.addAll(list);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public List<FileItem> getItems() {
        return super.getItems();
    }

    public void setWhiteListMode(int whiteListMode) {
        this.whiteListMode = whiteListMode;
    }

    /**
     * 获取用户选择模式
     *
     * @return 1:白名单模式
     * 0:黑名单模式
     */
    public int getWhiteListMode() {
        return whiteListMode;
    }

    /**
     * 黑名单模式下删除checked item
     */
    public void removeCheckedItems() {
        // Runs only in mode 0. Iterating from the end means a removal shifts only indices already
        // visited. The list is not redrawn afterwards.
        if (whiteListMode == 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).isChecked()) {
                    items.remove(items.get(i));
                }
            }
        }
    }

    /**
     * 清空items
     */
    public void clearItems2() {
        items.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }


    /**
     * 全选
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            // Special folders are left unchecked, because getView never lets them be checked.
            if (!isSpecialFolder(items.get(i).getKey())) {
                items.get(i).setChecked(true);
            }
        }
        // Mode 0 makes getSelectedItems return the unchecked items.
        whiteListMode = 0;
        Log.i("fcr", "setAllSelect isWhiteList:::::" + whiteListMode);
        notifyDataSetChanged();
    }

    public boolean isSpecialFolder(String key) {
        // key must not be null. The same nine paths are tested inline in getView.
        if (key.equals(CloudPaths.getAlbumPath())
                || key.equals(CloudPaths.getPhotoPath())
                || key.equals(CloudPaths.getVideoPath())
                || key.equals(CloudPaths.getWeChatPath())
                || key.equals(CloudPaths.getWeChatImagePath())
                || key.equals(CloudPaths.getWeChatVoicePath())
                || key.equals(CloudPaths.getNotesPath())
                || key.equals(CloudPaths.getWeChatFilePath())
                || key.equals(CloudPaths.getWeChatVideoPath())) {
            return true;
        }
        return false;
    }

    @Override
    public int getCount() {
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

    /**
     * Caches a row's child views so that binds after the first skip findViewById.
     */
    private class FileViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        ImageView playIcon;
        ImageView arrowIcon;
        RelativeLayout arrowLayout;
        ImageView riskIcon;
    }

    public int indexOfKey(String key) {
        // Returns the last matching index. It returns 0 when no item matches, which is the same
        // value as a match at index 0.
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey().equals(key)) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder = null;
        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            viewHolder = new FileViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.adapter_my_file_list, null);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb);
            viewHolder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.thumbnailImg);
            viewHolder.playIcon = (ImageView) convertView
                    .findViewById(R.id.img_play);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.nameText);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.mtimeText);
            viewHolder.riskIcon = (ImageView) convertView
                    .findViewById(R.id.asterRiskImg);
            viewHolder.sizeText = (TextView) convertView
                    .findViewById(R.id.sizeText);
            viewHolder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.ic_arrow_down);
            viewHolder.arrowLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_arrow);
            // This is only the starting visibility. Every bind below sets it again.
            if (showArrow) {
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowIcon.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }
        final FileItem item = items.get(position);

        // A null key falls through to the normal-file branch instead of throwing.
        if (null != item.getKey()
                && (item.getKey().equals(CloudPaths.getWeChatImagePath())
                || item.getKey().equals(CloudPaths.getNotesPath())
                || item.getKey().equals(CloudPaths.getWeChatFilePath())
                || item.getKey().equals(CloudPaths.getWeChatVideoPath())
                || item.getKey().equals(CloudPaths.getAlbumPath())
                || item.getKey().equals(CloudPaths.getWeChatPath())
                || item.getKey().equals(CloudPaths.getPhotoPath())
                || item.getKey().equals(CloudPaths.getVideoPath())
                || item.getKey().equals(CloudPaths.getWeChatVoicePath()))) {
            viewHolder.arrowIcon
                    .setImageResource(R.mipmap.ic_right_arrow);
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);

            // The listener is reattached on every bind because rows are recycled. It captures the
            // item and position of this bind.
            viewHolder.arrowLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemListener != null) {
                                itemListener.onProgress(item,
                                        position, 0);
                            }
                        }
                    });
        } else {
            viewHolder.arrowIcon.setImageResource(R.mipmap.arrow_down);
            if (showArrow) {
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.arrowLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemListener != null) {
                                    itemListener.onProgress(item,
                                            position, 1);
                                }
                            }
                        });
            } else {
                viewHolder.arrowIcon.setVisibility(View.GONE);
                // Clearing the listener stops a recycled row from firing the previous item's arrow
                // action.
                viewHolder.arrowLayout.setOnClickListener(null);
            }
        }

        if (selectMode) {
            // 多选模式下不显示箭头
            viewHolder.arrowIcon.setVisibility(View.GONE);
            if (isSpecialFolder(item.getKey())) {
                // Special folders are forced unchecked and hidden, so they can never join a
                // selection.
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setClickable(false);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setClickable(true);
            }
            viewHolder.arrowLayout.setClickable(false);
        } else {
            // The checkbox is hidden outside select mode, but its checked state is still bound
            // below.
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        if (item.getThumbnail() != null
                && !TextUtils.isEmpty(item.getThumbnail())) {

            viewHolder.playIcon.setVisibility(View.GONE);
            // The mipmap logo is passed as the fallback image. getMime() must not be null in this
            // branch, because contains is called on it.
            ImageUtil.loadImage(context, item.getThumbnail(),
                    viewHolder.thumbnail, R.mipmap.ic_bg_main_logo);
            if (item.getMime().contains("video/")) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // With no thumbnail, an empty mime marks a folder, and a non-empty mime is mapped to a
            // file-type icon through getFileType.
            if (item.getMime() != null) {
                if (item.getMime().equals("")) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    if (item.getKey().equals(CloudPaths.getAlbumPath())) {
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_folder_photo);
                    } else if (item.getKey().equals(CloudPaths.getPhotoPath())) {
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.ic_wx_image_folder);
                    } else if (item.getKey().equals(CloudPaths.getVideoPath())) {
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.ic_wx_video_folder);
                    } else if (item.getKey().equals(CloudPaths.getWeChatPath())) {
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_folder_weixin);
                    } else {
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_folder);
                    }

                } else {
                    if (getFileType(item.getMime()) == TYPE_IMAGE) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_png);

                    } else if (getFileType(item.getMime()) == TYPE_AUDIO) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.icon_myfie_music);

                    } else if (getFileType(item.getMime()) == TYPE_EXCEL) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_xls);

                    } else if (getFileType(item.getMime()) == TYPE_PPT) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_ppt);
                    } else if (getFileType(item.getMime()) == TYPE_PDF) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_pdf);

                    } else if (getFileType(item.getMime()) == TYPE_WORD) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_word);
                    } else if (getFileType(item.getMime()) == TYPE_VIDEO) {
                        viewHolder.playIcon.setVisibility(View.VISIBLE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_video);
                    } else if (getFileType(item.getMime()) == TYPE_ZIP) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_zip);
                    } else if (getFileType(item.getMime()) == TYPE_TEXT) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_txt);
                    } else {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail
                                .setImageResource(R.mipmap.filelist_icon_def);
                    }
                }
            } else {
                // A null mime gets the default icon and no play overlay.
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.thumbnail
                        .setImageResource(R.mipmap.filelist_icon_def);
            }
            // This runs after the generic folder icon is set, so these five keys override it with
            // their own icons. getKey() must not be null here.
            if (item.getKey().equals(CloudPaths.getWeChatImagePath())) {
                viewHolder.thumbnail
                        .setImageResource(R.mipmap.ic_wx_image_folder);
            } else if (item.getKey().equals(CloudPaths.getWeChatVoicePath())) {
                viewHolder.thumbnail
                        .setImageResource(R.mipmap.ic_wx_amr_folder);
            } else if (item.getKey().equals(CloudPaths.getNotesPath())) {
                viewHolder.thumbnail
                        .setImageResource(R.mipmap.ic_wx_note_folder);
            } else if (item.getKey().equals(CloudPaths.getWeChatFilePath())) {
                viewHolder.thumbnail
                        .setImageResource(R.mipmap.ic_wx_file_folder);
            } else if (item.getKey().equals(CloudPaths.getWeChatVideoPath())) {
                viewHolder.thumbnail
                        .setImageResource(R.mipmap.ic_wx_video_folder);
            }
        }
                /* file name */
        if (Build.VERSION.SDK_INT < 23) {
            try {
                viewHolder.nameText.setText(item.getName().toString()
                        .replace(" ", ""));
                if (item.getName().toString().length() > 35) {
                    String fileName = item.getName().toString();
                    viewHolder.nameText.setText(fileName.substring(0, 9) + "..."
                            + fileName.substring(fileName.length() - 10, fileName.length()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // From API level 23 the name is shown unchanged.
            viewHolder.nameText.setText(item.getName());
        }
                /* date */
        viewHolder.timeText
                .setText(DateUtils.formatMinute(item.getMtime()));

                /* file size */
        if (item.getSize() == null) {
            // A null size shows as empty text.
            viewHolder.sizeText.setText("");
        } else {
            viewHolder.sizeText.setText(FileUtil.formatSize(Long
                    .valueOf(item.getSize())));
        }
        // The checkbox reflects the item's own flag. A click toggles that flag directly, without
        // redrawing and without changing whiteListMode.
        viewHolder.checkBox.setChecked(item.isChecked());
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
            }
        });
        return convertView;
    }

    /**
     * 全不选
     */
    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            // Unlike selectAll, this also clears special folders. Setting mode 1 makes
            // getSelectedItems return checked items again.
            items.get(i).setChecked(false);
        }
        whiteListMode = 1;
        Log.i("fcr", "cancelAllSelect isWhiteList:::::" + whiteListMode);
        notifyDataSetChanged();
    }

    // 按key删除
    public void removeItemByKey(String key) {
        // Removes every item with the key, and the key of each item must not be null. After a
        // removal, i-- revisits the index that now holds the next element. For keys [a,b,a] and
        // key a, index 0 is removed, then b at 0 is kept, then a at index 1 is removed, so
        // removedIndex ends at 1. The list redraws after each removal.
        removedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.getKey().equals(key)) {
                removedIndex = i;
                items.remove(item);
                i--;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 已选的集合，白名单模式时，返回的是checked的item；黑名单模式，返回的是未checked的item
     */
    public ArrayList<FileItem> getSelectedItems() {
        // A single pass splits the items into checked and unchecked lists, and whiteListMode picks
        // which list to return.
        ArrayList<FileItem> selectList = new ArrayList<FileItem>();
        ArrayList<FileItem> unSelectList = new ArrayList<FileItem>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                selectList.add(items.get(i));
            } else {
                unSelectList.add(items.get(i));
            }
        }
        if (whiteListMode == 0) {
            return unSelectList;
        } else {
            return selectList;
        }
    }

    /**
     * 获取checkedItems
     */
    public ArrayList<FileItem> getCheckedItems() {
        // Ignores whiteListMode and always returns the items whose flag is set.
        ArrayList<FileItem> selectList = new ArrayList<FileItem>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                selectList.add(items.get(i));
            }
        }
        return selectList;
    }


}
