package com.quarinor.phicloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarinor.phicloud.api.ResponseKeys;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement for the app's backend (stand-in server, test code only): the JSON API
 * under phibox/ and public/. Every answer is HTTP 200 with the envelope the app's ResultBean reads:
 * responseCode 200 on success; 402 only when a session token is missing, unknown or expired on a
 * call that needs one; 407 out of space; 408 already uploaded; 414 name exists; other codes are
 * refusals whose responseError is shown to the user. Parameter names are api.ResponseKeys' values
 * where the app uses those constants, the app's literals elsewhere.
 */
final class ApiRoutes {
    interface Endpoint {
        Object call(Map<String, String> p, Reply r);
    }

    /** What an endpoint adds to the envelope besides responseData. */
    static final class Reply {
        String msg = "操作成功";
    }

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final CloudState s;
    private final Drive drive;
    private final ObjectStore store;

    ApiRoutes(CloudState state) {
        this.s = state;
        this.drive = state.drive;
        this.store = state.store;
        // content, no session
        routes.put("public/advertise/getAd/web", (p, r) -> s.webAd);
        routes.put("public/getPicturesByType/banner", (p, r) -> s.banners);
        routes.put("public/appVersion/version", (p, r) -> s.appVersion);
        // accounts
        routes.put("phibox/service/getVerificationCode", this::sendRegisterCode);
        routes.put("phibox/service/getVerificationCodeForgetPassword", this::sendResetCode);
        routes.put("phibox/service/register", this::register);
        routes.put("phibox/service/login", this::login);
        routes.put("phibox/service/forgetPassword", this::resetPassword);
        routes.put("phibox/service/refreshToken", this::refreshToken);
        routes.put("phibox/service/logout", this::logout);
        routes.put("phibox/service/verifyMobile", this::verifyMobile);
        routes.put("phibox/service/getAccountDetails", (p, r) -> s.userJson(auth(p), null));
        routes.put("phibox/service/updateUserInfo", this::updateUserInfo);
        routes.put("phibox/service/updateAvatar", this::updateAvatar);
        routes.put("phibox/wechat/getQuota", this::quota);
        // drive
        routes.put("phibox/myfiles/getBaseDirInfo", this::baseDirs);
        routes.put("phibox/myfiles/getFolderStamp", this::folderStamp);
        routes.put("phibox/myfiles/getFolder", this::listFolder);
        routes.put("phibox/myfiles/newFolder", this::newFolder);
        routes.put("phibox/myfiles/changeFolder", this::rename);
        routes.put("phibox/handlefile/changeFilename", this::rename);
        routes.put("phibox/myfiles/moveNodeBulk", this::moveBulk);
        routes.put("phibox/myfiles/deleteNodeBulk", this::deleteBulk);
        routes.put("phibox/myfiles/findNode", this::findNode);
        routes.put("phibox/myfiles/moveToRecycleBin", this::moveToRecycle);
        routes.put("phibox/myfiles/recoverFromRecycle", this::recover);
        routes.put("phibox/handlefile/deleteFile", this::deleteForGood);
        routes.put("phibox/myfiles/deleteFolder", this::deleteForGood);
        routes.put("phibox/myfiles/cleanRecycleBin", this::cleanRecycle);
        routes.put("phibox/myfiles/fileSearch", this::fileSearch);
        routes.put("phibox/handlefile/filenameSearch", this::nameSearch);
        routes.put("phibox/myfiles/getNoteFolder", this::notes);
        routes.put("phibox/handlefile/deleteNote", this::deleteNote);
        // transfer
        routes.put("phibox/handlefile/getUploadtoken", this::uploadToken);
        routes.put("phibox/handlefile/getUploadtokenExt", this::uploadToken);
        routes.put("phibox/handlefile/uploadFile", this::commitUpload);
        routes.put("phibox/handlefile/getDownloadAddress", this::downloadAddress);
        // contacts backup
        routes.put("phibox/phonebook/getUploadtoken", this::phonebookToken);
        routes.put("phibox/phonebook/uploadFile", this::phonebookCommit);
        routes.put("phibox/phonebook/getLists", this::phonebookList);
        routes.put("phibox/phonebook/deleteFile", this::phonebookDelete);
        // VIP
        routes.put("phibox/vip/goodslist", this::goodsList);
        routes.put("phibox/vip/privilegelist", (p, r) -> {
            auth(p);
            return s.privileges;
        });
        routes.put("phibox/vip/order", this::createOrder);
        routes.put("phibox/vip/orderquery", this::queryOrder);
        routes.put("phibox/vip/vCardActive", this::activateCard);
        routes.put("phibox/vip/kcodeOrderList", this::kcodeOrders);
        routes.put("phibox/vip/resendKCode", this::resendKCode);
        // shares
        routes.put("phibox/share/getShareList", this::shareList);
        routes.put("phibox/share/cancelShare", this::cancelShare);
    }

    boolean handles(String path) {
        return routes.containsKey(path);
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Reply r = new Reply();
        Object data = null;
        Http.Fail fail = null;
        try {
            Map<String, String> p = Http.params(ex, Http.readBody(ex));
            synchronized (s) {
                data = routes.get(path).call(p, r);
            }
        } catch (RuntimeException e) {
            if (!(e instanceof Http.Fail)) {
                e.printStackTrace();
            }
            fail = e instanceof Http.Fail ? (Http.Fail) e : new Http.Fail(500, "服务器内部错误");
        }
        int code = fail == null ? 200 : fail.code;
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("responseCode", code);
        env.put("responseMsg", fail == null ? r.msg : fail.getMessage());
        env.put("responseError", fail == null ? "" : fail.getMessage());
        env.put("responseMetadata", new HashMap<>());
        env.put("responseData", data == null ? new HashMap<>() : data);
        CloudState.log(ex.getRequestMethod() + " " + path + " -> " + code + (code == 200 ? "" : " " + env.get("responseError")));
        Http.sendJson(ex, 200, env);
    }

    // ---------------------------------------------------------------- helpers

    private CloudState.User auth(Map<String, String> p) {
        return s.auth(str(p, ResponseKeys.TOKEN));
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
    }

    private static long num(Map<String, String> p, String key, long def) {
        try {
            String v = str(p, key);
            return v == null ? def : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String mobile(Map<String, String> p) {
        String m = str(p, "mobile");
        if (m == null || !m.matches("1\\d{10}")) {
            throw new Http.Fail(400, "请输入正确的手机号");
        }
        return m;
    }

    /** One page of a list (page is 1-based, per_page defaults to 20). */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = (int) Math.max(1, num(p, ResponseKeys.PAGE, 1));
        int per = (int) num(p, ResponseKeys.PER_PAGE, 20);
        if (per <= 0) {
            per = 20;
        }
        int from = (page - 1) * per;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
    }

    /** The FileItem shape: path is the parent folder's path, size a decimal string, times numbers. */
    private Map<String, Object> item(Drive.Node n) {
        Map<String, Object> m = Http.obj("key", n.key, "name", n.name, "path", n.parentPath(),
                "parentkey", n.parent == null ? "" : n.parent.key, "mime", n.folder ? "" : n.mime,
                "size", String.valueOf(n.folder ? 0 : n.size), "ctime", n.ctime, "mtime", n.mtime);
        m.put("thumbnail", !n.folder && n.mime.startsWith("image/") ? store.downloadUrl(s.base, n.key, 7 * 24 * 3600) : "");
        m.put("thumbnail_big", "");
        m.put("filepath", n.path());
        return m;
    }

    private List<Map<String, Object>> items(List<Drive.Node> nodes) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Drive.Node n : nodes) {
            out.add(item(n));
        }
        return out;
    }

    /** Folders first; "name" in sort or filetype sorts by name, else by time; "asc"/"desc" direction. */
    private static Comparator<Drive.Node> order(String sort, String filetype) {
        String text = ((sort == null ? "" : sort) + " " + (filetype == null ? "" : filetype)).toLowerCase(Locale.ROOT);
        boolean byName = text.contains("name");
        boolean asc = text.contains("asc") || (byName && !text.contains("desc"));
        Comparator<Drive.Node> c = byName
                ? Comparator.comparing((Drive.Node n) -> n.name.toLowerCase(Locale.ROOT))
                : Comparator.comparingLong((Drive.Node n) -> n.mtime);
        if (!asc) {
            c = c.reversed();
        }
        return Comparator.comparing((Drive.Node n) -> !n.folder).thenComparing(c).thenComparing(n -> n.name);
    }

    private static String parentOf(String path) {
        List<String> segs = Drive.segments(path);
        return segs.size() < 2 ? null : String.join("/", segs.subList(0, segs.size() - 1));
    }

    private static String lastOf(String path) {
        List<String> segs = Drive.segments(path);
        return segs.isEmpty() ? null : segs.get(segs.size() - 1);
    }

    /** The keys in a "Data" value: a string holding a JSON array of {"key":...}. */
    private static List<String> dataKeys(Map<String, String> p) {
        List<String> keys = new ArrayList<>();
        String data = str(p, "Data");
        if (data == null) {
            return keys;
        }
        try {
            JsonArray arr = new JsonParser().parse(data).getAsJsonArray();
            for (JsonElement e : arr) {
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("key") && !o.get("key").isJsonNull()) {
                        keys.add(o.get("key").getAsString());
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new Http.Fail(400, "Data 格式错误");
        }
        return keys;
    }

    /** whitelist "1": the listed keys; "0": every child of the folder except the listed keys. */
    private List<Drive.Node> selection(CloudState.User u, Drive.Node folder, Map<String, String> p) {
        List<String> keys = dataKeys(p);
        List<Drive.Node> picked = new ArrayList<>();
        if ("0".equals(str(p, ResponseKeys.DEST_PATH))) {
            if (folder == null) {
                throw new Http.Fail(404, "文件夹不存在");
            }
            Set<String> except = new HashSet<>(keys);
            for (Drive.Node c : folder.children) {
                if (!except.contains(c.key) && !c.system) {
                    picked.add(c);
                }
            }
        } else {
            for (String k : keys) {
                Drive.Node n = drive.node(u.id, k);
                if (n != null && !picked.contains(n)) {
                    picked.add(n);
                }
            }
        }
        return picked;
    }

    /** Drops the bodies of removed files and the shares of nodes that are gone. */
    private void deleteBodies(List<Drive.Node> files) {
        for (Drive.Node f : files) {
            store.delete(f.key);
        }
        s.shares.values().removeIf(sh -> drive.node(sh.uid, sh.nodeKey) == null);
    }

    // ---------------------------------------------------------------- accounts

    private Object sendRegisterCode(Map<String, String> p, Reply r) {
        String mobile = mobile(p);
        if (s.userByMobile(mobile) != null) {
            throw new Http.Fail(409, "该手机号已注册，请直接登录");
        }
        s.sendCode(mobile, "register");
        r.msg = "验证码已发送，请注意查收";
        return null;
    }

    private Object sendResetCode(Map<String, String> p, Reply r) {
        String mobile = mobile(p);
        if (s.userByMobile(mobile) == null) {
            throw new Http.Fail(404, "该手机号未注册");
        }
        s.sendCode(mobile, "reset");
        r.msg = "验证码已发送，请注意查收";
        return null;
    }

    private Object register(Map<String, String> p, Reply r) {
        String mobile = mobile(p);
        String password = str(p, "password");
        if (password == null) {
            throw new Http.Fail(400, "请设置登录密码");
        }
        if (s.userByMobile(mobile) != null) {
            throw new Http.Fail(409, "该手机号已注册，请直接登录");
        }
        s.useCode(mobile, "register", str(p, "code"));
        CloudState.User u = s.createUser(mobile, password, str(p, "nickname"));
        applyProfile(u, p);
        r.msg = "注册成功";
        return s.userJson(u, null);
    }

    private Object login(Map<String, String> p, Reply r) {
        String mobile = str(p, "mobile");
        CloudState.User u = mobile == null ? null : s.userByMobile(mobile);
        if (u == null) {
            throw new Http.Fail(401, "该手机号未注册");
        }
        if (!s.passwordMatches(u, str(p, "password"))) {
            throw new Http.Fail(401, "账号或密码错误");
        }
        s.refreshMembership(u);
        r.msg = "登录成功";
        return s.userJson(u, s.openSession(u));
    }

    private Object resetPassword(Map<String, String> p, Reply r) {
        String mobile = mobile(p);
        CloudState.User u = s.userByMobile(mobile);
        if (u == null) {
            throw new Http.Fail(404, "该手机号未注册");
        }
        String password = str(p, "password");
        if (password == null) {
            throw new Http.Fail(400, "请输入新密码");
        }
        s.useCode(mobile, "reset", str(p, "code"));
        s.setPassword(u, password);
        r.msg = "密码修改成功";
        return null;
    }

    private Object refreshToken(Map<String, String> p, Reply r) {
        CloudState.Session session = s.refresh(str(p, "refreshToken"));
        r.msg = "令牌已刷新";
        return Http.obj("token", session.token);
    }

    private Object logout(Map<String, String> p, Reply r) {
        s.closeSession(str(p, ResponseKeys.TOKEN));
        r.msg = "已退出登录";
        return null;
    }

    private Object verifyMobile(Map<String, String> p, Reply r) {
        String mobile = mobile(p);
        s.useCode(mobile, null, str(p, "code"));
        r.msg = "验证成功";
        return null;
    }

    private void applyProfile(CloudState.User u, Map<String, String> p) {
        String nickname = str(p, "nickname");
        if (nickname != null) {
            if (nickname.length() > 20) {
                throw new Http.Fail(400, "昵称不能超过20个字符");
            }
            u.nickname = nickname;
        }
        String sex = str(p, "sex");
        if ("0".equals(sex) || "1".equals(sex)) {
            u.sex = Integer.parseInt(sex);
        }
        String birthday = str(p, "birthday");
        if (birthday != null && birthday.matches("-?\\d{1,15}")) {
            u.birthday = birthday;
        }
    }

    private Object updateUserInfo(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        applyProfile(u, p);
        r.msg = "修改成功";
        return s.userJson(u, null);
    }

    private Object updateAvatar(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String key = str(p, "avatar");
        ObjectStore.Obj o = store.get(key);
        if (o == null || o.uid != u.id || o.kind != ObjectStore.Kind.AVATAR) {
            throw new Http.Fail(404, "头像文件不存在，请重新上传");
        }
        u.avatarKey = key;
        u.avatarVersion++;
        r.msg = "头像修改成功";
        return s.userJson(u, null);
    }

    private Object quota(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        return Http.obj("quota", String.valueOf(s.quota(u)), "quotaUsed", String.valueOf(drive.used(u.id)));
    }

    // ---------------------------------------------------------------- drive

    private Object baseDirs(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String path : Drive.BASE_DIRS) {
            Drive.Node n = drive.at(u.id, path);
            if (n != null) {
                out.add(Http.obj("key", n.key, "filepath", path));
            }
        }
        return out;
    }

    private Object folderStamp(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node n = drive.node(u.id, str(p, ResponseKeys.PATH));
        return Http.obj("last_stamp", n == null || !n.folder ? "0" : String.valueOf(n.stamp));
    }

    private Object listFolder(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node folder = drive.folder(u.id, str(p, ResponseKeys.FILE_KEY), str(p, ResponseKeys.PATH));
        List<Drive.Node> children = new ArrayList<>(folder.children);
        children.sort(order(str(p, ResponseKeys.SORT_KEY), str(p, ResponseKeys.PARENT_KEY)));
        return items(page(children, p));
    }

    private Object newFolder(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String path = str(p, ResponseKeys.FILE_KEY);
        if (path == null) {
            throw new Http.Fail(400, "请输入文件夹名称");
        }
        Drive.Node parent;
        String name;
        List<String> segs = Drive.segments(path);
        if (!segs.isEmpty() && segs.get(0).equals(Drive.ROOT) && segs.size() > 1) {
            parent = drive.mkdirs(u.id, parentOf(path));
            name = lastOf(path);
        } else {
            // a bare name: create it in the folder named by key
            parent = drive.folder(u.id, null, str(p, ResponseKeys.PATH));
            name = path;
        }
        Drive.checkName(name);
        if (drive.withinRecycle(parent)) {
            throw new Http.Fail(400, "不能在回收站中新建文件夹");
        }
        if (drive.child(parent, name) != null) {
            throw new Http.Fail(414, "文件夹已存在");
        }
        Drive.Node n = drive.newNode(u.id, name, true);
        drive.attach(parent, n);
        r.msg = "新建文件夹成功";
        return item(n);
    }

    private Object rename(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node n = drive.existing(u.id, str(p, "key"), str(p, "path"));
        String newPath = str(p, "newpath");
        String newName = lastOf(newPath);
        if (newName == null) {
            throw new Http.Fail(400, "请输入新名称");
        }
        Drive.Node dest = newPath.contains("/") ? drive.at(u.id, parentOf(newPath)) : null;
        if (dest == null || !dest.folder) {
            dest = n.parent;
        }
        drive.move(n, dest, newName);
        r.msg = "重命名成功";
        return item(n);
    }

    private Object moveBulk(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node dest = drive.node(u.id, str(p, ResponseKeys.DEST_KEY));
        if (dest == null || !dest.folder) {
            throw new Http.Fail(404, "目标文件夹不存在");
        }
        if (drive.withinRecycle(dest)) {
            throw new Http.Fail(400, "不能移动到回收站");
        }
        List<Drive.Node> picked = selection(u, drive.node(u.id, str(p, ResponseKeys.SHARE_KEY)), p);
        picked.removeIf(n -> n.parent == dest);
        if (picked.isEmpty()) {
            throw new Http.Fail(400, "请选择要移动的文件或文件夹");
        }
        Set<String> names = new HashSet<>();
        for (Drive.Node n : picked) {
            if (n.system) {
                throw new Http.Fail(403, "系统文件夹不能移动");
            }
            if (drive.isAncestorOrSelf(n, dest)) {
                throw new Http.Fail(400, "不能移动到自身或其子文件夹");
            }
            Drive.Node clash = drive.child(dest, n.name);
            if ((clash != null && !picked.contains(clash)) || !names.add(n.name)) {
                throw new Http.Fail(414, "目标文件夹中已存在同名文件：" + n.name);
            }
        }
        for (Drive.Node n : picked) {
            drive.move(n, dest, n.name);
        }
        r.msg = "移动成功";
        return null;
    }

    private Object deleteBulk(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        List<Drive.Node> picked = selection(u, drive.node(u.id, str(p, ResponseKeys.DIR)), p);
        picked.removeIf(drive::inRecycle);
        if (picked.isEmpty()) {
            throw new Http.Fail(400, "请选择待删除的文件或文件夹");
        }
        for (Drive.Node n : picked) {
            if (n.system) {
                throw new Http.Fail(403, "系统文件夹不能删除");
            }
        }
        for (Drive.Node n : picked) {
            drive.toRecycle(n);
        }
        r.msg = "已移入回收站";
        return null;
    }

    private Object findNode(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node n = drive.at(u.id, str(p, ResponseKeys.FILE_KEY));
        return n == null ? new HashMap<>() : item(n);
    }

    private Object moveToRecycle(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        drive.toRecycle(drive.existing(u.id, str(p, ResponseKeys.PATH), str(p, ResponseKeys.FILE_KEY)));
        r.msg = "已移入回收站";
        return null;
    }

    private Object recover(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node n = drive.existing(u.id, str(p, "key"), str(p, "path"));
        if (drive.used(u.id) > s.quota(u)) {
            throw new Http.Fail(407, "当前云盘的容量已满");
        }
        drive.restore(n);
        r.msg = "还原成功";
        return item(n);
    }

    private Object deleteForGood(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node n = drive.existing(u.id, str(p, "key"), str(p, "path"));
        deleteBodies(drive.remove(n));
        r.msg = "删除成功";
        return null;
    }

    private Object cleanRecycle(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node bin = drive.at(u.id, Drive.RECYCLE);
        for (Drive.Node n : new ArrayList<>(bin.children)) {
            deleteBodies(drive.remove(n));
        }
        r.msg = "回收站已清空";
        return null;
    }

    private Object fileSearch(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String from = str(p, ResponseKeys.FILE_KEY);
        Drive.Node folder = drive.folder(u.id, from == null ? Drive.FILES : from, str(p, ResponseKeys.PATH));
        String type = str(p, ResponseKeys.PARENT_KEY);
        String prefix = "1".equals(type) ? "image/" : "2".equals(type) ? "video/" : "";
        List<Drive.Node> found = new ArrayList<>();
        for (Drive.Node n : drive.files(folder)) {
            if (n.mime.startsWith(prefix)) {
                found.add(n);
            }
        }
        found.sort(Comparator.comparingLong((Drive.Node n) -> n.mtime).reversed());
        return items(page(found, p));
    }

    private Object nameSearch(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node folder = drive.at(u.id, str(p, ResponseKeys.FILE_KEY));
        if (folder == null || !folder.folder || drive.withinRecycle(folder)) {
            folder = drive.at(u.id, Drive.FILES);
        }
        String keyword = str(p, ResponseKeys.KEYWORD);
        List<Drive.Node> found = new ArrayList<>();
        if (keyword != null) {
            String k = keyword.toLowerCase(Locale.ROOT);
            for (Drive.Node n : drive.descendants(folder)) {
                if (n.name.toLowerCase(Locale.ROOT).contains(k)) {
                    found.add(n);
                }
            }
        }
        found.sort(order("mtime_desc", null));
        return items(page(found, p));
    }

    private Object notes(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        List<CloudState.Note> all = new ArrayList<>(s.notes.getOrDefault(u.id, new ArrayList<>()));
        all.sort(Comparator.comparingLong((CloudState.Note n) -> n.time).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (CloudState.Note n : page(all, p)) {
            out.add(Http.obj("key", n.key, "type", n.type, "title", n.title, "description", n.description,
                    "url", n.url == null ? "" : n.url, "thumbnail_url", n.thumbnailUrl,
                    "location_x", "", "time", String.valueOf(n.time)));
        }
        return out;
    }

    private Object deleteNote(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String key = str(p, ResponseKeys.PATH);
        List<CloudState.Note> list = s.notes.getOrDefault(u.id, new ArrayList<>());
        if (key == null || !list.removeIf(n -> n.key.equals(key))) {
            throw new Http.Fail(404, "笔记不存在");
        }
        drive.touch(drive.at(u.id, "root/file/微信/笔记"));
        r.msg = "删除成功";
        return null;
    }

    // ---------------------------------------------------------------- transfer

    /** getUploadtoken and getUploadtokenExt: where the file will go, and a token for its bytes. */
    private Object uploadToken(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String key = str(p, ResponseKeys.UPLOAD_KEY);
        String target = str(p, ResponseKeys.FILE_SIZE);
        String mime = str(p, ResponseKeys.FILE_NAME);
        String override = str(p, ResponseKeys.OVERRIDE);
        long ttl = Math.min(30L * 24 * 3600, Math.max(60, num(p, ResponseKeys.DEADLINE, 345600)));
        if ("1".equals(str(p, ResponseKeys.PARENT_KEY))) {
            // the avatar: the client names its own object key, "<uid>_avatar.xx"
            if (key == null || !key.startsWith(u.id + "_")) {
                throw new Http.Fail(403, "头像文件名无效");
            }
            ObjectStore.Grant g = store.issue(u.id, key, ObjectStore.Kind.AVATAR, ttl, null, "1", mime);
            r.msg = "获取上传凭证成功";
            return Http.obj("uploadtoken", g.token, "key", key, "parentKey", "", "uploadfilename", key);
        }
        s.checkRoom(u, num(p, ResponseKeys.FILE_PATH, 0));
        String parentPath = parentOf(target);
        String name = lastOf(target);
        if (parentPath == null || !Drive.segments(parentPath).get(0).equals(Drive.ROOT)) {
            throw new Http.Fail(400, "上传路径无效");
        }
        Drive.checkName(name);
        Drive.Node parent = drive.mkdirs(u.id, parentPath);
        if (drive.withinRecycle(parent)) {
            throw new Http.Fail(400, "不能上传到回收站");
        }
        Drive.Node same = drive.child(parent, name);
        if (same != null) {
            String hash = str(p, ResponseKeys.MD5_SUM);
            if (!same.folder && hash != null && hash.equals(same.filehash)) {
                throw new Http.Fail(408, "文件已上传过");
            }
            if (same.folder || !"1".equals(override)) {
                name = drive.freeName(parent, name);
            }
        }
        String objectKey = null;
        if (key != null && drive.node(u.id, key) == null) {
            ObjectStore.Grant old = store.grantFor(u.id, key);
            if (old != null && old.kind == ObjectStore.Kind.FILE) {
                objectKey = key; // this user's upload that was never committed: carry on with it
            }
        }
        if (objectKey == null) {
            objectKey = "f" + Http.randomId(23);
        }
        String finalPath = parent.path() + "/" + name;
        ObjectStore.Grant g = store.issue(u.id, objectKey, ObjectStore.Kind.FILE, ttl, finalPath,
                override == null ? "2" : override, mime);
        r.msg = "获取上传凭证成功";
        return Http.obj("uploadtoken", g.token, "key", objectKey, "parentKey", parent.key, "uploadfilename", finalPath);
    }

    /** uploadFile: links an uploaded object into the tree as a file node whose key is the object key. */
    private Object commitUpload(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String key = str(p, ResponseKeys.PATH);
        if (key == null) {
            throw new Http.Fail(400, "缺少文件标识");
        }
        if (drive.node(u.id, key) != null) {
            throw new Http.Fail(408, "文件已上传过");
        }
        ObjectStore.Obj o = store.get(key);
        if (o == null || o.uid != u.id || o.kind != ObjectStore.Kind.FILE) {
            throw new Http.Fail(404, "文件未上传完成，请重新上传");
        }
        ObjectStore.Grant g = store.grantFor(u.id, key);
        String path = str(p, ResponseKeys.FILE_KEY);
        if (path == null && g != null) {
            path = g.targetPath;
        }
        String name = lastOf(path);
        String parentPath = parentOf(path);
        Drive.Node parent = parentPath != null && Drive.segments(parentPath).get(0).equals(Drive.ROOT)
                ? drive.mkdirs(u.id, parentPath) : drive.folder(u.id, null, str(p, ResponseKeys.SOURCE_KEY));
        if (name == null) {
            throw new Http.Fail(400, "上传路径无效");
        }
        Drive.checkName(name);
        s.checkRoom(u, o.size);
        String clientHash = str(p, ResponseKeys.MD5_SUM);
        if (clientHash != null && !clientHash.equals(o.etag)) {
            CloudState.log("uploadFile " + key + ": client hash " + clientHash + " differs from stored " + o.etag);
        }
        Drive.Node same = drive.child(parent, name);
        if (same != null) {
            if (!same.folder && same.filehash.equals(o.etag)) {
                store.delete(key);
                throw new Http.Fail(408, "文件已上传过");
            }
            if (!same.folder && g != null && "1".equals(g.override)) {
                deleteBodies(drive.remove(same));
            } else {
                name = drive.freeName(parent, name);
            }
        }
        Drive.Node n = drive.newFile(u.id, key, name);
        String mime = str(p, ResponseKeys.FILE_NAME);
        if (mime == null || !mime.contains("/")) {
            mime = g != null && g.mime != null && g.mime.contains("/") ? g.mime : Http.guessMime(name);
        }
        n.mime = mime;
        n.size = o.size;
        n.filehash = o.etag;
        long now = System.currentTimeMillis();
        n.ctime = num(p, ResponseKeys.SIZE, now);
        n.mtime = num(p, ResponseKeys.FILE_HASH, now);
        drive.attach(parent, n);
        r.msg = "上传成功";
        return item(n);
    }

    private Object downloadAddress(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        Drive.Node n = drive.existing(u.id, str(p, "key"), str(p, "path"));
        if (n.folder) {
            throw new Http.Fail(400, "文件夹不能下载");
        }
        if (store.get(n.key) == null) {
            throw new Http.Fail(404, "文件内容不存在");
        }
        long ttl = Math.max(60, num(p, "deadline", 24 * 3600));
        return Http.obj("downloadUrl", store.downloadUrl(s.base, n.key, ttl));
    }

    // ---------------------------------------------------------------- contacts backup

    private Object phonebookToken(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        long ttl = Math.min(30L * 24 * 3600, Math.max(60, num(p, ResponseKeys.DEADLINE, 3600)));
        String key = "pb_" + u.id + "_" + Http.randomId(16) + ".vcf";
        ObjectStore.Grant g = store.issue(u.id, key, ObjectStore.Kind.PHONEBOOK, ttl, "root/contacts/001.vcf", "1", "text/x-vcard");
        r.msg = "获取上传凭证成功";
        return Http.obj("uploadtoken", g.token, "key", key);
    }

    private Object phonebookCommit(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String key = str(p, ResponseKeys.PATH);
        for (CloudState.ContactVersion v : s.contactVersions) {
            if (v.key.equals(key)) {
                throw new Http.Fail(408, "该版本已备份");
            }
        }
        ObjectStore.Obj o = store.get(key);
        if (o == null || o.uid != u.id || o.kind != ObjectStore.Kind.PHONEBOOK) {
            throw new Http.Fail(404, "通讯录文件未上传完成，请重新备份");
        }
        CloudState.ContactVersion v = new CloudState.ContactVersion();
        v.key = key;
        v.uid = u.id;
        v.ctime = num(p, ResponseKeys.SIZE, System.currentTimeMillis());
        String count = str(p, ResponseKeys.HASH);
        v.num = count == null ? "0" : count;
        s.contactVersions.add(v);
        drive.touch(drive.at(u.id, "root/contacts"));
        r.msg = "通讯录备份成功";
        return Http.obj("key", v.key, "ctime", String.valueOf(v.ctime), "num", v.num);
    }

    private Object phonebookList(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        List<CloudState.ContactVersion> mine = new ArrayList<>();
        for (CloudState.ContactVersion v : s.contactVersions) {
            if (v.uid == u.id) {
                mine.add(v);
            }
        }
        mine.sort(Comparator.comparingLong((CloudState.ContactVersion v) -> v.ctime).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (CloudState.ContactVersion v : page(mine, p)) {
            out.add(Http.obj("key", v.key, "url", store.downloadUrl(s.base, v.key, 24 * 3600),
                    "ctime", String.valueOf(v.ctime), "num", v.num));
        }
        return out;
    }

    private Object phonebookDelete(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String key = str(p, "key");
        boolean removed = s.contactVersions.removeIf(v -> v.uid == u.id && v.key.equals(key));
        if (!removed) {
            throw new Http.Fail(404, "备份版本不存在");
        }
        store.delete(key);
        r.msg = "删除成功";
        return null;
    }

    // ---------------------------------------------------------------- VIP

    private Object goodsList(Map<String, String> p, Reply r) {
        auth(p);
        String type = "2".equals(str(p, "goodsType")) ? "2" : "1";
        List<Map<String, Object>> out = new ArrayList<>();
        for (CloudState.Goods g : s.goods.values()) {
            if (g.type.equals(type)) {
                out.add(Http.obj("goods_id", g.id, "title", g.title, "price", g.price, "quota", g.quota,
                        "description", g.description));
            }
        }
        return out;
    }

    private CloudState.Order ownOrder(CloudState.User u, String outTradeNo) {
        CloudState.Order o = outTradeNo == null ? null : s.orders.get(outTradeNo);
        if (o == null || o.uid != u.id) {
            throw new Http.Fail(404, "订单不存在");
        }
        return o;
    }

    private Object createOrder(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        String payType = str(p, "pay_type");
        CloudState.Goods g = s.goods.get(str(p, "goods_id"));
        if (g == null) {
            throw new Http.Fail(404, "商品不存在");
        }
        if (!"0".equals(payType) && !"1".equals(payType) && !"2".equals(payType) && !"5".equals(payType)) {
            throw new Http.Fail(400, "不支持的支付方式");
        }
        CloudState.Order o = s.newOrder(u, g, payType);
        r.msg = "下单成功";
        if ("0".equals(payType)) {
            // the fields the WeChat SDK's PayReq needs; nothing can complete this payment locally
            String nonce = Http.randomId(16);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + Http.randomId(26);
            // The app id, partner id and package are fixed values, and the sign is made here from
            // only the prepay id, nonce, timestamp and order number, with no merchant key. WeChat
            // Pay checks a sign made with the merchant's key, so a real WeChat client would refuse
            // these fields.
            Map<String, Object> m = Http.obj("appid", "wxphicloudstub000", "partnerid", "1000000001",
                    "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay");
            m.put("sign", Http.sha256Hex(prepay + nonce + ts + o.outTradeNo).substring(0, 32).toUpperCase(Locale.ROOT));
            m.put("out_trade_no", o.outTradeNo);
            return m;
        }
        if ("2".equals(payType) || "1".equals(payType)) {
            // The app id is fixed, the string has no sign_type field, and its sign is made here
            // from the string alone, with no private key. Alipay's app payment needs an RSA
            // signature, so this order string cannot start a real payment.
            String order = "app_id=2000000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                    + o.outTradeNo + "&total_amount=" + g.price + "&subject=" + g.title.replace("/", "-");
            return Http.obj("orderString", order + "&sign=" + Http.sha256Hex(order), "out_trade_no", o.outTradeNo);
        }
        return Http.obj("out_trade_no", o.outTradeNo);
    }

    private Object queryOrder(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        CloudState.Order o = ownOrder(u, str(p, "out_trade_no"));
        if (!o.paid) {
            throw new Http.Fail(409, "订单未支付");
        }
        r.msg = "支付成功";
        return Http.obj("out_trade_no", o.outTradeNo, "paid", "1");
    }

    private Object activateCard(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        CloudState.Order o = ownOrder(u, str(p, "out_trade_no"));
        if (o.paid) {
            throw new Http.Fail(409, "订单已支付");
        }
        // VIP-card billing is a stand-in: no card codes exist here, so every activation is refused
        // and the order stays unpaid
        throw new Http.Fail(400, "无效激活码");
    }

    private Object kcodeOrders(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        List<Map<String, Object>> out = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<CloudState.Order> paid = new ArrayList<>();
        for (CloudState.Order o : s.orders.values()) {
            if (o.uid == u.id && o.paid && o.kcode != null) {
                paid.add(o);
            }
        }
        Collections.reverse(paid);
        for (CloudState.Order o : paid) {
            CloudState.Goods g = s.goods.get(o.goodsId);
            out.add(Http.obj("goodsOrderNo", o.outTradeNo, "goodsTitle", g.title, "goodsType", g.type,
                    "payPrice", o.price, "payTime", fmt.format(new Date(o.paidTime))));
        }
        return out;
    }

    private Object resendKCode(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        CloudState.Order o = ownOrder(u, str(p, "goodsOrderNo"));
        if (!o.paid || o.kcode == null) {
            throw new Http.Fail(409, "订单未支付");
        }
        s.sms(u.mobile, "【PhiCloud】您的K码：" + o.kcode + "（订单" + o.outTradeNo + "）。");
        o.kcodeSends++;
        r.msg = "K码已通过短信发送";
        return null;
    }

    // ---------------------------------------------------------------- shares

    private Object shareList(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        List<CloudState.Share> mine = new ArrayList<>();
        for (CloudState.Share sh : s.shares.values()) {
            Drive.Node n = drive.node(u.id, sh.nodeKey);
            if (sh.uid == u.id && n != null && !drive.inRecycle(n)) {
                mine.add(sh);
            }
        }
        Collections.reverse(mine);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Map<String, Object>> out = new ArrayList<>();
        for (CloudState.Share sh : page(mine, p)) {
            Drive.Node n = drive.node(u.id, sh.nodeKey);
            Map<String, Object> m = Http.obj("key", sh.key, "name", n.name, "mime", n.folder ? "" : n.mime,
                    "thumbnail", item(n).get("thumbnail"), "date", day.format(new Date(sh.created)),
                    "share_mtime", String.valueOf(sh.created), "share_valid_time", String.valueOf(sh.validDays));
            out.add(m);
        }
        return out;
    }

    private Object cancelShare(Map<String, String> p, Reply r) {
        CloudState.User u = auth(p);
        CloudState.Share sh = s.shares.get(str(p, "key"));
        if (sh == null || sh.uid != u.id) {
            throw new Http.Fail(404, "分享不存在");
        }
        s.shares.remove(sh.key);
        r.msg = "已取消分享";
        return null;
    }
}
