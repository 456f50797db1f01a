/*
 * Membership promotion screen: its purchase button opens VIPActivity and its back icon closes it,
 * with both clicks handled by onClick because the activity is the click listener.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.activity.VIPActivity;

public class OpenMemberActivity extends BaseActivity {
    private void initViews() {
        titleBar.setCenterText(getString(R.string.open_vip));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        findViewById(R.id.tv_puchase).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            // VIPActivity is started without finishing this screen, so going back returns here.
            case R.id.tv_puchase:
                startActivity(new Intent(this, VIPActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_member);
        initViews();
    }


}
