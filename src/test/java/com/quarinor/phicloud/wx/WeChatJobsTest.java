package com.quarinor.phicloud.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.awen.photo.photopick.ui.PhotoPagerActivity;
import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.MyLocalWxActivity;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;
import com.quarinor.phicloud.server.WxFixtures;
import com.quarinor.phicloud.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The WeChat jobs (J36-J40), from the home tab's WeChat entry, with files under the WeChat folders. */
public class WeChatJobsTest extends AppTest {
    private static int accounts;

    /** Statics outlive a test: the app's own logout release, and no WeChat files from a test before. */
    @Before
    public void reset() {
        TransferItemManager.releaseInstance();
        FileItemManager.clearInstance();
        WxCacheManager.clearInstance();
        MediaItemManager.clearInstance();
        WXFileItemDataManager.release();
        BaseApplication.getInstance().releaseResources();
        delete(new File(AppConstants.WECHAT_MSG_DIR));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static File put(String path, String body) throws Exception {
        File f = new File(AppConstants.WECHAT_MSG_DIR + path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(body.getBytes("UTF-8"));
        }
        return f;
    }

    /** A fresh account signed in through the login screen. */
    static String signInFresh() {
        String mobile = "1390010" + String.format("%04d", ++accounts);
        WxFixtures.account(server, mobile, "secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);
        waitUntil("main screen after login", () -> started(MainActivity.class) != null);
        return mobile;
    }

    /** The next started activity of that class (others started meanwhile are skipped). */
    static Intent started(Class<? extends Activity> cls) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Home tab, item "我的微信", as the user taps it. */
    static MyWXActivity openWeChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        ListView menu = main.findViewById(R.id.main_list);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        return start(MyWXActivity.class, started(MyWXActivity.class));
    }

    static ListView list(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.myfile_listView);
    }

    static List<String> texts(ListView list, int id) {
        advance(10);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void j36LocalWeChatFiles() throws Exception {
        put("Download/b.jpg", "image b");
        put("WeiXin/a.png", "image a");
        put("WeiXin/clip.mp4", "video");
        put("Download/report.pdf", "document");
        put("0123456789abcdef0123456789abcdef/image2/ab/cd/cached.jpg", "cached image");
        signInFresh();
        MyWXActivity wx = openWeChat();

        click(wx, R.id.tv_photo);
        ListView categories = list(wx, "0");
        waitUntil("the three categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        assertEquals("[图片, 视频, 文档]", texts(categories, R.id.tv_name).toString());
        // two downloaded images and one in WeChat's cache
        assertEquals("[3, 1, 1]", texts(categories, R.id.tv_count).toString());

        categories.performItemClick(categories.getChildAt(0), 0, 0);
        MyLocalWxImageActivity images = start(MyLocalWxImageActivity.class, started(MyLocalWxImageActivity.class));
        ListView downloads = list(images, "0");
        waitUntil("the downloaded images", () -> downloads.getAdapter() != null && downloads.getAdapter().getCount() == 2);
        click(images, R.id.title_right_img2);
        ShadowDialog.getLatestDialog().findViewById(R.id.lt_letter_asc).performClick();
        assertEquals("[a.png, b.jpg]", texts(downloads, R.id.nameText).toString());

        downloads.performItemClick(downloads.getChildAt(1), 1, 1);
        PhotoPagerActivity pager = start(PhotoPagerActivity.class, started(PhotoPagerActivity.class));
        withText(pager.getWindow().getDecorView(), "删除").performClick();
        advance(10);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConstants.WECHAT_MSG_DIR + "Download/b.jpg").exists());
        assertEquals("[a.png]", texts(downloads, R.id.nameText).toString());

        categories.performItemClick(categories.getChildAt(2), 2, 2);
        MyLocalWxActivity documents = start(MyLocalWxActivity.class, started(MyLocalWxActivity.class));
        ListView docs = documents.findViewById(R.id.myfile_listView);
        assertEquals("[report.pdf]", texts(docs, R.id.nameText).toString());
    }
}
