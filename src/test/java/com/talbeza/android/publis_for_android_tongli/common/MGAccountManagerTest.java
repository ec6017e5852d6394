/*
 * Checks the store session that starts with the app, then a guest request and a refused sign-in.
 * An observer on the account manager records the codes of ResultNotify notices while the app
 * launches and the terms are agreed. One listener is then used for two calls. Each callback
 * appends two entries to a single list, so the later indexes are only filled if the earlier call
 * has answered.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the session with the store server at start (MGAccountManager, connect/AuthConnect). */
@RunWith(RobolectricTestRunner.class)
public class MGAccountManagerTest {

    /**
     * Sets up the test store server once for the class, before any test runs.
     */
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void startSignsInAsGuestAndWrongPasswordIsRefused() throws Exception {
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        MGAccountManager accounts = app.getAccountManager();
        final List<Integer> notices = new ArrayList<>();
        // Registered before the launch so that the notices start-up sends are not missed;
        // arguments that are not ResultNotify are ignored.
        accounts.addObserver((o, arg) -> {
            if (arg instanceof MGAccountManager.ResultNotify) {
                notices.add(((MGAccountManager.ResultNotify) arg).resultCode);
            }
        });
        AppTestHost.launchAndAgree();
        assertTrue("start authenticates once the terms are agreed: " + notices, notices.contains(0));

        final List<Object> results = new ArrayList<>();
        // Each onAuthFinished appends two entries, result then code. The guest request therefore
        // fills indexes 0 and 1, and the sign-in fills 2 and 3.
        MGAccountManager.AccountManagerAuthListener listener = new MGAccountManager.AccountManagerAuthListener() {
            public void onAuthFinished(boolean result, int resultCode, String message) {
                results.add(result);
                results.add(resultCode);
            }

            public boolean onAuthError(int errorType, String message) {
                // Returns true for every error type and message.
                return true;
            }
        };
        accounts.requestAuth(listener);
        AppTestHost.settle();
        assertEquals(true, results.get(0));
        // A successful request that leaves getAccount null is what the test takes for a guest.
        assertNull("a guest", accounts.getAccount());

        accounts.authenticate("reader@example.com", "wrong", listener);
        AppTestHost.settle();
        assertEquals(false, results.get(2));
        // The refused password is reported as code -103 at index 3, and the account stays null
        // afterwards.
        assertEquals(-103, results.get(3));
        assertNull(accounts.getAccount());
    }
}
