package com.quarinor.phicloud.server;

/** Test helper for the transfer jobs: an account with less room left. */
public final class TransferSeed {

    private TransferSeed() {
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
