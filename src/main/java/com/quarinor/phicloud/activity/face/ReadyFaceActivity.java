/*
 * Checks camera and storage permissions before face detection starts, and asks for any that are
 * missing. Pressing the verify button gathers the ungranted permissions into missingPermissions.
 * If none are missing, it starts SilentLivenessActivity with face_dect_type "0" under request code
 * 1001; otherwise it requests the missing ones under code 1010. onRequestPermissionsResult starts
 * the same activity once every requested permission is granted. onActivityResult finishes this
 * screen on RESULT_OK and shows a toast on RESULT_CANCELED.
 */
package com.quarinor.phicloud.activity.face;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.silentliveness.SilentLivenessActivity;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 前往人脸识别之前的 准备界面
 * 主要是用于申请相机和存储权限
 */

public class ReadyFaceActivity extends BaseActivity{
	
	private final String tag = "ReadyFaceActivity";
	/**
	 * The three permissions checked on each press. Their order here sets the order of the request
	 * array.
	 */
	String[] permissions = {Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * Rebuilt on each press and cleared first, so a permission found missing on an earlier press
	 * and granted since is not asked for again.
	 */
	List<String> missingPermissions = new ArrayList<>();

    /**
     * 初始化view视图
     */
	private void initViews() {
		titleBar.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				missingPermissions.clear();
				for (int i = 0; i < permissions.length; i++) {
					if (ContextCompat.checkSelfPermission(ReadyFaceActivity.this,
							permissions[i])
							!= PackageManager.PERMISSION_GRANTED) {
						missingPermissions.add(permissions[i]);
					}
				}
				if (missingPermissions.isEmpty()) {// 全都有了
					startActivityForResult(new Intent(ReadyFaceActivity.this,
							SilentLivenessActivity.class).putExtra("face_dect_type", "0")
							,1001);
				} else {// 至少有一个权限未授予
					// Example: if only CAMERA is denied, the array is {CAMERA} and the system
					// dialog asks for that permission alone.
					String[] permissionsArray = missingPermissions.toArray(new String[missingPermissions.size()]);
					// onRequestPermissionsResult matches on request code 1010, so changing one
					// value means changing the other.
					ActivityCompat.requestPermissions(ReadyFaceActivity.this,
							permissionsArray, 1010);
				}
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only resultCode is checked, so a result for request code 1001 or any other code is
            // handled the same way.
            switch (resultCode) {
                case Activity.RESULT_OK:// 验证成功的处理
                    finish();
                    break;
                case Activity.RESULT_CANCELED:
                    ToastUtils.showShortToastText("\u4eba\u8138\u68c0\u6d4b\u5df2\u53d6\u6d88");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up btn_verify.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_face);
        //加载视图
        initViews();
    }
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Results for any other request code go straight to the super call.
    	if (requestCode == 1010) {
    		boolean allOK = true;
			// grantResults lines up by index with the permissions argument. A single denial clears
			// allOK, and each denied permission shows one toast.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {// 有拒绝的
					allOK = false;
					if (ActivityCompat.shouldShowRequestPermissionRationale(ReadyFaceActivity.this,
							permissions[i])) {
						ToastUtils.showShortToastText("\u8bf7\u524d\u53bb\u6253\u5f00\u76f8\u673a\u6216\u5b58\u50a8\u6743\u9650");
					} else {
						ToastUtils.showShortToastText("\u8bf7\u524d\u53bb\u6253\u5f00\u76f8\u673a\u6216\u5b58\u50a8\u6743\u9650");
					}
				}
			}
			if (allOK) {// 同意了
				// This is the same launch as on the button path, so granting in the dialog goes
				// straight into detection without a second press.
				startActivityForResult(new Intent(ReadyFaceActivity.this,
						SilentLivenessActivity.class).putExtra("face_dect_type", "0")
						,1001);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
