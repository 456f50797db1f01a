/*
 * Walks the profile screen end to end against the server: it opens from the Me tab's avatar, then
 * loads the server's avatar and current nickname. It saves a new sex, and takes a camera photo
 * that is uploaded, written to the avatar file and announced by broadcast. It then edits the
 * nickname on its own screen, picks a birthday, and finally checks that the Me tab shows the new
 * name and avatar. Each change is checked on the server's account object, which the test holds
 * directly, so each wait ends once the app's request has landed.
 */
package com.quarinor.phicloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.setting.MyInfoActivity;
import com.quarinor.phicloud.activity.setting.SetNicknameActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.CloudState;
import com.quarinor.phicloud.server.HomeSeed;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen, opened from the avatar on the Me tab. */
public class ProfileTest extends HomeJobTest {

    /**
     * Returns the action of the last broadcast the application sent, or null if none was sent; it
     * is used to see the avatar change announced.
     */
    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void avatarFromTheCameraNicknameSexAndBirthdayReachTheServer() throws Exception {
        final String mobile = Accounts.create(server, DEMO_PASSWORD);
        final CloudState.User account = Accounts.account(server, mobile);
        // Granting camera permission up front lets the camera choice go straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = signInToMain(mobile);
        main.findViewById(R.id.rb_person_layout).performClick();
        View me = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        drainStarted();
        me.findViewById(R.id.avater).performClick();
        // Renaming the account on the server only after sign-in makes the profile screen prove it
        // shows freshly fetched data.
        account.nickname = "云朵"; // renamed elsewhere since this phone stored the profile
        final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, nextStarted()).setup().get();
        final ImageView avatar = (ImageView) info.findViewById(R.id.civ_avar);
        // The server's avatar is 160 pixels wide while the camera photo used later is 240, so the
        // width tells which image is on screen.
        waitUntil("the server's avatar, though the account has no birthday", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160);
        // Letting the network go idle finishes the profile fetch before the nickname text is read.
        networkIdle();
        assertEquals("云朵", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());

        click(info, R.id.rl_gender);
        // Choosing tv2 in the sex dialog is expected to store sex 0 on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
        waitUntil("sex saved", () -> account.sex == 0);
        assertEquals("the fetched nickname goes back, not the stored one", "云朵", account.nickname);

        click(info, R.id.rl_head_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 144, 255));
        // The camera result carries a 240x240 bitmap in the "data" extra, which is the thumbnail
        // form ACTION_IMAGE_CAPTURE returns when no output URI is given.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        final File saved = new File(AppSettings.avatarDir + account.id + "_avatar.jpg");
        // The upload and the broadcast are awaited together, so the saved file and the view below
        // are checked only after the change was announced.
        waitUntil("the avatar uploaded, committed and announced", () -> HomeSeed.avatar(server, mobile) != null
                && "update_avatar_action".equals(lastBroadcast()));
        byte[] stored = HomeSeed.avatar(server, mobile);
        // The same 240-pixel width on the server, in the saved file and in the view shows the
        // photo was kept at full size in all three places.
        assertEquals(240, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        assertEquals(240, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(240, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        click(info, R.id.rl_nickname);
        ShadowActivity.IntentForResult editor = shadowOf(info).getNextStartedActivityForResult();
        SetNicknameActivity nickname = Robolectric.buildActivity(SetNicknameActivity.class, editor.intent).setup().get();
        type(nickname, R.id.et_nickname, "小鲸鱼");
        click(nickname, R.id.title_right_text);
        waitUntil("nickname saved", nickname::isFinishing);
        // The nickname screen's result code is fed back into the profile screen by hand, because
        // the two activities were built separately.
        shadowOf(info).receiveResult(editor.intent, shadowOf(nickname).getResultCode(), null);
        assertEquals("小鲸鱼", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("小鲸鱼", account.nickname);

        click(info, R.id.rl_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1992, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // DatePickerDialog months are zero-based, so updateDate(1992, 4, 20) means 20 May 1992;
        // the server must hold the string form of what parseCompactDate returns for 19920520.
        final String birthday = DateUtils.parseCompactDate("19920520") + "";
        waitUntil("birthday saved", () -> birthday.equals(account.birthday));
        assertEquals("1992-05-20", ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());

        info.finish();
        // Resuming the main screen after the profile closes is what makes the Me tab show the new
        // name and the 240-pixel avatar.
        mainScreen.pause().resume();
        assertEquals("小鲸鱼", ((TextView) me.findViewById(R.id.name)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.avater)).getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
    }
}
