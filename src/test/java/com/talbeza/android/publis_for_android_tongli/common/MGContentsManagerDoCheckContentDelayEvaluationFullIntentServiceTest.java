/*
 * Follows the delayed licence check of a title the store has granted to this device. The purchase
 * manager starts the check, and the test picks the IntentService intent out of the started
 * services and calls onHandleIntent itself. Between the start and the handled intent the manager
 * reports busy and refuses a second start. The listener collects result codes. Once the check
 * ends, the title's status and download state must be what they were before.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/** Job: the delayed licence check of an owned title, run by its IntentService. */
@RunWith(RobolectricTestRunner.class)
public class MGContentsManagerDoCheckContentDelayEvaluationFullIntentServiceTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void ownedTitleIsCheckedInTheBackgroundAndTheRefusedLicenceLeavesItUndownloaded() throws Exception {
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        // Granted for this device id before the launch, so the list fetched at start marks c002 as
        // owned.
        StoreServer.grant(app.getDeviceIdString(), "c002");
        Activity main = AppTestHost.launchAndAgree();
        AppTestHost.settle();
        MGPurchaseContentsManager manager = app.getPurchaseContentsManager();
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem("c002");
        assertEquals("the user's list marks it owned", ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED,
                item.getContentsStatus());

        final List<Integer> codes = new ArrayList<>();
        // Returns true when the check is started and the listener is kept for its result.
        assertTrue(manager.startContentCheckDelayEvaluation(main, item, new MGTaskManager$ConnectionNotifyListener() {
            public boolean onConnectionNotify(int notifyId, int resultCode, String cid, List subContents) {
                codes.add(resultCode);
                return false;
            }
        }, true, false, false, false, false));
        // A second start for the same item while the first is pending returns false.
        assertFalse("one check at a time", manager.startContentCheckDelayEvaluation(main, item, null, true, false, false, false, false));
        Intent started = null;
        // Scans every started service and keeps the last intent for the check's service; if none
        // matched, started stays null and the next line throws.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName()
                    .equals(MGContentsManagerDoCheckContentDelayEvaluationFullIntentService.class.getName())) {
                started = intent;
            }
        }
        assertEquals("c002", started.getStringExtra("CID"));
        assertTrue(manager.isBusy());

        // The service is created from the recorded intent and onHandleIntent is called directly,
        // so the check runs on the test thread.
        Robolectric.buildIntentService(MGContentsManagerDoCheckContentDelayEvaluationFullIntentService.class, started)
                .create().get().onHandleIntent(started);
        AppTestHost.settle();
        assertFalse(manager.isBusy());
        // The first recorded code must be -14, and the manager is no longer busy.
        assertEquals("the order passes, but its licence is not valid here (-14)", Integer.valueOf(-14), codes.get(0));
        assertEquals(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED, item.getContentsStatus());
        assertFalse(app.getDownloadManager().isDownloaded("c002"));
    }
}
