package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MyShareInfo;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.FileUtil;

import java.util.ArrayList;

/**
 * Rows of the "my shares" list: thumbnail (or type icon), file name, share date and validity.
 * Works on the screen's own list; a swipe on a row offers "cancel share".
 */
public class MyShareAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyShareInfo> data;

    public MyShareAdapter(Context context, ArrayList<MyShareInfo> data) {
        this.context = context;
        this.data = data;
    }

    public ArrayList<MyShareInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
            row.setBackgroundColor(Color.WHITE);

            holder.iconView = new ImageView(context);
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.iconView, new LinearLayout.LayoutParams(FileUtil.dpToPx(context, 44), FileUtil.dpToPx(context, 44)));

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            infoParams.leftMargin = FileUtil.dpToPx(context, 12);
            row.addView(info, infoParams);

            holder.nameView = new TextView(context);
            holder.nameView.setSingleLine(true);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setTextColor(0xFF333333);
            info.addView(holder.nameView);

            holder.dateView = new TextView(context);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.dateView.setTextColor(0xFF999999);
            info.addView(holder.dateView);

            holder.validView = new TextView(context);
            holder.validView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.validView.setTextColor(0xFF999999);
            row.addView(holder.validView);

            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyShareInfo info = data.get(position);
        holder.nameView.setText(info.getName());
        String date = TextUtils.isEmpty(info.getDate()) ? info.getShare_mtime() : info.getDate();
        holder.dateView.setText(date == null ? "" : date);
        holder.validView.setText(TextUtils.isEmpty(info.getShare_valid_time()) ? ""
                : "有效期: " + info.getShare_valid_time());

        String mime = info.getMime();
        int iconRes = BaseFileAdapter.getFileType(mime) == BaseFileAdapter.TYPE_VIDEO
                ? R.mipmap.filelist_icon_video : R.mipmap.filelist_icon_def;
        if (TextUtils.isEmpty(mime)) {
            holder.iconView.setImageResource(R.mipmap.ic_my_file);
        } else if (!TextUtils.isEmpty(info.getThumbnail())) {
            ImageUtil.loadImage(context, info.getThumbnail(), holder.iconView, iconRes);
        } else {
            holder.iconView.setImageResource(iconRes);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView dateView;
        TextView validView;
    }
}
