/*
 * Shows menu entries in a ListView. Each row takes an icon resource, a title and a description
 * from a MainItemBean. The list is held as given and read on every bind.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MainItemBean;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MainItemBean> items;

    public MainAdapter(Context context, ArrayList<MainItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return items.size();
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
        MainViewHolder mainViewHolder = null;
        // The row is inflated once and its views are cached in a holder kept as the view's tag for
        // recycled rows.
        if(convertView==null){
            mainViewHolder = new MainViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main,null);
            mainViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            mainViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mainViewHolder.describe = (TextView) convertView.findViewById(R.id.describle);
            convertView.setTag(mainViewHolder);
        }else{
            mainViewHolder = (MainViewHolder) convertView.getTag();
        }
        MainItemBean itemBean = items.get(position);
        // getIcon is used as a drawable resource id.
        mainViewHolder.icon.setImageResource(itemBean.getIcon());
        mainViewHolder.name.setText(itemBean.getTitle());
        mainViewHolder.describe.setText(itemBean.getDes());
        return convertView;
    }

    /**
     * Caches the three row views so a recycled row skips findViewById.
     */
    public class MainViewHolder{
        private ImageView icon;
        private TextView name;
        private TextView describe;
    }
}
