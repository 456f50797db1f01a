package com.quarinor.phicloud.server;

import java.io.IOException;

/**
 * Test helper for the cloud file jobs: files, recycled nodes, notes and shares put straight into the
 * replacement server (as if made earlier), and a look at where a node now lies.
 */
public final class CloudSeed {
    private CloudSeed() {
    }

    /** A folder at an absolute path ("root/file/..."), parents created; returns its key. */
    public static String folder(StubServer server, String mobile, String path) {
        CloudState s = server.state();
        synchronized (s) {
            return s.drive.mkdirs(s.userByMobile(mobile).id, path).key;
        }
    }

    /** A stored file at an absolute path with these bytes; returns its key. */
    public static String file(StubServer server, String mobile, String path, byte[] body, String mime) throws IOException {
        CloudState s = server.state();
        synchronized (s) {
            int uid = s.userByMobile(mobile).id;
            int slash = path.lastIndexOf('/');
            Drive.Node parent = s.drive.mkdirs(uid, path.substring(0, slash));
            String key = "f" + Http.randomId(23);
            ObjectStore.Obj o = s.store.putBytes(uid, key, ObjectStore.Kind.FILE, body, mime);
            Drive.Node n = s.drive.newFile(uid, key, path.substring(slash + 1));
            n.mime = mime;
            n.size = o.size;
            n.filehash = o.etag;
            s.drive.attach(parent, n);
            return key;
        }
    }

    /** The absolute path of the user's node with this key, or null when it is gone. */
    public static String pathOf(StubServer server, String mobile, String key) {
        CloudState s = server.state();
        synchronized (s) {
            Drive.Node n = s.drive.node(s.userByMobile(mobile).id, key);
            return n == null ? null : n.path();
        }
    }

    /** How many WeChat notes the user has on the server. */
    public static int noteCount(StubServer server, String mobile) {
        CloudState s = server.state();
        synchronized (s) {
            return s.notes.getOrDefault(s.userByMobile(mobile).id, new java.util.ArrayList<>()).size();
        }
    }

    /** Moves the user's node into the recycle bin, as a delete in the app does. */
    public static void recycle(StubServer server, String mobile, String key) {
        CloudState s = server.state();
        synchronized (s) {
            s.drive.toRecycle(s.drive.node(s.userByMobile(mobile).id, key));
        }
    }

    /** Makes a stored file count this many bytes against the quota. */
    public static void size(StubServer server, String mobile, String key, long bytes) {
        CloudState s = server.state();
        synchronized (s) {
            s.drive.node(s.userByMobile(mobile).id, key).size = bytes;
        }
    }

    /** A share link of the user's node (the app has no screen that makes one); returns its key. */
    public static String share(StubServer server, String mobile, String key) {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.Share sh = new CloudState.Share();
            sh.key = "s" + Http.randomId(15);
            sh.uid = s.userByMobile(mobile).id;
            sh.nodeKey = key;
            sh.validDays = 7;
            sh.created = System.currentTimeMillis();
            s.shares.put(sh.key, sh);
            return sh.key;
        }
    }

    /** Whether a share with this key is still on the server. */
    public static boolean shared(StubServer server, String shareKey) {
        CloudState s = server.state();
        synchronized (s) {
            return s.shares.containsKey(shareKey);
        }
    }
}
