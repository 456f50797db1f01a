package com.quarinor.phicloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarinor.phicloud.service.SendService;

/**
 * 转存文件：the share target other apps send files to (ACTION_SEND / ACTION_SEND_MULTIPLE, see the
 * manifest). A service cannot receive a share, so this screen hands the shared Intent on to
 * SendService unchanged and closes without showing anything.
 */
public class ShareReceiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, SendService.class);
        startService(intent);
        finish();
    }
}
