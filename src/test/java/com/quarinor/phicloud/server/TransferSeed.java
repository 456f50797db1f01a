package com.quarinor.phicloud.server;

import java.io.IOException;

/** Test helper for the transfer jobs: files already in the cloud, a smaller quota. */
public final class TransferSeed {

    private TransferSeed() {
    }

    /** A stored file at an absolute path ("root/file/..."), parents created; returns its key. */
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

    /** Leaves the account this many bytes of room. */
    public static void leaveRoom(StubServer server, String mobile, long bytes) {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.User u = s.userByMobile(mobile);
            u.extraQuota = 0;
            u.extraQuota = s.drive.used(u.id) + bytes - s.quota(u);
            u.extraUntil = Long.MAX_VALUE;
        }
    }
}
