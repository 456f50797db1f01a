/*
 * List adapter for goods that shows title, price and an action button whose state depends on the
 * current user's type from UserSession. Tapping the button starts PaymentActivity with the chosen
 * goods, and for type "2" users also the price of the goods one row above. The user type is read
 * on every bind and every click, so getCurrentUser must return a user by then.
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
import com.quarinor.phicloud.activity.PaymentActivity;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.util.UserSession;

import java.io.Serializable;
import java.util.List;

/**
 * 产品适配器
 */
public class GoodsAdapter2 extends BaseAdapter {
    private Context context;
    private List<GoodsBean> goods;

    public GoodsAdapter2(Context context, List<GoodsBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.openButton = (TextView) convertView.findViewById(R.id.tv_open);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        holder.titleView.setText(goods.get(position).getTitle());
        holder.priceView.setText("\u00a5"+goods.get(position).getPrice());
        // Type "1": every row's button is enabled with white text; its label is not set here.
        if(UserSession.getCurrentUser().getUserType().equals("1"))
        {
        	holder.openButton.setEnabled(true);
        	holder.openButton.setTextColor(context.getResources().getColor(R.color.white));
        }
        else if(UserSession.getCurrentUser().getUserType().equals("2"))
        {
        	// Type "2": the first row is disabled with gray text and the 开通 label, and every later
        	// row gets the 升级 label. Disabling row 0 matters for the click handler below, which
        	// reads the previous row.
        	if(position == 0)
        	{
                holder.openButton.setEnabled(false);
                holder.openButton.setText("开通");
                holder.openButton.setTextColor(context.getResources().getColor(R.color.font_gray6));
        	}
        	else
        	{
        		holder.openButton.setEnabled(true);
        		holder.openButton.setText("升级");
        		holder.openButton.setTextColor(context.getResources().getColor(R.color.white));
        	}
        		
        }else if(UserSession.getCurrentUser().getUserType().equals("3"))
        {
        	// Type "3": every row's button is disabled. Any other type leaves the button as the
        	// layout or the recycled row set it.
        	holder.openButton.setEnabled(false);
        	holder.openButton.setTextColor(context.getResources().getColor(R.color.font_gray6));
        }
        // A disabled view gets no clicks, so for type "2" position is at least 1 when this runs.
        // Example: tapping row 2 sends goods[2] and goods[1]'s price under the extra key
        // "price_didderence".
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PaymentActivity.class);
                // The cast needs GoodsBean to implement Serializable, otherwise it throws
                // ClassCastException. Types other than "1" and "2" start the activity with no
                // extras.
                if(UserSession.getCurrentUser().getUserType().equals("1"))
                	intent.putExtra("goods", (Serializable) goods.get(position));
                else if(UserSession.getCurrentUser().getUserType().equals("2"))
                {
                	intent.putExtra("goods", (Serializable) goods.get(position));
                	intent.putExtra("price_didderence", goods.get(position - 1).getPrice());
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class GoodsViewHolder {
        private TextView titleView;
        private TextView priceView;
        private TextView openButton;
    }
}
