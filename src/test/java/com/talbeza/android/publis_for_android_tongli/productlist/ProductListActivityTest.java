/*
 * Opens the store's product list from a com-access-contents link and checks the rows: titles
 * grouped under their index letters, and a tap on a title showing its detail view. The second test
 * holds the contents list open for writing on another thread with two latches while the list
 * screen is created and recreated, and checks that the recreated screen still shows the list once
 * the hold is released.
 */
package com.talbeza.android.publis_for_android_tongli.productlist;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** com-access-contents opens the product list: every listed title under its index letter; a tap opens the detail. */
    @Test
    public void productListOpensDetail() throws Exception {
        StoreActivity store = openStore();
        tapLink(store, "com-access-contents://");
        // The list activity is built from the intent the link tap started.
        Activity products = Robolectric.buildActivity(ProductListActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        AppTestHost.settle();
        View screen = products.getWindow().getDecorView();
        List<String> rows = rows(screen);
        // Row 0 is the index letter H, and the title filed under it comes next.
        assertEquals("H", rows.get(0));
        assertEquals("Harbor Atlas May", rows.get(1));
        assertTrue(rows.toString(), rows.contains("Quiet River") && rows.contains("Star Sailors 2") && rows.contains("O"));

        tap(screen, "Quiet River");
        ContentsDetailView detail = find(screen, ContentsDetailView.class);
        assertEquals("Quiet River", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    /** The device turns while the list is still read: the new screen shows the list, the old one's result is dropped. */
    @Test
    public void turningWhileTheListIsReadShowsTheList() throws Exception {
        StoreActivity store = openStore();
        tapLink(store, "com-access-contents://");
        CountDownLatch held = new CountDownLatch(1), turned = new CountDownLatch(1);
        // Inside the write callback the thread signals held, then blocks for up to 10 seconds
        // until turned is counted down; it returns 0.
        new Thread(() -> MGContentsManager.runContentsListWrite(list -> {
            held.countDown();
            try {
                turned.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            return 0;
        })).start();
        // Waits until the writer holds the list, so the screen is created while the list cannot be
        // read.
        held.await();
        // setup and then recreate stand for the device turning while the list is still held.
        ActivityController<ProductListActivity> products = Robolectric.buildActivity(ProductListActivity.class, shadowOf(store).getNextStartedActivity()).setup().recreate();
        // Releasing the writer lets both screens' reads finish; only the recreated screen's rows
        // are checked.
        turned.countDown();
        AppTestHost.settle();
        assertTrue(rows(products.get().getWindow().getDecorView()).contains("Quiet River"));
    }
}
