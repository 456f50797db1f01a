package com.quarinor.phicloud.server;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper for the home, Me tab, profile and update jobs: fresh accounts, a look at what the
 * replacement server holds about them, and a newer app release published for a while.
 */
public final class HomeSeed {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private HomeSeed() {
    }

    /** A new account with its base folders; returns its mobile (password {@link StubServer#DEMO_PASSWORD}). */
    public static String account(StubServer server) {
        CloudState s = server.state();
        synchronized (s) {
            String mobile;
            do {
                mobile = String.format("136%08d", NEXT.incrementAndGet() % 100000000);
            } while (s.userByMobile(mobile) != null);
            s.createUser(mobile, StubServer.DEMO_PASSWORD, "新用户");
            return mobile;
        }
    }

    public static CloudState.User user(StubServer server, String mobile) {
        CloudState s = server.state();
        synchronized (s) {
            return s.userByMobile(mobile);
        }
    }

    /** Makes the account a VIP member (user type "2") until a year from now. */
    public static void vip(StubServer server, String mobile) {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.User u = s.userByMobile(mobile);
            u.userType = "2";
            u.vipUntil = CloudState.addMonths(System.currentTimeMillis(), 12);
        }
    }

    /** A stored file of this many bytes in the account's root folder, as if uploaded earlier. */
    public static void file(StubServer server, String mobile, String name, int size) throws Exception {
        CloudState s = server.state();
        synchronized (s) {
            int uid = s.userByMobile(mobile).id;
            String key = "f" + Http.randomId(23);
            ObjectStore.Obj o = s.store.putBytes(uid, key, ObjectStore.Kind.FILE, new byte[size], "application/octet-stream");
            Drive.Node n = s.drive.newFile(uid, key, name);
            n.mime = "application/octet-stream";
            n.size = o.size;
            n.filehash = o.etag;
            s.drive.attach(s.drive.mkdirs(uid, "root/file"), n);
        }
    }

    /** The bytes of the avatar the account committed, or null while it has none. */
    public static byte[] avatar(StubServer server, String mobile) throws Exception {
        CloudState s = server.state();
        synchronized (s) {
            ObjectStore.Obj o = s.store.get(s.userByMobile(mobile).avatarKey);
            return o == null ? null : Files.readAllBytes(o.file.toPath());
        }
    }

    /** Publishes a release with this serial, minimum serial and APK body; returns the previous one. */
    public static Object[] publish(StubServer server, int serial, String minSerial, byte[] apk) {
        CloudState s = server.state();
        synchronized (s) {
            Object[] previous = {new LinkedHashMap<>(s.appVersion), s.apk};
            s.publishAppVersion(serial, "9.9." + serial, "修复问题，提升稳定性", apk);
            s.appVersion.put("minserial", minSerial);
            return previous;
        }
    }

    /** Puts back the release {@link #publish} returned. */
    @SuppressWarnings("unchecked")
    public static void restore(StubServer server, Object[] previous) {
        CloudState s = server.state();
        synchronized (s) {
            s.appVersion.clear();
            s.appVersion.putAll((Map<String, Object>) previous[0]);
            s.apk = (byte[]) previous[1];
        }
    }
}
