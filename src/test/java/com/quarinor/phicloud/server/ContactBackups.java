package com.quarinor.phicloud.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test access to the replacement server's contact backups (package-private there): the versions an
 * account holds, each as "count|vCard text".
 */
public final class ContactBackups {
    private ContactBackups() {
    }

    /** Puts a backed-up version (as a finished backup leaves it) into an account. */
    public static void addVersion(StubServer server, String mobile, long ctime, String count, String vcard)
            throws IOException {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.ContactVersion v = new CloudState.ContactVersion();
            v.uid = s.userByMobile(mobile).id;
            v.key = "pb_" + v.uid + "_" + Http.randomId(16) + ".vcf";
            v.ctime = ctime;
            v.num = count;
            s.store.putBytes(v.uid, v.key, ObjectStore.Kind.PHONEBOOK, vcard.getBytes(StandardCharsets.UTF_8), "text/x-vcard");
            s.contactVersions.add(v);
        }
    }

    /** The versions of an account, newest first: "count|vCard text". */
    public static List<String> versions(StubServer server, String mobile) throws IOException {
        CloudState s = server.state();
        synchronized (s) {
            int uid = s.userByMobile(mobile).id;
            List<CloudState.ContactVersion> mine = new ArrayList<>();
            for (CloudState.ContactVersion v : s.contactVersions) {
                if (v.uid == uid) {
                    mine.add(0, v);
                }
            }
            List<String> out = new ArrayList<>();
            for (CloudState.ContactVersion v : mine) {
                ObjectStore.Obj o = s.store.get(v.key);
                out.add(v.num + "|" + (o == null ? "" : new String(Files.readAllBytes(o.file.toPath()), StandardCharsets.UTF_8)));
            }
            return out;
        }
    }
}
