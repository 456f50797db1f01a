/*
 * Shows contacts in an Android ListView. Each row has the name, a first-character badge, the first
 * phone number and a call button. The constructor and updateData sort the given list in place by
 * its pinyin value, so the caller's own list is reordered too. setData swaps in a list without
 * sorting. getPositionForSection finds the first row of a letter group in the current order, which
 * an index bar can use to jump to that group. Call-button taps go to the listener from
 * setListener, which has to be set before any row is tapped.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactInfoBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing rows, held by reference and not copied. A null list shows as empty, because getCount
	 * returns zero for it.
	 */
	private List<ContactInfoBean> contacts;
	private OnContactCallListener listener;

	public ContactAdapter(Context context, List<ContactInfoBean> contacts) {
		this.context = context;
		this.contacts = contacts;
		//按名称进行排序
		Collections.sort(this.contacts, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByPinyin
                        ((ContactInfoBean) lhs, (ContactInfoBean) rhs);
			}
			// Compares the pinyin values with compareTo. Collections.sort is stable, so contacts
			// with equal pinyin keep their original relative order.
			public int compareByPinyin(ContactInfoBean lhs, ContactInfoBean rhs) {
				return lhs.getPinyin().compareTo(rhs.getPinyin());
			}
		});
	}
	/**
	 * @param section Selected First letter
	 * @return position Select data fist position
	 */
	public int getPositionForSection(int section) {
		// Linear scan in the current order, so the first match is the top of that letter's group.
		// For example, section 'B' returns the index of the first contact whose first character is
		// 'B'. Returns -1 when no contact matches or the list is empty.
		for (int i = 0; i < getCount(); i++) {
			int firstChar = contacts.get(i).getFirstChar();
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	public void setListener(OnContactCallListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list without sorting, so rows appear in the order given, unlike updateData and
	 * the constructor.
	 */
	public void setData(List<ContactInfoBean> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Takes the new list, sorts it in place by pinyin the same way the constructor does, then
	 * redraws.
	 */
	public void updateData(List<ContactInfoBean> contacts) {
		this.contacts = contacts;
		//按名称进行排序
		Collections.sort(this.contacts, new Comparator() {
			@Override
			public int compare( Object lhs, Object rhs) {
				return compareByPinyin
                        ((ContactInfoBean) lhs, (ContactInfoBean) rhs);
			}
			public int compareByPinyin(
					ContactInfoBean lhs, ContactInfoBean rhs
			) {
				return lhs.getPinyin().compareTo(rhs.getPinyin());
			}
		});
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder ContactViewHolder = null;
		// The row is inflated once and its views are cached in a holder kept as the view's tag.
		// Recycled rows reuse the holder, so findViewById runs only on first inflation.
		if (convertView == null) {
			ContactViewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_contact, null);
			ContactViewHolder.title = (TextView) convertView.findViewById(R.id.contact_title);
			ContactViewHolder.firstName = (TextView) convertView.findViewById(R.id.tv_firstname);
			ContactViewHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
			ContactViewHolder.catalog = (TextView) convertView.findViewById(R.id.contact_catalog);
			ContactViewHolder.callButton = (ImageView) convertView.findViewById(R.id.img_call);
			convertView.setTag(ContactViewHolder);
		} else {
			ContactViewHolder = (ContactViewHolder) convertView.getTag();
		}
		// The catalog header is hidden on every bind, including recycled rows.
		ContactViewHolder.catalog.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(contacts.get(position).getName())){
			ContactViewHolder.title.setText(contacts.get(position).getName());
		} else {
			// A null or empty name gets a fixed placeholder title instead.
			ContactViewHolder.title.setText("\u65e0\u59d3\u540d");
		}

		// Appending an empty string turns getFirstChar's value into text for the badge.
		ContactViewHolder.firstName.setText(contacts.get(position).getFirstChar() + "");
		// Only the first phone number is shown. With no phones, the number text is cleared.
		if (contacts.get(position).getPhoneList()!=null && contacts.get(position).getPhoneList().size()>0) {
			ContactViewHolder.number.setText(contacts.get(position).getPhoneList().get(0).number);
		} else {
			ContactViewHolder.number.setText("");
		}
		// A fresh listener is set on each bind, so a recycled row reports the contact at its
		// current position.
		ContactViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCallClick(contacts.get(position));
			}
		});
		return convertView;
	}

	private class ContactViewHolder {
		TextView title;
		TextView firstName;
		TextView catalog;
		TextView number;
		ImageView callButton;
	}

	/**
	 * Receives the contact whose call button was tapped.
	 */
	public interface OnContactCallListener {
		void onCallClick(ContactInfoBean contactInfoBean);
	}

}
