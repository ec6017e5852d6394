/*
 * Exercises ContentsDetailView, which a com-access-store link with an id opens on the Store tab.
 * The tests cover four paths: the displayed fields, a priced item through the confirm dialog to
 * BillingPurchaseActivity, a free item that stops at its licence, and unknown ids whose error or
 * maintenance dialog closes the detail. Dialogs are read through ShadowDialog.getLatestDialog(),
 * so each assertion sees the most recently shown one. AppTestHost.settle() follows each action so
 * the view has reacted before anything is checked.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingPurchaseActivity;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentsDetailViewTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /**
     * Opens the detail for cid through the same link handling the web page uses. Returns null when
     * no visible ContentsDetailView is found afterwards.
     */
    private static ContentsDetailView open(StoreActivity store, String cid) throws Exception {
        tapLink(store, "com-access-store://?id=" + cid);
        return find(store.activityView, ContentsDetailView.class);
    }

    /**
     * Counts preview images through the adapter of the Gallery under R.id.store_preview, not its
     * laid-out children, so images off screen are counted as well.
     */
    private static int previews(ContentsDetailView detail) {
        return find(detail.findViewById(R.id.store_preview), android.widget.Gallery.class).getAdapter().getCount();
    }

    /** Detail: cover, title, description, summary and the preview images named by the item's _preview.json list. */
    @Test
    public void showsCoverTitleSummaryAndPreviewList() throws Exception {
        StoreActivity store = openStore();
        ContentsDetailView detail = open(store, "c001");
        assertEquals("Star Sailors 1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.description)).getText().toString().startsWith("Two cadets find a drifting ship"));
        assertEquals("Comic, 24 pages.", ((TextView) detail.findViewById(R.id.summary)).getText().toString());
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.cover)).getDrawable();
        // If the bitmap were the default cover, the item's own cover would not have loaded;
        // assertNotSame rules that out.
        assertNotSame(CoverUtils.getDefaultCover(store), cover.getBitmap());
        assertEquals(2, previews(detail));
    }

    /** An unpaid priced item: its one direct preview image; buy goes through the confirm step to billing, which answers unpaid. */
    @Test
    public void buyGoesToBilling() throws Exception {
        StoreActivity store = openStore();
        ContentsDetailView detail = open(store, "c004");
        assertEquals(1, previews(detail));
        Button price = detail.findViewById(R.id.download);
        assertEquals("¥400", price.getText().toString());
        // The price tap must come first, because tap throws unless a visible TextView reads
        // exactly Download.
        tap(detail, "¥400");
        tap(detail, "Download");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        Intent billing = shadowOf(store).getNextStartedActivity();
        assertEquals(BillingPurchaseActivity.class.getName(), billing.getComponent().getClassName());
        // The billing stand-in answers unpaid: the purchase screen closes and the price is offered again.
        Robolectric.buildActivity(BillingPurchaseActivity.class, billing).setup();
        AppTestHost.settle();
        assertEquals("¥400", price.getText().toString());
    }

    /**
     * A free title: the order check passes, and the app keeps the order as the title's licence file;
     * the licence does not decrypt (the store sends no key), so the app stops there: its message, Free again,
     * nothing downloaded, and no thread of the app failed on the way.
     */
    @Test
    public void freeTitlePassesTheOrderCheckThenStopsAtTheLicence() throws Exception {
        StoreActivity store = openStore();
        ContentsDetailView detail = open(store, "c005");
        tap(detail, "Free");
        tap(detail, "Download");
        // A copy-on-write list, because uncaught exceptions may be recorded from whatever threads
        // the download path starts.
        List<Throwable> failed = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Swapping the default handler records failures on other threads instead of losing them.
        // The finally block restores the host's handler even if the click or settle throws, so
        // later tests run with the normal handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.add(e));
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            AppTestHost.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        // Comparing the list's string form with [] makes a failure print the recorded exceptions.
        assertEquals("[]", failed.toString());
        assertEquals("The content data is not valid.(-14)", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The licence file exists although it could not be used, which shows the order was saved
        // before the app stopped.
        assertTrue(MGFileManager.fileExists("c005/license"));
        // getNextStartedActivity returning null means the app started no activity, so no purchase
        // flow was entered.
        assertNull("no purchase to restore", shadowOf(store).getNextStartedActivity());
        assertEquals("Free", ((Button) detail.findViewById(R.id.download)).getText().toString());
        assertFalse(MGContentsManager.getOnlineContentsItem("c005").isDownloaded());
    }

    /** An id the app does not know is asked for at the server; its error dialog, or during maintenance (-24) the notice, closes the screen. */
    @Test
    public void unknownIdShowsTheErrorOrMaintenanceNoticeAndGoesBack() throws Exception {
        StoreActivity store = openStore();
        assertNotNull(open(store, "c999"));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Could not get the item.", shadowOf(error).getMessage().toString());
        error.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        assertNull(find(store.activityView, ContentsDetailView.class));

        // Maintenance is on only around this open call and is switched off in finally, so a
        // failing open cannot leave the server in maintenance for later tests.
        storeserver.StoreServer.setMaintenance(true);
        try {
            open(store, "c998");
        } finally {
            storeserver.StoreServer.setMaintenance(false);
        }
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notice is read as the first visible text in its window, and only its beginning is
        // compared.
        assertTrue(texts(notice.getWindow().getDecorView()).get(0).startsWith("The store is under maintenance."));
        notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestHost.settle();
        assertNull(find(store.activityView, ContentsDetailView.class));
    }
}
