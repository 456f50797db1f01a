/*
 * Notification settings screen with three checkboxes. Every box reports changes to
 * onCheckedChanged, whose body is empty, so a toggle changes only what the box shows and nothing
 * is kept after the screen closes. The back icon finishes the activity.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;

public class NotifySettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;

    private void initViews() {
        titleBar.setCenterText(getString(R.string.notify_setting));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        checkBox1 = (CheckBox) findViewById(R.id.cb1);
        checkBox2 = (CheckBox) findViewById(R.id.cb2);
        checkBox3 = (CheckBox) findViewById(R.id.cb3);
        titleBar.leftImage.setOnClickListener(this);
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
    }

    /**
     * The same listener serves all three boxes; buttonView tells which one changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        initViews();
    }
}
