/*
 * Keeps the signed-in user's profile and tokens as strings in preferences through PrefsUtils.
 * saveUser writes them and updates BaseApplication's user, getCurrentUser and the single-field
 * getters read them back with defaults, and clearUser empties them along with several CloudPaths
 * folders. Being signed in means only that the stored token is non-empty.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.bean.UserBean;

/**
 * 封装了用户相关的简单操作
 */
public class UserSession {


    /**
     * 从本地保存的信息中获取当前用户。
     */
    public static UserBean getCurrentUser() {


        UserBean user = new UserBean();
        try {
            // uid is stored as text; after clearUser it is "", which throws NumberFormatException
            // and falls back to -1, as does any non-numeric value.
            user.setId(Integer.valueOf(PrefsUtils.getString("uid", "-1")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            user.setId(-1);
        }

        try {
            // Sex defaults to 1 both when unset and when the stored text is not a number, for
            // example "" after clearUser.
            user.setSex(Integer.valueOf(PrefsUtils.getString("sex", "1")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            user.setSex(1);
        }

        user.setMobile(PrefsUtils.getString("mobile", ""));
        user.setToken(PrefsUtils.getString("token", ""));
        user.setRefreshToken(PrefsUtils.getString("refreshToken", ""));

        user.setNickname(PrefsUtils.getString("nickname", ""));
        user.setBirthday(PrefsUtils.getString("birthday", ""));
        user.setAvatar(PrefsUtils.getString("avatar", ""));
        user.setTag(PrefsUtils.getString("tag", ""));
        user.setUserType(PrefsUtils.getString("userType", "1"));
        user.setExpiredDate(PrefsUtils.getString("expiredDate", ""));
        return user;
    }

    /**
     * 保存用户信息
     *
     * @param user user object
     */
    public static void saveUser(UserBean user) {
        PrefsUtils.putString("uid", "" + user.getId());
        PrefsUtils.putString("mobile", user.getMobile());
        PrefsUtils.putString("nickname", user.getNickname());
        PrefsUtils.putString("birthday", user.getBirthday());

        // Token, refresh token and tag are written only when non-empty, so saving a user object
        // without them keeps the stored login; the other fields are always overwritten.
        if (!TextUtils.isEmpty(user.getToken())) {
            PrefsUtils.putString("token", user.getToken());
        }

        if (!TextUtils.isEmpty(user.getRefreshToken())) {
            PrefsUtils.putString("refreshToken", user.getRefreshToken());
        }

        if (!TextUtils.isEmpty(user.getTag())) {
            PrefsUtils.putString("tag", user.getTag());
        }

        PrefsUtils.putString("avatar", user.getAvatar());
        PrefsUtils.putString("sex", "" + user.getSex());
        PrefsUtils.putString("expiredDate", user.getExpiredDate());
        PrefsUtils.putString("userType", user.getUserType());

        // Runs after the writes, so the in-memory user is set once the preferences already hold
        // it.
        BaseApplication.setUser(user);


    }


    public static void setAvatar(String avatar) {

        PrefsUtils.putString("avatar", avatar);
    }

    /**
     * Uses the same fallback as getCurrentUser: a missing or non-numeric uid gives -1, while
     * getUid returns the raw string, "" when unset.
     */
    public static int getUserId() {
        int result = -1;
        try {
            result = Integer.valueOf(PrefsUtils.getString("uid", "-1"));
        } catch (NumberFormatException e) {
            result = -1;
        }
        return result;
    }

    public static void setToken(String token) {
        PrefsUtils.putString("token", token);
    }

    public static String getUid() {

        return PrefsUtils.getString("uid", "");
    }

    public static String getToken() {

        return PrefsUtils.getString("token", "");
    }

    public static String getRefreshToken() {

        return PrefsUtils.getString("refreshToken", "");
    }

    public static boolean isLoggedIn() {
        String token = PrefsUtils.getString("token", "");

        // Only the token is checked; uid and refresh token play no part.
        return !TextUtils.isEmpty(token);


    }

    public static void clearUser() {

        PrefsUtils.putString("uid", "");
        PrefsUtils.putString("mobile", "");
        PrefsUtils.putString("token", "");
        PrefsUtils.putString("refreshToken", "");
        PrefsUtils.putString("nickname", "");
        PrefsUtils.putString("birthday", "");
        PrefsUtils.putString("avatar", "");
        PrefsUtils.putString("sex", "");
        PrefsUtils.putString("tag", "");
        PrefsUtils.putString("userType", "");
        PrefsUtils.putString("expiredDate", "");

        // Only these CloudPaths entries are reset; the album and WeChat subfolder keys keep their
        // values.
        CloudPaths.setRootPath("");
        CloudPaths.setNotesRootPath("");
        CloudPaths.setRecyclePath("");
        CloudPaths.setWeChatPath("");
        CloudPaths.setVideoPath("");
        CloudPaths.setContactsPath("");
        CloudPaths.setPhotoPath("");
    }

    public static void navigateToRefreshLogin(Context activity) {
        // A null context is replaced by the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity; an activity context starts LoginActivity in
        // the caller's task without the flag.
        if(activity == null){
        	activity = BaseApplication.getInstance();
        	activity.startActivity(
                    new Intent(activity, LoginActivity.class)
                            .putExtra("is_refresh_login", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        }else{
        	activity.startActivity(
                    new Intent(activity, LoginActivity.class)
                            .putExtra("is_refresh_login", true)
            );
        }
        

    }

}
