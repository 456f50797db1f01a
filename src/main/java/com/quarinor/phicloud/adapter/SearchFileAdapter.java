/*
 * Binds SearchFileItem results to list rows that show an icon or thumbnail, the name and the path.
 * The item list lives in the inherited items field: the constructor adopts the caller's list, and
 * addItems and removeByKey change it in place. None of these notify observers, so callers call
 * notifyDataSetChanged after a change. getView picks the image in order: a loaded thumbnail when
 * one is set, otherwise an icon chosen from the mime type through the inherited getFileType, with
 * fixed folder icons replacing it for several special cloud paths.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.SearchFileItem;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFileAdapter extends BaseFileAdapter<SearchFileItem> {


    public SearchFileAdapter(Context context, ArrayList<SearchFileItem> searchFileItemArrayList) {
        super(context);
        // The list is kept by reference, so later appends through addItems also grow the caller's
        // ArrayList.
        items = searchFileItemArrayList;
    }

    @Override
    public List<SearchFileItem> getItems() {
        return super.getItems();
    }

    public void addItems(ArrayList<SearchFileItem> searchFileItemArrayList) {
        // Appends to the current list without refreshing the widget; the argument must not be
        // null.
        items.addAll(searchFileItemArrayList);
    }

    @Override
    public void setItems(List<SearchFileItem> items1) {
        super.setItems(items1);
    }

    @Override
    public void clearItems() {
        super.clearItems();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        // Row views are inflated once and reused; the holder caches the children looked up by id.
        if (convertView == null) {
            viewHolder = new SearchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_file, null);
            viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.mtimeText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }
        SearchFileItem searchFileItem = items.get(position);
        if (searchFileItem.getKey() != null && !searchFileItem.getKey().equals(CloudPaths.getWeChatImagePath()) && !searchFileItem.getKey().equals(CloudPaths.getNotesPath()) && !searchFileItem.getKey().equals(CloudPaths.getWeChatFilePath()) && !searchFileItem.getKey().equals(CloudPaths.getWeChatVideoPath()) && !searchFileItem.getKey().equals(CloudPaths.getAlbumPath()) && !searchFileItem.getKey().equals(CloudPaths.getWeChatPath()) && !searchFileItem.getKey().equals(CloudPaths.getRootPath())) {
            searchFileItem.getKey().equals(CloudPaths.getWeChatVoicePath());
        }

        // With a thumbnail, the image is loaded from it with the logo as placeholder. The play
        // overlay is hidden first and shown again only for video mime types, because a recycled
        // row may still show it; getMime must be non-null in this branch.
        if (searchFileItem.getThumbnail() != null && !TextUtils.isEmpty(searchFileItem.getThumbnail())) {
            viewHolder.playIcon.setVisibility(View.GONE);
            ImageUtil.loadImage(context, searchFileItem.getThumbnail(), viewHolder.thumbnailView, R.mipmap.ic_bg_main_logo);
            if (searchFileItem.getMime().contains("video/")) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a thumbnail, a null mime gives the default icon, an empty mime is treated as
            // a folder, and any other mime maps through getFileType to a type icon. Only the video
            // type shows the play overlay, and every branch sets the overlay's visibility so
            // recycled rows never keep a stale one.
            if (searchFileItem.getMime() != null) {
                if (searchFileItem.getMime().equals("")) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_folder);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_IMAGE) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_png);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_AUDIO) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.icon_myfie_music);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_EXCEL) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_xls);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_PPT) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_ppt);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_PDF) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_pdf);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_WORD) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_word);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_VIDEO) {
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_video);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_ZIP) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_zip);
                } else if (getFileType(searchFileItem.getMime()) == TYPE_TEXT) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_txt);
                } else {
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_def);
                }
            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.thumbnailView.setImageResource(R.mipmap.filelist_icon_def);
            }

            // After the mime-based icon, keys equal to special cloud folder paths replace it with
            // their own folder icon; getKey must be non-null here because equals is called on it.
            if (searchFileItem.getKey().equals(CloudPaths.getWeChatImagePath())) {
                viewHolder.thumbnailView.setImageResource(R.mipmap.ic_wx_image_folder);
            } else if (searchFileItem.getKey().equals(CloudPaths.getWeChatVoicePath())) {
                viewHolder.thumbnailView.setImageResource(R.mipmap.ic_wx_amr_folder);
            } else if (searchFileItem.getKey().equals(CloudPaths.getNotesPath())) {
                viewHolder.thumbnailView.setImageResource(R.mipmap.ic_wx_note_folder);
            } else if (searchFileItem.getKey().equals(CloudPaths.getWeChatFilePath())) {
                viewHolder.thumbnailView.setImageResource(R.mipmap.ic_wx_file_folder);
            } else if (searchFileItem.getKey().equals(CloudPaths.getWeChatVideoPath())) {
                viewHolder.thumbnailView.setImageResource(R.mipmap.ic_wx_video_folder);
            }

        }
        viewHolder.nameView.setText(searchFileItem.getName());
        // The view held as timeView shows the item's path.
        viewHolder.timeView.setText(searchFileItem.getPath());
        return convertView;
    }

    /**
     * Removes only the first item whose key matches, and breaking right after the removal avoids
     * stepping past a shifted index. key must not be null, and the widget is not refreshed here.
     */
    public void removeByKey(String key) {
        for (int i = 0; i < items.size(); ++i) {
            if (key.equals(items.get(i).getKey())) {
                items.remove(items.get(i));
                break;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Cache of one row's child views, stored as the row view's tag.
     */
    private class SearchViewHolder {
        ImageView thumbnailView;
        ImageView playIcon;
        TextView nameView;
        TextView timeView;
    }
}
