/*
 * Calls the task manager's order requests to the store directly, after a launch. A nonce is
 * created, and a receipt carrying it is verified twice. A sample order is placed with the
 * look-inside call. The callbacks fill plain lists that are read once the work has settled.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's order calls as the task manager makes them: receipts answered unpaid, samples without a licence. */
@RunWith(RobolectricTestRunner.class)
public class MGTaskManagerTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /**
     * Each test launches and agrees through this helper first, so the task manager comes from a
     * started app.
     */
    private static MGTaskManager tasks() throws Exception {
        AppTestHost.launchAndAgree();
        return ((PBApplication) RuntimeEnvironment.getApplication()).getTaskManager();
    }

    @Test
    public void receiptForTheStoresNonceIsVerifiedUnpaidAndTheNonceServesOnce() throws Exception {
        MGTaskManager tasks = tasks();
        // An array, so the lambda can write it; it stays -1 unless the create call answers with
        // code 0.
        final long[] nonce = {-1};
        tasks.createNonce(SLIM.buildUrl("android_checkouts/create"), "MV55", (code, n) -> nonce[0] = code == 0 ? n : -1);
        AppTestHost.settle();
        // The receipt carries the nonce the store just issued, with the product id prefixed as the
        // market gives it.
        String receipt = "{\"nonce\":" + nonce[0] + ",\"orders\":[{\"productId\":\"com.talbeza.store.c002\"}]}";
        final List<Object> results = new ArrayList<>();
        // The same receipt is verified twice. The first call fills indexes 0 and 1, and the second
        // fills 2 and 3.
        for (int i = 0; i < 2; i++) {
            tasks.verifyReceipt(SLIM.buildUrl("android_checkouts/verify"), receipt, "signature", (code, purchases) -> {
                results.add(code);
                results.add(purchases);
            });
            AppTestHost.settle();
        }
        assertEquals(0, results.get(0));
        BillingPurchaseResult.PurchasedData order = (BillingPurchaseResult.PurchasedData) ((List<?>) results.get(1)).get(0);
        // The purchase comes back with productId "c002", without the prefix the receipt carried.
        assertEquals("c002", order.productId);
        assertEquals("canceled, not purchased", 1, order.state);
        // The second verify with the same nonce answers -2 and gives no purchase list.
        assertEquals("a used nonce is refused", -2, results.get(2));
        assertNull(results.get(3));
    }

    @Test
    public void sampleOrderIsAnsweredWithoutLicence() throws Exception {
        MGTaskManager tasks = tasks();
        final List<Object> results = new ArrayList<>();
        tasks.lookInsideOrder("c001", "MV55", "1.2.0", false, (code, info, date, cid, request) -> {
            results.add(code);
            // The info bytes are turned into a string with the platform's default charset.
            results.add(new String(info));
        }, null, 0, "1");
        AppTestHost.settle();
        assertEquals(0, results.get(0));
        // The body must not contain a "key" field.
        assertFalse("no key", results.get(1).toString().contains("\"key\""));
    }
}
