/*
 * Shows image actions in a ListView, each row holding only the title of an ImageOperateBean. The
 * list is held as given and must be non-null, because getCount reads its size.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ImageOperateBean;

import java.util.ArrayList;

public class PhotoOperateAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ImageOperateBean> items;

	public PhotoOperateAdapter(Context context, ArrayList<ImageOperateBean> items) {
		this.context = context;
		this.items = items;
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoOperateViewHolder photoViewHolder = null;
		// The row is inflated once and the title view is cached in a holder stored as the tag.
		if (convertView == null) {
			photoViewHolder = new PhotoOperateViewHolder();
			convertView = LayoutInflater.from(context).inflate(
								R.layout.adapter_item_photoview_operate, null);
			photoViewHolder.name = (TextView) convertView.findViewById(R.id.operate_name);
			convertView.setTag(photoViewHolder);
		} else {
			photoViewHolder = (PhotoOperateViewHolder) convertView.getTag();
		}
		ImageOperateBean itemBean = items.get(position);
		// Only the title is bound, so every row shares the layout's other content.
		photoViewHolder.name.setText(itemBean.getTitle());
		return convertView;
	}

	private class PhotoOperateViewHolder {
		TextView name;
	}
}
