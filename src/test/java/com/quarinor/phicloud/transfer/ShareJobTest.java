package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.quarinor.phicloud.activity.ShareReceiveActivity;
import com.quarinor.phicloud.service.SendService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J29: files shared in from other apps land in the cloud folder 转存文件. */
public class ShareJobTest extends TransferTest {

    /** Shares as another app does: the share sheet offers the app, its target hands the intent to SendService. */
    private static void share(Intent send) {
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, targets.size());
        assertEquals(ShareReceiveActivity.class.getName(), targets.get(0).activityInfo.name);
        Robolectric.buildActivity(ShareReceiveActivity.class, send).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(SendService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void sharedPhotoLandsInTransferFolder() throws Exception {
        signInFresh();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cat.jpg");
        byte[] body = write(photo, 200 * 1024);

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        share(send);

        waitUntil("the shared photo to land", () -> server.state().exists(mobile, "root/file/转存文件/cat.jpg"));
        assertTrue(ShadowToast.showedToast("已保存到转存文件"));
        assertArrayEquals(body, server.state().fileBytes(mobile, "root/file/转存文件/cat.jpg"));
    }
}
