/*
 * Launches the app with an observer on the purchase contents manager and waits for a completed
 * contents-list notice. It then checks that the list reached memory through getOnlineContentsItem
 * and reached the database file. Each CONTENTS_LIST_RECEIVED notice is recorded as
 * completed/status/on-main-looper, so "true/0/true" means completed, status 0 and delivered on the
 * main looper.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the contents list fetched from the store, stored in the database and handed to the screens. */
@RunWith(RobolectricTestRunner.class)
public class MGPurchaseContentsManagerTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void startFetchesStoresAndHandsOnTheList() throws Exception {
        PBApplication app = (PBApplication) RuntimeEnvironment.getApplication();
        final List<String> notices = new ArrayList<>();
        // Added before the launch so that the notices of the start-up fetch are caught.
        app.getPurchaseContentsManager().addObserver((o, arg) -> {
            ObserverNotificationInfo info = (ObserverNotificationInfo) arg;
            if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                notices.add(info.contentsListInfo.completed + "/" + info.contentsListInfo.status + "/"
                        + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        AppTestHost.launchAndAgree();
        // Settles up to five rounds, stopping once the completed notice has been seen.
        for (int i = 0; i < 5 && !notices.contains("true/0/true"); i++) {
            AppTestHost.settle();
        }
        assertTrue("the update completes, told on the main thread: " + notices, notices.contains("true/0/true"));
        // The updating flag must be cleared once the update completes, or the next update could
        // not start.
        assertFalse("and ends, so the next update can start", app.getPurchaseContentsManager().isContentsListUpdating());

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem("c001");
        assertNotNull(item);
        assertEquals("Star Sailors 1", item.getTitle());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("publis_database.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The title may be stored in either list table, so both are queried. UNION also merges
        // equal names, so one row comes back either way.
        try (Cursor c = db.rawQuery("SELECT NAME FROM CONTENTS_LIST WHERE CID=? UNION SELECT NAME FROM CONTENTS_LIST2 WHERE CID=?",
                new String[] {"c001", "c001"})) {
            // moveToFirst is false if neither table holds c001.
            assertTrue(c.moveToFirst());
            assertEquals("Star Sailors 1", c.getString(0));
        } finally {
            db.close();
        }
    }
}
