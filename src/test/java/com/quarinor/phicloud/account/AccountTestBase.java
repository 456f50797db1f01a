package com.quarinor.phicloud.account;

import android.content.Intent;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.data.DaoOpenHelper;
import com.quarinor.phicloud.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the account job tests. PrefsUtils keeps the SharedPreferences of the first Application it
 * met in a static field, and DaoOpenHelper the database it opened, which Robolectric does not reset
 * between tests: drop them, so each test starts like a new install in a new process, and leaves
 * none of its accounts signed in for the tests that follow.
 */
public abstract class AccountTestBase extends AppTest {
    @Before
    @After
    public void freshInstall() {
        PrefsUtils.sharedPreferences = null;
        DaoOpenHelper.closeSession();
    }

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
