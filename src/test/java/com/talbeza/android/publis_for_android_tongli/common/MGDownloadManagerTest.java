/*
 * Covers two download-manager paths against the test store. In the first, the download service is
 * created from the intent the app started, and its binder is registered for the app's binds. A
 * purchase download then meets a refused licence, passes through the billing screen's dialog and
 * ends with an error dialog, code -100, no files and a service that stopped itself. In the second,
 * the store is made unreachable during an order check: the check reports -11 and stays requested.
 * Once the store answers again, the settled retries end with -14 and the request is cleared.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadService;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadService$Stub;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseActivity;
import com.talbeza.android.publis_for_android_tongli.util.DidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import storeserver.StoreServer;

/** Job: background title download; the store refuses the licence and the user is told. */
@RunWith(RobolectricTestRunner.class)
public class MGDownloadManagerTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void refusedLicenceRestoresPurchasesThenTellsTheUser() throws Exception {
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        Activity main = AppTestHost.launchAndAgree();
        // The host runs the download service as the app starts it, and hands its binder to the app's binds.
        Intent start = null;
        // Keeps the last start intent for MGDownloadService; the launch must have started it, or
        // start stays null.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MGDownloadService.class.getName())) {
                start = intent;
            }
        }
        // The service is created and started with flags 0 and start id 1.
        ServiceController<MGDownloadService> service = Robolectric.buildService(MGDownloadService.class, start).create().startCommand(0, 1);
        IBinder bound = service.get().onBind(start);
        // Registering the binder means the app's bindService calls for MGDownloadService connect
        // to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MGDownloadService.class), bound);
        // The same binder is wrapped for the test itself, so the service can be queried directly
        // at the end.
        IMGDownloadService binder = IMGDownloadService$Stub.asInterface(bound);
        AppTestHost.settle();
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem("c004");
        final List<Integer> codes = new ArrayList<>();
        // The download starts from the item the list fetched at launch; every result code reaches
        // the listener.
        app.getPurchaseContentsManager().startPurchaseDownload(main, item, new MGTaskManager$ConnectionNotifyListener() {
            public boolean onConnectionNotify(int notifyId, int resultCode, String cid, List subContents) {
                codes.add(resultCode);
                return false;
            }
        }, true, false);
        AppTestHost.settle();

        // The order check answers "not purchased" (no licence): the market is asked to restore.
        Robolectric.buildActivity(BillingPurchaseActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();

        // The latest dialog must now be the error, and its message view must show
        // billing_error_pending.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.billing_error_pending),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Exactly one code, -100, reached the listener, and the item's status is back to not
        // purchased with nothing downloaded.
        assertEquals(Arrays.asList(-100), codes);
        assertEquals(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED, item.getContentsStatus());
        assertFalse(app.getDownloadManager().isDownloaded("c004"));
        assertFalse(MGFileManager.fileExists("c004/license"));
        assertFalse("the service got no title to fetch", binder.isDownloading("c004"));
        // With no title to fetch, the service must have called stopSelf.
        assertTrue("and, idle, stops itself", shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void storeOutOfReachIsRetriedAndARefusedOrderEndsOnce() throws Exception {
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        AppTestHost.launchAndAgree();
        // The grant is made before the store is cut off, so the later answer comes from a store
        // that knows the order.
        StoreServer.grant(DidUtils.getDeviceId(app), "c003");
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem("c003");
        // The status is saved so the end of the test can check that the refused order left it
        // unchanged.
        ContentsListStatus$ContentsStatus before = item.getContentsStatus();
        final List<Integer> codes = new ArrayList<>();
        StoreServer.setUnreachable(true);
        try {
            app.getDownloadManager().requestCheckOrder("c003", false, new MGTaskManager$ConnectionNotifyListener() {
                public boolean onConnectionNotify(int notifyId, int resultCode, String cid, List subContents) {
                    codes.add(resultCode);
                    return false;
                }
            }, false, true, false, false);
            // Settles up to five rounds and stops as soon as a code arrives; if none arrives, the
            // assertion below fails.
            for (int i = 0; i < 5 && codes.isEmpty(); i++) {
                AppTestHost.settle();
            }
            assertEquals("no answer: the order waits for the network", Arrays.asList(-11), codes);
            // While waiting for the network the order stays requested.
            assertTrue(app.getDownloadManager().isRequested("c003"));
        } finally {
            // The store answers the next check; the app refuses the order as a licence, and that ends it.
            StoreServer.setUnreachable(false);
        }
        codes.clear();
        // Waits up to five settle rounds for -14. Because codes were cleared at 424, a -11 seen
        // now would come from a retry.
        for (int i = 0; i < 5 && !codes.contains(-14); i++) {
            AppTestHost.settle();
        }
        assertTrue(codes.toString(), codes.contains(-14));
        assertFalse(codes.toString(), codes.contains(-11));
        // The refused order is no longer requested, and the item's status is what it was before
        // the check.
        assertFalse(app.getDownloadManager().isRequested("c003"));
        assertEquals(before, item.getContentsStatus());
    }
}
