package com.quarinor.phicloud.account;

import android.content.Intent;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;

/** Base of the account job tests: waiting for screens and signing in through the login screen. */
public abstract class AccountTestBase extends AppTest {
    /** Waits until a screen of this class is started (passing over others); returns its intent. */
    static Intent waitForStarted(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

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

    /** Signs an account in through the login screen, as the app does after the splash. */
    static void signIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        waitForMain();
    }
}
