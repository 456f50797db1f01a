package com.quarinor.phicloud.api;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.NetworkUtils;

import java.util.ArrayList;

/**
 * Single entry point for cloud requests. Every public method follows one pattern. If no network is
 * reported, it fails at once through the wrapped ResponseCallback with an empty code, null
 * metadata and a "check network" message, and CloudApi is never called. Otherwise it passes its
 * arguments unchanged, in the same order, to the CloudApi method of the same name.
 */
public class ApiManager {

    private static volatile ApiManager instance;

    /**
     * Set once in the constructor and never reassigned, so every request goes through the same
     * CloudApiImpl.
     */
    private CloudApi api;

    private ApiManager() {
        api = new CloudApiImpl();
    }

    /**
     * Lazily creates the shared instance. The inner null check stops two threads that both passed
     * the outer check from each building an ApiManager.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }

        return instance;
    }

    /**
     * Sends a logout request and takes no arguments besides the callback.
     */
    public void logout(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.logout(callback);
        } else {
            // The offline failure is delivered on the calling thread before this method returns,
            // so callers must be ready for onFailure before any request starts. Both callback and
            // its inner callback must be non-null, or this line throws NullPointerException. All
            // other methods share this behaviour.
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getAccountDetails(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getAccountDetails(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getWechatQuota(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getWechatQuota(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Fetches the app version.
     */
    public void getAppVersion(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getAppVersion(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getPrivilegeList(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getPrivilegeList(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getKcodeOrderList(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getKcodeOrderList(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getWebAd(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getWebAd(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getBaseDirInfo(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getBaseDirInfo(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void updateUserInfo(UserBean user, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.updateUserInfo(user, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getBannerPictures(Object tag, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getBannerPictures(tag, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void sendVerificationCode(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.sendVerificationCode(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Both strings reach login in this order; CloudApi decides what each one means.
     */
    public void login(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.login(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void resetPassword(String first, String second, String third, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.resetPassword(first, second, third, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void renameFile(String first, String second, String third, String fourth, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.renameFile(first, second, third, fourth, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void listFolder(String first, String second, String third, String fourth, int num, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.listFolder(first, second, third, fourth, num, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * The page number comes before the page size. Both reach listFolderPaged unchanged, with no
     * range check here.
     */
    public void listFolderPaged(String first, String second, String third, String fourth, int p_nPageNow, int p_nPageSize, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.listFolderPaged(first, second, third, fourth, p_nPageNow, p_nPageSize, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void register(String first, String second, String third, String fourth, String fifth, String sixth, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.register(first, second, third, fourth, fifth, sixth, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Same eight-argument shape as getUploadTokenExt, but this one goes to getUploadToken rather than
     * getUploadTokenExt.
     */
    public void getUploadToken(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, int num, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getUploadToken(first, second, third, fourth, fifth, sixth, seventh, num, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void uploadFile(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, String ninth, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.uploadFile(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * The file list is handed over as the same object, not copied here. An empty list is forwarded
     * as is.
     */
    public void moveFilesBulk(String first, String second, String third, ArrayList<MoveFileBean> files, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.moveFilesBulk(first, second, third, files, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Deletes the listed files in bulk; nothing is moved.
     */
    public void deleteFilesBulk(String first, String second, ArrayList<MoveFileBean> files, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteFilesBulk(first, second, files, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Only requests a reset-password code; nothing is deleted.
     */
    public void sendResetPasswordCode(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.sendResetPasswordCode(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void deleteFile(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteFile(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Fetches a download address; nothing is deleted.
     */
    public void getDownloadAddress(String first, String second, String third, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getDownloadAddress(first, second, third, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void changeFolder(String first, String second, String third, String fourth, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.changeFolder(first, second, third, fourth, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Runs a file search with all six strings in order.
     */
    public void searchFiles(String first, String second, String third, String fourth, String fifth, String sixth, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.searchFiles(first, second, third, fourth, fifth, sixth, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getUploadTokenExt(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, int num, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getUploadTokenExt(first, second, third, fourth, fifth, sixth, seventh, num, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Updates the avatar.
     */
    public void updateAvatar(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.updateAvatar(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Deletes a folder.
     */
    public void deleteFolder(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteFolder(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void recoverFromRecycle(String first, String second, String third, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.recoverFromRecycle(first, second, third, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void searchFilenames(String first, String second, String third, String fourth, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.searchFilenames(first, second, third, fourth, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Empties the recycle bin.
     */
    public void cleanRecycleBin(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.cleanRecycleBin(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void newFolder(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.newFolder(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void uploadPhonebookFile(String first, String second, String third, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.uploadPhonebookFile(first, second, third, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getNoteFolder(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getNoteFolder(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Moves items to the recycle bin.
     */
    public void moveToRecycleBin(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.moveToRecycleBin(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getPhonebookUploadToken(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getPhonebookUploadToken(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getPhonebookLists(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getPhonebookLists(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Deletes a phonebook file.
     */
    public void deletePhonebookFile(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deletePhonebookFile(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void createOrder(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.createOrder(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Deletes a note.
     */
    public void deleteNote(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteNote(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void activateVCard(String first, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.activateVCard(first, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void findNode(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.findNode(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getFolderStamp(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getFolderStamp(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getGoodsList(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getGoodsList(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void queryOrder(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.queryOrder(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Refreshes the token.
     */
    public void refreshToken(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.refreshToken(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void resendKCode(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.resendKCode(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void verifyMobile(String mobile, String code, String sign, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.verifyMobile(mobile, code, sign, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void getShareList(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getShareList(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void cancelShare(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.cancelShare(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }
}
