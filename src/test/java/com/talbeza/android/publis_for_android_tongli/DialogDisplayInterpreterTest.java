/*
 * Runs two account situations through the app and checks which screen is started. One is store
 * maintenance during sign-in at launch. The other is a password reset from elsewhere, which takes
 * effect when the network connection restarts. started drains the application's queue of started
 * activities until it finds an intent for the wanted class. Every intent it skips is removed from
 * the queue.
 */
package com.talbeza.android.publis_for_android_tongli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthActivity;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import storeserver.StoreServer;

/** Job 4: account results that DialogDisplayInterpreter turns into screens. */
@RunWith(RobolectricTestRunner.class)
public class DialogDisplayInterpreterTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The next started activity of that class, skipping the others. */
    static Intent started(Class<?> type) {
        // getNextStartedActivity removes each intent it returns. A null ends the loop, and intents
        // without a component are skipped.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        // The result is null when no intent for that class was queued.
        return null;
    }

    @Test
    public void storeMaintenanceAtSignInShowsTheMaintenanceScreenUntilOk() throws Exception {
        // Maintenance is on only for the launch. The finally block turns it off even if launching
        // throws, so later tests see the server working normally.
        StoreServer.setMaintenance(true);
        try {
            AppTestHost.launchAndAgree();
        } finally {
            StoreServer.setMaintenance(false);
        }
        Intent intent = started(DialogActivity.class);
        // alert_type must be 2; the default of 0 makes a missing extra fail.
        assertEquals(2, intent.getIntExtra("alert_type", 0));
        // Started activities are only recorded, so the screen is built from the captured intent by
        // hand.
        Activity screen = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        AppTestHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the standard text view of an AlertDialog's message.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("The store is under maintenance"));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        // Pressing the positive button must finish the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordChangedElsewhereOpensTheSignInScreenWhenTheConnectionRestarts() throws Exception {
        // Signs in with this address and the second argument, and returns the application.
        PBApplication app = SyncManagerTest.signIn("moved@dialog.example", "c002");
        // the password is reset from another device
        new AccountAuthConnection(app, app.getDeviceIdString(), app.getAccountManager())
                .sendRequestQueryPassword2("moved@dialog.example", new AccountAuthConnection.ConnectionResultListener() {
                    @Override
                    public void onResult(String resultCode, int resultValue, Object data) {
                    }
                });
        AppTestHost.settle();
        // The sign-in screen is expected only after this restart and the settle that follows it.
        app.getNetworkConnection().restartNetworkConnection();
        AppTestHost.settle();
        Intent intent = started(AccountAuthActivity.class);
        // The sign-in screen must be started with this scene extra value.
        assertEquals("com-access-password_mismatch", intent.getStringExtra("intentextra_start_scene"));
    }
}
