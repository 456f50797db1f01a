/*
 * Feeds a ListView with saved contact backup versions, one row per ContactVersionBean showing its
 * creation time, its contact count and two action buttons for restore and delete. The list is held
 * by reference and changed through setItems, replaceItems or appendItems. Taps on a row's buttons
 * are passed, with that row's bean, to the ContactHistoryListener given by setListener.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.util.DateUtils;

import java.util.List;

public class ContactHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<ContactVersionBean> items;
    private ContactHistoryListener listener;

    public ContactHistoryAdapter(Context context, List<ContactVersionBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ContactHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in a new list reference and redraws at once; a null list is allowed and shows no rows,
     * because getCount returns 0 for it.
     */
    public void setItems(List<ContactVersionBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the list already held instead of swapping the reference, so any other
     * holder of that same list sees the change; no redraw is requested here.
     */
    public void replaceItems(List<ContactVersionBean> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Adds to the end of the held list without requesting a redraw, so new rows appear on the next
     * notifyDataSetChanged.
     */
    public void appendItems(List<ContactVersionBean> items) {
        this.items.addAll(items);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactHistoryViewHolder holder;
        if (convertView == null) {
            holder = new ContactHistoryViewHolder();
            // A row is inflated only when the ListView offers no recycled view; a recycled view
            // brings back the holder stored in its tag, which saves the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_histroy, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.restoreText = (TextView) convertView.findViewById(R.id.tv_restore);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        }
        else {
            holder = (ContactHistoryViewHolder) convertView.getTag();
        }
        // ctime goes through Long.valueOf and is formatted with the pattern year/month/day
        // hour:minute.
        holder.timeText.setText(DateUtils.formatDate(Long.valueOf(items.get(position).getCtime()),
                "yyyy/MM/dd HH:mm"));
        holder.numText.setText("联系人 " + items.get(position).getNum() + "人");
        // Listeners are set again on every bind, so a recycled row reports the bean at its current
        // position, not the one it was first built for.
        holder.restoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onRestore(items.get(position));
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(items.get(position));
            }
        });
        return convertView;
    }

    /**
     * Callback for the two row actions; each method receives the bean of the tapped row.
     */
    public interface ContactHistoryListener {

        void onRestore(ContactVersionBean bean);

        void onDelete(ContactVersionBean bean);
    }

    private class ContactHistoryViewHolder {

        TextView timeText;
        TextView numText;
        TextView restoreText;
        TextView deleteText;
    }
}
