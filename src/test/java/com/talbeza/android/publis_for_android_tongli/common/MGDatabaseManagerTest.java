/*
 * Builds a version-30 database file by hand, with the old tables, one downloaded title with its
 * resume page and a bookmark, and two shelves. It then opens that file through MGDatabaseManager
 * so the schema is upgraded. The new SHELF_TYPE column is read straight from the file, and the
 * user's data is read through the manager's getters. Config swaps in a plain Application, so
 * PBApplication's own start-up does not touch the file first.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$ShelfType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The schema upgrade of an installed app keeps the user's downloads, reading places and shelves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MGDatabaseManagerTest {

    /**
     * The column list used by both CONTENTS_LIST and CONTENTS_LIST2, which share one layout at
     * version 30. It starts with a space and ends with the semicolon so it can follow the table
     * name directly.
     */
    private static final String LIST_V30 = " (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text,"
            + " DESCRIPTION2 text, PRICE text, CURRENCY integer, PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer,"
            + " AUTHOR text, AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, FREEPERIOD_START text,"
            + " FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, DELIVER_START text, PID text, AVAILABLE integer);";

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void upgradeFromVersion30KeepsDownloadsBookmarksAndShelves() {
        Application context = RuntimeEnvironment.getApplication();
        // Uses the same file name the manager opens, so the manager finds an existing version-30
        // file instead of creating a new database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("publis_database.db"), null);
        for (String sql : new String[] {
                "CREATE TABLE APPDATA (KEY text primary key, VALUE text);",
                "CREATE TABLE CONTENTS_LIST" + LIST_V30,
                "CREATE TABLE CONTENTS_LIST2" + LIST_V30,
                "CREATE TABLE DOWNLOAD_LIST (CID text primary key, NAME text, DESCRIPTION text, FORMAT integer, COVER_FNAME text,"
                        + " COVER_SUFFIX text, PAGE_NUM integer, SCROLL_MODE integer, IMG_FNAME text, IMG_SUFFIX text, TEXT_FNAME text,"
                        + " TEXT_SUFFIX text, COVER_TYPE integer, M_IMG_W integer, M_IMG_H integer, L_IMG_W integer, L_IMG_H integer,"
                        + " COPYRIGHT text, ISSUER_NAME text, ISSUER_URL text, LAST_UPDATE text, CVER text, LANGUAGE text, INDEXVIEW text,"
                        + " JSON_SUFFIX text, DAILYPAGE text, DAILYINDEX text, ORIENTATION integer, LOOKINSIDE integer,"
                        + " PERMISSION_HEAD integer, PERMISSION_TAIL integer, DOWNLOADED_DATE text);",
                "CREATE TABLE RESUME_PAGE (CID text primary key, PAGE integer,EX1 integer, EX2 integer, EX3 integer, PAGEREF text);",
                "CREATE TABLE LAST_MODIFIED (CID text primary key, JARLMD text, DAILYLMD text, RSSLMD text);",
                "CREATE TABLE BOOKMARK_PAGE (BID text primary key, CID text, PAGE integer,EX1 integer, EX2 integer, EX3 integer,"
                        + " BOOKMARK_DESCRIPTION text, BOOKMARK_DATE text, PAGEREF text);",
                "CREATE TABLE BOOKSHELF_INFO (UUID text primary key not null, NAME text not null, DESCRIPTION text, SORT_TYPE integer default 0);",
                "CREATE TABLE BOOKSHELF_INFO_CHANGED (UUID text primary key not null, CHANGED integer default 1);",
                "CREATE TABLE BOOKSHELF_CONTENT_LIST (ID integer primary key autoincrement, UUID text not null, CID text not null);",
                "CREATE TABLE SHELF_CONTENT_INFO (CID text primary key, DOWNLOAD_DATE long, LAST_OPEN_DATE long,"
                        + " FINISH_READING integer default 0, CHANGED integer default 1);",
                "INSERT INTO DOWNLOAD_LIST (CID, NAME, FORMAT, CVER, LOOKINSIDE) VALUES ('c003', 'Harbour Lights', 4, '100', 0);",
                "INSERT INTO RESUME_PAGE VALUES ('c003', 12, 3, 0, 0, 'ch2');",
                "INSERT INTO BOOKMARK_PAGE VALUES ('c003100', 'c003', 7, 1, 0, 0, 'storm', '2024-06-01T10:00:00+0000', 'ch1');",
                "INSERT INTO BOOKSHELF_INFO VALUES ('u-all', 'All', '', 0);",
                "INSERT INTO BOOKSHELF_INFO VALUES ('u-mine', 'Mine', '', 0);",
                "INSERT INTO BOOKSHELF_CONTENT_LIST (UUID, CID) VALUES ('u-mine', 'c003');"}) {
            // The statements run in array order: every table is created before the inserts that
            // fill it.
            old.execSQL(sql);
        }
        // Marks the file as schema version 30 and closes this handle before the manager opens the
        // same file.
        old.setVersion(30);
        old.close();

        MGDatabaseManager database = new MGDatabaseManager(context);
        MGConnectionManager.setDatabaseManager(database);
        // Reading the title's name through the manager shows that the DOWNLOAD_LIST row survived
        // the upgrade.
        assertEquals("Harbour Lights", database.getContentsInfo("c003").name);
        List<Integer> types = new ArrayList<>();
        // A separate read-only handle reads the raw table after the upgrade rather than going
        // through the manager's API.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(context.getDatabasePath("publis_database.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Two shelves were inserted but three types are expected, so the upgrade adds one shelf.
        // In rowid order that shelf comes second, between the all shelf and u-mine.
        try (Cursor c = upgraded.rawQuery("SELECT SHELF_TYPE FROM BOOKSHELF_INFO ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                types.add(c.getInt(0));
            }
        } finally {
            upgraded.close();
        }
        // indexOf gives the integer stored in SHELF_TYPE for each type, and the list comparison
        // checks the order as well as the values.
        assertEquals("the first shelf holds all, the series shelf follows it",
                Arrays.asList(Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.ALL_SHELF),
                        Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.SERIES_SHELF),
                        Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.MY_SHELF)), types);
        // The shelf membership inserted for u-mine is still there.
        assertEquals(Arrays.asList("c003"), database.getBookshelfContents("u-mine"));
        MGDatabaseManager$ResumePageData resume = database.getResumePage("c003");
        assertNotNull(resume);
        // Page 12 and reference "ch2" come from the RESUME_PAGE row inserted before the upgrade.
        assertEquals(12, resume.getPage());
        assertEquals("ch2", resume.getPageRef());
        List bookmarks = new ArrayList();
        // getBookmarkList fills the list it is given; it returns 1 here for the single bookmark
        // inserted for c003.
        assertEquals(1, database.getBookmarkList(bookmarks, "c003"));
    }
}
