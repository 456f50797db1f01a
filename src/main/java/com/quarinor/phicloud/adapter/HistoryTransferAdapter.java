/*
 * List adapter for transfer history that mixes two kinds of rows in one list. getItemViewType
 * makes an entry whose getDate() is non-empty a date header (type 0) and anything else a transfer
 * row (type 1), and getView inflates and binds the matching layout. getViewTypeCount returns 2 so
 * the list recycles each kind separately and the getTag cast always meets the right holder.
 * Transfer rows go through bindItem, which sets name, date, an icon chosen from MIME type and
 * transfer status, and a status label. The arrow on each transfer row reports the row's
 * TransferItem and position to the optional ProgressListener.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.HistoryTransferItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ImageUtil;

import java.util.ArrayList;

public class HistoryTransferAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; the arrow click checks it before calling.
	 */
	private ProgressListener transferListener;
	/**
	 * Held by reference, so clearItems empties the caller's list.
	 */
	private ArrayList<HistoryTransferItem> items;

	public HistoryTransferAdapter(Context context, ArrayList<HistoryTransferItem> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Takes the inner TransferItem, not the HistoryTransferItem, so the date shown here is the
	 * TransferItem's own.
	 */
	private void bindItem(final HistoryViewHolder holder, TransferItem item) {
		// Same name shortening as in FileManagerAdapter: below API 23 spaces are removed and names
		// over 35 characters become the first 9, "...", and the last 10 characters.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
	        try {
	        	 holder.nameView.setText(item.getName().toString().replace(" ", ""));
	        	 if(item.getName().toString().length() > 35)
	        	 {
	        		 String name = item.getName().toString();
	        		 holder.nameView.setText(name.substring(0, 9) + "..." + 
	        				 name.substring(name.length() - 10, name.length()));	
	        	 }
	        } catch (Exception e) {
				e.printStackTrace();
			}
		}else
        	 holder.nameView.setText(item.getName());
		
		// With a null date the view keeps the text of the row it was recycled from.
		if (item.getDate() != null) {
			holder.dateView.setText(item.getDate());
		}
		
		// A non-empty MIME selects a file icon; an empty or null MIME means a folder entry, picked
		// by fileId below.
		if (!TextUtils.isEmpty(item.getMime())) {
			// Any type containing "image/" takes this branch.
			if (item.getMime().equals("image/png")
					|| item.getMime().equals("image/jpeg")
					|| item.getMime().contains("image/")) {
				String localFilePath;
				// Uploaded media loads from its local path, downloaded media from
				// AppSettings.downloadDir joined to the name. Any other status shows the default
				// icon.
				if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
					ImageUtil.loadImage(context, item.getLocalpath(), holder.iconView, R.mipmap.filelist_icon_png);
				} else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
					// Plain concatenation, so downloadDir must end with a path separator:
					// "/sdcard/dl/" plus "a.jpg" gives "/sdcard/dl/a.jpg".
					localFilePath = AppSettings.downloadDir + item.getName();
					ImageUtil.loadImage(context, localFilePath, holder.iconView, R.mipmap.filelist_icon_png);
				} else {
					holder.iconView.setImageResource(R.mipmap.filelist_icon_png);
				}
				holder.playView.setVisibility(View.GONE);
			} else if (item.getMime().contains("video")) {
				String localFilePath;
				if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
					ImageUtil.loadImage(context, item.getLocalpath(), holder.iconView,R.mipmap.filelist_icon_video);
				} else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
					localFilePath = AppSettings.downloadDir + item.getName();
					ImageUtil.loadImage(context, localFilePath, holder.iconView, R.mipmap.filelist_icon_video);
				} else {
					holder.iconView.setImageResource(R.mipmap.filelist_icon_video);
				}
				holder.playView.setVisibility(View.VISIBLE);
			} else if (item.getMime().equals("text/xml")
					|| item.getMime().equals("application/vnd.ms-excel")
					|| item.getMime().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
				// text/xml is treated as a spreadsheet here too, ahead of the plain-text test.
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_xls);
			} else if (item.getMime().equals("application/vnd.ms-powerpoint")
					|| item.getMime().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_ppt);
			} else if (item.getMime().equals("application/pdf")) {
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_pdf);
			} else if (item.getMime().equals("application/msword")
					|| item.getMime().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_word);
			} else if (item.getMime().contains("application/rar")
					|| item.getMime().contains("application/zip")) {
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_zip);
			} else if (item.getMime().contains("text/plain")) {
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_txt);
			} else if (item.getMime().contains("audio/")) {
				// Audio is tested last here, after the document types, whereas getFileType tests
				// it second.
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.icon_myfie_music);
			} else {
				holder.playView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.mipmap.filelist_icon_def);
			}
		} else {
			holder.playView.setVisibility(View.GONE);
			// A null fileId throws here. Both PV entries share one icon, and unknown ids get the
			// generic folder icon.
			if (item.getFileId().equals("WX/image")) {
				holder.iconView.setImageResource(R.mipmap.ic_wx_image_folder);
			} else if(item.getFileId().equals("WX/video")) {
				holder.iconView.setImageResource(R.mipmap.ic_wx_video_folder);
			}else if (item.getFileId().equals("WX/other")) {
				holder.iconView.setImageResource(R.mipmap.ic_wx_file_folder);
			}else if (item.getFileId().equals("PV/image")) {
				holder.iconView.setImageResource(R.mipmap.ic_pv_folder);
			}else if (item.getFileId().equals("PV/video")) {
				holder.iconView.setImageResource(R.mipmap.ic_pv_folder);
			}  else {
				holder.iconView.setImageResource(R.mipmap.ic_my_file);
			}
		}
		
		// Labels for upload done, upload failed, download failed and download done; any other
		// status gets the unknown label.
		if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
			holder.statusView.setText("上传成功");
		} else if (item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
			holder.statusView.setText("上传失败");
		} else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL) {
			holder.statusView.setText("下载失败");
		} else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
			holder.statusView.setText("下载完成");
		} else {
			holder.statusView.setText("未知");
		}
		
	}

	/**
	 * Empties the list passed to the constructor in place; with that list null this throws.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	private class TitleViewHolder{
		
		private TextView dateText;
		
	}
	
	public void bindTitle(TitleViewHolder holder, String title) {
		holder.dateText.setText(title);
	}
	
	public void setTransferListener(ProgressListener transferListener) {
		this.transferListener = transferListener;
	}
	
	private class HistoryViewHolder {
		
		private ImageView iconView;
		private TextView nameView;
		private TextView dateView;
		private TextView statusView;
		private ImageView arrowView;
		private ImageView playView;
		
	}
	
	@Override
	public int getCount() {
		return null != items ? items.size() : 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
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
	 * Out-of-range positions and an empty or null list fall back to the transfer-row type. A null
	 * date throws on equals, so transfer entries need "" rather than null as their date for header
	 * detection to work.
	 */
	@Override
	public int getItemViewType(int position) {
		if (items == null || items.size() <= 0 || position >= items.size()) {
			return 1;
		}
		String date = items.get(position).getDate();
		if (date.equals("")) {
			return 1;
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TitleViewHolder titleViewHolder;       
		HistoryViewHolder historyViewHolder;
		// convertView is reused only when present; the list passes a view of the matching type
		// because of getItemViewType.
		switch(getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				titleViewHolder = new TitleViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history_fragment_title, null);
				titleViewHolder.dateText = (TextView)convertView.findViewById(R.id.title_date);
				convertView.setTag(titleViewHolder);
			}else{
				titleViewHolder = (TitleViewHolder) convertView.getTag();
			}
			bindTitle(titleViewHolder, items.get(position).getDate());
			break;
		case 1:
			if (convertView == null) {
				historyViewHolder = new HistoryViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history_fragment, null);
				historyViewHolder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
				historyViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				historyViewHolder.statusView = (TextView) convertView.findViewById(R.id.file_status);
				historyViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.ic_arrow_down);
				historyViewHolder.dateView = (TextView)convertView.findViewById(R.id.dataText);
				historyViewHolder.playView = (ImageView)convertView.findViewById(R.id.img_play);
				convertView.setTag(historyViewHolder);
			} else {
				historyViewHolder = (HistoryViewHolder) convertView.getTag();
			}
			final TransferItem item = items.get(position).getItem();
			// Replaced on every bind so a recycled row reports its current item and position.
			historyViewHolder.arrowView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Log.i("fcr", "transferItem---"+item.getName());
					Log.i("fcr", "transferItem--iiiiiii-"+position);
					if (transferListener != null) {
						// This adapter always passes 1 as the third argument.
						transferListener.onProgress(item, position, 1);						
					}
				}
			});
			bindItem(historyViewHolder, item);

			break;
		default:
			break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}	

}
