/*
 * Lists goods that can be bought in a ListView; each row shows a title, a price prefixed with the
 * yuan sign and a purchase button. Tapping purchase opens UpgradeMembersActivity with the tapped
 * GoodsBean under the extra key "goods".
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.UpgradeMembersActivity;
import com.quarinor.phicloud.bean.GoodsBean;

import java.io.Serializable;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsBean> goods;

    public GoodsAdapter(Context context, List<GoodsBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    /**
     * Swaps the list reference and redraws; a null list shows no rows.
     */
    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    /**
     * Always returns null, and getItemId always returns 0; the rows are bound straight from the
     * goods list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_capacity_goods, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.purchaseText = (TextView) convertView.findViewById(R.id.tv_purchase);
            convertView.setTag(holder);
        }
        else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        holder.titleText.setText(goods.get(position).getTitle());
        holder.priceText.setText("¥" + goods.get(position).getPrice());
        holder.purchaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UpgradeMembersActivity.class);
                // The cast throws ClassCastException at runtime if GoodsBean does not implement
                // Serializable.
                intent.putExtra("goods", (Serializable) goods.get(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class GoodsViewHolder {

        TextView titleText;
        TextView priceText;
        TextView purchaseText;
    }
}
