/*
 * Routes every cloud request in the app through one lazily created ApiManager, which holds a
 * single CloudApiImpl behind the CloudApi interface and checks connectivity before each call.
 * Callers take the shared object from getInstance, then call a method with its request arguments
 * and a JsonCallback; every method returns void, so results come back only through that callback.
 * The offline branch reports synchronously on the calling thread before the method returns, while
 * the online branch hands timing and delivery to CloudApi.
 */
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

    /**
     * Marked volatile so that, under the Java memory model, a thread reading a non-null value
     * through the unlocked check in getInstance also sees a fully constructed ApiManager and its
     * api field.
     */
    private static volatile ApiManager instance;

    /**
     * Assigned once in the constructor and never reassigned in this class, so every method on the
     * singleton shares this one CloudApi object.
     */
    private CloudApi api;

    private ApiManager() {
        // The only place the concrete CloudApi is chosen; changing this line changes the backend
        // for every request method below at once.
        api = new CloudApiImpl();
    }

    public static ApiManager getInstance() {
        // The first, unlocked check lets every call after initialisation return without taking the
        // class lock.
        if (instance == null) {
            synchronized (ApiManager.class) {
                // The second check, inside the lock, stops two threads that both saw null above
                // from each creating an ApiManager; the second thread finds the first one's
                // instance and skips construction.
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }

        return instance;
    }

    public void logout(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.logout(callback);
        } else {
            // Goes straight to the inner ResponseCallback, so JsonCallback's logging, ResultBean
            // parsing and token-failure broadcast never run on this path. The code passed is
            // empty, not a number. A null JsonCallback, or one whose callback field is null,
            // throws NullPointerException here, though the online branch would pass it on without
            // touching it.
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

    /**
     * Takes only the callback, like the other account and catalogue queries above and below it, so
     * any request parameters have to come from CloudApi itself.
     */
    public void getWechatQuota(JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getWechatQuota(callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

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

    /**
     * The UserBean reference is handed over as is; ApiManager neither copies nor checks it, so a
     * caller changing the bean after this call returns may affect a request CloudApi has not yet
     * sent.
     */
    public void updateUserInfo(UserBean user, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.updateUserInfo(user, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * The only method here that takes a request tag. The tag is forwarded untouched; whether it
     * reaches HttpHelper.cancelByTag depends on CloudApi.
     */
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
     * Credentials pass through unchanged, with no empty or format check; on the offline path they
     * are dropped and nothing is sent.
     */
    public void login(String mobile, String password, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.login(mobile, password, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Argument order is mobile, password, code; the three are all Strings, so swapping two would
     * still compile.
     */
    public void resetPassword(String mobile, String password, String code, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.resetPassword(mobile, password, code, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Same five-String signature as changeFolder, but forwarded to renameFile; only the method
     * name decides which CloudApi operation runs.
     */
    public void renameFile(String key, String path, String newPath, String newParentKey, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.renameFile(key, path, newPath, newParentKey, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Here the page is an int, whereas searchFiles, searchFilenames and getPhonebookLists take
     * their page as a String.
     */
    public void listFolder(String path, String fileKey, String sortKey, String parentKey, int page, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.listFolder(path, fileKey, sortKey, parentKey, page, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Differs from listFolder only by the extra page size. p_nPageNow and p_nPageSize are
     * forwarded without range checks, so zero or negative values reach CloudApi unchanged.
     */
    public void listFolderPaged(String path, String fileKey, String sortKey, String parentKey, int p_nPageNow, int p_nPageSize, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.listFolderPaged(path, fileKey, sortKey, parentKey, p_nPageNow, p_nPageSize, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * All seven fields, including sex and birthday, are Strings passed straight through; no format
     * or empty-value check happens in this layer.
     */
    public void register(String phone, String password, String vCode, String nickname, String sex, String birthday, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.register(phone, password, vCode, nickname, sex, birthday, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Same eight-argument shape as getUploadTokenExt, but this one goes to getUploadToken rather than
     * getUploadTokenExt.
     */
    public void getUploadToken(String key, String deadline, String path, String parentKey, String size, String md5, String dirPath, int overWrite, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getUploadToken(key, deadline, path, parentKey, size, md5, dirPath, overWrite, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * fileSize (fourth) and filesize (ninth) are separate parameters, each forwarded in its own
     * position; nothing here checks that they agree.
     */
    public void uploadFile(String key, String orgFname, String fileKey, String fileSize, String fileHash, String parentKey, String md5Sum, String path, String filesize, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.uploadFile(key, orgFname, fileKey, fileSize, fileHash, parentKey, md5Sum, path, filesize, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * The same ArrayList reference is passed to CloudApi and not copied. An empty list is
     * forwarded like any other, and a null list reaches CloudApi as null.
     */
    public void moveFilesBulk(String shareKey, String destKey, String destPath, ArrayList<MoveFileBean> files, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.moveFilesBulk(shareKey, destKey, destPath, files, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Shares the MoveFileBean list type with moveFilesBulk but has no destination arguments, only
     * the parent key and path the files are removed from.
     */
    public void deleteFilesBulk(String parentKey, String parentPath, ArrayList<MoveFileBean> files, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteFilesBulk(parentKey, parentPath, files, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void sendResetPasswordCode(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.sendResetPasswordCode(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * The order here is path then key, the reverse of deleteFolder's fileKey then path. Both are
     * Strings, so a swap compiles silently.
     */
    public void deleteFile(String path, String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteFile(path, key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * deadline is a String forwarded as given; this layer neither parses nor validates it.
     */
    public void getDownloadAddress(String key, String path, String deadline, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getDownloadAddress(key, path, deadline, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Same parameter list and order as renameFile, forwarded to changeFolder instead.
     */
    public void changeFolder(String key, String path, String newPath, String newParentKey, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.changeFolder(key, path, newPath, newParentKey, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * page is a String here, unlike listFolder's int, so the caller does any conversion before
     * calling.
     */
    public void searchFiles(String key, String path, String parentKey, String sortKey, String page, String pattern, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.searchFiles(key, path, parentKey, sortKey, page, pattern, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Its arguments and order match getUploadToken exactly, so a caller picks the CloudApi
     * endpoint only by which of the two names it calls.
     */
    public void getUploadTokenExt(String key, String deadline, String path, String parentKey, String size, String md5, String dirPath, int overWrite, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getUploadTokenExt(key, deadline, path, parentKey, size, md5, dirPath, overWrite, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void updateAvatar(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.updateAvatar(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Argument order is fileKey then path, the reverse of deleteFile and moveToRecycleBin.
     */
    public void deleteFolder(String fileKey, String path, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteFolder(fileKey, path, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * The third String, second, is forwarded in third position with no conversion; this layer
     * gives it no meaning.
     */
    public void recoverFromRecycle(String path, String key, String second, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.recoverFromRecycle(path, key, second, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Takes a keyword and no path or parent key, unlike searchFiles, and its page is again a
     * String.
     */
    public void searchFilenames(String fileKey, String keyword, String page, String pattern, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.searchFilenames(fileKey, keyword, page, pattern, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void cleanRecycleBin(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.cleanRecycleBin(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Order is path then fileKey, the same as moveToRecycleBin.
     */
    public void newFolder(String path, String fileKey, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.newFolder(path, fileKey, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * fileSize and fileHash are Strings supplied by the caller; nothing here computes or checks
     * them against the file at path.
     */
    public void uploadPhonebookFile(String path, String fileSize, String fileHash, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.uploadPhonebookFile(path, fileSize, fileHash, callback);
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

    public void moveToRecycleBin(String path, String fileKey, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.moveToRecycleBin(path, fileKey, callback);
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

    /**
     * Both page and perPage are Strings and are forwarded without conversion or range checks.
     */
    public void getPhonebookLists(String page, String perPage, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.getPhonebookLists(page, perPage, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void deletePhonebookFile(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deletePhonebookFile(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * payType and goodsID go straight to CloudApi; an order is created only on the online branch.
     */
    public void createOrder(String payType, String goodsID, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.createOrder(payType, goodsID, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    public void deleteNote(String key, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.deleteNote(key, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Order is kcode then orderNumber.
     */
    public void activateVCard(String kcode, String orderNumber, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.activateVCard(kcode, orderNumber, callback);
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
     * When offline, this fails like every other method and sends no token-failed broadcast,
     * because the 402 handling in JsonCallback is bypassed on that path.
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

    /**
     * Argument order is mobile, code, sign.
     */
    public void verifyMobile(String mobile, String code, String sign, JsonCallback callback) {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            api.verifyMobile(mobile, code, sign, callback);
        } else {
            callback.callback.onFailure("", null, "请检查网络");
        }
    }

    /**
     * Like the other callback-only methods, the sole input is the callback, so the offline failure
     * is the only outcome decided in this class.
     */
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
