package com.quarinor.phicloud.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.backup.FileDownloadCallback;
import com.quarinor.phicloud.backup.UploadParams;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.RequestParams;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The server rules the jobs rest on, through the app's own request code (ApiManager, JsonCallback,
 * the Qiniu SDK set up as the app sets it up, the app's download callback).
 */
public class ServerContractTest extends AppTest {

    /** What one request's callback heard first (a 402 is heard twice; the first tells the code). */
    static final class Reply extends ResponseCallback {
        volatile boolean done;
        boolean ok;
        String data;
        String message;

        @Override
        public void onSuccess(String data, MetadataBean metadata, String message) {
            answer(true, data, message);
        }

        @Override
        public void onFailure(String data, MetadataBean metadata, String message) {
            answer(false, data, message);
        }

        private synchronized void answer(boolean ok, String data, String message) {
            if (!done) {
                this.ok = ok;
                this.data = data;
                this.message = message;
                done = true;
            }
        }

        /** The envelope's responseCode of a failure (JsonCallback hands "402" or the raw body). */
        int code() {
            return data.startsWith("{") ? JsonUtils.fromJson(ResultBean.class, data).getResponseCode()
                    : Integer.parseInt(data);
        }
    }

    private static Reply send(Consumer<JsonCallback> request) {
        Reply r = new Reply();
        request.accept(new JsonCallback(r));
        waitUntil("server reply", () -> r.done);
        return r;
    }

    /** Logs in and keeps the session as LoginFragment does. */
    private static UserBean login(String mobile, String password) {
        Reply r = send(cb -> ApiManager.getInstance().requestPair(mobile, password, cb));
        assertTrue(r.message, r.ok);
        UserBean user = JsonUtils.fromJson(UserBean.class, r.data);
        UserSession.saveUser(user);
        return user;
    }

    @Test
    public void loginThenTokenCallsActForThatAccount() {
        Reply wrong = send(cb -> ApiManager.getInstance().requestPair(DEMO_PHONE, "wrong-password", cb));
        assertEquals("账号或密码错误", wrong.message);
        assertNotEquals(402, wrong.code());

        UserBean user = login(DEMO_PHONE, DEMO_PASSWORD);
        assertTrue(UserSession.isLoggedIn());

        Reply details = send(cb -> ApiManager.getInstance().requestAll(cb));
        assertEquals(user.getId(), JsonUtils.fromJson(UserBean.class, details.data).getId());

        // the base folders LoginFragment stores right after login, each with its own key
        Reply dirs = send(cb -> ApiManager.getInstance().requestRefresh(cb));
        Set<String> paths = new HashSet<>();
        Set<String> keys = new HashSet<>();
        for (KeyBean k : JsonUtils.fromJsonList(KeyBean.class, dirs.data)) {
            paths.add(k.getFilepath());
            keys.add(k.getKey());
        }
        assertTrue(paths.toString(), paths.containsAll(Arrays.asList("root/file", "root/file/相册",
                "root/file/相册/图片", "root/file/相册/视频", "root/file/微信", "root/file/微信/图片",
                "root/file/微信/笔记", "root/file/微信/视频", "root/file/微信/语音", "root/file/微信/文件",
                "root/recycle", "root/notes", "root/contacts")));
        assertEquals(paths.size(), keys.size());
    }

    @Test
    public void expiredTokenGives402AndTheRefreshTokenGivesAWorkingOne() {
        login(DEMO_PHONE, DEMO_PASSWORD);
        String expired = UserSession.getToken();
        server.state().expireToken(expired);
        assertEquals(402, send(cb -> ApiManager.getInstance().requestAll(cb)).code());

        // MainActivity.refreshToken: only the new token is read and kept
        Reply refreshed = send(cb -> ApiManager.getInstance().saveByKey(UserSession.getRefreshToken(), cb));
        assertTrue(refreshed.message, refreshed.ok);
        String token = JsonUtils.getJsonString("token", refreshed.data);
        assertNotEquals(expired, token);
        UserSession.setToken(token);
        assertTrue(send(cb -> ApiManager.getInstance().requestAll(cb)).ok);

        // a refresh that fails must not answer 402, or the app would refresh again for ever
        Reply bad = send(cb -> ApiManager.getInstance().saveByKey("no-such-refresh-token", cb));
        assertTrue(!bad.ok && bad.code() != 402);
    }

    @Test
    public void uploadedFilesComeBackByARangedDownload() throws Exception {
        String mobile = Accounts.create(server, "secret1");
        login(mobile, "secret1");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        UploadManager uploads = new UploadManager(new Configuration.Builder()
                .urlConverter(UploadConfig.urlConverter).zone(UploadConfig.getZone()).build());

        // below the SDK's 512 KiB threshold one form upload; above it blocks, chunks and mkfile
        for (int size : new int[]{20 * 1024, 4 * 1024 * 1024 + 300 * 1024}) {
            byte[] content = new byte[size];
            new Random(size).nextBytes(content);
            File local = new File(dir, "up" + size + ".bin");
            Files.write(local.toPath(), content);
            String hash = Etag.file(local);
            String path = "root/file/传输/" + local.getName();

            // TransferManager.requestUploadToken
            Reply tokenReply = send(cb -> ApiManager.getInstance().requestWithCode("", "", String.valueOf(size), "0",
                    path, hash, "application/octet-stream", 2, cb));
            assertTrue(tokenReply.message, tokenReply.ok);
            UploadToken token = JsonUtils.fromJson(UploadToken.class, tokenReply.data);
            assertEquals(path, token.getUploadfilename());

            // TransferManager.uploadToQiniu: the SDK delivers on the main thread
            Object[] done = new Object[2];
            uploads.put(local, token.getKey(), token.getUploadtoken(), (key, info, json) -> {
                done[0] = info;
                done[1] = json;
            }, new UploadOptions(UploadParams.toCustomVars(RequestParams.createStringMapParams()), null, false, null, null));
            waitUntil("upload of " + size + " bytes", () -> done[0] != null);
            assertTrue(String.valueOf(done[0]), ((ResponseInfo) done[0]).isOK());
            JSONObject stored = (JSONObject) done[1];
            assertEquals(hash, stored.getString(ResponseKeys.HASH));

            // TransferManager.notifyUploadServer
            String ct = String.valueOf(local.lastModified());
            Reply commit = send(cb -> ApiManager.getInstance().requestNineFields(token.getUploadfilename(),
                    token.getKey(), token.getParentKey(), String.valueOf(size), ct, ct, "application/octet-stream",
                    hash, stored.optString(ResponseKeys.PERSISTENT_ID), cb));
            assertTrue(commit.message, commit.ok);
            assertArrayEquals(content, server.state().fileBytes(mobile, path));
            Reply again = send(cb -> ApiManager.getInstance().requestWithCode("", "", String.valueOf(size), "0",
                    path, hash, "application/octet-stream", 2, cb));
            assertEquals(408, again.code());

            // TransferManager.startDownloadRequest resuming a download that stopped part-way
            Reply address = send(cb -> ApiManager.getInstance().deleteTriple(token.getKey(), path, "", cb));
            String url = JsonUtils.fromJson(DownloadUrlBean.class, address.data).getDownloadUrl();
            File target = new File(dir, "down" + size + ".bin");
            int half = size / 2;
            Files.write(target.toPath(), Arrays.copyOf(content, half));
            assertEquals("", download(url, half, target));
            assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        }

        // an expired download URL answers 401, which TransferManager looks for to ask for a new one
        Reply address = send(cb -> ApiManager.getInstance().deleteTriple(null, "root/file/传输/up20480.bin", "", cb));
        server.state().expireDownloadUrls();
        String failure = download(JsonUtils.fromJson(DownloadUrlBean.class, address.data).getDownloadUrl(), 0,
                new File(dir, "expired.bin"));
        assertTrue(failure, failure.contains("401"));
    }

    /** Fetches url from offset on into target as TransferManager does; "" or the error text. */
    private static String download(String url, long offset, File target) {
        Map<String, String> headers = new HashMap<>(RequestParams.createHashMapParams());
        headers.put("RANGE", "bytes=" + offset + "-");
        String[] result = new String[1];
        HttpHelper.createGetCall(url, url, headers).execute(new FileDownloadCallback(target.getParent(), target.getName()) {
            @Override
            public void onSuccess(File response, int id) {
                result[0] = "";
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                result[0] = e.toString();
            }
        });
        waitUntil("download", () -> result[0] != null);
        return result[0];
    }
}
