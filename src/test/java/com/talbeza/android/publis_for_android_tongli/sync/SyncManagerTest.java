/*
 * Runs the app's sync against the test server. Each test signs in a new account, fetches the
 * purchased list, changes local reading state, shelves or bookmarks, and then syncs. The sync
 * helper sends every SyncNotifyData notice of a request to the shared notices list through one
 * Observer and returns the last SYNC_END notice, so assertions can read both the result and the
 * notices of that call. otherDevice acts as a second device of the same account: it posts straight
 * to the server with its own session cookie, either to push a change the app must pull or to read
 * back what the app pushed.
 */
package com.talbeza.android.publis_for_android_tongli.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.preference.AccountAuthConnection;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

/** Job 8: sync of shelves and bookmarks through SyncManager and SyncConfig's targets. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * Runs once for the class. AppTestHost.server() also returns the base URL that otherDevice
     * puts in front of each call path.
     */
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /**
     * Every notice the observer receives, in arrival order. sync clears it first, so after a call
     * it holds only that call's notices, and the first test reads them by index.
     */
    private final List<SyncNotifyData> notices = new ArrayList<SyncNotifyData>();
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object data) {
            // The cast assumes SyncManager passes a SyncNotifyData as the update argument.
            notices.add((SyncNotifyData) data);
        }
    };

    /** Signs in as a new account of the store stand-in that owns cid, as the account screens do. */
    public static PBApplication signIn(String email, String cid) throws Exception {
        PBApplication app = (PBApplication) AppTestHost.launchAndAgree().getApplication();
        // A one-element array lets the anonymous listener store the create result. It only feeds
        // the failure message of the assertion below.
        final String[] created = new String[1];
        new AccountAuthConnection(app, app.getDeviceIdString(), app.getAccountManager())
                .sendRequestCreate2(email, new AccountAuthConnection.ConnectionResultListener() {
                    @Override
                    public void onResult(String resultCode, int resultValue, Object data) {
                        created[0] = resultCode + "/" + resultValue;
                    }
                });
        // Lets the create request finish before the server is asked to grant the title and to
        // return the account's mail.
        AppTestHost.settle();
        // The title cid is granted to the new account on the server, so the later purchased-list
        // sync finds it owned.
        StoreServer.grant(email, cid);
        String mail = StoreServer.mailTo(email);
        assertTrue("account not created: " + created[0], mail != null);
        // The password is the text after "Password: " (10 characters) in the mail, trimmed. For
        // example, a mail ending "Password: ab12\n" yields "ab12".
        String password = mail.substring(mail.indexOf("Password: ") + 10).trim();
        // Both callbacks are empty. Success is checked after settling, by comparing the signed-in
        // account with email.
        app.getAccountManager().authenticate(email, password, new MGAccountManager.AccountManagerAuthListener() {
            @Override
            public void onAuthFinished(boolean result, int resultCode, String message) {
            }

            @Override
            public boolean onAuthError(int errorType, String message) {
                return false;
            }
        });
        AppTestHost.settle();
        assertEquals(email, app.getAccountManager().getAccount());
        return app;
    }

    /** Requests the sync (requests times in a row) and returns its last end notice. */
    private SyncNotifyData sync(SyncManager syncManager, SyncConfig$SyncType type, int requests) throws Exception {
        notices.clear();
        // Each request must return true, even while a sync is already running. The refusal arrives
        // as a notice, not as the return value.
        for (int i = 0; i < requests; i++) {
            assertTrue(syncManager.requestStartSyncAndAddObserver(type, observer));
        }
        AppTestHost.settle();
        // Removed after settling, so this observer does not also collect notices from the next
        // sync call.
        syncManager.removeObserver(observer);
        // Scans from the end, so the latest SYNC_END wins. Returns null if no SYNC_END arrived.
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).state == SyncNotifyData.State.SYNC_END) {
                return notices.get(i);
            }
        }
        return null;
    }

    @Test
    public void readingStatePushedByASyncComesBackWithThePull() throws Exception {
        PBApplication app = signIn("reader@sync.example", "c001");
        MGDatabaseManager db = app.getDatabaseManager();
        SyncManager syncManager = app.getSyncManager();
        // the purchased list first: the contents sync needs an owned title
        sync(syncManager, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, 1);
        assertTrue(app.getPurchaseContentsManager().hasValidCid());
        // A fixed instant, so the date read back after the pull can be compared for equality.
        Date read = new Date(1715000000000L);
        db.saveLastOpenDate("c001", read);
        db.saveFinishReading("c001", true);

        // a second request while the first runs is told so, and the sync runs once
        SyncNotifyData pushed = sync(syncManager, SyncConfig$SyncType.CONTENT, 2);
        assertEquals(SyncNotifyData.Result.RESULT_OK, pushed.result);
        // Index 1 is the notice for the second request, refused because the first sync was still
        // running. The pair of requests is expected to give exactly three notices.
        assertEquals(SyncNotifyData.Result.RESULT_NG_ALREDY_STATED, notices.get(1).result);
        assertEquals(3, notices.size());

        // the device loses its reading state; a full pull brings it back
        db.clearShelfContents();
        // Resets the interval kept for CONTENT, because this request comes right after the
        // previous CONTENT sync.
        syncManager.resetInterval(SyncConfig$SyncType.CONTENT);
        SyncNotifyData pulled = sync(syncManager, SyncConfig$SyncType.CONTENT, 1);
        assertEquals(SyncNotifyData.Result.RESULT_OK, pulled.result);
        // Equal values show that the pull restored what the first CONTENT sync pushed before
        // clearShelfContents.
        assertEquals(read, db.getLastOpenDate("c001"));
        assertTrue(db.isFinishReading("c001"));
    }

    /** Another device of the account signs in to the store stand-in and makes one call; returns its answer. */
    private static String otherDevice(String email, String path, String form) throws Exception {
        String mail = StoreServer.mailTo(email);
        String pin = mail.substring(mail.indexOf("Password: ") + 10).trim();
        // Three calls in this order: users/create, then user_sessions/create with EMAIL and the
        // mailed password as PIN, then path with form. The last call relies on the session cookie
        // set by an earlier one.
        String[][] calls = {{"users/create", ""}, {"user_sessions/create", "&EMAIL=" + email + "&PIN=" + pin}, {path, "&" + form}};
        String cookie = null;
        String answer = null;
        for (String[] call : calls) {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestHost.server() + call[0]).openConnection();
            c.setDoOutput(true);
            // Only the part of Set-Cookie before the first ';' is sent back. This carries the
            // session into each later call.
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            // Every body starts with DID=other-device, so the server sees a device id that differs
            // from the app's. call[1] supplies its own leading '&'.
            c.getOutputStream().write(("DID=other-device" + call[1]).getBytes("UTF-8"));
            // The answer is the x-mgv-response header, a space, then the body. Only the last
            // call's answer is returned, so "000 " means header 000 with an empty body.
            answer = c.getHeaderField("x-mgv-response") + " " + new String(c.getInputStream().readAllBytes(), "UTF-8");
            if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        return answer;
    }

    @Test
    public void aShelfRenamedOnAnotherDeviceComesWithThePull() throws Exception {
        PBApplication app = signIn("shelves@sync.example", "c001");
        SyncManager syncManager = app.getSyncManager();
        sync(syncManager, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, 1);
        BookshelfDB shelves = BookshelfDB.getInstance();
        Bookshelf night = new Bookshelf("Night reading", "", Bookshelf$ShelfType.MY_SHELF, shelves);
        Bookshelf sea = new Bookshelf("Sea stories", "", Bookshelf$ShelfType.MY_SHELF, shelves);
        shelves.addShelf(night);
        shelves.addShelf(sea);
        // This first CONTENT sync pushes both new shelves, so the server knows their ids before
        // the other device edits one.
        sync(syncManager, SyncConfig$SyncType.CONTENT, 1);

        // another device renames "Sea stories"; the app's next sync brings the new name
        String json = "{\"timestamp\":\"\",\"sync_interval\":600,\"shelves\":[{\"id\":\"00000000-0000-0000-0000-000000000000\",\"changed\":0},"
                + "{\"id\":\"" + night.getId().toUpperCase() + "\",\"changed\":0},{\"id\":\"" + sea.getId().toUpperCase() + "\",\"changed\":1,"
                + "\"name\":\"Harbour tales\",\"description\":\"\",\"type\":\"my_shelf\",\"sort_mode\":\"recent_read\",\"contents\":[]}]}";
        // The shelf list goes as a URL-encoded json form field. It uses this device's shelf ids
        // upper-cased, and only the entry with changed 1 carries new fields.
        assertEquals("000 ", otherDevice("shelves@sync.example", "account_shelf_info/push", "json=" + URLEncoder.encode(json, "UTF-8")));
        assertEquals(SyncNotifyData.Result.RESULT_OK, sync(syncManager, SyncConfig$SyncType.CONTENT, 1).result);
        List<String> names = new ArrayList<String>();
        // Only MY_SHELF shelves are kept, in the order getShelves returns them, so the expected
        // list also checks that the renamed shelf kept its place.
        for (Object shelf : BookshelfDB.getShelves()) {
            if (((Bookshelf) shelf).getShelfType() == Bookshelf$ShelfType.MY_SHELF) names.add(((Bookshelf) shelf).getName());
        }
        assertEquals(Arrays.asList("Night reading", "Harbour tales"), names);
        // nothing changed since: the pull says so
        assertEquals(SyncNotifyData.Result.RESULT_OK_NOUPDATE, sync(syncManager, SyncConfig$SyncType.CONTENT, 1).result);
    }

    @Test
    public void aBookmarkOfAnEpubTitleIsPushedWithTheTitlesFormat() throws Exception {
        PBApplication app = signIn("marks@sync.example", "c003");
        sync(app.getSyncManager(), SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, 1);
        MGDatabaseManager db = app.getDatabaseManager();
        db.saveLastOpenDate("c003", new Date(1715000000000L));
        BookMarkListItem mark = new BookMarkListItem();
        mark.setContentsId("c003");
        mark.setPageRef("epubcfi(/6/8!/4/2)");
        mark.setBookmarkDate(1715000000000L);
        // The page reference is an EPUB CFI string. It is expected back unchanged as the pushed
        // position.
        db.saveBookmarkList(1, new ArrayList<Object>(Arrays.asList(mark)));

        assertEquals(SyncNotifyData.Result.RESULT_OK, sync(app.getSyncManager(), SyncConfig$SyncType.CONTENT, 1).result);
        // Read through a separate session, so the check sees what reached the server rather than
        // the app's local store.
        String pulled = otherDevice("marks@sync.example", "account_bookmark_info/pull", "");
        assertTrue(pulled, pulled.contains("\"format\":\"EPUB\"") && pulled.contains("\"position\":\"epubcfi(/6/8!/4/2)\""));
    }
}
