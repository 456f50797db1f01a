package com.quarinor.phicloud.server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the replacement for the app's backend (stand-in server, test code only): the server's
 * state, kept in memory. Accounts, sessions, SMS codes (the server stands in for the SMS gateway:
 * it keeps and logs each code), the drive (Drive) and the stored objects (ObjectStore), contact
 * backup versions, WeChat notes, shares, the VIP catalogue, orders (never paid by the server
 * itself: payment stands in as unpaid; VIP cards are never accepted), and the content the app shows (banners,
 * splash ad, app version, images). Everything is changed and read by the requests.
 */
public final class CloudState {
    static final long GIB = 1024L * 1024 * 1024;
    static final long TIB = 1024L * GIB;
    static final long TOKEN_TTL = 7L * 24 * 3600 * 1000;
    static final long REFRESH_TTL = 30L * 24 * 3600 * 1000;
    static final long CODE_TTL = 10L * 60 * 1000;

    public static final class User {
        public int id;
        public String mobile;
        String salt;
        String passwordHash;
        public String nickname = "";
        public int sex = 1;
        public String birthday = "";
        public String avatarKey;
        public int avatarVersion;
        public String tag = "";
        public String userType = "1";
        public long vipUntil;
        public long extraQuota;
        public long extraUntil;
    }

    static final class Session {
        String token;
        String refreshToken;
        int uid;
        long expiresAt;
        long refreshExpiresAt;
    }

    static final class SmsCode {
        String code;
        long expiresAt;
    }

    static final class Goods {
        String id;
        String type;
        String title;
        String price;
        String quota;
        String description;
        String userType;
        long extraBytes;
        int months;
    }

    public static final class Order {
        public String outTradeNo;
        public int uid;
        public String goodsId;
        public String payType;
        public String price;
        public boolean paid;
        public long paidTime;
        public String kcode;
        public int kcodeSends;
    }

    static final class ContactVersion {
        String key;
        int uid;
        long ctime;
        String num;
    }

    static final class Note {
        String key;
        String type;
        String title;
        String description;
        String url;
        String thumbnailUrl;
        long time;
    }

    static final class Share {
        String key;
        int uid;
        String nodeKey;
        int validDays;
        long created;
    }

    final Drive drive = new Drive();
    final ObjectStore store;
    final String base;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> byToken = new HashMap<>();
    final Map<String, Session> byRefresh = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    final Map<String, Goods> goods = new LinkedHashMap<>();
    final List<Map<String, Object>> privileges = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<ContactVersion> contactVersions = new ArrayList<>();
    final Map<Integer, List<Note>> notes = new HashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    Map<String, Object> webAd;
    final Map<String, Object> appVersion = new LinkedHashMap<>();
    byte[] apk;
    final Map<String, byte[]> images = new HashMap<>();
    private int nextUserId = 10001;

    CloudState(File dataDir, String base) {
        this.store = new ObjectStore(dataDir);
        this.base = base;
        seed();
    }

    // ---------------------------------------------------------------- accounts and sessions

    synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Creates an account with its base folders. */
    synchronized User createUser(String mobile, String password, String nickname) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        setPassword(u, password);
        u.nickname = nickname == null || nickname.isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : nickname;
        users.put(u.id, u);
        drive.createBaseDirs(u.id);
        log("account " + u.id + " created for " + mobile);
        return u;
    }

    boolean passwordMatches(User u, String password) {
        return password != null && u.passwordHash.equals(Http.sha256Hex(u.salt + password));
    }

    void setPassword(User u, String password) {
        u.salt = Http.randomId(12);
        u.passwordHash = Http.sha256Hex(u.salt + password);
    }

    Session openSession(User u) {
        return newSession(u.id, Http.randomId(40), System.currentTimeMillis() + REFRESH_TTL);
    }

    /** A new access token for a refresh token; both are registered. */
    private Session newSession(int uid, String refreshToken, long refreshExpiresAt) {
        Session s = new Session();
        s.uid = uid;
        s.token = Http.randomId(32);
        s.refreshToken = refreshToken;
        s.expiresAt = System.currentTimeMillis() + TOKEN_TTL;
        s.refreshExpiresAt = refreshExpiresAt;
        byToken.put(s.token, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /** The user behind a session token; envelope code 402 when it is missing, unknown or expired. */
    User auth(String token) {
        Session s = token == null ? null : byToken.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis() || !users.containsKey(s.uid)) {
            throw new Http.Fail(402, "登录已失效，请重新登录");
        }
        User u = users.get(s.uid);
        refreshMembership(u);
        return u;
    }

    /** A new access token for a refresh token; never 402 (the client would loop). */
    Session refresh(String refreshToken) {
        Session s = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (s == null || s.refreshExpiresAt < System.currentTimeMillis()) {
            throw new Http.Fail(401, "登录已过期，请重新登录");
        }
        // A new access token on the same session; the old one stays good until it runs out, so
        // requests already on their way with it don't fail.
        return newSession(s.uid, s.refreshToken, s.refreshExpiresAt);
    }

    /** Logout: the session's access tokens and its refresh token stop working. */
    void closeSession(String token) {
        Session s = token == null ? null : byToken.get(token);
        if (s != null) {
            byRefresh.remove(s.refreshToken);
            byToken.values().removeIf(t -> t.refreshToken.equals(s.refreshToken));
        }
    }

    /** Test hook: lets a session token run out as if its time had passed. */
    public synchronized void expireToken(String token) {
        Session s = byToken.get(token);
        if (s != null) {
            s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    // ---------------------------------------------------------------- SMS gateway stand-in

    void sendCode(String mobile, String purpose) {
        SmsCode c = new SmsCode();
        c.code = Http.digits(6);
        c.expiresAt = System.currentTimeMillis() + CODE_TTL;
        codes.put(purpose + ":" + mobile, c);
        sms(mobile, "【PhiCloud】您的验证码是" + c.code + "，10分钟内有效。");
    }

    void sms(String mobile, String text) {
        log("SMS to " + mobile + ": " + text);
    }

    /** Checks and uses up a code; purpose null accepts a code of any purpose. */
    void useCode(String mobile, String purpose, String code) {
        String[] purposes = purpose == null ? new String[]{"register", "reset"} : new String[]{purpose};
        boolean expired = false;
        for (String p : purposes) {
            SmsCode c = codes.get(p + ":" + mobile);
            if (c != null && code != null && c.code.equals(code.trim())) {
                if (c.expiresAt < System.currentTimeMillis()) {
                    expired = true;
                    continue;
                }
                codes.remove(p + ":" + mobile);
                return;
            }
        }
        throw new Http.Fail(400, expired ? "验证码已过期，请重新获取" : "验证码错误");
    }

    /** The newest code the SMS stand-in sent to this number (for tests and the console). */
    public synchronized String smsCode(String mobile) {
        SmsCode newest = null;
        for (String p : new String[]{"register", "reset"}) {
            SmsCode c = codes.get(p + ":" + mobile);
            if (c != null && (newest == null || c.expiresAt > newest.expiresAt)) {
                newest = c;
            }
        }
        return newest == null ? null : newest.code;
    }

    // ---------------------------------------------------------------- membership and quota

    void refreshMembership(User u) {
        if (u.vipUntil > 0 && u.vipUntil < System.currentTimeMillis()) {
            u.userType = "1";
            u.vipUntil = 0;
        }
    }

    long quota(User u) {
        long q = "3".equals(u.userType) ? 5 * TIB : "2".equals(u.userType) ? 2 * TIB : 10 * GIB;
        if (u.extraUntil > System.currentTimeMillis()) {
            q += u.extraQuota;
        }
        return q;
    }

    void checkRoom(User u, long more) {
        if (drive.used(u.id) + Math.max(0, more) > quota(u)) {
            throw new Http.Fail(407, "超出剩余可用容量");
        }
    }

    String avatarUrl(User u) {
        return base + "avatar/" + u.id + "?v=" + u.avatarVersion;
    }

    Map<String, Object> userJson(User u, Session s) {
        Map<String, Object> m = Http.obj("id", u.id, "mobile", u.mobile);
        if (s != null) {
            m.put("token", s.token);
            m.put("refreshToken", s.refreshToken);
        }
        m.put("nickname", u.nickname);
        m.put("sex", u.sex);
        m.put("birthday", u.birthday);
        m.put("avatar", avatarUrl(u));
        m.put("tag", u.tag);
        m.put("userType", u.userType);
        m.put("expiredDate", u.vipUntil > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipUntil)) : "");
        return m;
    }

    // ---------------------------------------------------------------- goods, orders, cards

    Order newOrder(User u, Goods g, String payType) {
        Order o = new Order();
        o.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Http.digits(6);
        o.uid = u.id;
        o.goodsId = g.id;
        o.payType = payType;
        o.price = g.price;
        orders.put(o.outTradeNo, o);
        log("order " + o.outTradeNo + " created (unpaid): " + g.title + " for user " + u.id);
        return o;
    }

    /** Marks an order paid and gives the buyer what it bought. */
    void settle(Order o) {
        o.paid = true;
        o.paidTime = System.currentTimeMillis();
        User u = users.get(o.uid);
        Goods g = goods.get(o.goodsId);
        long now = System.currentTimeMillis();
        if (g.userType != null) {
            if (u.userType.compareTo(g.userType) < 0) {
                u.userType = g.userType;
            }
            u.vipUntil = addMonths(Math.max(now, u.vipUntil), g.months);
        } else {
            u.extraQuota = u.extraUntil > now ? u.extraQuota + g.extraBytes : g.extraBytes;
            u.extraUntil = addMonths(Math.max(now, u.extraUntil), g.months);
        }
        // an order paid through a payment provider gets a K-code, sent by SMS and resendable
        o.kcode = "K" + Http.randomId(11).toUpperCase();
        sms(u.mobile, "【PhiCloud】您购买的" + g.title + "已生效，K码：" + o.kcode + "。");
        o.kcodeSends = 1;
    }

    /**
     * Test hook, never reached by a request: the payment providers can't call back to a local
     * server, so only test code may declare an order paid.
     */
    public synchronized boolean markOrderPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null || o.paid) {
            return false;
        }
        settle(o);
        return true;
    }

    static long addMonths(long from, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- content hooks for tests

    /** Publishes a new app version with its APK body. */
    public synchronized void publishAppVersion(int serial, String versionName, String notes, byte[] apkBody) {
        apk = apkBody;
        appVersion.put("serial", serial);
        appVersion.put("versionname", versionName);
        appVersion.put("versionno", versionName);
        appVersion.put("minserial", "1");
        appVersion.put("url", base + "app/phicloud-" + versionName + ".apk");
        appVersion.put("filesize", (long) apkBody.length);
        appVersion.put("releasenotes", notes);
    }

    /** Adds a WeChat note for a user (the app itself creates none). */
    public synchronized String addNote(String mobile, String type, String title, String description, String url) {
        User u = userByMobile(mobile);
        Note n = new Note();
        n.key = "n" + Http.randomId(15);
        n.type = type;
        n.title = title;
        n.description = description;
        n.url = url;
        n.thumbnailUrl = "1".equals(type) ? base + "img/link.png" : "";
        n.time = System.currentTimeMillis();
        notes.computeIfAbsent(u.id, k -> new ArrayList<>()).add(n);
        return n.key;
    }

    /** The stored bytes of a user's file at a path, or null. */
    public synchronized byte[] fileBytes(String mobile, String path) throws IOException {
        User u = userByMobile(mobile);
        Drive.Node n = u == null ? null : drive.at(u.id, path);
        ObjectStore.Obj o = n == null || n.folder ? null : store.get(n.key);
        return o == null ? null : java.nio.file.Files.readAllBytes(o.file.toPath());
    }

    /** True when a user has a node (file or folder) at this path. */
    public synchronized boolean exists(String mobile, String path) {
        User u = userByMobile(mobile);
        return u != null && drive.at(u.id, path) != null;
    }

    /** Names in a user's folder, or null when there is no such folder. */
    public synchronized List<String> list(String mobile, String path) {
        User u = userByMobile(mobile);
        Drive.Node n = u == null ? null : drive.at(u.id, path);
        if (n == null || !n.folder) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Drive.Node c : n.children) {
            names.add(c.name);
        }
        return names;
    }

    public synchronized Order order(String outTradeNo) {
        return orders.get(outTradeNo);
    }

    public synchronized List<Order> orders(String mobile) {
        User u = userByMobile(mobile);
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (u != null && o.uid == u.id) {
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        addGoods("vip_year", "1", "VIP会员/12个月", "98.00", "2T", "2T云空间，照片视频自动备份，微信文件备份", "2", 0);
        addGoods("svip_year", "1", "超级会员/12个月", "188.00", "5T", "5T云空间，极速上传下载，回收站30天保留", "3", 0);
        addGoods("space_500g", "2", "500G扩容包/12个月", "30.00", "500G", "在现有空间上增加500G，12个月有效", null, 500 * GIB);
        addGoods("space_1t", "2", "1T扩容包/12个月", "50.00", "1T", "在现有空间上增加1T，12个月有效", null, TIB);

        addPrivilege("1", "P001", "超大空间", "VIP会员2T、超级会员5T云端空间", "privilege_space");
        addPrivilege("2", "P002", "自动备份", "相册、视频、微信文件和通讯录自动备份", "privilege_backup");
        addPrivilege("3", "P003", "极速传输", "上传下载不限速", "privilege_speed");
        addPrivilege("4", "P004", "专属标识", "个人中心展示会员专属标识", "privilege_badge");

        addBanner("1", "会员特权", "开通会员，尊享2T超大空间", "banner_vip", base + "public/member/content");
        addBanner("2", "幸运抽奖", "备份照片赢取会员时长", "banner_draw", base + "draw/");
        addBanner("3", "用户协议", "PhiCloud 服务条款", "banner_agreement", base + "phibox/agreement");
        image("ad_splash", 720, 1280, new Color(0x2F80ED), new Color(0x56CCF2));
        webAd = Http.obj("image", Http.obj("file", base + "img/ad_splash.png"),
                "action", Http.obj("actionPath", base + "public/member/content", "actionValue", ""));
        image("avatar_default", 160, 160, new Color(0xBDBDBD), new Color(0x9E9E9E));
        image("link", 120, 120, new Color(0x27AE60), new Color(0x6FCF97));

        publishAppVersion(1, "1.0.0", "首个版本：云盘文件管理、照片视频备份、微信文件备份、通讯录备份。", zipApk("1.0.0"));

        User demo = createUser(StubServer.DEMO_MOBILE, StubServer.DEMO_PASSWORD, "演示用户");
        demo.sex = 1;
    }

    private void addGoods(String id, String type, String title, String price, String quota, String description,
                          String userType, long extraBytes) {
        Goods g = new Goods();
        g.id = id;
        g.type = type;
        g.title = title;
        g.price = price;
        g.quota = quota;
        g.description = description;
        g.userType = userType;
        g.extraBytes = extraBytes;
        g.months = 12;
        goods.put(id, g);
    }

    private void addPrivilege(String id, String no, String title, String description, String picture) {
        image(picture, 96, 96, new Color(0xF2C94C), new Color(0xF2994A));
        privileges.add(Http.obj("id", id, "privilegeno", no, "title", title, "description", description,
                "picture", base + "img/" + picture + ".png"));
    }

    private void addBanner(String id, String title, String introduction, String picture, String action) {
        image(picture, 750, 300, new Color(0x6A11CB), new Color(0x2575FC));
        banners.add(Http.obj("id", id, "title", title, "introduction", introduction,
                "image", Http.obj("file", base + "img/" + picture + ".png"),
                "action", Http.obj("actionPath", action, "actionValue", "")));
    }

    /** A plain gradient PNG served under img/. */
    private void image(String name, int w, int h, Color from, Color to) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, from, w, h, to));
        g.fillRect(0, 0, w, h);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zipApk(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\r\nImplementation-Title: PhiCloud\r\nImplementation-Version: "
                        + version + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String text) {
        System.out.println("[phicloud-server] " + text);
    }
}
