/*
 * Checks the next-volume lookup made at the end of a book. After the app is launched and its terms
 * accepted, the test waits until the store's online contents list holds "c002". It then asks
 * EndFunction$NextContentTaskBase for the volume after "c001" and after "c002". A result of 0 with
 * nextContentId set means a next volume was found, and 1 means there is none.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import static org.junit.Assert.assertEquals;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: at a book's end the store is asked for the next volume of its serial. */
@RunWith(RobolectricTestRunner.class)
public class EndFunctionTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void nextVolumeIsFoundAndTheLastHasNone() throws Exception {
        AppTestHost.launchAndAgree();
        // Runs at most five settle rounds and stops as soon as "c002" is known, so a list that
        // never arrives costs five rounds before the assertions run.
        for (int i = 0; i < 5 && MGPurchaseContentsManager.getOnlineContentsItem("c002") == null; i++) {
            AppTestHost.settle(); // the contents list arrives
        }
        MGPurchaseContentsManager store = ((PBApplication) RuntimeEnvironment.getApplication()).getPurchaseContentsManager();
        EndFunction$NextContentTaskBase first = new EndFunction$NextContentTaskBase(RuntimeEnvironment.getApplication(), store, "viewer");
        assertEquals(0L, (long) first.fetchNextContent("c001"));
        assertEquals("c002", first.nextContentId);
        // A second task is built for the last volume, so the nextContentId found by the first
        // lookup is not on the object being checked.
        EndFunction$NextContentTaskBase last = new EndFunction$NextContentTaskBase(RuntimeEnvironment.getApplication(), store, "viewer");
        assertEquals("no next volume", 1L, (long) last.fetchNextContent("c002"));
    }
}
