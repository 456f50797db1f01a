/*
 * Drives the app's WeChat screens end to end under Robolectric: each test writes files beneath
 * AppConstants.WECHAT_MSG_DIR or seeds the cloud on the test server, opens MyWXActivity through
 * the home menu, taps views and checks lists, toasts, started intents and server state. The static
 * helpers build on each other: put creates local files, openWeChat grants storage access and
 * follows the home list's third item, list finds a fragment's file ListView by tag, and rows,
 * texts and row build every adapter row to read its text. reset runs before each test, and
 * asynchronous scans and uploads are awaited with waitUntil.
 */
package com.quarinor.phicloud.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.awen.photo.photopick.ui.PhotoPagerActivity;
import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyLocalWxActivity;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.SearchLocalWxActivity;
import com.quarinor.phicloud.activity.WXBackupSetting;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;
import com.quarinor.phicloud.server.CloudSeed;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupConditions;
import com.quarinor.phicloud.util.BatteryInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The WeChat jobs, from the home tab's WeChat entry, with files under the WeChat folders. */
public class WeChatJobsTest extends AppTest {
    /** AppConstants.WECHAT_MSG_DIR is fixed when first read: no WeChat files from a test before. */
    @Before
    public void reset() {
        // The folder itself goes too, not just its contents; put recreates any missing parents
        // with mkdirs, so later writes still succeed.
        delete(new File(AppConstants.WECHAT_MSG_DIR));
    }

    /**
     * Recurses depth first so children are removed before their parent, because File.delete fails
     * on a directory that still has entries. listFiles gives null for a plain file or a missing
     * path, so one method handles files, folders and absent paths; the boolean results are
     * ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * The path is joined to WECHAT_MSG_DIR by plain string concatenation, so it must be relative
     * with no leading separator; tests build the same string when they later check whether a file
     * exists.
     */
    static File put(String path, String body) throws Exception {
        File f = new File(AppConstants.WECHAT_MSG_DIR + path);
        // Creates each missing level, such as the four folders under the hashed cache directory;
        // an already existing folder is not an error.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Written as UTF-8 so the server checks can decode with the same charset, e.g. "photo
            // bytes" is 11 bytes on both sides.
            out.write(body.getBytes("UTF-8"));
        }
        return f;
    }

    /** Home tab, item "我的微信", as the user taps it. */
    static MyWXActivity openWeChat() {
        // Granted on the application's shadow before MainActivity starts, so the app already holds
        // write access to external storage when its screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        ListView menu = main.findViewById(R.id.main_list);
        // getChildAt(2) needs the menu to have laid out at least three rows; position and id are
        // given the same value.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // waitForStarted returns the intent MainActivity fired, and start builds MyWXActivity from
        // it, so the activity receives the extras the app set.
        return start(MyWXActivity.class, waitForStarted(MyWXActivity.class));
    }

    static ListView list(FragmentActivity a, String tag) {
        // In MyWXActivity tag "0" is the local tab and "1" the cloud tab; in
        // MyLocalWxImageActivity "0" holds downloaded images and "1" the cached ones.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.myfile_listView);
    }

    /** The row views of the list, all of them (not only those on screen). */
    static List<View> rows(ListView list) {
        // Every caller of texts and row goes through this advance(10) before the adapter is read.
        advance(10);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row per position, so off-screen
            // rows are included and no recycled view is shared between positions.
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void localWeChatFiles() throws Exception {
        put("Download/b.jpg", "image b");
        put("WeiXin/a.png", "image a");
        put("WeiXin/clip.mp4", "video");
        put("Download/report.pdf", "document");
        // The hashed folder with image2/ab/cd holds WeChat's cached image; it counts toward the
        // image category but is listed under the cache tab, not among downloads.
        put("0123456789abcdef0123456789abcdef/image2/ab/cd/cached.jpg", "cached image");
        freshAccount();
        MyWXActivity wx = openWeChat();
        backupService(); // its start-up scan records WeChat's cache
        // The cache must be recorded before the photo tab opens, or the image count would read 2
        // instead of 3.
        waitUntil("the cache scanned", () -> WxCacheManager.getInstance().getAll().size() == 1);

        click(wx, R.id.tv_photo);
        ListView categories = list(wx, "0");
        waitUntil("the three categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Names and counts come from the same rows, so the two lists line up by position: images,
        // videos, documents.
        assertEquals("[图片, 视频, 文档]", texts(categories, R.id.tv_name).toString());
        // two downloaded images and one in WeChat's cache
        assertEquals("[3, 1, 1]", texts(categories, R.id.tv_count).toString());

        categories.performItemClick(categories.getChildAt(0), 0, 0);
        MyLocalWxImageActivity images = start(MyLocalWxImageActivity.class, waitForStarted(MyLocalWxImageActivity.class));
        ListView downloads = list(images, "0");
        waitUntil("the downloaded images", () -> downloads.getAdapter() != null && downloads.getAdapter().getCount() == 2);
        // The right title icon opens a sort dialog; choosing ascending letters makes the order
        // fixed, a.png before b.jpg.
        click(images, R.id.title_right_img2);
        ShadowDialog.getLatestDialog().findViewById(R.id.lt_letter_asc).performClick();
        assertEquals("[a.png, b.jpg]", texts(downloads, R.id.nameText).toString());

        // After sorting, position 1 is b.jpg, so the pager's delete removes that file from disk.
        downloads.performItemClick(downloads.getChildAt(1), 1, 1);
        PhotoPagerActivity pager = start(PhotoPagerActivity.class, waitForStarted(PhotoPagerActivity.class));
        withText(pager.getWindow().getDecorView(), "删除").performClick();
        advance(10);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConstants.WECHAT_MSG_DIR + "Download/b.jpg").exists());
        assertEquals("[a.png]", texts(downloads, R.id.nameText).toString());
        // tv_video switches to tab "1", which holds cached.jpg.
        click(images, R.id.tv_video);
        ListView cache = list(images, "1");
        waitUntil("WeChat's cache", () -> cache.getAdapter() != null && cache.getAdapter().getCount() == 1);
        assertEquals("[cached.jpg]", texts(cache, R.id.nameText).toString());

        // Reuses the categories list of the still open MyWXActivity; its third row, documents,
        // opens MyLocalWxActivity.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        MyLocalWxActivity documents = start(MyLocalWxActivity.class, waitForStarted(MyLocalWxActivity.class));
        ListView docs = documents.findViewById(R.id.myfile_listView);
        assertEquals("[report.pdf]", texts(docs, R.id.nameText).toString());
        docs.performItemClick(docs.getChildAt(0), 0, 0);
        // Tapping the PDF hands it to another app through an ACTION_VIEW intent typed
        // application/pdf rather than an in-app viewer.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void uploadSelectedLocalFiles() throws Exception {
        // One image and one video, so each category selection holds exactly one file.
        put("Download/photo.jpg", "photo bytes");
        put("WeiXin/clip.mp4", "video bytes");
        String mobile = freshAccount();
        MyWXActivity wx = openWeChat();
        click(wx, R.id.tv_photo);
        ListView categories = list(wx, "0");
        waitUntil("the three categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);

        categories.performItemClick(categories.getChildAt(0), 0, 0);
        MyLocalWxImageActivity images = start(MyLocalWxImageActivity.class, waitForStarted(MyLocalWxImageActivity.class));
        ListView downloads = list(images, "0");
        waitUntil("the downloaded image", () -> downloads.getAdapter() != null && downloads.getAdapter().getCount() == 1);
        // The title icon turns on selection mode so the row checkboxes can be ticked; advance lets
        // the rows refresh before the first child is read.
        click(images, R.id.title_right_img);
        advance(10);
        downloads.getChildAt(0).findViewById(R.id.cb).performClick();
        View upload = images.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.tv_upload);
        // The upload label carries the number of checked files, e.g. (1) after one tick.
        assertEquals("上传到云盘(1)", ((TextView) upload).getText().toString());
        upload.performClick();

        // Back on MyWXActivity's category list, the second row is videos, which opens
        // MyLocalWxActivity.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        MyLocalWxActivity videos = start(MyLocalWxActivity.class, waitForStarted(MyLocalWxActivity.class));
        click(videos, R.id.title_right_img);
        ((ListView) videos.findViewById(R.id.myfile_listView)).getChildAt(0).findViewById(R.id.cb).performClick();
        click(videos, R.id.tv_upload);
        // The toast only confirms queueing; the transfer is asynchronous, hence the wait below.
        assertEquals("已添加到上传列表", ShadowToast.getTextOfLatestToast());

        // Each upload lands in a cloud folder by kind under 微信, keeping the local file name.
        waitUntil("both files in the cloud", () -> server.state().exists(mobile, "root/file/微信/图片/photo.jpg")
                && server.state().exists(mobile, "root/file/微信/视频/clip.mp4"));
        assertEquals("photo bytes", new String(server.state().fileBytes(mobile, "root/file/微信/图片/photo.jpg"), "UTF-8"));
        assertEquals("video bytes", new String(server.state().fileBytes(mobile, "root/file/微信/视频/clip.mp4"), "UTF-8"));
    }

    /** Taps the entry with this title in the open action dialog. */
    static View row(ListView list, String name) {
        // Compares nameText exactly and case-sensitively against every built row and returns the
        // first match.
        for (View row : rows(list)) {
            if (name.equals(((TextView) row.findViewById(R.id.nameText)).getText().toString())) {
                return row;
            }
        }
        // The error lists every name found, so a failed lookup shows what the list held.
        throw new AssertionError("no row " + name + " in " + texts(list, R.id.nameText));
    }

    /** The bottom menu MyWXActivity shows for the checked cloud files (the newest one). */
    static GridView multiSelectMenu(MyWXActivity wx) {
        ViewGroup container = wx.findViewById(R.id.dsdmLayout);
        // The container must be visible, which it is only while cloud files are checked.
        assertTrue(container.isShown());
        // Takes the container's last child and that child's first child; if the container holds
        // more than one menu, the last added is the one returned.
        return (GridView) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void cloudWeChatFolder() throws Exception {
        String mobile = freshAccount();
        // One file at the WeChat folder's root and one inside 图片, so the root lists the five fixed
        // folders plus note.txt.
        CloudSeed.file(server, mobile, "root/file/微信/note.txt", "note".getBytes("UTF-8"), "text/plain");
        CloudSeed.file(server, mobile, "root/file/微信/图片/p.jpg", "picture".getBytes("UTF-8"), "image/jpeg");
        MyWXActivity wx = openWeChat();
        ListView cloud = list(wx, "1");
        // Six entries: 图片, 视频, 语音, 文件, 笔记 and note.txt; containsAll checks membership, not order.
        waitUntil("the cloud WeChat folder", () -> cloud.getAdapter().getCount() == 6);
        assertTrue(texts(cloud, R.id.nameText).containsAll(Arrays.asList("图片", "视频", "语音", "文件", "笔记", "note.txt")));
        wx.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.rl_wxtip).performClick();
        // The tip in the cloud tab opens MobileBackupActivity with type "wx".
        assertEquals("wx", waitForStarted(MobileBackupActivity.class).getStringExtra("type"));

        // The arrow opens the row's action dialog, and choose picks an entry by its title.
        row(cloud, "note.txt").findViewById(R.id.rl_arrow).performClick();
        choose("重命名");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_create_newfolder)).setText("memo.txt");
        rename.findViewById(R.id.dialog_ok_tv).performClick();
        // The rename goes through the server, so its toast is awaited before checking state.
        waitUntil("the rename done", () -> "重命名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state().exists(mobile, "root/file/微信/memo.txt"));
        assertTrue(texts(cloud, R.id.nameText).contains("memo.txt"));

        row(cloud, "memo.txt").findViewById(R.id.rl_arrow).performClick();
        choose("选择");
        GridView multiSelectMenu = multiSelectMenu(wx);
        // The position is asserted before clicking, so a change in menu order fails here instead
        // of running the wrong action.
        assertEquals("下载", multiSelectMenu.getAdapter().getItem(0));
        multiSelectMenu.performItemClick(null, 0, 0);
        File local = new File(AppSettings.getDownloadPath(), "memo.txt");
        // Length 4 is the byte count of "note"; a missing file reports 0, so the wait holds until
        // the download is written.
        waitUntil("the downloaded file", () -> local.length() == 4);

        // Selection mode ends with the download, so the row must be chosen again before deleting.
        row(cloud, "memo.txt").findViewById(R.id.rl_arrow).performClick();
        choose("选择");
        multiSelectMenu = multiSelectMenu(wx);
        assertEquals("删除", multiSelectMenu.getAdapter().getItem(1));
        multiSelectMenu.performItemClick(null, 1, 1);
        waitUntil("the delete done", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.state().exists(mobile, "root/file/微信/memo.txt"));
        assertFalse(texts(cloud, R.id.nameText).contains("memo.txt"));

        // The position in adapter order is passed along with the row view, as a real tap would.
        int pictures = texts(cloud, R.id.nameText).indexOf("图片");
        cloud.performItemClick(row(cloud, "图片"), pictures, pictures);
        MyFileActivity folder = start(MyFileActivity.class, waitForStarted(MyFileActivity.class));
        ListView files = folder.findViewById(R.id.myfile_listView);
        waitUntil("the folder's file", () -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        assertEquals("[p.jpg]", texts(files, R.id.nameText).toString());
        folder.onBackPressed(); // a fixed WeChat folder is the top in white-list mode
        // isFinishing shows that back closes the screen instead of moving up to the 微信 parent.
        assertTrue(folder.isFinishing());
    }

    @Test
    public void automaticWeChatBackup() throws Exception {
        weChatFolders();
        String mobile = freshAccount();
        MyWXActivity wx = openWeChat();
        backupService();
        ListView cloud = list(wx, "1");
        // Five fixed folders and nothing else, since no cloud file was seeded.
        waitUntil("the cloud WeChat folder", () -> cloud.getAdapter().getCount() == 5);
        int pictures = texts(cloud, R.id.nameText).indexOf("图片");
        cloud.performItemClick(row(cloud, "图片"), pictures, pictures);
        MyFileActivity folder = start(MyFileActivity.class, waitForStarted(MyFileActivity.class));
        click(folder, R.id.rl_wxtip);
        // The tip's dialog must be confirmed before WXBackupSetting starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        WXBackupSetting settings = start(WXBackupSetting.class, waitForStarted(WXBackupSetting.class));
        click(settings, R.id.cb1);
        assertEquals("微信图片备份已开启", ShadowToast.getTextOfLatestToast());

        // Written after picture backup is switched on, while the backup service runs.
        put("Download/new.jpg", "fresh photo");
        waitUntil("the new photo in the cloud", () -> server.state().exists(mobile, "root/file/微信/图片/new.jpg"));
        assertEquals("fresh photo", new String(server.state().fileBytes(mobile, "root/file/微信/图片/new.jpg"), "UTF-8"));
        waitUntil("the photo recorded as backed up", () -> WXFileItem.STATUS_BACKUP_COMPLETE.equals(
                WXFileItemDataManager.getInstance().findByPath(AppConstants.WECHAT_MSG_DIR + "Download/new.jpg").getBackupStatus()));
        // After a further 1000 of time, the folder listing exactly one entry shows the photo was
        // not uploaded twice.
        advance(1000);
        assertEquals(Arrays.asList("new.jpg"), server.state().list(mobile, "root/file/微信/图片"));
    }

    @Test
    public void weChatBackupConditionsReadTheWeChatSettings() {
        weChatFolders();
        network(false);
        // General mobile data is allowed, so the following asserts turn on the WeChat switches
        // alone.
        AppSettings.setMobileFlow(true);
        // photos: Wi-Fi only (the default), no pause on low battery
        WXBackupSetting settings = start(WXBackupSetting.class);
        assertTrue(((CheckBox) settings.findViewById(R.id.cb4)).isChecked());
        // cb4 checked keeps WeChat backup to Wi-Fi, so the Wi-Fi check fails here.
        assertFalse(BackupConditions.checkWifiBackupSilently());

        click(settings, R.id.cb4); // WeChat: also on mobile data
        assertTrue(BackupConditions.checkWifiBackupSilently());
        assertTrue(BackupConditions.checkWifiBackupWithToast());
        // checkBackupSilently stays false after the WeChat switch changed, so it reads different
        // settings than the two WeChat checks.
        assertFalse(BackupConditions.checkBackupSilently());

        click(settings, R.id.cb5); // WeChat: pause on low battery
        // 10 is below the 15% limit named in the toast; the finally block restores 100 so later
        // tests are not paused.
        BatteryInfo.batteryLevel = 10;
        try {
            assertFalse(BackupConditions.checkWifiBackupWithToast());
            assertEquals("电量低于15%，暂停备份", ShadowToast.getTextOfLatestToast());
            AppSettings.setBackupOnlyInWifi(false);
            // With general Wi-Fi-only off, this check passes even at 10%, since the low-battery
            // pause switched on here is the WeChat one.
            assertTrue(BackupConditions.checkBackupSilently());
        } finally {
            BatteryInfo.batteryLevel = 100;
        }
    }

    static SearchLocalWxActivity search(SearchLocalWxActivity search, String text) {
        type(search, R.id.et_serch_myfile, text);
        // With text entered, the cancel button reads 确定, and clicking it runs the search; the same
        // activity is returned so tests can search again.
        assertEquals("确定", ((TextView) search.findViewById(R.id.searchfile_tv_cancel)).getText().toString());
        click(search, R.id.searchfile_tv_cancel);
        return search;
    }

    @Test
    public void searchLocalFiles() throws Exception {
        // Mixed case shows matching ignores case: "trip" finds "Trip photo.jpg" and "trip
        // plan.pdf" but not other.mp4.
        put("Download/Trip photo.jpg", "photo");
        put("WeiXin/trip plan.pdf", "plan");
        put("WeiXin/other.mp4", "video");
        // The download folder gets trip-notes.txt and an empty holiday.jpg; the WeChat search must
        // not list them.
        emptyDownloadFolder();
        File downloads = new File(AppSettings.downloadDir);
        try (FileOutputStream out = new FileOutputStream(new File(downloads, "trip-notes.txt"))) {
            out.write("notes".getBytes("UTF-8"));
        }
        new File(downloads, "holiday.jpg").createNewFile();
        freshAccount();
        MyWXActivity wx = openWeChat();
        click(wx, R.id.tv_photo);
        ListView categories = list(wx, "0");
        waitUntil("the three categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);

        wx.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.et_serch).performClick();
        SearchLocalWxActivity weChat = search(start(SearchLocalWxActivity.class, waitForStarted(SearchLocalWxActivity.class)), "trip");
        ListView found = weChat.findViewById(R.id.myfile_search_listView);
        assertEquals("[Trip photo.jpg, trip plan.pdf]", texts(found, R.id.nameText).toString());
        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent preview = waitForStarted(PhotoPagerActivity.class);
        // The pager gets a list with only the tapped file's full path, not every search result.
        assertEquals(Arrays.asList(AppConstants.WECHAT_MSG_DIR + "Download/Trip photo.jpg"),
                preview.getStringArrayListExtra(PhotoPagerActivity.EXTRA_PATHS));
        withText(start(PhotoPagerActivity.class, preview).getWindow().getDecorView(), "删除").performClick();
        advance(10);
        assertFalse(new File(AppConstants.WECHAT_MSG_DIR + "Download/Trip photo.jpg").exists());
        search(weChat, "nothing like it");
        assertTrue(weChat.findViewById(R.id.empty_view).isShown());
        advance(10);
        // The earlier rows must be gone, not just hidden behind the empty view.
        assertEquals("no row of the earlier result is left to tap", 0, found.getChildCount());

        MainActivity main = start(MainActivity.class);
        ListView menu = main.findViewById(R.id.main_list);
        // The home list's fifth item opens MyDownloadActivity, whose search covers only the
        // download folder.
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        MyDownloadActivity myDownloads = start(MyDownloadActivity.class, waitForStarted(MyDownloadActivity.class));
        click(myDownloads, R.id.et_serch);
        SearchLocalWxActivity local = search(start(SearchLocalWxActivity.class, waitForStarted(SearchLocalWxActivity.class)), "TRIP");
        ListView localFound = local.findViewById(R.id.myfile_search_listView);
        // "TRIP" in capitals finds trip-notes.txt, while holiday.jpg and the WeChat files stay
        // out.
        assertEquals("[trip-notes.txt]", texts(localFound, R.id.nameText).toString());
        search(local, "nothing like it");
        advance(10);
        assertEquals(0, localFound.getChildCount());
    }

    @Test
    public void startUpScanBacksUpEachKindWithFilesWaiting() throws Exception {
        put("WeiXin/clip.mp4", "old video"); // no WeChat image waits
        String mobile = freshAccount();
        openWeChat();
        WXBackupSetting settings = start(WXBackupSetting.class);
        // Picture and video backup are both on while only a video waits, so an image kind with
        // nothing to upload must not keep the video from uploading.
        click(settings, R.id.cb1);
        click(settings, R.id.cb2);
        backupService();
        waitUntil("the video in the cloud", () -> server.state().exists(mobile, "root/file/微信/视频/clip.mp4"));
    }

    @Test
    public void voiceFilesAloneStartTheFileBackup() throws Exception {
        put("WeiXin/voice.amr", "voice"); // no other WeChat file waits
        String mobile = freshAccount();
        openWeChat();
        backupService();
        // cb3 is switched on only after the service started; the voice file alone must still
        // upload into 语音.
        click(start(WXBackupSetting.class), R.id.cb3);
        waitUntil("the voice file in the cloud", () -> server.state().exists(mobile, "root/file/微信/语音/voice.amr"));
    }
}
