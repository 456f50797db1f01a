package com.quarinor.phicloud.server;

/**
 * Test helper (WeChat job tests): files put straight into the replacement server's state, the way
 * a finished upload leaves them.
 */
public final class WxFixtures {
    private WxFixtures() {
    }

    /** Stores body as the file folderPath/name of the account; returns the file's key. */
    public static String file(StubServer server, String mobile, String folderPath, String name, byte[] body)
            throws Exception {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.User u = s.userByMobile(mobile);
            String key = "f" + Http.randomId(23);
            ObjectStore.Obj o = s.store.putBytes(u.id, key, ObjectStore.Kind.FILE, body, Http.guessMime(name));
            Drive.Node n = s.drive.newFile(u.id, key, name);
            n.mime = o.mime;
            n.size = o.size;
            n.filehash = o.etag;
            n.qhash = o.etag;
            s.drive.attach(s.drive.at(u.id, folderPath), n);
            return key;
        }
    }
}
