package com.quarinor.phicloud.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the replacement for the app's backend and upload host (stand-in server, test code only):
 * the storage behind the upload host. Object bodies live in files under a data directory; upload
 * tokens are issued here (in the layout the Qiniu SDK parses: accessKey:sign:policy) and checked
 * again when the bytes arrive; download URLs are signed and expire.
 */
final class ObjectStore {
    enum Kind { FILE, AVATAR, PHONEBOOK }

    /** What an upload token allows: one object key, for one user, until the deadline. */
    static final class Grant {
        String token;
        int uid;
        String key;
        Kind kind;
        String targetPath;
        String override;
        String mime;
        long expiresAt;
    }

    static final class Obj {
        String key;
        int uid;
        Kind kind;
        File file;
        long size;
        String etag;
        String mime;
    }

    private final File dir;
    private final byte[] secret = Http.randomId(32).getBytes(StandardCharsets.UTF_8);
    private final byte[] urlSecret = Http.randomId(32).getBytes(StandardCharsets.UTF_8);
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, Obj> objects = new HashMap<>();

    ObjectStore(File dir) {
        this.dir = dir;
    }

    Grant issue(int uid, String key, Kind kind, long ttlSeconds, String targetPath, String override, String mime) {
        Grant g = new Grant();
        g.uid = uid;
        g.key = key;
        g.kind = kind;
        g.targetPath = targetPath;
        g.override = override;
        g.mime = mime;
        g.expiresAt = System.currentTimeMillis() + ttlSeconds * 1000L;
        String policy = Http.b64(Http.GSON.toJson(Http.obj("scope", "phicloud:" + key,
                "deadline", g.expiresAt / 1000)).getBytes(StandardCharsets.UTF_8));
        g.token = "phicloud:" + Http.hmac(secret, policy) + ":" + policy;
        grants.put(g.token, g);
        return g;
    }

    /** The grant behind an upload token; HTTP 401 when unknown, forged or expired. */
    Grant grant(String token) {
        Grant g = token == null ? null : grants.get(token.trim());
        if (g == null) {
            throw new Http.Fail(401, "bad token");
        }
        if (g.expiresAt < System.currentTimeMillis()) {
            throw new Http.Fail(401, "expired token");
        }
        return g;
    }

    /** The newest grant of this user for this key, or null. */
    Grant grantFor(int uid, String key) {
        Grant found = null;
        for (Grant g : grants.values()) {
            if (g.uid == uid && g.key.equals(key) && (found == null || g.expiresAt > found.expiresAt)) {
                found = g;
            }
        }
        return found;
    }

    File newTempFile() throws IOException {
        return File.createTempFile("upload", ".part", dir);
    }

    /** Stores the bytes in tmp under the grant's key, replacing an older body. */
    Obj put(Grant g, File tmp, String mime) throws IOException {
        File target = new File(dir, "obj-" + Http.sha256Hex(g.key));
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Obj o = new Obj();
        o.key = g.key;
        o.uid = g.uid;
        o.kind = g.kind;
        o.file = target;
        o.size = target.length();
        o.etag = Http.etag(target);
        o.mime = mime;
        objects.put(o.key, o);
        return o;
    }

    /** Stores server-made bytes (seed data) under a key. */
    Obj putBytes(int uid, String key, Kind kind, byte[] data, String mime) throws IOException {
        Grant g = new Grant();
        g.uid = uid;
        g.key = key;
        g.kind = kind;
        File tmp = newTempFile();
        Files.write(tmp.toPath(), data);
        return put(g, tmp, mime);
    }

    Obj get(String key) {
        return key == null ? null : objects.get(key);
    }

    void delete(String key) {
        Obj o = objects.remove(key);
        if (o != null && !o.file.delete()) {
            o.file.deleteOnExit();
        }
        grants.values().removeIf(g -> g.key.equals(key));
    }

    String downloadUrl(String base, String key, long ttlSeconds) {
        long e = System.currentTimeMillis() / 1000 + ttlSeconds;
        return base + "dl/" + key + "?e=" + e + "&t=" + urlSign(key, e);
    }

    private String urlSign(String key, long expires) {
        return Http.hmac(urlSecret, key + ":" + expires).replace("=", "");
    }

    /** True when the URL's expiry and signature hold. */
    boolean validDownload(String key, String e, String t) {
        try {
            long expires = Long.parseLong(e);
            return expires >= System.currentTimeMillis() / 1000 && urlSign(key, expires).equals(t);
        } catch (RuntimeException ex) {
            return false;
        }
    }
}
