/*
 * Plays another app sharing files into this one. share() resolves the intent, asserts that
 * ShareReceiveActivity is its single target, runs that activity, and then runs SendService with
 * the service intent the activity started. One test shares a photo first while offline, expects a
 * network toast, then shares it again online and finds it in the cloud folder 转存文件. The other two
 * share chat exports as message/rfc822 with a text body, send them from WeixinDataUploadActivity,
 * and find the attachment filed under 微信 by kind (图片 or 文件) and the log under 聊天记录.
 */
package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.ShareReceiveActivity;
import com.quarinor.phicloud.activity.WeixinDataUploadActivity;
import com.quarinor.phicloud.service.SendService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Files shared in from other apps land in the cloud folder 转存文件. */
public class ShareJobTest extends TransferTest {

    /** Shares as another app does: the share sheet offers the app, its target hands the intent to SendService. */
    private static void share(Intent send) {
        // Any second activity in the app matching the same filter would make this count differ
        // from 1 and fail the test.
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, targets.size());
        assertEquals(ShareReceiveActivity.class.getName(), targets.get(0).activityInfo.name);
        // setup runs create, start and resume, so the activity reads the shared intent and starts
        // the upload service.
        Robolectric.buildActivity(ShareReceiveActivity.class, send).setup();
        // The service is not started by Robolectric on its own; the test takes the recorded start
        // intent and drives the service itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendService.class.getName(), service.getComponent().getClassName());
        // Delivers the intent through create and then startCommand with flags 0 and start id 1.
        Robolectric.buildIntentService(SendService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void sharedPhotoLandsInTransferFolder() throws Exception {
        signInFresh();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cat.jpg");
        // write returns the random bytes, which are later compared with what the server stored.
        byte[] body = write(photo, 200 * 1024);

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        // With the network off, the upload folder lookup fails and the app says to check the
        // network.
        offline();
        share(send);
        waitUntil("why the folder lookup failed", () -> ShadowToast.showedToast("请检查网络"));
        // The same intent is shared a second time once the network is back; nothing from the
        // failed attempt is reused.
        network(true);
        share(send);

        waitUntil("the shared photo to land", () -> server.state().exists(mobile, "root/file/转存文件/cat.jpg"));
        // The success toast names the folder the file was saved to.
        assertTrue(ShadowToast.showedToast("已保存到转存文件"));
        assertArrayEquals(body, server.state().fileBytes(mobile, "root/file/转存文件/cat.jpg"));
    }

    @Test
    public void chatLogExportGoesToWeChatFolders() throws Exception {
        signInFresh();
        File picture = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/WeiXin/party.jpg");
        byte[] body = write(picture, 90 * 1024);
        // The first line of the text becomes the record's title and the file name of the stored
        // log.
        String text = "张三和李四的聊天记录\n————— 2024-05-01 —————\n张三 10:00\n明天见\n李四 10:01\n[图片: party.jpg]\n";
        ArrayList<Uri> attachments = new ArrayList<>();
        attachments.add(Uri.fromFile(picture));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822")
                .putExtra(Intent.EXTRA_TEXT, text).putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        share(send);

        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] shown = new Intent[1];
        waitUntil("the chat log screen", () -> (shown[0] = nextStarted()) != null);
        WeixinDataUploadActivity chat = launch(WeixinDataUploadActivity.class, shown[0]);
        assertEquals("张三和李四的聊天记录", ((TextView) chat.findViewById(R.id.weixin_record_title)).getText().toString());
        assertNotNull(row((ListView) chat.findViewById(R.id.weixin_record_list), "party.jpg"));
        click(chat, R.id.title_right_text); // 发送

        waitUntil("the log and its picture to land", () -> server.state().exists(mobile, "root/file/微信/图片/party.jpg")
                && server.state().exists(mobile, "root/file/微信/聊天记录/张三和李四的聊天记录.txt"));
        assertArrayEquals(body, server.state().fileBytes(mobile, "root/file/微信/图片/party.jpg"));
        // The stored log holds the shared text unchanged, decoded here as UTF-8.
        assertEquals(text, new String(server.state().fileBytes(mobile, "root/file/微信/聊天记录/张三和李四的聊天记录.txt"), "UTF-8"));
    }

    @Test
    public void chatLogWithoutTitleOrFileExtensionStillGoesUp() throws Exception {
        signInFresh();
        // A file with no extension goes to the 文件 folder rather than 图片.
        File record = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/WeiXin/record");
        byte[] body = write(record, 2048);
        ArrayList<Uri> attachments = new ArrayList<>();
        attachments.add(Uri.fromFile(record));
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822")
                .putExtra(Intent.EXTRA_TEXT, "Chat history\n————— 2024-05-01 —————\nA 10:00\nsee you\n").putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments));

        Intent[] shown = new Intent[1];
        waitUntil("the chat log screen", () -> (shown[0] = nextStarted()) != null);
        click(launch(WeixinDataUploadActivity.class, shown[0]), R.id.title_right_text); // 发送
        // For the untitled log only the 聊天记录 folder is required to exist, since the log's file
        // name is not asserted.
        waitUntil("the file and the log to land", () -> server.state().exists(mobile, "root/file/微信/文件/record")
                && server.state().list(mobile, "root/file/微信/聊天记录") != null);
        assertArrayEquals(body, server.state().fileBytes(mobile, "root/file/微信/文件/record"));
    }
}
