package com.quarinor.phicloud.account;

import android.content.Intent;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;

/** Base of the account job tests: waiting for screens and for the codes the server texts. */
public abstract class AccountTestBase extends AppTest {

    /** Drains the started screens so far; true when one of them is of this class. */
    static boolean wasStarted(Class<?> screen) {
        boolean found = false;
        Intent next;
        while ((next = nextStarted()) != null) {
            found |= next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    static void waitForMain() {
        waitForStarted(MainActivity.class);
    }

    /**
     * Waits until the server has texted a code to this number and the app has handled the reply (its
     * toast would otherwise come after the one of a later request); returns the code.
     */
    static String codeSent(String mobile) {
        waitUntil("code sent", () -> server.smsCode(mobile) != null);
        networkIdle();
        return server.smsCode(mobile);
    }
}
