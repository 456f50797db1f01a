/*
 * Lists one contact's phone numbers followed by its email addresses in a ListView, each row
 * showing a type label and the value. The constructor flattens the contact's phone list and email
 * list into telItems once, so later changes to the contact do not appear. Phone rows show a tap
 * area that opens the dialer with that number, while email rows keep the area hidden.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.ContactTelBean;
import com.quarinor.phicloud.util.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoAdapter extends BaseAdapter {

    private Context context;
    private ContactInfoBean contactInfo;
    private List<ContactTelBean> telItems;

    public ContactInfoAdapter(Context context, ContactInfoBean contactInfo){
        this.context = context;
        this.contactInfo = contactInfo;
        buildItems();
    }

    /**
     * Phones keep their own type codes and every email gets type 10, and getView treats any type
     * below 10 as a phone. Example: a contact with two phones and one email gives three rows, with
     * the email at index 2.
     */
    private void buildItems(){
        telItems  = new ArrayList<>();
        for(int i = 0; i < contactInfo.getPhoneList().size(); i++) {
            ContactTelBean bean = new ContactTelBean();
            bean.setType(contactInfo.getPhoneList().get(i).type);
            bean.setContent(contactInfo.getPhoneList().get(i).number);
            telItems.add(bean);
        }

        for(int i = 0; i < contactInfo.getEmail().size(); i++) {
            ContactTelBean bean = new ContactTelBean();
            bean.setType(10);//自定义一个type，表示Email
            bean.setContent(contactInfo.getEmail().get(i).email);
            telItems.add(bean);
        }
    }

    @Override
    public int getCount() {
        return telItems == null ? 0 : telItems.size();
    }

    @Override
    public Object getItem(int position) {
        return telItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactInfoViewHolder holder;
        if (convertView == null) {
            holder = new ContactInfoViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_dialog_contact_info, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.rl_call);
            convertView.setTag(holder);
        }
        else {
            holder = (ContactInfoViewHolder) convertView.getTag();
        }

        // The label is looked up by ContactUtils from the stored type and followed by a full-width
        // colon.
        holder.titleText
                .setText(ContactUtils.getInstance().getPhoneTypeLabel(telItems.get(position).getType()) + "：");
        holder.contentText.setText(telItems.get(position).getContent());

        // Rows are recycled, so visibility is set in both branches; setting it in only one branch
        // would let a reused phone row leave the call area showing on an email row.
        if(telItems.get(position).getType() < 10){//不是email类型
            holder.callLayout.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE, unlike GONE, still reserves the area's space in the row layout.
            holder.callLayout.setVisibility(View.INVISIBLE);
        }
        // The click listener is set on every row, including email rows, where the area is
        // invisible.
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. FLAG_ACTIVITY_NEW_TASK lets the start succeed from a Context that is not
                // an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telItems.get(position).getContent()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ContactInfoViewHolder {

        TextView titleText;
        TextView contentText;
        RelativeLayout callLayout;
    }
}
