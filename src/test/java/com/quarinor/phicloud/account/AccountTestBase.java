package com.quarinor.phicloud.account;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.util.PrefsUtils;

import org.junit.Before;

/**
 * Base of the account job tests. PrefsUtils keeps the SharedPreferences of the first Application it
 * met in a static field, which Robolectric does not reset between tests: drop it, so each test
 * starts with the fresh (empty) preferences of its own Application, as a new install does.
 */
public abstract class AccountTestBase extends AppTest {
    @Before
    public void freshPreferences() {
        PrefsUtils.sharedPreferences = null;
    }
}
