package com.quarinor.phicloud.api;

import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.UploadConfig;

import java.util.ArrayList;

/**
 * Asynchronous client for the phibox service. Every call reports its result only through the
 * supplied JsonCallback, and CloudApiImpl adds the current session token to most of them.
 */
public interface CloudApi {

    /**
     * Interface fields are static and final, so this URL is built once when the interface is
     * initialized. A later reassignment of UploadConfig.serverUrl is not picked up. It is built on
     * serverUrl, while memberContentUrl below is built on baseUrl.
     */
    String agreementUrl = UploadConfig.serverUrl + "phibox/agreement";

    /**
     * 获取用户会员数据
     */
    String memberContentUrl = UploadConfig.baseUrl + "public/member/content";

    /**
     * 获取web端广告链接
     *
     * @param callback
     */
    void getWebAd(JsonCallback callback);

    /**
     * 更新用户信息
     *
     * @param info
     * @param callback
     */
    void updateUserInfo(UserBean info, JsonCallback callback);

    /**
     * 获取banner 图片
     *
     * @param token
     * @param callback
     */
    void getBannerPictures(Object token, JsonCallback callback);


    /**
     * 发送验证码
     *
     * @param mobile
     * @param callback
     */
    void sendVerificationCode(String mobile, JsonCallback callback);

    /**
     * 登录
     *
     * @param mobile   手机号
     * @param password 密码
     * @param callback
     */
    void login(String mobile, String password, JsonCallback callback);

    /**
     * 重置密码
     *
     * @param mobile
     * @param password
     * @param code
     * @param callback
     */
    void resetPassword(String mobile, String password, String code, JsonCallback callback);

    /**
     * 列出文件夹中的内容（按页）
     *
     * @param path
     * @param fileKey
     * @param sortKey
     * @param parentKey
     * @param page
     * @param perPage
     * @param callback
     */
    void listFolderPaged(String path, String fileKey, String sortKey, String parentKey, int page, int perPage, JsonCallback callback);

    /**
     * Sends the same request as listFolderPaged, except that the page size is always
     * AppConstants.MAX_LIMIT.
     */
    void listFolder(String path, String fileKey, String sortKey, String parentKey, int page, JsonCallback callback);

    /**
     * 修改文件（夹）名称
     *
     * @param key
     * @param path
     * @param newPath
     * @param newParentKey
     * @param callback
     */
    void renameFile(String key, String path, String newPath, String newParentKey, JsonCallback callback);

    /**
     * 注册用户
     *
     * @param phone    手机号
     * @param password 密码
     * @param vCode    验证码
     * @param nickname 昵称
     * @param sex      性别
     * @param birthday 生日
     * @param callback
     */
    void register(String phone, String password, String vCode, String nickname, String sex, String birthday, JsonCallback callback);

    /**
     * 获取上传 Token
     *
     * @param key
     * @param deadline
     * @param path
     * @param parentKey
     * @param size
     * @param md5
     * @param dirPath
     * @param overWrite
     * @param jsonCallback
     */
    void getUploadToken(String key, String deadline, String path, String
            parentKey, String size, String md5, String dirPath, int overWrite, JsonCallback jsonCallback);

    /**
     * 更新上传文件成功后的信息
     *
     * @param key
     * @param orgFname
     * @param fileKey
     * @param fileSize
     * @param fileHash
     * @param parentKey
     * @param md5Sum
     * @param path
     * @param filesize
     * @param jsonCallback
     */
    void uploadFile(String key, String orgFname, String fileKey, String fileSize, String fileHash,
                    String parentKey, String md5Sum, String path, String filesize, JsonCallback jsonCallback);

    /**
     * 批量移动文件到指定的文件夹
     *
     * @param shareKey
     * @param destKey
     * @param destPath
     * @param list
     * @param jsonCallback
     */
    void moveFilesBulk(String shareKey, String destKey, String destPath, ArrayList<MoveFileBean> list,
                       JsonCallback jsonCallback);

    /**
     * 批量删除文件（夹）
     *
     * @param parentKey
     * @param parentPath
     * @param list
     * @param jsonCallback
     */
    void deleteFilesBulk(String parentKey, String parentPath, ArrayList<MoveFileBean> list, JsonCallback jsonCallback);

    /**
     * 登出
     *
     * @param jsonCallback
     */
    void logout(JsonCallback jsonCallback);

    /**
     * Uses the forget-password verification code endpoint, which is separate from
     * sendVerificationCode. No session token is sent.
     */
    void sendResetPasswordCode(String mobile, JsonCallback callback);

    /**
     * 删除文件夹
     *
     * @param fileKey
     * @param path
     * @param jsonCallback
     */
    void deleteFolder(String fileKey, String path, JsonCallback jsonCallback);

    /**
     * 获取文件下载地址
     *
     * @param key
     * @param path
     * @param deadline
     * @param callback
     */
    void getDownloadAddress(String key, String path, String deadline, JsonCallback callback);

    /**
     * Takes the same arguments as renameFile but goes to the folder endpoint. Empty arguments are
     * left out of the request.
     */
    void changeFolder(String key, String path, String newPath, String newParentKey,
                      JsonCallback callback);

    /**
     * The page is passed as a string and is dropped when empty. The page size is always
     * AppConstants.DEFAULT_LIMIT.
     */
    void searchFiles(String key, String path, String parentKey, String sortKey, String page, String pattern,
                     JsonCallback callback);

    /**
     * 获取大文件上传 Token
     *
     * @param key
     * @param deadline
     * @param path
     * @param parentKey
     * @param size
     * @param md5
     * @param dirPath
     * @param overWrite
     * @param jsonCallback
     */
    void getUploadTokenExt(String key, String deadline, String path, String
            parentKey, String size, String md5, String dirPath, int overWrite, JsonCallback jsonCallback);

    /**
     * Both the user id and the token come from UserSession, so this only describes the signed-in
     * user.
     */
    void getAccountDetails(JsonCallback callback);

    void updateAvatar(String fileKey, JsonCallback callback);

    void deleteFile(String path, String key, JsonCallback callback);

    /**
     * 从回收站恢复
     *
     * @param path
     * @param key
     * @param second
     * @param jsonCallback
     */
    void recoverFromRecycle(String path, String key, String second, JsonCallback jsonCallback);

    /**
     * The parent key is always sent as "0", whatever fileKey is.
     */
    void searchFilenames(String fileKey, String keyword, String page, String pattern, JsonCallback callback);

    void getBaseDirInfo(JsonCallback callback);

    /**
     * The key is sent as given, even when it is null or empty.
     */
    void cleanRecycleBin(String key, JsonCallback callback);


    void newFolder(String path, String fileKey, JsonCallback callback);

    /**
     * Empty arguments are omitted from the request.
     */
    void uploadPhonebookFile(String path, String fileSize, String fileHash, JsonCallback callback);

    /**
     * 获取微信备份配额信息
     *
     * @param callback
     */
    void getWechatQuota(JsonCallback callback);

    void getNoteFolder(String page, JsonCallback callback);

    void moveToRecycleBin(String path, String fileKey, JsonCallback callback);

    /**
     * Sent to UploadConfig.baseUrl rather than the host the other calls use.
     */
    void getAppVersion(JsonCallback callback);

    void getPhonebookUploadToken(String deadline, JsonCallback callback);

    /**
     * An empty perPage falls back to AppConstants.DEFAULT_LIMIT.
     */
    void getPhonebookLists(String page, String perPage, JsonCallback callback);


    void getPrivilegeList(JsonCallback callback);

    void deleteNote(String path, JsonCallback callback);

    void createOrder(String payType, String goodsID, JsonCallback callback);

    void getKcodeOrderList(JsonCallback callback);

    void findNode(String key, JsonCallback callback);


    /**
     * kcode is sent as active_code and orderNumber as out_trade_no. Either one is left out when
     * empty.
     */
    void activateVCard(String kcode, String orderNumber, JsonCallback callback);

    void getFolderStamp(String path, JsonCallback callback);

    void getGoodsList(String goodsType, JsonCallback callback);

    void queryOrder(String orderNumber, JsonCallback callback);

    /**
     * queryData is sent under the parameter name "key".
     */
    void deletePhonebookFile(String queryData, JsonCallback callback);

    /**
     * 刷新token
     *
     * @param refreshToken
     * @param jsonCallback
     */
    void refreshToken(String refreshToken, JsonCallback jsonCallback);

    /**
     * orderNumber is sent as goodsOrderNo and is omitted when empty.
     */
    void resendKCode(String orderNumber, JsonCallback callback);

    /**
     * 校验短信验证码. No token is sent.
     */
    void verifyMobile(String mobile, String code, String sign, JsonCallback callback);

    /**
     * 获取我的分享列表
     */
    void getShareList(JsonCallback callback);

    /**
     * 取消分享. key is the share's key.
     */
    void cancelShare(String key, JsonCallback callback);
}
