/*
 * Plays the GCM host for the app's push handling. started drains the app's queue of started
 * services until it finds an action. hostSends resolves the manifest receiver for an intent,
 * checks that it requires the C2DM send permission, calls it by reflection, and then runs the
 * GCMIntentService that the receiver started. The tests cover registration, the token reaching the
 * store, a notification that opens MainActivity through the translator activity, and the cases
 * that show no notification.
 */
package com.talbeza.android.publis_for_android_tongli.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/** Job 2: push notifications. The test plays the host's GCM service. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The next service the app started whose intent has this action. */
    private static Intent started(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent it returns, so intents with other actions are
        // dropped for later calls. It returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The host's GCM service broadcasts to the receiver that the manifest names (Robolectric does
     * not deliver to manifest receivers), which hands the intent on to the app's service.
     */
    private static void hostSends(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits the query to this app's receivers.
        intent.setPackage(app.getPackageName());
        // Takes the first matching receiver; if the manifest declares none, get(0) throws.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        assertEquals("com.google.android.c2dm.permission.SEND", receiver.activityInfo.permission);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        // The receiver must have started GCMIntentService with the same action.
        Intent handed = started(intent.getAction());
        assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
        // Started with flags 0 and start id 1, then settled so that whatever the service posts is
        // run.
        Robolectric.buildService(GCMIntentService.class, handed).create().startCommand(0, 1);
        AppTestHost.settle();
    }

    private static Intent message(String collapseKey) {
        // The collapse key chooses the kind: "new_pub_notification" is shown, and an unknown key
        // shows nothing.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New: Star Sailors 2")
                .putExtra("collapse_key", collapseKey);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registersWithTheStoreAndTurnsAMessageIntoANotificationThatOpensTheApp() throws Exception {
        PBApplication app = (PBApplication) AppTestHost.launchAndAgree().getApplication();
        // The launch must have started a REGISTER request carrying the sender id.
        Intent register = started("com.google.android.c2dm.intent.REGISTER");
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

        hostSends(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1"));
        // The registration id is forwarded to the store under this device's id.
        assertEquals("gcm-token-1", StoreServer.gcmToken(app.getDeviceIdString()));

        hostSends(message("new_pub_notification"));
        // The notice is posted under the id R.id.notification_new_pub.
        Notification shown = shadowOf(notifications()).getNotification(R.id.notification_new_pub);
        assertNotNull(shown);
        // The saved intent of the notification's PendingIntent is what a tap would deliver;
        // building the translator from it checks where it leads.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Activity translator = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class, tap).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(translator).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNotificationWithPushOffInSettingsOrAnUnknownKind() throws Exception {
        // The main screen is an ActivityGroup, whose tabs host their screens through its local
        // activity manager.
        ActivityGroup main = (ActivityGroup) AppTestHost.launchAndAgree();
        hostSends(message("unknown_notification"));
        // An unknown kind produces no notification at all.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        main.findViewById(R.id.tab_strategy_setting).performClick();
        AppTestHost.settle();
        // After the settings tab is clicked, the group's current activity is the settings screen.
        Activity settings = main.getLocalActivityManager().getCurrentActivity();
        String push = settings.getString(R.string.setting_gcm);
        // tapRow toggles the row with this label, so the first tap turns push off and the second
        // turns it on again.
        ShelfPartSteps.tapRow(settings, push); // off
        try {
            hostSends(message("new_pub_notification"));
            assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        } finally {
            ShelfPartSteps.tapRow(settings, push); // on again, as the other tests expect
        }
        hostSends(message("new_pub_notification"));
        // With push on again, exactly one notification is posted, because the two earlier messages
        // showed nothing.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }
}
