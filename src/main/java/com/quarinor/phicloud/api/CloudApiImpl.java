/*
 * Turns each CloudApi call into a request for one phibox endpoint. Every method fills a fresh
 * string-to-string map with the call's fields, mostly adding the session token through
 * addCommonParams, then passes it to HttpHelper, usually as JSON built by JsonUtils.mapToJson or
 * JsonUtils.toJson; the result comes back only through the given JsonCallback. No state is kept
 * between calls: the token and user id are read from UserSession when each request is built, so a
 * request carries whatever UserSession returns at that moment. Optional fields go through
 * putIfNotEmpty, which leaves a key out instead of sending it blank, while required fields are put
 * directly, nulls included. Sign-up, login, password reset, verification codes, token refresh,
 * verifyMobile and the public ad and banner requests carry no session token.
 */
package com.quarinor.phicloud.api;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so one instance can serve any number of calls; each method builds, encodes
 * and sends its own map and never touches another method's data.
 */
public class CloudApiImpl implements CloudApi {
    /**
     * Adds value under key only when it is neither null nor the empty string, so a blank optional
     * argument produces no key at all rather than an empty field. For example, an empty path
     * leaves the map unchanged, while "/docs" adds path=/docs. An existing entry under the same
     * key is replaced.
     */
    private void putIfNotEmpty(String key, String value, Map<String, String> map) {
        if (value != null && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * 公共参数（token）
     *
     * @param map
     */
    private void addCommonParams(Map<String, String> map) {
        // Stores whatever UserSession.getToken() returns at the time of the call under
        // ResponseKeys.TOKEN. Because the maps are HashMaps, calling this before or after the
        // other puts makes no difference unless a field uses the same key, in which case the later
        // put wins.
        map.put(ResponseKeys.TOKEN, UserSession.getToken());
    }

    @Override
    public void getWebAd(JsonCallback callback) {
        // The map stays empty and goes to HttpHelper.fetchParams as a map, not as JSON, and no
        // session token is added.
        Map<String, String> params = new HashMap<>();
        HttpHelper.fetchParams("public/advertise/getAd/web", params, callback);
    }

    @Override
    public void updateUserInfo(UserBean info, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // nickname and birthday are dropped when empty, but sex is always sent, stringified by
        // concatenation, so whatever getSex() returns becomes its text form. A null info fails on
        // the first getter, before any request is made.
        if (!TextUtils.isEmpty(info.getNickname())) {
            params.put("nickname", info.getNickname());
        }
        params.put("sex", "" + info.getSex());
        if (!TextUtils.isEmpty(info.getBirthday())) {
            params.put("birthday", info.getBirthday());
        }
        addCommonParams(params);
        HttpHelper.requestJson("phibox/service/updateUserInfo", JsonUtils.mapToJson(params), callback);
    }

    @Override
    public void getBannerPictures(Object token, JsonCallback callback) {
        // The token argument is handed to HttpHelper.requestWithTag as its own argument; it is not
        // placed in the map, and no session token is added to the empty parameter map either.
        Map<String, String> params = new HashMap<>();
        HttpHelper.requestWithTag("public/getPicturesByType/banner", token, params, callback);
    }

    /**
     * 获取短信验证码
     *
     * @param mobile
     * @param callback
     */
    @Override
    public void sendVerificationCode(String mobile, JsonCallback callback) {
        // The map goes to HttpHelper.requestParams as a map rather than a JSON string, and no
        // session token is added, so this works before login.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        HttpHelper.requestParams("phibox/service/getVerificationCode", params, callback);
    }

    /**
     * 登陆
     *
     * @param mobile   手机号
     * @param password 密码
     * @param callback
     */
    @Override
    public void login(String mobile, String password, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        // devicetype is always the fixed literal "0", and registersrc is included only when
        // UploadConfig.getApiVersion() returns a non-empty value; register applies the same
        // registersrc rule.
        map.put("devicetype", "0");
        if (!TextUtils.isEmpty(UploadConfig.getApiVersion())) {
            map.put("registersrc", UploadConfig.getApiVersion());
        }
        HttpHelper.requestJson("phibox/service/login", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 重置密码
     *
     * @param mobile   手机
     * @param password 密码
     * @param code     验证码
     * @param callback
     */
    @Override
    public void resetPassword(String mobile, String password, String code, JsonCallback callback) {
        // All three fields are put directly, so null arguments still reach JsonUtils.mapToJson as
        // null values; no session token is sent.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("code", code);
        HttpHelper.requestJson("phibox/service/forgetPassword", JsonUtils.mapToJson(map), callback);
    }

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
    @Override
    public void listFolderPaged(String path, String fileKey, String sortKey, String parentKey, int page, int perPage, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // Unlike the putIfNotEmpty methods, every field here is put directly, so null or empty
        // arguments still appear in the map. page and perPage are turned into text, e.g. page 2
        // and perPage 50 become "2" and "50".
        addCommonParams(map);
        map.put(ResponseKeys.FILE_KEY, fileKey);
        map.put(ResponseKeys.SORT_KEY, sortKey);
        map.put(ResponseKeys.PARENT_KEY, parentKey);
        map.put(ResponseKeys.PAGE, String.valueOf(page));
        map.put(ResponseKeys.PER_PAGE, "" + perPage);
        map.put(ResponseKeys.PATH, path);
        // QUERY_TYPE is always the literal "3"; listFolder and the two search methods send the
        // same value.
        map.put(ResponseKeys.QUERY_TYPE, "3");
        HttpHelper.requestJson("phibox/myfiles/getFolder", JsonUtils.mapToJson(map), callback);
    }


    @Override
    public void listFolder(String path, String fileKey, String sortKey, String parentKey, int page, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        map.put(ResponseKeys.FILE_KEY, fileKey);
        map.put(ResponseKeys.SORT_KEY, sortKey);
        map.put(ResponseKeys.PARENT_KEY, parentKey);
        map.put(ResponseKeys.PAGE, String.valueOf(page));
        // Differs from listFolderPaged only in taking the page size from
        // AppConstants.MAX_LIMIT.
        map.put(ResponseKeys.PER_PAGE, AppConstants.MAX_LIMIT);
        map.put(ResponseKeys.PATH, path);
        map.put(ResponseKeys.QUERY_TYPE, "3");
        HttpHelper.requestJson("phibox/myfiles/getFolder", JsonUtils.mapToJson(map), callback);
    }


    /**
     * 文件（夹）重命名
     *
     * @param key
     * @param path
     * @param newPath
     * @param newParentKey
     * @param callback
     */
    @Override
    public void renameFile(String key, String path, String newPath, String newParentKey, JsonCallback callback) {
        // Each of the four fields is included only when non-empty, so a pure rename can leave
        // newParentKey blank and a move can keep the old name. changeFolder builds the same keys
        // for a different endpoint.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(path)) {
            map.put("path", path);
        }
        if (!TextUtils.isEmpty(newPath)) {
            map.put("newpath", newPath);
        }
        if (!TextUtils.isEmpty(key)) {
            map.put("key", key);
        }
        if (!TextUtils.isEmpty(newParentKey)) {
            map.put("newparentkey", newParentKey);
        }
        addCommonParams(map);
        HttpHelper.requestJson("phibox/handlefile/changeFilename", JsonUtils.mapToJson(map), callback);
    }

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
    @Override
    public void register(String phone, String password, String vCode, String nickname,
                         String sex, String birthday, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // mobile, password and code are always put, even when null, while nickname, sex and
        // birthday are optional and dropped when empty.
        map.put("mobile", phone);
        map.put("password", password);
        map.put("code", vCode);
        if (!TextUtils.isEmpty(nickname)) {
            map.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", sex);
        }
        if (!TextUtils.isEmpty(birthday)) {
            map.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(UploadConfig.getApiVersion())) {
            map.put("registersrc", UploadConfig.getApiVersion());
        }
        HttpHelper.requestJson("phibox/service/register", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 获取上传 token，有效期固定为 345600
     *
     * @param key
     * @param mine         未使用
     * @param path         文件路径
     * @param parentkey    父目录
     * @param filesize     filesize
     * @param md5sum       md5sum
     * @param filename     filename
     * @param override     override
     * @param callback     回调
     */
    @Override
    public void getUploadToken(String key, String mine, String path, String parentkey,
                               String filesize, String md5sum, String filename,
                               int override, JsonCallback callback) {

        Map<String, String> map = new HashMap<>();
        // The deadline field always carries the fixed literal "345600". override is always
        // present, because String.valueOf on an int never yields an empty string; 0 becomes "0".
        // The other fields are dropped when empty.
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.UPLOAD_KEY, key, map);
        putIfNotEmpty(ResponseKeys.DEADLINE, "345600", map);
        putIfNotEmpty(ResponseKeys.FILE_PATH, path, map);
        putIfNotEmpty(ResponseKeys.PARENT_KEY, parentkey, map);
        putIfNotEmpty(ResponseKeys.FILE_SIZE, filesize, map);
        putIfNotEmpty(ResponseKeys.MD5_SUM, md5sum, map);
        putIfNotEmpty(ResponseKeys.FILE_NAME, filename, map);
        putIfNotEmpty(ResponseKeys.OVERRIDE, String.valueOf(override), map);
        HttpHelper.requestJson("phibox/handlefile/getUploadtoken", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 更新上传文件成功后的信息
     *
     * @param origanme
     * @param path
     * @param sourceKey
     * @param mime      mime
     * @param fsize
     * @param filehash
     * @param name
     * @param md5sum
     * @param type
     * @param callback
     */
    @Override
    public void uploadFile(String origanme, String path, String sourceKey, String mime,
                           String fsize, String filehash, String name,
                           String md5sum, String type, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // Each of the nine arguments is sent only when non-empty, under the ResponseKeys constant
        // next to it, so the caller decides which fields the endpoint receives by passing null or
        // "".
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.FILE_KEY, origanme, map);
        putIfNotEmpty(ResponseKeys.PATH, path, map);
        putIfNotEmpty(ResponseKeys.SOURCE_KEY, sourceKey, map);
        putIfNotEmpty(ResponseKeys.MIME, mime, map);
        putIfNotEmpty(ResponseKeys.SIZE, fsize, map);
        putIfNotEmpty(ResponseKeys.FILE_HASH, filehash, map);
        putIfNotEmpty(ResponseKeys.FILE_NAME, name, map);
        putIfNotEmpty(ResponseKeys.MD5_SUM, md5sum, map);
        putIfNotEmpty(ResponseKeys.FILE_TYPE, type, map);
        HttpHelper.requestJson("phibox/handlefile/uploadFile", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 批量移动文件到指定文件夹
     *
     * @param shareKey
     * @param destKey  目标的文件夹key
     * @param destPath 目标的文件夹路径
     * @param lists     keylist
     * @param callback
     */
    @Override
    public void moveFilesBulk(String shareKey, String destKey, String destPath,
                              ArrayList<MoveFileBean> lists, JsonCallback callback) {


        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.SHARE_KEY, shareKey, map);
        putIfNotEmpty(ResponseKeys.DEST_KEY, destKey, map);
        putIfNotEmpty(ResponseKeys.DEST_PATH, destPath, map);
        // Reads lists.size() before the loop, so a null list fails here before any request is
        // made.
        Log.i("ApiTrace", "keyList::::" + lists.size());
        JSONArray jsonArray = new JSONArray();
        try {
            // Builds one JSON object per MoveFileBean, holding only its key, in list order; for
            // beans with keys a and b the array is [{"key":"a"},{"key":"b"}].
            for (int i = 0; i < lists.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", lists.get(i).getKey());
                jsonArray.put(jsonObject);

            }
        } catch (JSONException e) {
            // If put throws, the loop stops, the objects added so far stay in the array, and the
            // request is still sent with that partial list.
            e.printStackTrace();
        }
        Log.i("ApiTrace", "jsonObject::::" + jsonArray.toString());
        // The array is stored as a string inside the string map, so Data travels as serialized
        // text within the outer JSON. An empty list gives "[]", which is not empty, so Data is
        // always sent.
        putIfNotEmpty("Data", jsonArray.toString(), map);

        HttpHelper.requestJson("phibox/myfiles/moveNodeBulk", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 批量删除文件（夹）
     *
     * @param dir
     * @param depath
     * @param lists
     * @param callback
     */
    @Override
    public void deleteFilesBulk(String dir, String depath, ArrayList<MoveFileBean> lists, JsonCallback callback
    ) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // The folder key goes under ResponseKeys.DIR and the folder path under
        // ResponseKeys.DEST_PATH, both only when non-empty.
        putIfNotEmpty(ResponseKeys.DIR, dir, map);
        putIfNotEmpty(ResponseKeys.DEST_PATH, depath, map);

        // Builds the same {"key": ...} array as moveFilesBulk; a null list fails at lists.size(),
        // and a JSONException stops the loop and sends the items added so far.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < lists.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", lists.get(i).getKey());
                jsonArray.put(jsonObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("ApiTrace", "jsonObject::::" + jsonArray.toString());
        putIfNotEmpty("Data", jsonArray.toString(), map);

        HttpHelper.requestJson("phibox/myfiles/deleteNodeBulk", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void logout(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // The user id from UserSession is put directly, and this body is encoded with
        // JsonUtils.toJson rather than mapToJson; getAccountDetails builds the same map for its
        // own endpoint.
        map.put("id", UserSession.getUid());
        addCommonParams(map);
        HttpHelper.requestJson("phibox/service/logout", JsonUtils.toJson(map), callback);
    }

    /**
     * 验证码，手机找回密码
     *
     * @param phone
     * @param callback
     */
    @Override
    public void sendResetPasswordCode(String phone, JsonCallback callback) {
        // Like sendVerificationCode, the map is passed to HttpHelper.requestParams as a map, with
        // no session token.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        HttpHelper.requestParams("phibox/service/getVerificationCodeForgetPassword", map, callback);
    }

    /**
     * 删除文件夹
     *
     * @param fileKey
     * @param path
     * @param callback
     */
    @Override
    public void deleteFolder(String fileKey, String path, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // Each field is included only when non-empty; newFolder builds the same two fields for its
        // own endpoint.
        if (!TextUtils.isEmpty(fileKey)) {
            map.put(ResponseKeys.FILE_KEY, fileKey);
        }
        if (!TextUtils.isEmpty(path)) {
            map.put(ResponseKeys.PATH, path);
        }
        addCommonParams(map);
        HttpHelper.requestJson("phibox/myfiles/deleteFolder", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getDownloadAddress(String key, String path, String deadline, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // path, key and deadline are each optional; the deadline here comes from the caller,
        // unlike the fixed value in the upload-token requests.
        addCommonParams(map);
        putIfNotEmpty("path", path, map);
        putIfNotEmpty("key", key, map);
        putIfNotEmpty("deadline", deadline, map);
        HttpHelper.requestJson("phibox/handlefile/getDownloadAddress", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void changeFolder(String key, String path, String newPath, String newParentKey, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        putIfNotEmpty("path", path, map);
        putIfNotEmpty("newpath", newPath, map);
        putIfNotEmpty("key", key, map);
        putIfNotEmpty("newparentkey", newParentKey, map);
        addCommonParams(map);
        HttpHelper.requestJson("phibox/myfiles/changeFolder", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void searchFiles(String key, String path, String parentKey, String sortKey, String page, String pattern, JsonCallback callback) {

        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // PER_PAGE is always AppConstants.DEFAULT_LIMIT. Every other field is optional, so an
        // empty page string leaves the page field out. QUERY_TYPE's literal "3" is never empty, so
        // it is always sent.
        map.put(ResponseKeys.PER_PAGE, AppConstants.DEFAULT_LIMIT);
        putIfNotEmpty(ResponseKeys.FILE_KEY, key, map);
        putIfNotEmpty(ResponseKeys.PATH, path, map);
        putIfNotEmpty(ResponseKeys.PAGE, page, map);
        putIfNotEmpty(ResponseKeys.SORT_KEY, sortKey, map);
        putIfNotEmpty(ResponseKeys.PATTERN, pattern, map);
        putIfNotEmpty(ResponseKeys.PARENT_KEY, parentKey, map);
        putIfNotEmpty(ResponseKeys.QUERY_TYPE, "3", map);

        HttpHelper.requestJson("phibox/myfiles/fileSearch", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 获取大文件上传 Token
     */
    @Override
    public void getUploadTokenExt(String key, String mine, String path,
                                  String parentkey,
                                  String filesize, String md5sum,
                                  String filename,
                                  int override, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // Builds exactly the same fields as getUploadToken, including the fixed deadline "345600"
        // and the always-present override, and differs only in the endpoint it calls.
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.UPLOAD_KEY, key, map);
        putIfNotEmpty(ResponseKeys.DEADLINE, "345600", map);
        putIfNotEmpty(ResponseKeys.FILE_PATH, path, map);
        putIfNotEmpty(ResponseKeys.PARENT_KEY, parentkey, map);
        putIfNotEmpty(ResponseKeys.FILE_SIZE, filesize, map);
        putIfNotEmpty(ResponseKeys.MD5_SUM, md5sum, map);
        putIfNotEmpty(ResponseKeys.FILE_NAME, filename, map);
        putIfNotEmpty(ResponseKeys.OVERRIDE, String.valueOf(override), map);
        HttpHelper.requestJson("phibox/handlefile/getUploadtokenExt", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    @Override
    public void getAccountDetails(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("id", UserSession.getUid());
        addCommonParams(map);
        HttpHelper.requestJson("phibox/service/getAccountDetails", JsonUtils.toJson(map), callback);
    }

    @Override
    public void updateAvatar(String fileKey, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(fileKey)) {
            map.put("avatar", fileKey);
        }
        addCommonParams(map);
        HttpHelper.requestJson("phibox/service/updateAvatar", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 删除文件
     *
     * @param path
     * @param key
     * @param callback
     */
    @Override
    public void deleteFile(String path, String key, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(path)) {
            map.put("path", path);
        }
        if (!TextUtils.isEmpty(key)) {
            map.put("key", key);
        }
        addCommonParams(map);
        HttpHelper.requestJson("phibox/handlefile/deleteFile", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void recoverFromRecycle(String path, String key, String second, JsonCallback callback) {
        // All three fields are put directly. The third argument travels under the "override" key,
        // and the body is encoded with JsonUtils.toJson.
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        map.put("key", key);
        map.put("path", path);
        map.put("override", second);
        HttpHelper.requestJson("phibox/myfiles/recoverFromRecycle", JsonUtils.toJson(map), callback);
    }

    @Override
    public void searchFilenames(String fileKey, String keyword, String page, String pattern, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // PER_PAGE is always DEFAULT_LIMIT, PARENT_KEY is always the literal "0" and QUERY_TYPE is
        // always "3"; fileKey, keyword, page and pattern are dropped when empty.
        map.put(ResponseKeys.PER_PAGE, AppConstants.DEFAULT_LIMIT);
        putIfNotEmpty(ResponseKeys.FILE_KEY, fileKey, map);
        putIfNotEmpty(ResponseKeys.KEYWORD, keyword, map);
        putIfNotEmpty(ResponseKeys.PAGE, page, map);
        putIfNotEmpty(ResponseKeys.PATTERN, pattern, map);
        putIfNotEmpty(ResponseKeys.PARENT_KEY, "0", map);
        putIfNotEmpty(ResponseKeys.QUERY_TYPE, "3", map);
        HttpHelper.requestJson("phibox/handlefile/filenameSearch", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getBaseDirInfo(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // Sends only the token, encoded with JsonUtils.toJson.
        HttpHelper.requestJson("phibox/myfiles/getBaseDirInfo", JsonUtils.toJson(map), callback);
    }

    @Override
    public void cleanRecycleBin(String key, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // key is put directly, so a null key still appears in the map.
        map.put("key", key);
        HttpHelper.requestJson("phibox/myfiles/cleanRecycleBin", JsonUtils.toJson(map), callback);
    }

    @Override
    public void newFolder(String path, String fileKey, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(fileKey)) {
            map.put(ResponseKeys.FILE_KEY, fileKey);
        }
        if (!TextUtils.isEmpty(path)) {
            map.put(ResponseKeys.PATH, path);
        }
        addCommonParams(map);
        HttpHelper.requestJson("phibox/myfiles/newFolder", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void uploadPhonebookFile(String path, String fileSize, String fileHash, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // The hash goes under ResponseKeys.HASH, not the FILE_HASH key used by uploadFile; all
        // three fields are optional.
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.PATH, path, map);
        putIfNotEmpty(ResponseKeys.SIZE, fileSize, map);
        putIfNotEmpty(ResponseKeys.HASH, fileHash, map);
        HttpHelper.requestJson("phibox/phonebook/uploadFile", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getWechatQuota(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        HttpHelper.requestJson("phibox/wechat/getQuota", JsonUtils.toJson(map), callback);
    }

    @Override
    public void getNoteFolder(String page, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // Uses the literal keys "page" and "per_page" rather than ResponseKeys constants. page is
        // put directly even when null, and the page size is always DEFAULT_LIMIT.
        map.put("page", page);
        map.put("per_page", AppConstants.DEFAULT_LIMIT);
        HttpHelper.requestJson("phibox/myfiles/getNoteFolder", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void moveToRecycleBin(String path, String fileKey, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // Both fields are put directly, with no empty check.
        map.put(ResponseKeys.FILE_KEY, fileKey);
        map.put(ResponseKeys.PATH, path);
        HttpHelper.requestJson("phibox/myfiles/moveToRecycleBin", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getAppVersion(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        map.put("type", "1");
        // The only request here that passes UploadConfig.baseUrl to HttpHelper.requestJson
        // explicitly, along with a fixed type of "1"; every other call gives only the endpoint
        // path.
        HttpHelper.requestJson(UploadConfig.baseUrl, "public/appVersion/version", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getPhonebookUploadToken(String deadline, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // deadline is put directly, so a null deadline is still placed in the map.
        map.put(ResponseKeys.DEADLINE, deadline);
        HttpHelper.requestJson("phibox/phonebook/getUploadtoken", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getPhonebookLists(String page, String perPage, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        map.put(ResponseKeys.PAGE, page);
        // An empty or null perPage falls back to DEFAULT_LIMIT. page is sent without any
        // check.
        if (TextUtils.isEmpty(perPage)) {
            map.put(ResponseKeys.PER_PAGE, AppConstants.DEFAULT_LIMIT);
        } else {
            map.put(ResponseKeys.PER_PAGE, perPage);
        }
        HttpHelper.requestJson("phibox/phonebook/getLists", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getPrivilegeList(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        HttpHelper.requestJson("phibox/vip/privilegelist", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void deleteNote(String path, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.PATH, path, map);
        HttpHelper.requestJson("phibox/handlefile/deleteNote", JsonUtils.mapToJson(map), callback);

    }

    @Override
    public void createOrder(String payType, String goodsID, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // pay_type and goods_id are each dropped when empty.
        putIfNotEmpty("pay_type", payType, map);
        putIfNotEmpty("goods_id", goodsID, map);
        HttpHelper.requestJson("phibox/vip/order", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getKcodeOrderList(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        HttpHelper.requestJson("phibox/vip/kcodeOrderList", JsonUtils.mapToJson(map), callback);

    }

    @Override
    public void findNode(String key, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.FILE_KEY, key, map);
        HttpHelper.requestJson("phibox/myfiles/findNode", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void activateVCard(String kcode, String orderNumber, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // The order number goes under out_trade_no here and in queryOrder, while resendKCode sends
        // it under goodsOrderNo.
        putIfNotEmpty("active_code", kcode, map);
        putIfNotEmpty("out_trade_no", orderNumber, map);
        HttpHelper.requestJson("phibox/vip/vCardActive", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getFolderStamp(String path, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        putIfNotEmpty(ResponseKeys.PATH, path, map);
        HttpHelper.requestJson("phibox/myfiles/getFolderStamp", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getGoodsList(String goodsType, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        putIfNotEmpty("goodsType", goodsType, map);
        HttpHelper.requestJson("phibox/vip/goodslist", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void queryOrder(String orderNumber, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        putIfNotEmpty("out_trade_no", orderNumber, map);
        HttpHelper.requestJson("phibox/vip/orderquery", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void deletePhonebookFile(String queryData, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // The single argument travels under the "key" field.
        putIfNotEmpty("key", queryData, map);
        HttpHelper.requestJson("phibox/phonebook/deleteFile", JsonUtils.mapToJson(map), callback);
    }

    /**
     * 刷新token
     *
     * @param refreshToken
     * @param callback
     */
    @Override
    public void refreshToken(String refreshToken, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // No session token is added. If refreshToken is null or empty, the body has no fields at
        // all.
        putIfNotEmpty("refreshToken", refreshToken, map);
        HttpHelper.requestJson("phibox/service/refreshToken", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void resendKCode(String orderNumber, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // The order number is sent as goodsOrderNo, and the field is omitted when empty.
        putIfNotEmpty("goodsOrderNo", orderNumber, map);
        HttpHelper.requestJson("phibox/vip/resendKCode", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void verifyMobile(String mobile, String code, String sign, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        // All three fields are put directly, so null values still reach mapToJson.
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("sign", sign);
        HttpHelper.requestJson("phibox/service/verifyMobile", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void getShareList(JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        HttpHelper.requestJson("phibox/share/getShareList", JsonUtils.mapToJson(map), callback);
    }

    @Override
    public void cancelShare(String key, JsonCallback callback) {
        Map<String, String> map = new HashMap<>();
        addCommonParams(map);
        // key is put directly with no empty check, alongside the session token.
        map.put("key", key);
        HttpHelper.requestJson("phibox/share/cancelShare", JsonUtils.mapToJson(map), callback);
    }

}
