package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicloud.observer.IntResultListener;

/**
 * Description:多选操作菜单
 * <p>
 * Bottom bar of actions on the checked items, added by the screen to its own container. Variant
 * 0 (normal lists): 0 download, 1 delete, 2 move (no copy: nothing copies on the server). Variant 1 (white-list lists): 0
 * download, 1 delete. A tap hands the item's index to the listener set with
 * setGridViewClickListener.
 */
public class GridMenuPopup extends LinearLayout {

    private GridView gridView;
    private IntResultListener listener;

    public GridMenuPopup(Context context, int variant) {
        super(context);
        String[] titles;
        if (variant == 0) {
            titles = new String[]{"下载", "删除", "移动"};
        } else {
            titles = new String[]{"下载", "删除"};
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);

        gridView = new GridView(context);
        gridView.setNumColumns(titles.length);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onIntResult(position);
                }
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setGridViewClickListener(IntResultListener listener) {
        this.listener = listener;
    }
}
