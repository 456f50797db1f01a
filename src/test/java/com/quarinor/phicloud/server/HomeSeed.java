package com.quarinor.phicloud.server;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test helper for the home, Me tab, profile and update jobs: a VIP account, the avatar the server
 * holds, and a newer app release published for a while.
 */
public final class HomeSeed {
    private HomeSeed() {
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
