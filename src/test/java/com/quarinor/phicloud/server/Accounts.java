package com.quarinor.phicloud.server;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper for the account jobs: fresh accounts in the replacement server and a look at what it
 * holds about them (passwords, sessions, folder keys).
 */
public final class Accounts {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    /** A number no account has yet. */
    public static String freeMobile(StubServer server) {
        CloudState s = server.state();
        synchronized (s) {
            String mobile;
            do {
                mobile = String.format("137%08d", NEXT.incrementAndGet() % 100000000);
            } while (s.userByMobile(mobile) != null);
            return mobile;
        }
    }

    /** A new account with its base folders; returns its mobile. */
    public static String create(StubServer server, String password) {
        CloudState s = server.state();
        synchronized (s) {
            String mobile = freeMobile(server);
            s.createUser(mobile, password, null);
            return mobile;
        }
    }

    public static CloudState.User account(StubServer server, String mobile) {
        CloudState s = server.state();
        synchronized (s) {
            return s.userByMobile(mobile);
        }
    }

    public static boolean passwordIs(StubServer server, String mobile, String password) {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.User u = s.userByMobile(mobile);
            return u != null && s.passwordMatches(u, password);
        }
    }

    /** The mobile a session token signs in while it is good; null when unknown, expired or logged out. */
    public static String mobileOfToken(StubServer server, String token) {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.Session session = token == null ? null : s.byToken.get(token);
            return session == null || session.expiresAt < System.currentTimeMillis()
                    ? null : s.users.get(session.uid).mobile;
        }
    }

    /** True while a refresh token can still get new access tokens. */
    public static boolean refreshTokenGood(StubServer server, String refreshToken) {
        CloudState s = server.state();
        synchronized (s) {
            CloudState.Session session = s.byRefresh.get(refreshToken);
            return session != null && session.refreshExpiresAt > System.currentTimeMillis();
        }
    }

    /** The key of a user's node at a path such as "root/file", or null. */
    public static String key(StubServer server, String mobile, String path) {
        CloudState s = server.state();
        synchronized (s) {
            Drive.Node n = s.drive.at(s.userByMobile(mobile).id, path);
            return n == null ? null : n.key;
        }
    }

    /** Ends the session of a token as a logout does: its tokens and its refresh token stop working. */
    public static void endSession(StubServer server, String token) {
        CloudState s = server.state();
        synchronized (s) {
            s.closeSession(token);
        }
    }
}
