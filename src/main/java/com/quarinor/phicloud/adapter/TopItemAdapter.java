/*
 * Binds MainItemBean entries into a RecyclerView, each item showing an icon, a title and an
 * optional custom title color. onCreateViewHolder and onBindViewHolder forward to the public
 * createHolder and bindItem. Each item view is tagged with its bean and reports clicks to the
 * listener from setListener, which has to be set before any tap.
 */
package com.quarinor.phicloud.adapter;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MainItemBean;

import java.util.ArrayList;

public class TopItemAdapter extends RecyclerView.Adapter<TopItemAdapter.TopItemViewHolder> {
	private ArrayList<MainItemBean> items;
	private OnTopItemClickListener listener;

	public TopItemAdapter(ArrayList<MainItemBean> items) {
		this.items = items;
	}
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(TopItemViewHolder holder, int position) {
		bindItem(holder,position);
	}

	@Override
	public TopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

	public static class TopItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView name;
		private final ColorStateList defaultTextColors;

		/**
		 * Constructor for each item view in RecyclerView
		 */
		public TopItemViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			name = (TextView) itemView.findViewById(R.id.name);
			// The layout's original text colors are saved once per holder, so a recycled holder
			// can return to them after showing a custom color.
			defaultTextColors = name.getTextColors();
		}
	}

	public TopItemViewHolder createHolder(ViewGroup parent, int viewType) {
		// Inflated with a null root, so layout parameters from the XML root are not resolved
		// against the RecyclerView parent.
		View v = View.inflate(parent.getContext(),R.layout.adapter_my_download_top,null);
		TopItemViewHolder topItemViewHolder = new TopItemViewHolder(v);
		return topItemViewHolder;
	}

	public void setListener(OnTopItemClickListener listener) {
		this.listener = listener;
	}

	public void bindItem(TopItemViewHolder holder, int position) {
		final MainItemBean item = items.get(position);
		holder.icon.setImageResource(item.getIcon());
		holder.name.setText(item.getTitle());
		// A text color of 0 means no custom color, so the layout's default colors are used.
		if (item.getTextColor() != 0) {
			holder.name.setTextColor(item.getTextColor());
		} else {
			holder.name.setTextColor(holder.defaultTextColors);
		}
		// A final copy of the holder for the click callback, which passes null in place of the
		// clicked view.
		final TopItemViewHolder hodler = holder;
		// The bean is stored as the item view's tag, and the listener is reset on every bind to
		// match the item now at this position.
		holder.itemView.setTag(item);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(null, item, hodler);
			}
		});
	}
	public static interface OnTopItemClickListener {
		void onItemClick(View v, MainItemBean item, TopItemViewHolder hodler);
	}

}
