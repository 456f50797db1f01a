package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.phicloud.R;

/**
 * Shows the text of one WeChat note. MyFileActivity passes the note's description as the extra
 * "wx_note"; a missing extra shows an empty page.
 */
public class WxNoteDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setCenterText("笔记详情");
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        TextView noteText = new TextView(this);
        noteText.setPadding(padding, padding, padding, padding);
        noteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        noteText.setTextIsSelectable(true);
        noteText.setText(getIntent().getStringExtra("wx_note"));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(noteText);
        setContentView(scrollView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            finish();
        }
    }
}
