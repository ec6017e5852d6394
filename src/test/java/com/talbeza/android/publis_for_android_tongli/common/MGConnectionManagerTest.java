/*
 * Tests how the connection layer reads server answers. The first test checks the static mapping of
 * result-code strings to integers against a table. The second launches the app, turns the cache
 * off and asks the network connection to refresh the contents list. The refresh results reach the
 * test through an observer filtered to UPDATE_CONTENTS_RESULT and are checked after the work has
 * settled.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server's answers as the jobs read them: result codes, and an unchanged list (ETag, 304). */
@RunWith(RobolectricTestRunner.class)
public class MGConnectionManagerTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void resultCodesMapToTheAppsValues() {
        // Each string is paired by index with the integer below it. "L06" and "l06" both give -9.
        // Unknown "XYZ" and "L08" both give -1, and null gives -4.
        String[] codes = {"000", "001", "100", "101", "301", "110", "010", "H503", "L06", "l06", "201", "L08", "XYZ", null};
        int[] values = {0, 0, 1, 2, 5, -5, -17, -24, -9, -9, 11, -1, -1, -4};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], values[i], MGConnectionManager.parseResultCode(codes[i]));
        }
        // The reverse mapping yields the upper-case "L06" for -9, so "l06" does not come back
        // unchanged.
        assertEquals("L06", MGConnectionManager.toResultCode(-9));
    }

    @Test
    public void unchangedListIsAnsweredNotModifiedAndKept() throws Exception {
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        AppTestHost.launchAndAgree();
        AppTestHost.settle();
        final List<String> results = new ArrayList<>();
        NetworkConnection network = app.getNetworkConnection();
        network.addObserver((o, arg) -> {
            // Each UPDATE_CONTENTS_RESULT is recorded as "updateResult/resultCode"; for example
            // true with code 3 becomes "true/3".
            ObserverNotificationInfo$NetworkConnectionInfo info = ((ObserverNotificationInfo) arg).networkConnectionInfo;
            if (info.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT) {
                results.add(info.updateResult + "/" + info.resultCode);
            }
        });
        // The ten minutes after an update are over: the list is asked again with its ETag.
        network.setCached(false);
        network.requestContentsUpdate();
        AppTestHost.settle();
        AppTestHost.settle();

        assertFalse(results.isEmpty());
        for (String result : results) {
            // substring(0, 5) takes exactly "true/", so any entry that begins "false/" fails with
            // the whole list in the message.
            assertEquals("unchanged (304), not an error: " + results, "true/", result.substring(0, 5));
        }
        // Only the last notice must carry code 3; earlier ones need only have succeeded.
        assertEquals("true/3", results.get(results.size() - 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null if no dialog was ever shown, so either null or a dialog that is
        // not showing passes.
        assertTrue("no error dialog", dialog == null || !dialog.isShowing());
        // The title is still in the online list after an unchanged answer, and the list is no
        // longer marked as updating.
        assertNotNull(MGContentsManager.getOnlineContentsItem("c001"));
        assertFalse(app.getPurchaseContentsManager().isContentsListUpdating());
    }
}
