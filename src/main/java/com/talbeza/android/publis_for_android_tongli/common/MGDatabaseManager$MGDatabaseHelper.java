/*
 * Opens and versions the app's SQLite database, "publis_database.db" at schema version 90, for the
 * manager that owns it. onCreate builds every table in one transaction. onUpgrade enters a
 * fall-through switch at the old version and runs each later step down to the last, also in one
 * transaction. The steps share helpers that drop stale tag-group tables, move old resume and
 * bookmark records to the PAGEREF format, insert a series shelf and refresh bookmarks. Two flags
 * make the tag-table cleanup and the page migration run at most once per helper instance, so
 * repeated calls during one upgrade return early.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$SortType;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * データベースのオープン、クローズを行う
 *
 * \ingroup database
 */
class MGDatabaseManager$MGDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Read only by rebuildBookshelfInfo, to load the display name and description strings of the
     * series shelf it inserts.
     */
    private final Context context;
    /**
     * Set once dropObsoleteTagTables has finished. onUpgrade calls that method in several
     * fall-through cases, and only the first call on this instance does any work.
     */
    private boolean tagTablesReady;
    /**
     * Guards migrateFromVersion. For example, an upgrade from 16 calls it in case 16 and again in
     * case 17, and the second call returns at once.
     */
    private boolean pageRefMigrated;
    final MGDatabaseManager manager;

    public MGDatabaseManager$MGDatabaseHelper(MGDatabaseManager manager, Context context) {
        // The version passed here must match the literal 90 that onUpgrade compares against, or
        // the upgrade switch will not be entered for the right range.
        super(context, "publis_database.db", null, 90);
        this.tagTablesReady = false;
        this.pageRefMigrated = false;
        this.manager = manager;
        this.context = context;
    }

    /**
     * タグテーブル掃除＋本棚テーブル更新
     */
    private void initializeDatabase(SQLiteDatabase db) {
        // The tag tables are settled first, then a series shelf is added only if none exists. Both
        // steps are idempotent, so the three upgrade blocks that call this method can all run in
        // one upgrade.
        dropObsoleteTagTables(db);
        rebuildBookshelfInfo(db);
        MGConnectionManager.hasEtagStore();
    }

    /**
     * 旧形式のレジュームページ・ブックマーク情報を新形式に移行する（1回のみ実行）。
     */
    private void migrateFromVersion(SQLiteDatabase db, final int oldVersion) {
        // The flag is set before any work is done. If a step below throws, a later call on the
        // same instance will not retry the migration.
        if (!pageRefMigrated) {
            pageRefMigrated = true;

            final String COLUMN_PAGEREF = "PAGEREF";
            if (!hasColumn(db, "RESUME_PAGE", COLUMN_PAGEREF))
                db.execSQL("ALTER TABLE RESUME_PAGE ADD " + COLUMN_PAGEREF + " text;");
            if (!hasColumn(db, "BOOKMARK_PAGE", COLUMN_PAGEREF))
                db.execSQL("ALTER TABLE BOOKMARK_PAGE ADD " + COLUMN_PAGEREF + " text;");

            // If the resume query returns null, no resume entries or bookmarks are migrated at
            // all.
            List<String> contents = MGDatabaseManager.queryResumeContentIdsList(db);
            List<String> contentsWithBookmark;
            if (contents != null) {
                contentsWithBookmark = MGDatabaseManager.queryBookmarkContentIds(db);
                try {
                    for (String cid : contents) {
                        MGDatabaseManager$ResumePageData data = MGDatabaseManager.queryResumePage(db, cid);
                        // Only rows whose ex3 is -1 and whose page ref is null or empty count as
                        // old-format data. Rows that already carry a PAGEREF are left untouched.
                        if (data != null && data.ex3 == -1 && (data.getPageRef() == null || data.getPageRef().length() == 0)) {
                            // for older v1 data, reformat it to v2 data
                            String prefId = cid.replaceAll("_lookinside", "");
                            ContentsInfo currentContentsV2 = this.manager.queryContentsInfo(db, prefId);
                            // The contents are made current before the contentsManager conversion
                            // calls below run for this title. The finally block resets this to
                            // null even if a step throws.
                            this.manager.contentsManager.setCurrentContents(currentContentsV2);
                            // A cid whose contents cannot be found loses its resume entry here.
                            // Its bookmarks are deleted further down.
                            if (currentContentsV2 == null) {
                                // 取得できない場合は登録情報は削除.
                                MGDatabaseManager.deleteResumePage(db, cid);
                            } else if (cid.endsWith("_lookinside") && !currentContentsV2.lookInside) {
                                // 立ち読み情報が残っている場合は削除
                                MGDatabaseManager.deleteResumePage(db, cid);
                            } else {
                                // 現在のコンテンツ情報が存在すればキーデータを移行
                                int page = data.page;
                                int restore = data.ex1;
                                String previousPageRef = data.pageRef;
                                // The case is chosen by the version the upgrade started from.
                                // Versions 14–16 force restore to -1 and fall into 17–29, so they
                                // are always converted. Versions 17–29 convert only when the
                                // stored ex1 is already -1. Any other version, such as 13, keeps
                                // page and restore unchanged. For example, from 15 with page 7,
                                // restore becomes convertFileSuffixToPage(7) and page becomes -1.
                                switch (oldVersion) {
                                    case 14:
                                    case 15:
                                    case 16:
                                        restore = -1;
                                        // flow into case 17:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 26:
                                    case 27:
                                    case 28:
                                    case 29:
                                        if (restore == -1) {
                                            int startline = this.manager.contentsManager.convertFileSuffixToPage(page);
                                            int startword = -1;
                                            restore = startline;
                                            page = startword;
                                        }
                                }
                                // The entry is rewritten with the computed page and restore, -1 in
                                // the remaining two integer slots, and the old page ref carried
                                // over.
                                MGDatabaseManager.saveResumePage(
                                        db, cid, new MGDatabaseManager$ResumePageData(page, restore, -1, -1, previousPageRef));
                            }

                            // This runs for every old-format cid that has bookmarks, including
                            // cids whose resume entry was just deleted. In that case
                            // currentContentsV2 is null and every bookmark is removed.
                            if (contentsWithBookmark.contains(cid)) {
                                ArrayList<BookMarkListItem> bookmarks = new ArrayList<>();
                                // 当該ドキュメント以下のブックマークをすべて取得する
                                MGDatabaseManager.queryBookmarks(db, bookmarks, cid);
                                for (BookMarkListItem bookmark : bookmarks) {
                                    if (currentContentsV2 == null) {
                                        MGDatabaseManager.deleteBookmark(db, bookmark);
                                        continue;
                                    } else {
                                        // Versions 14–16 convert the restore value with
                                        // convertNativePage and zero the offset, then fall
                                        // through. For 17–29, saveBookmark is reached only for
                                        // bookmarks whose format version is 0. Version 13 and
                                        // other values change nothing.
                                        switch (oldVersion) {
                                            case 14:
                                            case 15:
                                            case 16:
                                                bookmark.setRestore(this.manager.contentsManager.convertNativePage(bookmark.getRestore()));
                                                bookmark.setOffset(0);
                                                // flow into case 17:
                                            case 17:
                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                                if (bookmark.getFormatVersion() == 0) {
                                                    // The stored page is read as a start line and
                                                    // converted into the restore value. Offset and page
                                                    // are then set to -1, mirroring the resume-page
                                                    // conversion above.
                                                    int startline = bookmark.getPage();
                                                    bookmark.setRestore(this.manager.contentsManager.convertFileSuffixToPage(startline));
                                                    bookmark.setOffset(-1);
                                                    bookmark.setPage(-1);

                                                    MGDatabaseManager.saveBookmark(db, bookmark);
                                                }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // The shared contents manager must not keep a migration-only current contents
                    // after this method returns, whether it returns normally or by exception.
                    this.manager.contentsManager.setCurrentContents(null);
                }
            }
        }
    }

    /**
     * SLIM_CONFIGのタグ種別ごとにタググループテーブルを作成する。
     * createCommandには "CREATE TABLE " または "CREATE TABLE IF NOT EXISTS " を指定する。
     */
    private void createTagGroupTables(SQLiteDatabase db, String createCommand) {
        // One table is built per configured tag type, named by getTagGroupTableName, with a text
        // column named after the type in upper case plus CID and SORT_CODE.
        for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TAG_GROUP_TYPES) {
            final String tagTable = this.manager.getTagGroupTableName(type);
            db.execSQL(createCommand + tagTable + " (ID integer primary key autoincrement, CID text, "
                    + type.toString().toUpperCase() + " text, SORT_CODE integer);");
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
        try {
            c.moveToFirst();
            do {
                if (c.getString(1).equals(columnName)) {
                    return true;
                }
            } while (c.moveToNext());
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * シリーズ本棚（SERIES_SHELF / EACH_SERIES_SHELF）が無い場合、
     * 先頭の本棚の直後にシリーズ本棚を追加して本棚情報を作り直し、
     * 追加した本棚を未変更としてBOOKSHELF_INFO_CHANGEDに登録する。
     */
    private void rebuildBookshelfInfo(SQLiteDatabase db) {
        // The UUID is generated before the cursor is opened so the same value can be written to
        // BOOKSHELF_INFO_CHANGED after the cursor is closed.
        String seriesUUID = UUID.randomUUID().toString();
        Cursor bookshelfCur = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);
        try {
            // With no shelves at all, nothing is inserted and no BOOKSHELF_INFO_CHANGED row is
            // added.
            if (!bookshelfCur.moveToFirst() || bookshelfCur.getCount() == 0) {
                return;
            }
            // already have series shelf, no need to rebuild bookshelf info
            do {
                // Column 4 is SHELF_TYPE, both in the onCreate column order and after the
                // upgrade's ALTER appends it, so this index depends on that column order.
                if (bookshelfCur.getInt(4) == Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.SERIES_SHELF)
                        || bookshelfCur.getInt(4) == Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.EACH_SERIES_SHELF)) {
                    return;
                }
            } while (bookshelfCur.moveToNext());

            // clear all shelves for rebuild
            db.delete("BOOKSHELF_INFO", null, null);
            bookshelfCur.moveToFirst();
            // One ContentValues is filled again and inserted for every row, the series shelf
            // included.
            ContentValues bookshelfValues = new ContentValues();
            // first shelf
            MGDatabaseManager.putBookshelfValues(bookshelfValues, bookshelfCur.getString(0), bookshelfCur.getString(1),
                    bookshelfCur.getString(2), bookshelfCur.getInt(3), bookshelfCur.getInt(4));
            db.insert("BOOKSHELF_INFO", null, bookshelfValues);

            // make series shelf
            MGDatabaseManager.putBookshelfValues(bookshelfValues, seriesUUID,
                    this.context.getString(R.string.series_shelf_display_name),
                    this.context.getString(R.string.series_shelf_default_description),
                    Bookshelf$SortType.indexOf(Bookshelf$SortType.NONE),
                    Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.SERIES_SHELF));
            db.insert("BOOKSHELF_INFO", null, bookshelfValues);

            // Continues from the first row, so every shelf after the first is re-inserted after
            // the series shelf.
            while (bookshelfCur.moveToNext()) {
                MGDatabaseManager.putBookshelfValues(bookshelfValues, bookshelfCur.getString(0), bookshelfCur.getString(1),
                        bookshelfCur.getString(2), bookshelfCur.getInt(3), bookshelfCur.getInt(4));
                db.insert("BOOKSHELF_INFO", null, bookshelfValues);
            }
        } finally {
            bookshelfCur.close();
        }

        ContentValues changedValues = new ContentValues();
        changedValues.put("UUID", seriesUUID);
        // The table default is 1. This row is written with 0, which marks the new series shelf as
        // unchanged.
        changedValues.put("CHANGED", 0); // not change at first
        db.insert("BOOKSHELF_INFO_CHANGED", null, changedValues);
    }

    /**
     * 現在のタグ種別に該当しないTAG_GROUP_テーブルをdropし、タググループテーブルを作成する。
     */
    private void dropObsoleteTagTables(SQLiteDatabase db) {
        // The check runs once per helper instance. Later calls skip both the scan and the CREATE
        // statements.
        if (!tagTablesReady) {
            Cursor cur = db.rawQuery("select name from sqlite_master where type='table' order by name;", null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    do {
                        final String tableName = cur.getString(0);
                        // Any table with the TAG_GROUP_ prefix whose name matches no current tag
                        // type is dropped. Tables that do match are kept with their data.
                        if (tableName.startsWith("TAG_GROUP_")) {
                            boolean foundCurrent = false;
                            for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TAG_GROUP_TYPES) {
                                if (tableName.equals(this.manager.getTagGroupTableName(type))) {
                                    foundCurrent = true;
                                    break;
                                }
                            }
                            if (!foundCurrent) {
                                db.execSQL("DROP TABLE " + tableName + ";");
                            }
                        }
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            // IF NOT EXISTS is used because the matching tables kept by the scan already exist.
            // Only the missing ones are created.
            createTagGroupTables(db, "CREATE TABLE IF NOT EXISTS ");
            tagTablesReady = true;
        }
    }

    /**
     * Loads all bookmarks (a null cid means no filter) and passes each to
     * ViewerUtil.updateBookmark. The whole list then goes to bookmarksChanged, which is skipped
     * when the query reports 0.
     */
    private void purgeBookmarks(SQLiteDatabase db) {
        List<BookMarkListItem> bookmarks = new ArrayList<>();
        if (MGDatabaseManager.queryBookmarks(db, bookmarks, null) != 0) {
            for (BookMarkListItem bmi : bookmarks) {
                ViewerUtil.updateBookmark(bmi);
            }
            MGDatabaseManager.bookmarksChanged(db, bookmarks);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All CREATE statements share one transaction. If any of them throws,
        // setTransactionSuccessful is never reached and none of the tables are kept.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE APPDATA (KEY text primary key, VALUE text);");
            db.execSQL("CREATE TABLE CONTENTS_LIST (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer, AUTHOR text, AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, FREEPERIOD_START text, FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, DELIVER_START text, PID text, AVAILABLE integer, CONTENT_FORMAT integer, V1PAGE integer, COVER_TIMESTAMP integer default 0, PARENT_ID text, PURCHASED_IN_EXT_STORE integer);");
            db.execSQL("CREATE TABLE CONTENTS_LIST2 (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer, AUTHOR text, AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, FREEPERIOD_START text, FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, DELIVER_START text, PID text, AVAILABLE integer, CONTENT_FORMAT integer, V1PAGE integer, COVER_TIMESTAMP integer default 0, PARENT_ID text, PURCHASED_IN_EXT_STORE integer);");
            db.execSQL("CREATE TABLE DOWNLOAD_LIST (CID text primary key, NAME text, DESCRIPTION text, FORMAT integer, COVER_FNAME text, COVER_SUFFIX text, PAGE_NUM integer, SCROLL_MODE integer, IMG_FNAME text, IMG_SUFFIX text, TEXT_FNAME text, TEXT_SUFFIX text, COVER_TYPE integer, M_IMG_W integer, M_IMG_H integer, L_IMG_W integer, L_IMG_H integer, COPYRIGHT text, ISSUER_NAME text, ISSUER_URL text, LAST_UPDATE text, CVER text, LANGUAGE text, INDEXVIEW text, JSON_SUFFIX text, DAILYPAGE text, DAILYINDEX text, ORIENTATION integer, LOOKINSIDE integer, PERMISSION_HEAD integer, PERMISSION_TAIL integer, DOWNLOADED_DATE text);");
            db.execSQL("CREATE TABLE RESUME_PAGE (CID text primary key, PAGE integer,EX1 integer, EX2 integer, EX3 integer, PAGEREF text);");
            db.execSQL("CREATE TABLE LAST_MODIFIED (CID text primary key, JARLMD text, DAILYLMD text, RSSLMD text);");
            db.execSQL("CREATE TABLE BOOKMARK_PAGE (BID text primary key, CID text, PAGE integer,EX1 integer, EX2 integer, EX3 integer, BOOKMARK_DESCRIPTION text, BOOKMARK_DATE text, PAGEREF text);");
            db.execSQL("CREATE TABLE BOOKMARK_NUMBER (CID text promary key, NUMBER integer);");
            db.execSQL("CREATE TABLE DOWNLOAD_ALERT (CTYPE text primary key, ALERTED integer );");
            db.execSQL("CREATE TABLE RSS_LIST (CID integer primary key autoincrement, TITLE text, DESCRIPTION text, URL text, PUBDATE text, AUTHOR text, GUID text, CATEGORY text);");
            // rebuildBookshelfInfo reads this table by column index, so its column order must stay
            // UUID, NAME, DESCRIPTION, SORT_TYPE, SHELF_TYPE.
            db.execSQL("CREATE TABLE BOOKSHELF_INFO (UUID text primary key not null, NAME text not null, DESCRIPTION text, SORT_TYPE integer default 0, SHELF_TYPE integer);");
            db.execSQL("CREATE TABLE BOOKSHELF_INFO_CHANGED (UUID text primary key not null, CHANGED integer default 1);");
            db.execSQL("CREATE TABLE BOOKSHELF_CONTENT_LIST (ID integer primary key autoincrement, UUID text not null, CID text not null);");
            db.execSQL("CREATE TABLE SHELF_CONTENT_INFO (CID text primary key, DOWNLOAD_DATE long, LAST_OPEN_DATE long, FINISH_READING integer default 0, CHANGED integer default 1);");
            db.execSQL("CREATE TABLE DOWNLOADED_COVER_TIMESTAMP (CID text primary key, COVER_TIMESTAMP integer);");
            db.execSQL("CREATE TABLE SUB_CONTENTS_INFO (ID integer primary key autoincrement, CID text, SUB_CONTENT_ID text);");

            // A plain CREATE TABLE is used here because a fresh database has no tag tables yet.
            createTagGroupTables(db, "CREATE TABLE ");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades from a version below 90 enter the switch, and the whole upgrade runs in
        // one transaction.
        if (90 > oldVersion) {
            db.beginTransaction();
            try {
                // Cumulative fall-through: entry is at the old version and every later block also
                // runs. For example, 45 runs the 40–49, 50–69 and 70–89 blocks. Values with no
                // case, including those below 13, reach default and change nothing.
                switch (oldVersion) {
                    case 13:
                        db.execSQL("CREATE TABLE IF NOT EXISTS CONTENTS_LIST2 (CID text primary key, NAME text, NAME2 text, COVER_URL text, DESCRIPTION text, DESCRIPTION2 text, PRICE text, CURRENCY integer, PURCHASED integer, CVER text, TAGS text, SERIES text, VOLUME integer, AUTHOR text, AUTHOR2 text, RATING integer, GENRE text, PREVIEW text, PURCHASED_DAY text, FREEPERIOD_START text, FREEPERIOD_END text, LOOKINSIDE integer, SORTCODE integer, DELIVER_START text, PID text);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_INFO (UUID text primary key not null, NAME text not null, "
                                + "DESCRIPTION text, SORT_TYPE integer default 0);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_CONTENT_LIST (ID integer primary key autoincrement, UUID text not null, CID text not null);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS SHELF_CONTENT_INFO (CID text primary key, DOWNLOAD_DATE long, LAST_OPEN_DATE long, FINISH_READING integer default 0);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_STORE_FRONT (ID integer primary key autoincrement, CID text, STORE_FRONT text, SORT_CODE integer);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_CONTENT_TYPE (ID integer primary key autoincrement, CID text, CONTENT_TYPE text, SORT_CODE integer);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_SERIES (ID integer primary key autoincrement, CID text, SERIES text, SORT_CODE integer);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_GENRE (ID integer primary key autoincrement, CID text, GENRE text, SORT_CODE integer);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS TAG_GROUP_SORT50ON (ID integer primary key autoincrement, CID text, SORT50ON text, SORT_CODE integer);");
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD DELIVER_START text;");
                        db.execSQL("ALTER TABLE CONTENTS_LIST ADD PID text;");
                        db.execSQL("ALTER TABLE DOWNLOAD_LIST ADD DOWNLOADED_DATE text;");
                        db.execSQL("ALTER TABLE RESUME_PAGE ADD EX3 integer;");
                        // BOOKMARK_PAGE is rebuilt by copy. STARTLINE goes into EX1, STARTWORD
                        // into EX2, and EX3 stays null, after which the old table is dropped.
                        db.execSQL("ALTER TABLE BOOKMARK_PAGE RENAME TO BOOKMARK_PAGE_OLD;");
                        db.execSQL("CREATE TABLE BOOKMARK_PAGE (BID text primary key, CID text, PAGE integer, EX1 integer, EX2 integer, EX3 integer, BOOKMARK_DESCRIPTION text, BOOKMARK_DATE text);");
                        db.execSQL("INSERT INTO BOOKMARK_PAGE (BID, CID, PAGE, EX1, EX2, BOOKMARK_DESCRIPTION, BOOKMARK_DATE)" +
                                " SELECT BID, CID, PAGE, STARTLINE, STARTWORD, BOOKMARK_DESCRIPTION, BOOKMARK_DATE" +
                                " FROM BOOKMARK_PAGE_OLD;");
                        db.execSQL("DROP TABLE BOOKMARK_PAGE_OLD;");
                        MGDatabaseManager.deleteTable("CONTENTS_LIST", db);
                        // flow into case 14:
                    case 14:
                        // Does the work only on its first call in this upgrade. The tagTablesReady
                        // flag makes the later calls in cases 15–89 return at once.
                        dropObsoleteTagTables(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "AVAILABLE"))
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD AVAILABLE integer;");
                        if (!hasColumn(db, "CONTENTS_LIST2", "AVAILABLE"))
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD AVAILABLE integer;");
                        // flow into case 15:
                    case 15:
                        dropObsoleteTagTables(db);
                        db.execSQL("CREATE TABLE IF NOT EXISTS BOOKSHELF_INFO_CHANGED (UUID text primary key not null, CHANGED integer default 1);");
                        if (!hasColumn(db, "SHELF_CONTENT_INFO", "CHANGED"))
                            db.execSQL("ALTER TABLE SHELF_CONTENT_INFO ADD CHANGED integer default 1;");
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                        // flow into case 16:
                    case 16:
                        dropObsoleteTagTables(db);
                        // The original oldVersion is passed so the inner switch picks conversions
                        // by the starting version. The call in the 17–29 block then returns
                        // because of the flag.
                        migrateFromVersion(db, oldVersion);
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                        // flow into case 17:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        dropObsoleteTagTables(db);
                        migrateFromVersion(db, oldVersion);

                        // APPDATAの内容をSharedPreferencesへ移す
                        Cursor c = db.rawQuery("SELECT * FROM APPDATA", null);
                        try {
                            c.moveToFirst();
                            // Each row whose key and value are both non-null becomes a string
                            // preference. APPDATA is emptied only when it had rows.
                            if (c.getCount() > 0) {
                                SharedPreferences.Editor editor = this.manager.getPreferences().edit();
                                do {
                                    String key = null;
                                    String value = null;
                                    if (!c.isNull(0)) {
                                        key = new String(c.getString(0));
                                    }
                                    if (!c.isNull(1)) {
                                        value = new String(c.getString(1));
                                    }
                                    if ((key != null) && (value != null)) {
                                        editor.putString(key, value);
                                    }
                                } while (c.moveToNext());

                                c.close();

                                db.delete("APPDATA", null, null);

                                // SharedPreferencesへの書き込み完了
                                editor.commit();
                            }
                        } finally {
                            c.close();
                        }
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                        // flow into case 30:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        dropObsoleteTagTables(db);
                        if (!hasColumn(db, "CONTENTS_LIST", "CONTENT_FORMAT"))
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD CONTENT_FORMAT integer;");
                        if (!hasColumn(db, "CONTENTS_LIST2", "CONTENT_FORMAT"))
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD CONTENT_FORMAT integer;");
                        if (!hasColumn(db, "CONTENTS_LIST", "V1PAGE"))
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD V1PAGE integer;");
                        if (!hasColumn(db, "CONTENTS_LIST2", "V1PAGE"))
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD V1PAGE integer;");
                        if (!hasColumn(db, "BOOKSHELF_INFO", "SHELF_TYPE"))
                            db.execSQL("ALTER TABLE BOOKSHELF_INFO ADD SHELF_TYPE integer;");

                        // The first row returned, with no ORDER BY, becomes ALL_SHELF and every
                        // other shelf becomes MY_SHELF. This happens only when that first row is
                        // not already ALL_SHELF. For example, rows A(null), B(null) become A=all,
                        // B=my.
                        Cursor tmpCur = db.rawQuery("SELECT UUID, SHELF_TYPE FROM BOOKSHELF_INFO", null);
                        try {
                            if (tmpCur.moveToFirst() && tmpCur.getCount() != 0) {
                                int myShelfType = Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.MY_SHELF);
                                int allShelfType = Bookshelf$ShelfType.indexOf(Bookshelf$ShelfType.ALL_SHELF);
                                // if the first shelf is not the all shelf, set it to all shelf type,
                                // then set all other shelves to my shelf type
                                if (tmpCur.isNull(1) || tmpCur.getInt(1) != allShelfType) {
                                    String shelfUUID = tmpCur.getString(0);
                                    String[] args = new String[]{shelfUUID};

                                    ContentValues values = new ContentValues();
                                    values.put("SHELF_TYPE", allShelfType);
                                    db.update("BOOKSHELF_INFO",
                                            values,
                                            "UUID = ?",
                                            args);

                                    values.put("SHELF_TYPE", myShelfType);
                                    db.update("BOOKSHELF_INFO",
                                            values,
                                            "UUID <> ?",
                                            args);
                                }
                            }
                        } finally {
                            tmpCur.close();
                        }

                        // This runs after the type update, so the series shelf is inserted right
                        // after the shelf just marked ALL_SHELF.
                        rebuildBookshelfInfo(db);
                        db.execSQL("DELETE FROM CONTENTS_LIST;");
                        db.execSQL("DELETE FROM CONTENTS_LIST2;");
                        purgeBookmarks(db);
                        // flow into case 40:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        // The tag cleanup part is a no-op if an earlier case already ran it. The
                        // shelf rebuild returns early once a series shelf exists.
                        initializeDatabase(db);
                        // Each column is added only when missing, so databases that went through
                        // onCreate's full schema, or an earlier partial upgrade, do not fail.
                        if (!hasColumn(db, "CONTENTS_LIST", "COVER_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD COVER_TIMESTAMP integer default 0;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "COVER_TIMESTAMP")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD COVER_TIMESTAMP integer default 0;");
                        }
                        db.execSQL("CREATE TABLE IF NOT EXISTS DOWNLOADED_COVER_TIMESTAMP (CID text primary key, COVER_TIMESTAMP integer);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS SUB_CONTENTS_INFO (ID integer primary key autoincrement, CID text, SUB_CONTENT_ID text);");
                        if (!hasColumn(db, "CONTENTS_LIST", "PARENT_ID")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD PARENT_ID text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "PARENT_ID")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PARENT_ID text;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST", "PURCHASED_IN_EXT_STORE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST ADD PURCHASED_IN_EXT_STORE integer;");
                        }
                        if (!hasColumn(db, "CONTENTS_LIST2", "PURCHASED_IN_EXT_STORE")) {
                            db.execSQL("ALTER TABLE CONTENTS_LIST2 ADD PURCHASED_IN_EXT_STORE integer;");
                        }
                        // flow into case 50:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                        // Repeated for entries at 50–69. For paths that started earlier, this call
                        // finds the tag tables ready and the series shelf present, and changes
                        // nothing.
                        initializeDatabase(db);
                        // flow into case 70:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                        // This is the final step on every path from 13 through 89.
                        initializeDatabase(db);
                        // The commit is reached only through the 70–89 block, which every listed
                        // case falls into. The default branch ends the transaction without marking
                        // it successful.
                        db.setTransactionSuccessful();
                        break;
                    default:
                        break;
                }
            } finally {
                db.endTransaction();
            }
        }
    }
}
