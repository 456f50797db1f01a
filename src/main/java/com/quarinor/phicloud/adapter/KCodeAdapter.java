/*
 * Lists KCodeBean entries in a ListView. Each row shows a title chosen from the goods type, the
 * goods title and a button. A tap on the button passes that row's bean to the listener from
 * setListener, which has to be set before any tap.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.KCodeBean;

import java.util.List;

public class KCodeAdapter extends BaseAdapter {

	private Context context;
	private List<KCodeBean> kcodes;
	private OnKCodeClickListener listener;
	public void setListener(OnKCodeClickListener listener) {
		this.listener = listener;
	}

	public KCodeAdapter(Context context, List<KCodeBean> kcodes) {
		this.context = context;
		this.kcodes = kcodes;
	}
	@Override
	public int getCount() {
		// A null list shows as empty.
		return kcodes == null ? 0 : kcodes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		KCodeViewHolder KCodeViewHolder = null;
		// The row is inflated once and its views are cached in a holder stored as the tag.
		// Recycled rows reuse the holder.
		if (convertView == null) {
			KCodeViewHolder = new KCodeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_kcode, null);
			KCodeViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			KCodeViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
			KCodeViewHolder.getKCodeButton = (TextView) convertView.findViewById(R.id.tv_getkcode);
			convertView.setTag(KCodeViewHolder);
		} else {
			KCodeViewHolder = (KCodeViewHolder) convertView.getTag();
		}

		// Goods type "1" and "2" each map to a fixed title. Any other value sets no title in this
		// method.
		if (kcodes.get(position).getGoodsType().equals("1")) {
			KCodeViewHolder.title.setText("\u4f1a\u5458\u5957\u9910");
		} else if (kcodes.get(position).getGoodsType().equals("2")) {
			KCodeViewHolder.title.setText("\u7a7a\u95f4\u5347\u7ea7\u5bb9\u91cf\u5957\u9910");
		}
		KCodeViewHolder.content.setText(kcodes.get(position).getGoodsTitle());
		// The listener is rebuilt on each bind, so the callback gets the bean at this row's
		// current position.
		KCodeViewHolder.getKCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onKCodeClick(kcodes.get(position));
			}
		});

		return convertView;
	}

	class KCodeViewHolder {
		TextView title;
		TextView content;
		TextView getKCodeButton;
	}

	/**
	 * Receives the bean whose button was tapped.
	 */
	public interface OnKCodeClickListener {
		void onKCodeClick(KCodeBean kcodeBean);
	}
}
