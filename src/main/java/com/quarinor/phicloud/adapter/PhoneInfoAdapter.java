/*
 * Lists a contact's phone numbers, each row showing a type label from ContactUtils followed by a
 * full-width colon, and then the number. It only displays the numbers; no click handling is set on
 * the rows.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.util.ContactUtils;

import java.util.List;

public class PhoneInfoAdapter extends BaseAdapter {

    private Context context;
    private List<ContactInfoBean.PhoneInfo> phones;

    /**
     * Keeps the given list by reference; with a null list, getCount shows no rows.
     */
    public PhoneInfoAdapter(Context context, List<ContactInfoBean.PhoneInfo> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public int getCount() {
        return phones == null ? 0 : phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhoneInfoViewHolder holder;
        if (convertView == null) {
            holder = new PhoneInfoViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_dialog_call_phone, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }
        else {
            holder = (PhoneInfoViewHolder) convertView.getTag();
        }

        // Labels come from the numeric PhoneInfo type through ContactUtils, the same lookup
        // ContactInfoAdapter uses for its phone rows.
        holder.titleText.setText(
                ContactUtils.getInstance().getPhoneTypeLabel(phones.get(position).type) + "：");
        holder.contentText.setText(phones.get(position).number);
        return convertView;
    }

    private class PhoneInfoViewHolder {

        TextView titleText;
        TextView contentText;
    }
}
