package com.quarinor.phicloud.server;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper for the cloud file jobs: fresh accounts and files put straight into the replacement
 * server's drive (as if uploaded earlier), and a look at where a node now lies.
 */
public final class CloudSeed {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private CloudSeed() {
    }

    /** A new account with its base folders; returns its mobile (password {@link StubServer#DEMO_PASSWORD}). */
    public static String account(StubServer server) {
        CloudState s = server.state();
        synchronized (s) {
            String mobile;
            do {
                mobile = String.format("139%08d", NEXT.incrementAndGet() % 100000000);
            } while (s.userByMobile(mobile) != null);
            s.createUser(mobile, StubServer.DEMO_PASSWORD, null);
            return mobile;
        }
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
}
