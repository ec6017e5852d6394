/*
 * Checks the update-notice path from start to finish. Launching the app and switching tabs starts
 * services, and the test picks PublisBackgroundNotificationService's start intent out of them. It
 * runs that service twice by hand: the first run posts a notification, and after cancelAll the
 * second run posts none. The notice's content intent then goes through
 * ToMainActivityAndOtherTranslatorActivity, and the intent it forwards reaches the running
 * MainActivity as a new intent.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class PublisBackgroundNotificationServiceTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The service the app starts asks the ad server for an update notice once; its notification opens the store. */
    @Test
    public void updateNoticeOpensStore() throws Exception {
        // The file is deleted before launch, so nothing an earlier run left in it can affect the
        // first notice.
        new File(SLIM.DATA_PATH, "updatenotif.history").delete();
        MainActivity main = (MainActivity) AppTestHost.launchAndAgree();
        main.findViewById(R.id.tab_strategy_shelf).performClick();
        AppTestHost.settle();
        Intent started;
        // Skips started services until one names the notification service; intents with no
        // component are passed over. If none matches, the shadow returns null and
        // started.getComponent() throws, which fails the test.
        do {
            started = shadowOf(main.getApplication()).getNextStartedService();
        } while (!PublisBackgroundNotificationService.class.getName().equals(started.getComponent() == null ? null
                : started.getComponent().getClassName()));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // The second argument of startCommand is the start id. The two runs use 1 and 2, each on a
        // freshly created service instance.
        Robolectric.buildService(PublisBackgroundNotificationService.class, started).create().startCommand(0, 1);
        AppTestHost.settle();
        // 0xFF is the notification id this test expects the notice to be posted under.
        Notification notice = shadowOf(notifications).getNotification(0xFF);
        assertEquals("New issue Harbor Atlas May is out", notice.tickerText.toString());

        // The same notice again is not shown a second time.
        notifications.cancelAll();
        Robolectric.buildService(PublisBackgroundNotificationService.class, started).create().startCommand(0, 2);
        AppTestHost.settle();
        assertNull(shadowOf(notifications).getNotification(0xFF));

        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        Activity translator = Robolectric.buildActivity(ToMainActivityAndOtherTranslatorActivity.class, tap).setup().get();
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Pause, new intent, then resume is the order the platform uses when an intent reaches an
        // activity that is already running, so MainActivity handles it as it would when brought
        // forward.
        host.callActivityOnPause(main);
        host.callActivityOnNewIntent(main, shadowOf(translator).getNextStartedActivity());
        host.callActivityOnResume(main);
        AppTestHost.settle();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_strategy_store)).isChecked());
    }
}
