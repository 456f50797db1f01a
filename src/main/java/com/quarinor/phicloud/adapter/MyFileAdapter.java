/*
 * Lists files and folders in a ListView from its own files list, filled by setFiles. An edit mode
 * shows a checkbox on each row. Selection lives in a flag on each FileBean: the checkbox toggles
 * it, selectAll and deselectAll write it, and getSelectedFiles reads it. Rows get a thumbnail
 * chosen through the inherited getFileType and TYPE_ constants, plus a play badge for video, name,
 * time and size. setEditMode only stores the flag, so rows change on the next redraw.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFileAdapter extends BaseFileAdapter<FileBean> {

	/**
	 * Rows come from this list, not from the base class items. setFiles copies entries into it, so
	 * later changes to the caller's list are not shown.
	 */
	private ArrayList<FileBean> files = new ArrayList<>();
	private boolean editMode;

	public MyFileAdapter(Context context) {
		super(context);
	}

	@Override
	public List<FileBean> getItems() {
		return super.getItems();
	}

	/**
	 * Removes from files without redrawing, so callers need notifyDataSetChanged afterwards. The
	 * position must be within 0 and size minus one.
	 */
	public void removeItem(int position){
		files.remove(position);
	}
	/**
	 * Clears and refills rather than replacing the reference, so the adapter keeps ownership of
	 * its own list.
	 */
	public void setFiles(ArrayList<FileBean> files){
		this.files.clear();
		this.files.addAll(files);
		notifyDataSetChanged();
	}
	/**
	 * Only stores the flag. Checkboxes appear or hide after the next notifyDataSetChanged.
	 */
	public void setEditMode(boolean editState) {
		editMode = editState;
	}

	/**
	 * Marks every bean selected and redraws, so the visible checkboxes show as checked.
	 */
	public void selectAll() {
		for (int i = 0; i < files.size(); i++) {
			files.get(i).setSelected(true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag without redrawing. Visible checkboxes keep their old state until the next
	 * redraw.
	 */
	public void deselectAll() {
		for (int i = 0; i < files.size(); i++) {
			files.get(i).setSelected(false);
		}
	}

	/**
	 * Collects the selected beans in list order. Returns an empty list when none is selected.
	 */
	public ArrayList<FileBean> getSelectedFiles() {
		ArrayList<FileBean> selectedFiles = new ArrayList<>();
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).isSelected()) {
				selectedFiles.add(files.get(i));
			}
		}
		return selectedFiles;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyFileViewHolder myFileViewHolder = null;
		if (convertView == null) {
			myFileViewHolder = new MyFileViewHolder();
			convertView = LayoutInflater.from(context).inflate(
								R.layout.adapter_my_file_list, null);
			myFileViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
			myFileViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImg);
			myFileViewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
			myFileViewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			myFileViewHolder.timeText = (TextView) convertView.findViewById(R.id.mtimeText);
			myFileViewHolder.riskIcon = (ImageView) convertView.findViewById(R.id.asterRiskImg);
			myFileViewHolder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			myFileViewHolder.arrowDownIcon = (ImageView) convertView.findViewById(R.id.ic_arrow_down);
			myFileViewHolder.arrowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_arrow);
			// The arrow icon and checkbox start hidden. Checkbox visibility is set again on every
			// bind from editMode.
			myFileViewHolder.arrowDownIcon.setVisibility(View.GONE);
			myFileViewHolder.checkBox.setVisibility(View.GONE);
			convertView.setTag(myFileViewHolder);
		} else {
			myFileViewHolder = (MyFileViewHolder) convertView.getTag();
		}
		final FileBean file = files.get(position);
		Log.i("fcr", "bean:::" + file.getDir());
		// The check state is restored from the bean on every bind, so a recycled row does not show
		// another row's state.
		myFileViewHolder.checkBox.setChecked(file.isSelected());
		// Flips the captured bean's flag directly without redrawing, since the tapped checkbox
		// already shows the new state.
		myFileViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (file.isSelected()) {
					file.setSelected(false);
				} else {
					file.setSelected(true);
				}
			}
		});
		// Below API 23, spaces are removed from the name. A name over 35 characters is then cut to
		// its first 9 and last 10 characters around "...". For example, a 40-character name shows
		// as 9 + 3 + 10 = 22 characters. The cut form is built from the original name, so it keeps
		// any spaces. Any exception is caught and printed.
		if(Build.VERSION.SDK_INT < 23) {
			try {
				myFileViewHolder.nameText.setText(file.getName().toString().replace(" ",""));
				if (file.getName().toString().length() > 35) {
					String name = file.getName().toString();
					myFileViewHolder.nameText.setText(name.substring(0, 9) +"..." + name.substring(name.length() - 10, name.length()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			myFileViewHolder.nameText.setText(file.getName());
		}
		// The time and size are formatted through DateUtils.formatMinute and FileUtil.formatSize.
		myFileViewHolder.timeText.setText(DateUtils.formatMinute(file.getTime()));
		myFileViewHolder.sizeText.setText(FileUtil.formatSize(file.getSize()));
		//编辑状态下显示勾选按钮

			if (editMode) {
				myFileViewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				myFileViewHolder.checkBox.setVisibility(View.GONE);
			}

		//根据不同文件类型设置不同缩略图标
		if (file.getMime().equals("")) {
			// An empty MIME marks a folder. It gets the folder icon and no play badge, and the
			// size text set just above is blanked.
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_folder);
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.sizeText.setText("");
		} else if (getFileType(file.getMime()) == TYPE_IMAGE) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			// Image and video thumbnails load from the file path with a type icon as fallback.
			// Every other type gets a fixed icon.
			ImageUtil.loadImage(context, file.getDir(),
					myFileViewHolder.thumbnail, R.mipmap.filelist_icon_png);
		} else if (getFileType(file.getMime()) == TYPE_AUDIO) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.icon_myfie_music);
		} else if (getFileType(file.getMime()) == TYPE_VIDEO) {
			myFileViewHolder.playIcon.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(context, file.getDir(),
					myFileViewHolder.thumbnail, R.mipmap.filelist_icon_video);
		} else if (getFileType(file.getMime()) == TYPE_EXCEL) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_xls);
		} else if (getFileType(file.getMime()) == TYPE_PPT) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_ppt);
		} else if (getFileType(file.getMime()) == TYPE_PDF) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_pdf);
		} else if (getFileType(file.getMime()) == TYPE_WORD) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_word);
		} else if (getFileType(file.getMime()) == TYPE_ZIP) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_zip);
		} else if (getFileType(file.getMime()) == TYPE_TEXT) {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_txt);
		} else {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
			myFileViewHolder.thumbnail.setImageResource(R.mipmap.filelist_icon_def); // other file
		}
		// Runs after the type chain and alone decides the play badge. Any MIME containing "video/"
		// shows it whatever getFileType returned, and all others hide it, overriding the badge
		// settings made in the chain.
		if ((file.getMime().contains("video/"))) {
			myFileViewHolder.playIcon.setVisibility(View.VISIBLE);
		} else {
			myFileViewHolder.playIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The risk icon and arrow layout are looked up but not changed in getView.
	 */
	private class MyFileViewHolder {
		CheckBox checkBox;
		ImageView thumbnail;
		ImageView playIcon;
		TextView nameText;
		TextView timeText;
		ImageView riskIcon;
		TextView sizeText;
		ImageView arrowDownIcon;
		RelativeLayout arrowLayout;
	}
}
