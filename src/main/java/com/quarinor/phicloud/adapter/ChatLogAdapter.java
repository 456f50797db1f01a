package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicloud.bean.WeixinChatLogBean;
import com.quarinor.phicloud.util.FileUtil;

import java.util.ArrayList;

/**
 * Rows of the WeChat chat-record attachments shown before sending: file name and size.
 */
public class ChatLogAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WeixinChatLogBean> items;

    public ChatLogAdapter(Context context, ArrayList<WeixinChatLogBean> items) {
        this.context = context;
        this.items = items;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(FileUtil.dpToPx(context, 15), FileUtil.dpToPx(context, 10), FileUtil.dpToPx(context, 15), FileUtil.dpToPx(context, 10));
            holder.nameView = new TextView(context);
            holder.nameView.setSingleLine(true);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.nameView.setTextColor(0xFF333333);
            row.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.sizeView = new TextView(context);
            holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.sizeView.setTextColor(0xFF999999);
            row.addView(holder.sizeView);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WeixinChatLogBean bean = items.get(position);
        holder.nameView.setText(bean.getFileName());
        holder.sizeView.setText(bean.getSize() == null ? "" : bean.getSize());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView sizeView;
    }
}
