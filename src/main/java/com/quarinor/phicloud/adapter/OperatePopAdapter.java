/*
 * Binds a list of OperatePopBean to rows that each show one TextView holding the bean's title.
 * Inflated rows are reused through a ViewHolder kept in the view tag. The constructor stores the
 * caller's list reference, so changes to that list show after notifyDataSetChanged.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.OperatePopBean;

import java.util.ArrayList;

public class OperatePopAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OperatePopBean> items;

    public OperatePopAdapter(Context context,ArrayList<OperatePopBean> items){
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so only new rows are inflated and
        // looked up.
        if(convertView == null){
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_photoview_operate,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.operate_name);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        OperatePopBean bean = items.get(position);
        holder.nameView.setText(bean.getTitle());

        return convertView;
    }

    private class ViewHolder{
        TextView nameView;
    }
}
