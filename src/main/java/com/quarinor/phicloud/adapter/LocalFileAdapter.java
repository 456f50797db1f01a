/*
 * Lists local files and folders in a ListView, using the context and items list held by
 * BaseFileAdapter. Each row gets a thumbnail chosen from the bean's MIME string and from a MIME
 * type resolved from the file path. It also gets a play badge for video, a formatted size, the
 * name and a modification time. setFiles swaps the list and redraws. removeByPath drops an entry
 * without redrawing, so callers need notifyDataSetChanged afterwards.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;

import java.io.File;
import java.util.List;

public class LocalFileAdapter extends BaseFileAdapter<FileBean> {

	public LocalFileAdapter(Context context, List<FileBean> items) {
		super(context, items);
	}

	/**
	 * Replaces the list reference held by the base class and redraws.
	 */
	public void setFiles(List<FileBean> fileBeanList) {
		items = fileBeanList;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalFileViewHolder localFileViewHolder = null;
		if (convertView == null) {
			localFileViewHolder = new LocalFileViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_local_wx_activity, null);
			localFileViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
			// The checkbox is hidden once at inflation and never shown by this adapter. The
			// divider and risk icon are looked up but not changed in getView.
			localFileViewHolder.checkBox.setVisibility(View.GONE);
			localFileViewHolder.divider = convertView.findViewById(R.id.view_line);
			localFileViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImg);
			localFileViewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			localFileViewHolder.timeText = (TextView) convertView.findViewById(R.id.mtimeText);
			localFileViewHolder.riskIcon = (ImageView) convertView.findViewById(R.id.asterRiskImg);
			localFileViewHolder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			localFileViewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
			convertView.setTag(localFileViewHolder);
		} else {
			localFileViewHolder = (LocalFileViewHolder) convertView.getTag();
		}
		final FileBean fileBean = items.get(position);
		// An empty or null MIME marks a folder, which gets the folder icon and skips path-based
		// type resolution.
		if (TextUtils.isEmpty(fileBean.getMime())) {
			localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_folder);
		} else {
			// The path-resolved type feeds only the document branches below. The image, audio and
			// video checks use the bean's own MIME string. For example, a bean with "video/mp4"
			// reaches the video branch before the resolved type is read.
			String mimeType = FileUtil.resolveMimeType(new File(fileBean.getDir()));
			Log.i("fcr", "ddd:::" + fileBean.getDir());
			// Images and videos load a thumbnail from the file path, with a type icon as fallback.
			// Every other type gets a fixed icon.
			if (getFileType(fileBean.getMime()) == TYPE_IMAGE) {
				ImageUtil.loadImage(context, fileBean.getDir(), localFileViewHolder.thumbnail, R.mipmap.filelist_icon_png);
			} else if (getFileType(fileBean.getMime()) == TYPE_AUDIO) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.icon_myfie_music);
			} else if (fileBean.getMime().contains("video")) {
				ImageUtil.loadImage(context, fileBean.getDir(), localFileViewHolder.thumbnail, R.mipmap.filelist_icon_video);
			} else if (mimeType.equals("text/xml") || mimeType.equals("application/vnd.ms-excel")) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_xls);
			} else if (mimeType.equals("application/vnd.ms-powerpoint") || mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_ppt);
			} else if (mimeType.equals("application/pdf")) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_pdf);
			} else if (mimeType.equals("application/msword") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_word);
			} else if (mimeType.contains("application/rar") || mimeType.contains("application/zip")) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_zip);
			} else if (mimeType.contains("text/plain")) {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_txt);
			} else {
				localFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_def); // other file
			}
		}
		// The play badge is set on every bind, so recycled rows do not keep a previous video
		// badge.
		if (!TextUtils.isEmpty(fileBean.getMime()) && fileBean.getMime().contains("video")) {
			localFileViewHolder.playIcon.setVisibility(View.VISIBLE);
		} else {
			localFileViewHolder.playIcon.setVisibility(View.GONE);
		}
		localFileViewHolder.sizeText.setVisibility(View.VISIBLE);
		// When getSize is not numeric text, Long.valueOf throws NumberFormatException. It is
		// caught so the row still binds, but the size text is not set on this bind.
		try {
			localFileViewHolder.sizeText.setText(FileUtil.formatSize(Long.valueOf(fileBean.getSize())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		localFileViewHolder.nameText.setText(fileBean.getName());
		// A time of zero or less is replaced by the current time, both formatted by
		// DateUtils.formatMinuteDate.
		if (fileBean.getTime() > 0) {
			localFileViewHolder.timeText.setText(DateUtils.formatMinuteDate(fileBean.getTime()));
		} else {
			localFileViewHolder.timeText.setText(DateUtils.formatMinuteDate(System.currentTimeMillis()));
		}
		return convertView;
	}

	/**
	 * Scans every entry and keeps the last index whose path equals the given one, so with
	 * duplicate paths only the last is removed. An unmatched path leaves the list unchanged.
	 */
	public void removeByPath(String path){
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getDir().equals(path))
				index = i;
		}
		if (index >= 0) {
			items.remove(index);
		}
	}

	private class LocalFileViewHolder {
		CheckBox checkBox;
		ImageView thumbnail;
		TextView nameText;
		TextView timeText;
		ImageView riskIcon;
		TextView sizeText;
		ImageView playIcon;
		View divider;
	}
}
