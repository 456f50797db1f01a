package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarinor.phicloud.bean.PrivilegeBean;
import com.quarinor.phicloud.util.FileUtil;

import java.util.List;

/**
 * Cells of the VIP privilege grid: the privilege's picture above its title.
 */
public class PrivilegeAdapter extends BaseAdapter {

    private Context context;
    private List<PrivilegeBean> items;

    public PrivilegeAdapter(Context context, List<PrivilegeBean> items) {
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
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, FileUtil.dpToPx(context, 10), 0, FileUtil.dpToPx(context, 10));
            holder.iconView = new ImageView(context);
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(holder.iconView, new LinearLayout.LayoutParams(FileUtil.dpToPx(context, 40), FileUtil.dpToPx(context, 40)));
            holder.titleView = new TextView(context);
            holder.titleView.setGravity(Gravity.CENTER);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.titleView.setTextColor(0xFF666666);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = FileUtil.dpToPx(context, 6);
            cell.addView(holder.titleView, titleParams);
            convertView = cell;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PrivilegeBean bean = items.get(position);
        holder.titleView.setText(bean.getTitle());
        Glide.with(context).load(bean.getPicture()).into(holder.iconView);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
