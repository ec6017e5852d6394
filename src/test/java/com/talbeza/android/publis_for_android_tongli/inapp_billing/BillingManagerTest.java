/*
 * Drives the app's purchase and restore paths end to end under Robolectric, against the local
 * server that AppTestHost.server starts once for the class. Each test launches the app and agrees
 * to the terms, then walks the UI to a title's detail view and taps through to
 * BillingPurchaseActivity. IMarketBillingService.Stub keeps the last request Bundle in a static
 * field and can be primed with its next answer. The tests therefore check both what was asked of
 * the billing service and that no purchased status or license came of it. AppTestHost.settle
 * follows every action so that queued work finishes before the next assertion.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.IMarketBillingService;
import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.ViewerTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: purchase and restore through the Market billing service, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Runs once before any test launches the app, so the store and detail requests that the
     * helpers trigger have a server to reach.
     */
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The app started from its launcher, terms agreed; Store > Search > the first title found: its detail view. */
    private static MainActivity openDetail(String query) throws Exception {
        // The casts here and below fail with ClassCastException if the activity or the views found
        // by id are of another type.
        MainActivity main = (MainActivity) AppTestHost.launchAndAgree();
        View root = main.getWindow().getDecorView();
        find(root, R.id.store_search_button).performClick();
        AppTestHost.settle();
        ((EditText) find(root, R.id.search_edit)).setText(query);
        AppTestHost.settle();
        ViewGroup shown = (ViewGroup) find(root, R.id.search_result_container);
        // The last child of the result container is the one searched, so when several pages are
        // stacked the newest one is used; ViewerTests.find returns the first ListView inside it.
        ListView results = ViewerTests.find(shown.getChildAt(shown.getChildCount() - 1), ListView.class);
        // The view argument is null, so the item-click listener gets only the position and id.
        results.performItemClick(null, 1, 1); // row 0 is the section heading
        AppTestHost.settle();
        return main;
    }

    /**
     * Depth-first search that returns the view itself when its id matches, otherwise the first
     * match among the children in order; the loop condition stops as soon as one is found. It
     * returns null when nothing matches, and callers use the result at once, so a missing id shows
     * up as a NullPointerException.
     */
    private static View find(View view, int id) {
        View found = view.getId() == id ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    /** Taps the detail's price button, then buy, agrees to the download notice: the purchase screen starts. */
    private static Activity buy(MainActivity main, String price) throws Exception {
        Button button = (Button) find(main.getWindow().getDecorView(), R.id.download);
        // Checking the price label first makes sure the title shows as not owned before the flow
        // starts.
        assertEquals(price, button.getText().toString());
        button.performClick(); // the price turns into the buy (download) button
        // The same button, now acting as buy, is clicked a second time.
        button.performClick();
        AppTestHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        return startedScreen();
    }

    private static Activity startedScreen() throws Exception {
        // getNextStartedActivity pops the next recorded intent; if nothing was started it is null
        // and getComponent throws. Robolectric does not launch started activities by itself, so
        // the screen is built from the recorded intent, and setup() runs it through create, start
        // and resume.
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BillingPurchaseActivity.class, purchase).setup().get();
        AppTestHost.settle();
        return screen;
    }

    /**
     * Checks two separate records, the online list item's status flags and the stored license, so
     * a purchase saved in only one of them still fails the test; getOnlineContentsItem must know
     * the cid, or the call on item throws.
     */
    private static void assertNotBought(MainActivity main, String cid) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
        assertFalse(item.isPurchasedNotDownloaded() || item.isPurchasedAndDownloaded());
        assertNull(((PBApplication) main.getApplication()).getPurchaseContentsManager()
                .loadLicenseForCurrent(cid, MGContentsManager$LoadLicenseSortMode.NONE));
    }

    @Test
    public void buyButtonAsksTheMarketWhichAnswersUnpaidSoNothingIsBought() throws Exception {
        MainActivity main = openDetail("sailors 2");
        Activity screen = buy(main, "¥300");
        // lastRequest is read right after buy, so it holds the purchase request this flow sent.
        Bundle request = IMarketBillingService.Stub.lastRequest;
        assertEquals("REQUEST_PURCHASE", request.getString("BILLING_REQUEST"));
        // The requested item id ends with the same content id, c002, that assertNotBought checks
        // below.
        assertEquals("com.talbeza.store.c002", request.getString("ITEM_ID"));
        // No answer was primed, so the stub answers unpaid and the purchase screen finishes at
        // once.
        assertTrue(screen.isFinishing());
        assertNotBought(main, "c002");
        // The price label comes back, so the detail view is again in its not-owned state.
        assertEquals("¥300", ((Button) find(main.getWindow().getDecorView(), R.id.download)).getText().toString());
    }

    /**
     * The Market's OK for a purchase counts only with the purchase screen's own OK (old Market
     * versions): without it the app falls back to restoring, with a nonce from the store, and
     * the Market, answering unpaid, restores nothing.
     */
    @Test
    public void marketOkWithoutThePurchaseScreensOkBuysNothingAndRestoresNothing() throws Exception {
        MainActivity main = openDetail("quiet river");
        // Primes the stub's next answer: response code 0, request id 41 and a pending intent,
        // which makes the purchase screen wait instead of finishing.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putLong("REQUEST_ID", 41);
        answer.putParcelable("PURCHASE_INTENT", android.app.PendingIntent.getActivity(main, 0, new Intent(),
                android.app.PendingIntent.FLAG_IMMUTABLE));
        IMarketBillingService.Stub.answerNext(answer);
        Activity screen = buy(main, "¥500");
        assertFalse(screen.isFinishing()); // waits for the Market

        // Builds the response broadcast with the same request id, 41, that the primed answer
        // carried, so the app can match it to the waiting request.
        Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 41L)
                .putExtra("response_code", 0).setPackage(main.getPackageName());
        // The receiver is looked up through the package manager (the first match is taken) and
        // called directly, because no broadcast is delivered here; newInstance needs a public
        // no-argument constructor.
        String receiver = main.getPackageManager().queryBroadcastReceivers(response, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(main, response); // the Market's answer
        // Started services are popped in order until one targets BillingService; intents without a
        // component are skipped by the null check. If none matches, getNextStartedService returns
        // null and the loop throws a NullPointerException.
        Intent toService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!BillingService.class.getName().equals(toService.getComponent() == null ? null : toService.getComponent().getClassName())) {
            toService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Delivers the found intent with flags 0 and start id 1.
        Robolectric.buildService(BillingService.class, toService).create().startCommand(0, 1);
        AppTestHost.settle();
        assertTrue(screen.isFinishing());

        // The fallback restore opens a new purchase screen; its dialog's positive button lets the
        // restore go on.
        Activity restore = startedScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        Bundle request = IMarketBillingService.Stub.lastRequest;
        assertEquals("RESTORE_TRANSACTIONS", request.getString("BILLING_REQUEST"));
        // Only the nonce's sign is checked, not its value.
        assertTrue(request.getLong("NONCE") > 0);
        assertTrue(restore.isFinishing());
        // c003 is the title opened by the search above.
        assertNotBought(main, "c003");
    }

    /** The process was killed; the system restarts the sticky billing service without an intent. */
    @Test
    public void billingServiceRestartedWithoutAnIntentRunsOn() throws Exception {
        AppTestHost.launchAndAgree();
        // The service is created without an intent, and onStartCommand gets a null intent with
        // start id 2, as on a sticky restart.
        BillingService service = Robolectric.buildService(BillingService.class).create().get();
        service.onStartCommand(null, 0, 2);
        AppTestHost.settle();
        // isStoppedBySelf staying false shows the null intent did not make the service call
        // stopSelf.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /** Only the purchase screen may report its result or open the way to the next purchase. */
    @Test
    public void onlyThePurchaseScreenMayReportOrReopenThePurchaseFlow() {
        // Nothing is launched in this test; the BillingManager comes straight from the application
        // object.
        BillingManager billing = ((PBApplication) RuntimeEnvironment.getApplication()).getBillingManager();
        // fail throws an AssertionError, which is not a RuntimeException, so it is not caught by
        // the empty catch blocks; any RuntimeException from the call counts as the expected
        // refusal.
        try {
            billing.setActivityResult(BillingPurchaseActivity.ActivityResult.OK);
            fail("result taken from outside the purchase screen");
        } catch (RuntimeException expected) {
        }
        try {
            billing.resetPurchaseFlow();
            fail("purchase flow reopened from outside the purchase screen");
        } catch (RuntimeException expected) {
        }
    }
}
