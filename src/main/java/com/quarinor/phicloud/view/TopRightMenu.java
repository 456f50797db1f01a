/*
 * Builds a popup menu from one layout whose row labels depend on fileType. A value of 0 gives
 * three rows to start, pause and delete all items. Any other value adds a fourth row and labels
 * the rows all, upload, download and clear records. Row clicks go to the listener the caller
 * passes in.
 */
package com.quarinor.phicloud.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarinor.phicloud.R;

/**
 * FileName:TopRightMenu.java
 * Description:右上提示框
 */
public class TopRightMenu extends PopupWindow implements View.OnClickListener {

    /**
     * rootView is both where the rows are looked up and, when a listener is given, the popup's
     * content.
     */
    private View rootView;        //根节点View
    private LinearLayout startLayout, pauseLayout, clearLayout, fourthLayout;
    private TextView firstText, secondText, thirdText, fourthText;
    private TextView dividerView;

    /**
     * 下载管理的右上角提示框
     */
    public TopRightMenu(Activity context, View.OnClickListener onclickListener, int width, int height, int fileType) {

        // With a null parent the root view's layout_ size attributes are ignored; the popup's size
        // comes from the width and height arguments instead.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.popwindow_topright, null);
        startLayout = rootView.findViewById(R.id.ll_popmenu_all_start);
        pauseLayout = rootView.findViewById(R.id.ll_popmenu_all_pause);
        clearLayout = rootView.findViewById(R.id.ll_popmenu_all_clear);
        fourthLayout = rootView.findViewById(R.id.ll_popmenu_all_4);
        firstText = rootView.findViewById(R.id.tv1);
        secondText = rootView.findViewById(R.id.tv2);
        thirdText = rootView.findViewById(R.id.tv3);
        fourthText = rootView.findViewById(R.id.tv4);
        dividerView = rootView.findViewById(R.id.line_3);
        // Type 0 hides the fourth row and its divider, so only three rows show and fourthText is
        // left unset.
        if (fileType == 0) {
            fourthLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            firstText.setText("全部开始");
            secondText.setText("全部暂停");
            thirdText.setText("全部删除");
        } else {
            fourthLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            firstText.setText("全部记录");
            secondText.setText("上传记录");
            thirdText.setText("下载记录");
            fourthText.setText("清除记录");
        }
        // Content, size and background are set only when a listener is given; with null, none of
        // it is set and the popup has no content to show.
        if (onclickListener != null) {
            startLayout.setOnClickListener(onclickListener);
            pauseLayout.setOnClickListener(onclickListener);
            clearLayout.setOnClickListener(onclickListener);
            fourthLayout.setOnClickListener(onclickListener);

            this.setContentView(rootView);
            this.setWidth(width);
            this.setHeight(height);
            // 0x00000000 is fully transparent, so only the inflated layout's own background is
            // visible.
            this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

    }

    @Override
    public void onClick(View v) {

    }

}
