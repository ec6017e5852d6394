/*
 * Persists the app's library state in SQLite and SharedPreferences: downloaded contents in
 * DOWNLOAD_LIST, online catalogue rows in two alternating contents list tables with per-tag-group
 * side tables, bookmarks, resume pages, shelf reading state, bookshelves, RSS items and
 * last-modified values. Public and package methods wrap each unit of work in beginOperation and
 * endOperation, which open a shared helper on demand and let a background handler close it five
 * seconds after the count of open operations falls to zero. Most writes also run in a database
 * transaction, and nested calls join the caller's transaction. Static and private helpers take an
 * open SQLiteDatabase and do single reads or update-then-insert upserts. Catalogue reads go to the
 * table named by contentsListTarget, which setContentsManager loads from preferences and
 * switchContentsListTarget flips under a write lock, so setContentsManager must run before any
 * catalogue table is used.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.util.Pair;

import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$SortType;
import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB;
import com.talbeza.android.publis_for_android_tongli.news.RSSTextView.RssItem;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MGDatabaseManager {
    /**
     * Day-precision format for the FREEPERIOD_START and FREEPERIOD_END columns, used when
     * saveOnlineContents writes them and when getShelfDate parses them back; one instance is
     * shared by every method of this object.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Format for dates kept as text, such as DOWNLOADED_DATE, PURCHASED_DAY and DELIVER_START;
     * when parsing fails the exception is printed and the caller's default value is kept.
     */
    private final SimpleDateFormat timestampFormat = DateUtils.getFormat();

    // Online contents are kept in two tables; reads go to this one, the other is the alternate.
    private volatile String contentsListTarget;

    /**
     * Assigned by setContentsManager; the methods shown here only store it.
     */
    volatile MGContentsManager contentsManager = null;

    /**
     * Number of operations begun by beginOperation and not yet ended; it changes only while
     * helperLock is held, and the helper may be closed only when it is zero.
     */
    volatile int openOperations = 0;

    /**
     * Guards dbHelper and openOperations together so that creating the helper, counting operations
     * and the idle close cannot interleave between threads.
     */
    final ReentrantLock helperLock = new ReentrantLock();
    /**
     * Created lazily by beginOperation and set back to null by closeHelperIfIdle; every method
     * that reads it runs between beginOperation and endOperation, because outside that window it
     * may be null or about to be closed.
     */
    volatile MGDatabaseManager$MGDatabaseHelper dbHelper;
    private final Context context;
    /**
     * Bound to the DbMgrHandler thread started in the constructor; it runs the delayed idle-close
     * task.
     */
    private final Handler handler;

    /**
     * Guards contentsListTarget: the current and alternate table lookups take the read lock and
     * switchContentsListTarget takes the write lock, so no lookup sees the target change halfway
     * through.
     */
    private final ReentrantReadWriteLock targetRwLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock targetReadLock = targetRwLock.readLock();
    private final ReentrantReadWriteLock.WriteLock targetWriteLock = targetRwLock.writeLock();

    /**
     * Maps each SLIM_CONFIG.TagGroupType to its table name; filled once in the constructor and
     * only read afterwards.
     */
    private final HashMap tagGroupNames = new HashMap();

    // Closes the helper once no operation has used it for a while.
    private final Runnable closeHelperTask = new Runnable() {
        @Override
        public void run() {
            // Posted by endOperation with a delay; closeHelperIfIdle re-checks the count under the
            // lock because an operation may have begun after the task was posted.
            closeHelperIfIdle();
        }
    };

    public MGDatabaseManager(Context context) {
        this.context = context;
        // Builds every tag group table name up front so getTagGroupTableName is a plain lookup: a
        // type whose toString() is FOO maps to TAG_GROUP_FOO.
        for(SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TagGroupType.values()) {
            tagGroupNames.put(type, "TAG_GROUP_" + type.toString());
        }
        // A dedicated looper thread hosts the idle-close timer, so the delayed close fires
        // regardless of which thread ended the last operation; the thread is started here and kept
        // for the life of the object.
        HandlerThread thread = new HandlerThread("DbMgrHandler", Process.THREAD_PRIORITY_FOREGROUND);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Appends one ContentsInfo per row of a SELECT * on DOWNLOAD_LIST and returns the list's size
     * afterwards, which also counts any entries that were already in outputArray. Columns are read
     * by position, so the order below must match the table's column order; a NULL column keeps the
     * default assigned just before it is checked.
     */
    private int readContentsInfos(Cursor cursor, ArrayList outputArray){
        cursor.moveToFirst();

        // The loop is bounded by the row count rather than by moveToNext, so an empty cursor
        // produces no entries even though moveToFirst found no row.
        int rc = cursor.getCount();

        for (int i=0; i < rc; ++i){
            String tmpCid = null;
            if (!cursor.isNull(0)) tmpCid = cursor.getString(0);

            String tmpName = null;
            if (!cursor.isNull(1)) tmpName = cursor.getString(1);

            String tmpDescription = null;
            if (!cursor.isNull(2)) tmpDescription = cursor.getString(2);

            int tmpFormat = 0;
            if (!cursor.isNull(3)) tmpFormat = cursor.getInt(3);

            String tmpCoverFileName = null;
            if (!cursor.isNull(4)) tmpCoverFileName = cursor.getString(4);

            String tmpCoverSuffix = null;
            if (!cursor.isNull(5)) tmpCoverSuffix = cursor.getString(5);

            int tmpPageNum = 0;
            if (!cursor.isNull(6)) tmpPageNum = cursor.getInt(6);

            int tmpScrollMode = 0;
            if (!cursor.isNull(7)) tmpScrollMode = cursor.getInt(7);

            String tmpImgFileName = null;
            if (!cursor.isNull(8)) tmpImgFileName = cursor.getString(8);

            String tmpImgSuffix = null;
            if (!cursor.isNull(9)) tmpImgSuffix = cursor.getString(9);

            String tmpTextFileName = null;
            if (!cursor.isNull(10)) tmpTextFileName = cursor.getString(10);

            String tmpTextSuffix = null;
            if (!cursor.isNull(11)) tmpTextSuffix = cursor.getString(11);

            int tmpCoverType = 0;
            if (!cursor.isNull(12)) tmpCoverType = cursor.getInt(12);

            int tmpMImgW = 0;
            if (!cursor.isNull(13)) tmpMImgW = cursor.getInt(13);
            int tmpMImgH = 0;
            if (!cursor.isNull(14)) tmpMImgH = cursor.getInt(14);
            int tmpLImgW = 0;
            if (!cursor.isNull(15)) tmpLImgW = cursor.getInt(15);
            int tmpLImgH = 0;
            if (!cursor.isNull(16)) tmpLImgH = cursor.getInt(16);

            String tmpCopyright = null;
            if (!cursor.isNull(17)) tmpCopyright = cursor.getString(17);

            String tmpIssuerName = null;
            if (!cursor.isNull(18)) tmpIssuerName = cursor.getString(18);

            String tmpIssuerUrl = null;
            if (!cursor.isNull(19)) tmpIssuerUrl = cursor.getString(19);

            String tmpLastUpdate = null;
            if (!cursor.isNull(20)) tmpLastUpdate = cursor.getString(20);

            String tmpCver = null;
            if (!cursor.isNull(21)) tmpCver = cursor.getString(21);

            // LANGUAGE is written by saveContentsInfo as a marker token followed by
            // comma-separated values, and the first token is skipped here. For example MULTI,ja,en
            // splits into three tokens and gives languages [ja, en] with multiLanguage true, while
            // DEFAULT is a single token and leaves the list null and the flag false.
            boolean tmpMultiLanguage = false;
            ArrayList<String> tmpLanguages = null;
            if (!cursor.isNull(22)) {
                String[] tmpSplit = cursor.getString(22).split(",");
                if(tmpSplit != null && 1 < tmpSplit.length) {
                    tmpLanguages = new ArrayList<String>();
                    for(int j = 1; j < tmpSplit.length; ++j) {
                        tmpLanguages.add(tmpSplit[j]);
                    }
                    tmpMultiLanguage = true;
                }
            }

            // Same marker-plus-values layout as LANGUAGE: ENABLE,1,3 gives index pages [1, 3], and
            // DISABLE keeps the index view off. A value token that is not an integer makes
            // Integer.valueOf throw NumberFormatException.
            boolean tmpIndexViewEnabled = false;
            ArrayList<Integer> tmpIndexViewList = null;
            if (!cursor.isNull(23)) {
                String[] tmpSplit = cursor.getString(23).split(",");
                if(tmpSplit != null && 1 < tmpSplit.length) {
                    tmpIndexViewList = new ArrayList<Integer>();
                    for(int j = 1; j < tmpSplit.length; ++j) {
                        tmpIndexViewList.add(Integer.valueOf(tmpSplit[j]));
                    }
                    tmpIndexViewEnabled = true;
                }
            }

            String tmpJsonSuffix = null;
            if (!cursor.isNull(24)) tmpJsonSuffix = cursor.getString(24);

            // DAILYPAGE uses the same layout with the DAILY marker; the single token NONE leaves
            // daily pages off and the list null.
            boolean tmpDailyPageEnabled = false;
            ArrayList<Integer> tmpDailyPages = null;
            if (!cursor.isNull(25)) {
                String[] tmpSplit = cursor.getString(25).split(",");
                if(tmpSplit != null && 1 < tmpSplit.length) {
                    tmpDailyPages = new ArrayList<Integer>();
                    for(int j = 1; j < tmpSplit.length; ++j) {
                        tmpDailyPages.add(Integer.valueOf(tmpSplit[j]));
                    }
                    tmpDailyPageEnabled = true;
                }
            }
            // DAILYINDEX is read only when daily pages are enabled, matching saveContentsInfo,
            // which writes index values only in that case and NONE otherwise.
            ArrayList<Integer> tmpDailyIndexes = null;
            if (tmpDailyPageEnabled && !cursor.isNull(26)) {
                String[] tmpSplit = cursor.getString(26).split(",");
                if(tmpSplit != null && 1 < tmpSplit.length) {
                    tmpDailyIndexes = new ArrayList<Integer>();
                    for(int j = 1; j < tmpSplit.length; ++j) {
                        tmpDailyIndexes.add(Integer.valueOf(tmpSplit[j]));
                    }
                }
            }

            int tmpOrientation = 0;
            if (!cursor.isNull(27)) tmpOrientation = cursor.getInt(27);

            // Stored as 0 or 1; any non-zero value is taken as true.
            boolean tmpLookInside = false;
            int tmpLookInsideInt = 0;
            if (!cursor.isNull(28)) tmpLookInsideInt = cursor.getInt(28);
            tmpLookInside = (tmpLookInsideInt != 0);

            // Both permission bounds default to -1 when their column is NULL.
            int tmpPermissionHead = -1;
            if (!cursor.isNull(29)) tmpPermissionHead = cursor.getInt(29);

            int tmpPermissionTail = -1;
            if (!cursor.isNull(30)) tmpPermissionTail = cursor.getInt(30);

            // Starts at the epoch so every entry has a download date; a NULL column or an
            // unparsable string keeps Date(0).
            Date tmpDate = new Date(0);
            if (!cursor.isNull(31)) {
                try {
                    tmpDate = timestampFormat.parse(cursor.getString(31));
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            ContentsInfo info = new ContentsInfo(null, tmpLastUpdate, tmpCid, tmpCver, tmpName, tmpDescription,
                    tmpFormat, tmpMultiLanguage, tmpLanguages, tmpIndexViewEnabled, tmpIndexViewList,
                    tmpDailyPageEnabled, tmpDailyPages, tmpDailyIndexes, tmpCoverFileName, tmpCoverSuffix,
                    tmpOrientation, tmpPageNum, tmpScrollMode, tmpImgFileName, tmpImgSuffix,
                    tmpTextFileName, tmpTextSuffix, tmpJsonSuffix, tmpCoverType, tmpMImgW, tmpMImgH,
                    tmpLImgW, tmpLImgH, tmpCopyright, tmpIssuerName, tmpIssuerUrl, tmpDate);

            info.lookInside = tmpLookInside;
            info.permissionHead = tmpPermissionHead;
            info.permissionTail = tmpPermissionTail;
            outputArray.add(info);
            cursor.moveToNext();
        }

        return outputArray.size();
    }

    /**
     * Reads every DOWNLOAD_LIST row, or only rows whose CID equals opt_cid when it is non-null,
     * into outputArray; the cid is bound as a parameter and the cursor is closed before the count
     * is returned.
     */
    private int queryContentsInfos(SQLiteDatabase db, ArrayList outputArray, String opt_cid) {
        final String QUERY_ALL_CONTENTS_INFO_FORMAT = "SELECT * FROM DOWNLOAD_LIST;";
        String query = QUERY_ALL_CONTENTS_INFO_FORMAT;
        String[] args = null;
        if (opt_cid != null) {
            query = "SELECT * FROM DOWNLOAD_LIST WHERE CID=?;";
            args = new String[] {opt_cid};
        }
        final Cursor cursor = db.rawQuery(query, args);
        int rc = readContentsInfos(cursor, outputArray);
        cursor.close();
        return rc;
    }

    /**
     * Returns the first DOWNLOAD_LIST entry for cid, or null when cid is null, empty or not
     * stored. It works on the caller's database, so it can run inside the caller's transaction, as
     * saveContentsInfos does.
     */
    ContentsInfo queryContentsInfo(SQLiteDatabase db, String cid) {
        if (cid == null || cid.length() == 0) {
            return null;
        }
        ArrayList<ContentsInfo> result = new ArrayList<ContentsInfo>();
        int rc = queryContentsInfos(db, result, cid);
        ContentsInfo info = null;
        if (0 < rc) {
            info = result.get(0);
        }
        return info;
    }

    /**
     * Returns a cursor over column for the rows of table with the given CID, or null when none
     * match; the caller owns a returned cursor and must close it. Table and column are
     * concatenated into the SQL text while cid is bound, and the helper is read from
     * this.dbHelper, so an operation must be open.
     */
    private Cursor queryShelfColumn(String table, String cid, String column) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String query = "SELECT " + column + " FROM " + table + " WHERE CID= ?;";
        final Cursor cursor = db.rawQuery(query, new String[] {cid});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Builds one catalogue item from the current row of a SELECT * on a contents list table,
     * reading columns by position. NULL columns keep the defaults assigned here: status 2, file
     * size -1, visible and sort order 1, and 0 or null for the rest. Integer flags become true
     * only when they equal exactly 1, so a stored 2 reads as false. The two locks are handed to
     * the item as given.
     */
    private MGOnlineContentsListItem readOnlineContentsItem(Cursor cursor, ArrayList tagGroups, ArrayList tagValues,
            ReentrantReadWriteLock.ReadLock _targetReadLock, ReentrantReadWriteLock.WriteLock _targetWriteLock) {
        MGOnlineContentsListItem$ContentsType parsedContentsType;
        String tmpCid = null;
        if(!cursor.isNull(0))
            tmpCid = cursor.getString(0);
        String tmpPid = null;
        if(!cursor.isNull(1))
            tmpPid = cursor.getString(1);
        String tmpTitle = null;
        if(!cursor.isNull(2))
            tmpTitle = cursor.getString(2);

        if(!cursor.isNull(3))
            cursor.getString(3);

        String tmpSubtitle = null;
        if(!cursor.isNull(4))
            tmpSubtitle = cursor.getString(4);

        String tmpDescription = null;
        if(!cursor.isNull(5))
            tmpDescription = cursor.getString(5);

        String tmpVersion = null;
        if(!cursor.isNull(6))
            tmpVersion = cursor.getString(6);

        int tmpStatus = 2;
        if(!cursor.isNull(7))
            tmpStatus = cursor.getInt(7);

        int tmpPurchasedInt = 0;
        if(!cursor.isNull(8))
            tmpPurchasedInt = cursor.getInt(8);

        if(!cursor.isNull(9))
            cursor.getString(9);
        String tmpContentsTypeName = null;
        if (!cursor.isNull(10))
            tmpContentsTypeName = cursor.getString(10);
        String tmpAuthor = null;
        if (!cursor.isNull(11))
            tmpAuthor = cursor.getString(11);
        int tmpFileSize = -1;
        if (!cursor.isNull(12))
            tmpFileSize = cursor.getInt(12);
        String tmpCategoryName = null;
        if (!cursor.isNull(13))
            tmpCategoryName = cursor.getString(13);
        String tmpKeyword = null;
        if (!cursor.isNull(14))
            tmpKeyword = cursor.getString(14);
        int tmpPageTotal = 0;
        if (!cursor.isNull(15))
            tmpPageTotal = cursor.getInt(15);
        String tmpLanguage = null;
        if (!cursor.isNull(16))
            tmpLanguage = cursor.getString(16);
        if (!cursor.isNull(17))
            cursor.getString(17);
        try {
            if (!cursor.isNull(19)) {
                dayFormat.parse(cursor.getString(19));
            }
            if (!cursor.isNull(20)) {
                dayFormat.parse(cursor.getString(20));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int tmpDownloadedInt = 0;
        if (!cursor.isNull(21))
            tmpDownloadedInt = cursor.getInt(21);
        int tmpSequence = 0;
        if (!cursor.isNull(22))
            tmpSequence = cursor.getInt(22);
        // A missing or unparsable update date stays null, unlike DOWNLOAD_LIST dates, which fall
        // back to the epoch.
        Date tmpUpdatedDate = null;
        if (!cursor.isNull(23)) {
            String dateString = cursor.getString(23);
            try {
                tmpUpdatedDate = timestampFormat.parse(dateString);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!cursor.isNull(24))
            cursor.getString(24);
        int tmpVisibleInt = 1;
        if (!cursor.isNull(25))
            tmpVisibleInt = cursor.getInt(25);
        int tmpSortOrder = 1;
        if (!cursor.isNull(26))
            tmpSortOrder = cursor.getInt(26);
        int tmpRank = 0;
        if (!cursor.isNull(27))
            tmpRank = cursor.getInt(27);
        long tmpTimeStamp = 0L;
        if(!cursor.isNull(28))
            tmpTimeStamp = cursor.getLong(28);
        String tmpFormatName = null;
        if(!cursor.isNull(29))
            tmpFormatName = cursor.getString(29);
        int tmpAvailable = 0;
        if(!cursor.isNull(30))
            tmpAvailable = cursor.getInt(30);
        // The contents type enum is derived from the stored type name; the name itself is also
        // passed on unchanged.
        parsedContentsType = MGOnlineContentsListItem.parseContentsType(tmpContentsTypeName);
        Date tmpPurchasedDate = null;

        // A missing or unparsable purchase date stays null.
        try {
            if (!cursor.isNull(18)) {
                tmpPurchasedDate = timestampFormat.parse(cursor.getString(18));
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return new MGOnlineContentsListItem(tmpCid, tmpPid, tmpTitle, tmpTimeStamp, tmpSubtitle,
                tmpDescription, tmpVersion, tmpStatus, tmpContentsTypeName, tmpAuthor, tmpFileSize,
                tmpCategoryName, tmpKeyword, tmpPageTotal, tmpLanguage, tmpSequence, tmpUpdatedDate, parsedContentsType,
                tmpFormatName, tagGroups, tmpVisibleInt == 1, tmpPurchasedInt == 1, tmpPurchasedDate, tmpDownloadedInt == 1,
                tmpSortOrder, tmpRank, this, tagValues, tmpAvailable == 1,
                _targetReadLock, _targetWriteLock);
    }

    // Looks in the current contents list first, then in the alternate one.
    private Cursor queryShelfCursor(final String cid, final String column) {
        // Returns null when cid or column is null. A row in the current table whose value is NULL
        // counts as missing, so its cursor is closed and the alternate table is tried; that result
        // is returned as is, possibly null and not yet positioned, and the caller must close
        // whichever cursor comes back.
        if (cid == null || column == null) {
            return null;
        }
        Cursor result = queryShelfColumn(getContentsListTable(), cid, column);
        if (result != null) {
            result.moveToFirst();
            if (result.isNull(0)) {
                result.close();
                result = null;
            } else {
                return result;
            }
        }
        result = queryShelfColumn(getAlternateContentsListTable(), cid, column);
        return result;
    }

    /**
     * Looks up the name built in the constructor; a null type gives null.
     */
    String getTagGroupTableName(SLIM_CONFIG.TagGroupType type) {
        return (String)this.tagGroupNames.get(type);
    }

    /**
     * A bookmark id is the contents id followed by the timestamp's decimal text, so cid ABC with
     * timestamp 123 gives ABC123. deleteBookmark builds the same string inline, so both must keep
     * this form; a null timestamp is appended as the text null.
     */
    private static String buildBookmarkId(String cid, Long timestamp) {
        return cid + timestamp;
    }

    // Reads the rows of cid from a tag group cursor sorted by CID, starting at its current position.
    private ArrayList readTagGroupInfos(Cursor cursor, String cid) {
        // Walks forward from the current row, adding a (name, sort code) pair for each row whose
        // column 1 equals cid, and returns as soon as a different CID follows a match, leaving the
        // cursor on that first non-matching row for the next contents item. With no match it runs
        // to the end of the cursor and returns an empty list, and loadOnlineContents then puts the
        // cursor back. A NULL name or sort code carries over the previous row's value.
        String tmpName = null;
        boolean readLast = false;
        ArrayList tagGroups = new ArrayList();
        if(cursor.getCount() == 0)
            return tagGroups;
        int tmpSoltCode = 0;
        String tmpCid = null;

        do {
            if(!cursor.isNull(1))
                tmpCid = cursor.getString(1);
            if (tmpCid.equals(cid)) {
                if(!cursor.isNull(2))
                    tmpName = cursor.getString(2);
                if(!cursor.isNull(3))
                    tmpSoltCode = cursor.getInt(3);
                tagGroups.add(new MGOnlineContentsListItem$TagGroupInfo(tmpName, tmpSoltCode));
                readLast = true;
            } else if(readLast) {
                return tagGroups;
            }
        } while (cursor.moveToNext());
        return tagGroups;
    }

    /**
     * Removes the resume row for contentsId using the caller's database and transaction.
     */
    public static void deleteResumePage(SQLiteDatabase db, String contentsId) {
        db.delete("RESUME_PAGE", "CID=?", new String[] {String.valueOf(contentsId)});
    }

    /**
     * Upserts the resume position for contentsId: it updates by CID first and inserts only when no
     * row matched, so this path keeps at most one row per CID. It runs on the caller's database,
     * so the caller owns the transaction.
     */
    static void saveResumePage(SQLiteDatabase db, String contentsId, MGDatabaseManager$ResumePageData resumePage) {
        ContentValues values = new ContentValues();
        values.put("CID", contentsId);
        values.put("PAGE", Integer.valueOf(resumePage.getPage()));
        values.put("EX1", Integer.valueOf(resumePage.getEx1()));
        values.put("EX2", Integer.valueOf(resumePage.getEx2()));
        values.put("EX3", Integer.valueOf(resumePage.getEx3()));
        values.put("PAGEREF", resumePage.getPageRef());
        if(db.update("RESUME_PAGE", values, "CID=?", new String[] {String.valueOf(contentsId)}) == 0)db.insert("RESUME_PAGE", "", values);
    }

    /**
     * Runs on the handler thread. It closes and drops the helper only when no operation is open;
     * otherwise it does nothing, and the next endOperation that brings the count to zero schedules
     * it again.
     */
    private void closeHelperIfIdle() {
        this.helperLock.lock();
        try {
            if (this.dbHelper != null && this.openOperations == 0) {
                this.dbHelper.close();
                this.dbHelper = null;
            }
        } finally {
            this.helperLock.unlock();
        }
    }

    /**
     * Inserts one row per tag info into tag_group_table, putting the name in the column named
     * after the group type and info.count in SORT_CODE; null or empty infos insert nothing. It
     * takes the database from this.dbHelper, so it must run inside an operation, where the helper
     * hands back the same database the caller's transaction is on.
     */
    private void insertTagGroups(String cid, String tag_group_table, String group_name_column,
            MGOnlineContentsListItem$TagGroupInfo[] infos) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if(infos == null || infos.length == 0) {
            return;
        } else {
            for (MGOnlineContentsListItem$TagGroupInfo tag_info : infos) {
                ContentValues value = new ContentValues();
                value.put("CID", cid);
                value.put(group_name_column, tag_info.name);
                value.put("SORT_CODE", Integer.valueOf(tag_info.count));
                db.insert(tag_group_table, "", value);
            }
        }
    }

    /**
     * Writes every ContentsInfo field to DOWNLOAD_LIST as an upsert keyed by CID and returns false
     * only when no row matched and the insert failed. List fields are joined after a marker token
     * that readContentsInfos skips when reading back. info.downloadedDate must be non-null because
     * it is formatted unconditionally.
     */
    private boolean saveContentsInfo(SQLiteDatabase db, ContentsInfo info) {
        ContentValues values = new ContentValues();
        values.put("CID", info.contentsId);
        values.put("NAME", info.name);
        values.put("DESCRIPTION", info.description);
        values.put("FORMAT", Integer.valueOf(info.format));

        values.put("COVER_FNAME", info.coverFileName);
        values.put("COVER_SUFFIX", info.coverSuffix);
        values.put("PAGE_NUM", Integer.valueOf(info.pageNum));
        values.put("SCROLL_MODE", Integer.valueOf(info.scrollMode));
        values.put("IMG_FNAME", info.imgFileName);
        values.put("IMG_SUFFIX", info.imgSuffix);
        values.put("TEXT_FNAME", info.textFileName);
        values.put("TEXT_SUFFIX", info.textSuffix);
        values.put("COVER_TYPE", Integer.valueOf(info.coverType));
        values.put("M_IMG_W", Integer.valueOf(info.mImgW));
        values.put("M_IMG_H", Integer.valueOf(info.mImgH));
        values.put("L_IMG_W", Integer.valueOf(info.lImgW));
        values.put("L_IMG_H", Integer.valueOf(info.lImgH));
        values.put("COPYRIGHT", info.copyright);
        values.put("ISSUER_NAME", info.issuerName);
        values.put("ISSUER_URL", info.issuerUrl);
        values.put("LAST_UPDATE", info.lastUpdate);
        values.put("CVER", info.cver);
        // tmpLang is reused for all four list columns. Languages [ja, en] yield MULTI,ja,en; with
        // multiLanguage false the column is DEFAULT and the list is not touched, so it may be
        // null.
        String tmpLang;
        if(info.multiLanguage) {
            StringBuilder builder = new StringBuilder("MULTI");
            for(int i = 0; i < info.languages.size(); ++i) {
                builder.append(",");
                builder.append((String)info.languages.get(i));
            }
            tmpLang = builder.toString();
        } else {
            tmpLang = "DEFAULT";
        }
        values.put("LANGUAGE", tmpLang);
        if(info.indexViewEnabled) {
            StringBuilder builder = new StringBuilder("ENABLE");
            for(int i = 0; i < info.indexViewList.size(); ++i) {
                builder.append(",");
                builder.append(info.indexViewList.get(i));
            }
            tmpLang = builder.toString();
        } else {
            tmpLang = "DISABLE";
        }
        values.put("INDEXVIEW", tmpLang);
        values.put("JSON_SUFFIX", info.jsonSuffix);
        if(info.dailyPageEnabled) {
            StringBuilder builder = new StringBuilder("DAILY");
            for(int i = 0; i < info.dailyPages.size(); ++i) {
                builder.append(",");
                builder.append(info.dailyPages.get(i));
            }
            tmpLang = builder.toString();
        } else {
            tmpLang = "NONE";
        }
        values.put("DAILYPAGE", tmpLang);
        // Daily indexes are written only with daily pages on and at least one index; otherwise the
        // column is NONE, which readContentsInfos reads back as a null list.
        if(info.dailyPageEnabled && info.dailyIndexes != null && info.dailyIndexes.size() > 0) {
            StringBuilder builder = new StringBuilder("DAILY");
            for(int i = 0; i < info.dailyIndexes.size(); ++i) {
                builder.append(",");
                builder.append(info.dailyIndexes.get(i));
            }
            tmpLang = builder.toString();
        } else {
            tmpLang = "NONE";
        }
        values.put("DAILYINDEX", tmpLang);
        values.put("ORIENTATION", Integer.valueOf(info.orientation));
        values.put("LOOKINSIDE", Integer.valueOf(info.lookInside ? 1 : 0));
        values.put("PERMISSION_HEAD", Integer.valueOf(info.permissionHead));
        values.put("PERMISSION_TAIL", Integer.valueOf(info.permissionTail));
        values.put("DOWNLOADED_DATE", timestampFormat.format(info.downloadedDate));

        // update returns the number of matched rows; zero means the CID is not stored yet, so the
        // row is inserted instead.
        if(db.update("DOWNLOAD_LIST", values, "CID=?", new String[] {String.valueOf(info.contentsId)}) == 0) {
            long rc = db.insert("DOWNLOAD_LIST", "", values);
            if(-1L == rc) {
                return false;
            }
        }

        return true;
    }

    /**
     * Upserts the bookmark number for cid. An SQLException from either statement is caught and
     * reported as false, and the caller's transaction is left for the caller to end.
     */
    private static boolean saveBookmarkNumber(SQLiteDatabase db, String cid, int number) {
        boolean rc = true;
        try {
            ContentValues values = new ContentValues();
            values.put("CID", cid);
            values.put("NUMBER", Integer.valueOf(number));
            if(db.update("BOOKMARK_NUMBER", values, "CID=?", new String[] {String.valueOf(cid)}) == 0) {
                db.insert("BOOKMARK_NUMBER", "", values);
            }
        }
        catch (SQLException e) {
            rc = false;
        }
        return rc;
    }

    /**
     * Upserts one catalogue item into table keyed by CID and then rewrites its tag rows. Each item
     * field goes to the column named in its put call, and readOnlineContentsItem must read the
     * same columns back by position. Booleans are stored as 1 or 0. Returns false only when the
     * update matched nothing and the insert failed; the tag writes do not affect the result.
     */
    private boolean saveOnlineContents(SQLiteDatabase db, String table, MGOnlineContentsListItemForDBStore item) {
        boolean rc = true;
        ContentValues values = new ContentValues();
        values.put("CID", item.contentId);
        values.put("NAME", item.publisher);
        values.put("NAME2", item.thumbnailUrl);
        values.put("COVER_URL", item.genre);
        values.put("COVER_TIMESTAMP", Long.valueOf(item.fileSize));
        values.put("DESCRIPTION", item.coverUrl);
        values.put("DESCRIPTION2", item.previewUrl);
        values.put("PRICE", item.version);
        values.put("CURRENCY", Integer.valueOf(item.status));
        if (item.purchasedFlag) {
            values.put("PURCHASED", Integer.valueOf(1));
        } else {
            values.put("PURCHASED", Integer.valueOf(0));
        }
        if (item.purchased) {
            values.put("PURCHASED_IN_EXT_STORE", Integer.valueOf(1));
        } else {
            values.put("PURCHASED_IN_EXT_STORE", Integer.valueOf(0));
        }
        values.put("CVER", item.formatName);
        values.put("TAGS", item.sourceUrl);
        values.put("SERIES", item.categoryName);
        values.put("VOLUME", Integer.valueOf(item.pageTotal));
        values.put("AUTHOR", item.language);
        values.put("AUTHOR2", item.copyright);
        values.put("RATING", Integer.valueOf(item.sequence));
        values.put("GENRE", item.keyword);
        values.put("PREVIEW", item.subtitle);

        // Dates are stored as text: PURCHASED_DAY and DELIVER_START through timestampFormat, the
        // FREEPERIOD columns through dayFormat as yyyyMMdd; a null date stores NULL.
        values.put("PURCHASED_DAY", item.publishedDate != null ? timestampFormat.format(item.publishedDate) : null);
        values.put("FREEPERIOD_START", item.expireDate != null ? dayFormat.format(item.expireDate) : null);
        values.put("FREEPERIOD_END", item.receivedDate != null ? dayFormat.format(item.receivedDate) : null);

        if (item.downloaded) {
            values.put("LOOKINSIDE", Integer.valueOf(1));
        } else {
            values.put("LOOKINSIDE", Integer.valueOf(0));
        }
        values.put("SORTCODE", Integer.valueOf(item.downloadState));
        values.put("DELIVER_START", item.updatedDate != null ? timestampFormat.format(item.updatedDate) : null);
        values.put("PID", item.title);
        // The marker string PARENT_ID_NONE is stored as NULL; item.author must be non-null because
        // equals is called on it.
        values.put("PARENT_ID", !item.author.equals("PARENT_ID_NONE") ? item.author : null);
        values.put("AVAILABLE", Integer.valueOf(item.available ? 1 : 0));
        values.put("CONTENT_FORMAT", Integer.valueOf(item.sortOrder));
        values.put("V1PAGE", Integer.valueOf(item.rank));

        String[] cidArgs = new String[]{item.contentId};
        // Short-circuit order matters: insert runs only when the update touched no row, so an
        // existing CID is never inserted a second time.
        if(db.update(table, values, "CID= ?", cidArgs) == 0 && -1L == db.insert(table, "", values)) {
            rc = false;
        }
        // All tag rows for this CID are removed from every table in SLIM_CONFIG.TAG_GROUP_TYPES, so
        // tags are replaced, not merged. A null tagGroups leaves the item with no tags.
        for(SLIM_CONFIG.TagGroupType groupType : SLIM_CONFIG.TAG_GROUP_TYPES) {
            db.delete(getTagGroupTableName(groupType), "CID= ?", cidArgs);
        }
        if(item.tagGroups != null) {
            for(MGOnlineContentsListItem$TagGroup tagGroup : item.tagGroups) {
                insertTagGroups(item.contentId, getTagGroupTableName(tagGroup.type), tagGroup.type.toString().toUpperCase(), tagGroup.infos);
            }
        }
        return rc;
    }

    /**
     * Stores date as epoch milliseconds in the date_type column of SHELF_CONTENT_INFO, upserting
     * by CID. Every column other than DOWNLOAD_DATE also sets CHANGED to 1, so recording a
     * download does not mark the row changed while a last-open date does. date must be non-null.
     * It always returns true; SQL errors propagate to the caller.
     */
    private static boolean saveShelfContentDate(SQLiteDatabase db, String cid, String date_type,
            Date date) {
        ContentValues values = new ContentValues();
        values.put("CID", cid);
        values.put(date_type, Long.valueOf(date.getTime()));
        if(!date_type.equals("DOWNLOAD_DATE"))
            values.put("CHANGED", Integer.valueOf(1));
        if(db.update("SHELF_CONTENT_INFO", values, "CID=?", new String[] {String.valueOf(cid)}) == 0)db.insert("SHELF_CONTENT_INFO", null, values);
        return true;
    }

    /**
     * Replaces all of BOOKSHELF_INFO with shelves: it deletes every row and inserts one per shelf,
     * with sort and shelf types stored as enum indexes. An SQLException is caught and turned into
     * false; saveBookshelvesSafe then leaves its transaction unmarked, so the delete is rolled
     * back too.
     */
    private static boolean saveBookshelves(SQLiteDatabase db, ArrayList shelves) {
        boolean rc = true;

        try {
            db.delete("BOOKSHELF_INFO", null, null);
            Iterator shelfIter = shelves.iterator();
            while (shelfIter.hasNext()) {
                Bookshelf shelf = (Bookshelf) shelfIter.next();
                ContentValues values = new ContentValues();
                putBookshelfValues(values, shelf.getId(), shelf.getName(), shelf.getDescription(),
                        Bookshelf$SortType.indexOf(shelf.getSortType()),
                        Bookshelf$ShelfType.indexOf(shelf.getShelfType()));
                db.insert("BOOKSHELF_INFO", null, values);
            }
        } catch (final SQLException e) {
            e.printStackTrace();
            rc = false;
        }

        return rc;
    }

    // Compares the stored bookmarks with the given ones and replaces the stored ones when they differ.
    static boolean bookmarksChanged(SQLiteDatabase db, List posfileBookmarks) {
        // A different row count marks the set changed at once. With equal counts, each given
        // bookmark must match a stored row on every column, and the first one without a match
        // marks the set changed. A changed set is written by deleting all stored bookmarks and
        // saving the given ones, and the return value tells whether that replacement ran.
        final Cursor cursor =
                db.rawQuery("SELECT BID FROM BOOKMARK_PAGE", null);
        boolean bookmarksChanged;
        try {
            cursor.moveToFirst();
            int dbCnt = cursor.getCount();
            final int posfileCnt = posfileBookmarks.size();
            bookmarksChanged = (dbCnt != posfileCnt);
        } finally {
            cursor.close();
        }
        if (!bookmarksChanged) {
            for (final Object object : posfileBookmarks) {
                final BookMarkListItem b = (BookMarkListItem) object;
                final String bid = buildBookmarkId(b.getContentsId(), b.getBookmarkDate());
                final ArrayList<String> checkArgs = new ArrayList<String>();
                final StringBuilder checkBuilder = new StringBuilder();
                checkBuilder.append("SELECT BID FROM BOOKMARK_PAGE WHERE BID=?");
                checkArgs.add(bid);
                checkBuilder.append(" AND CID=?");
                checkArgs.add(String.valueOf(b.getContentsId()));
                checkBuilder.append(" AND PAGE=?");
                checkArgs.add(String.valueOf(b.getPage()));
                checkBuilder.append(" AND EX1=?");
                checkArgs.add(String.valueOf(b.getEx1()));
                checkBuilder.append(" AND EX2=?");
                checkArgs.add(String.valueOf(b.getEx2()));
                checkBuilder.append(" AND EX3=?");
                checkArgs.add(String.valueOf(b.getEx3()));
                // Nullable columns use IS NULL because = NULL never matches in SQL, so a null
                // description would otherwise always look changed.
                checkBuilder.append(" AND BOOKMARK_DESCRIPTION");
                if (b.getDescription() == null) {
                    checkBuilder.append(" IS NULL");
                } else {
                    checkBuilder.append("=?");
                    checkArgs.add(b.getDescription());
                }
                checkBuilder.append(" AND BOOKMARK_DATE=?");
                checkArgs.add(String.valueOf(b.getBookmarkDate()));
                checkBuilder.append(" AND PAGEREF");
                if (b.getPageRef() == null) {
                    checkBuilder.append(" IS NULL");
                } else {
                    checkBuilder.append("=?");
                    checkArgs.add(b.getPageRef());
                }
                checkBuilder.append(";");

                final Cursor cursor2 =
                        db.rawQuery(checkBuilder.toString(), checkArgs.toArray(new String[checkArgs.size()]));
                final int row;
                try {
                    cursor2.moveToFirst();
                    row = cursor2.getCount();
                } finally {
                    cursor2.close();
                }
                if (row == 0) {
                    bookmarksChanged = true;
                    break;
                }
            }
        }
        if (bookmarksChanged) {
            replaceBookmarks(db, posfileBookmarks);
        }
        return bookmarksChanged;
    }

    /**
     * Upserts one shelf date in its own operation and transaction; an SQLException is printed,
     * nothing is committed and false is returned.
     */
    private boolean saveShelfDate(String cid, String date_type, Date date) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                saveShelfContentDate(db, cid, date_type, date);
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Appends the stored bookmarks, all of them or only those of argsCid, to outputList and
     * returns the number of rows read, 0 when there are none. A NULL column leaves that field of
     * the new BookMarkListItem unset.
     */
    static int queryBookmarks(SQLiteDatabase db, List outputList, String argsCid) {
        int count;
        String commandString = "SELECT CID,PAGE,EX1,EX2,EX3,BOOKMARK_DESCRIPTION,BOOKMARK_DATE,PAGEREF FROM BOOKMARK_PAGE;";
        String[] args = null;
        if (argsCid != null) {
            commandString = "SELECT CID,PAGE,EX1,EX2,EX3,BOOKMARK_DESCRIPTION,BOOKMARK_DATE,PAGEREF FROM BOOKMARK_PAGE WHERE CID=?;";
            args = new String[] {argsCid};
        }
        final Cursor cursor = db.rawQuery(commandString, args);
        try {
            cursor.moveToFirst();
            count = cursor.getCount();
            if (count <= 0) {
                return 0;
            }
            do {
                BookMarkListItem item = new BookMarkListItem();
                if (!cursor.isNull(0)) {
                    item.setContentsId(cursor.getString(0));
                }
                if (!cursor.isNull(1)) {
                    item.setPage(cursor.getInt(1));
                }
                if (!cursor.isNull(2)) {
                    item.setEx1(cursor.getInt(2));
                }
                if (!cursor.isNull(3)) {
                    item.setEx2(cursor.getInt(3));
                }
                if (!cursor.isNull(4)) {
                    item.setEx3(cursor.getInt(4));
                }
                if (!cursor.isNull(5)) {
                    item.setDescription(cursor.getString(5));
                }
                if (!cursor.isNull(6)) {
                    item.setBookmarkDate(Long.valueOf(cursor.getLong(6)));
                }
                if (!cursor.isNull(7)) {
                    item.setPageRef(cursor.getString(7));
                }
                outputList.add(item);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Collects column 2 for the rows whose column 1 equals cid, starting at the cursor's current
     * row, and stops at the first other CID after a match. A matching row with a NULL value adds
     * nothing but still counts as a match. An empty cursor gives an empty list.
     */
    private static ArrayList readShelfTagValues(Cursor cursor, String cid) {
        ArrayList tagValues = new ArrayList();
        if(cursor.getCount() == 0)
            return tagValues;
        String tmpCid = null;
        boolean readLast = false;

        do {
            if(!cursor.isNull(1))
                tmpCid = cursor.getString(1);
            if (tmpCid != null && tmpCid.equals(cid)) {
                if(!cursor.isNull(2)) {
                    String tmpName = cursor.getString(2);
                    tagValues.add(tmpName);
                    readLast = true;
                } else {
                    readLast = true;
                }
            } else if(readLast) {
                return tagValues;
            }
        } while (cursor.moveToNext());
        return tagValues;
    }

    /**
     * Fills the BOOKSHELF_INFO columns; both saveBookshelf and saveBookshelves use it, so single
     * and bulk writes store the same layout.
     */
    static void putBookshelfValues(ContentValues values, String uuid, String name,
            String description, int sortType, int shelfType) {
        values.put("UUID", uuid);
        values.put("NAME", name);
        values.put("DESCRIPTION", description);
        values.put("SORT_TYPE", Integer.valueOf(sortType));
        values.put("SHELF_TYPE", Integer.valueOf(shelfType));
    }

    /**
     * Deletes every row of tableName using the caller's database and transaction.
     */
    static void deleteTable(String tableName, SQLiteDatabase db) {
        db.delete(tableName, null, null);
    }

    /**
     * Deletes every stored bookmark and saves each item of outputList in order; it always returns
     * true, and SQL errors propagate.
     */
    private static boolean replaceBookmarks(SQLiteDatabase db, List outputList) {
        db.delete("BOOKMARK_PAGE", null, null);
        if(!outputList.isEmpty())
            for(int i = 0; i < outputList.size(); ++i)
                saveBookmark(db, (BookMarkListItem)outputList.get(i));

        return true;
    }

    /**
     * Upserts one value into LAST_MODIFIED: modifiedPerent names the column, such as JARLMD or
     * RSSLMD, and cid is the key the caller chooses, a request URL for RSS. An SQLException
     * commits nothing and returns false.
     */
    private boolean saveLastModified(String cid, String modifiedPerent, String val) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", cid);
                values.put(modifiedPerent, val);

                if(db.update("LAST_MODIFIED", values, "CID=?", new String[] {String.valueOf(cid)}) == 0)db.insert("LAST_MODIFIED", "", values);
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Writes date_type for every (cid, Date) pair in one transaction, so either all dates are
     * stored or, after an SQLException, none are.
     */
    private boolean saveShelfDates(List cidDates, String date_type) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                Iterator cidDateIter = cidDates.iterator();
                while (cidDateIter.hasNext()) {
                    Pair cidDate = (Pair) cidDateIter.next();
                    saveShelfContentDate(db, (String) cidDate.first, date_type, (Date) cidDate.second);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Deletes the bookmark whose id is the contents id followed by the bookmark date, the same id
     * saveBookmark stores; returns whether any row was removed.
     */
    static boolean deleteBookmark(SQLiteDatabase db, BookMarkListItem bm) {
        boolean rc = false;
        int count = 0;

        count = db.delete("BOOKMARK_PAGE", "BID = ?", new String[] {bm.getContentsId() + bm.getBookmarkDate()});

        if (0 < count) {
            rc = true;
        }

        return rc;
    }

    /**
     * Returns the resume position for cid, using -1 for each number and an empty page reference
     * when there is no row or a column is NULL; it never returns null.
     */
    static MGDatabaseManager$ResumePageData queryResumePage(SQLiteDatabase db, String cid) {
        int page = -1;
        int ex1 = -1;
        int ex2 = -1;
        int ex3 = -1;
        String pageRef = "";
        final String query = "SELECT PAGE,EX1,EX2,EX3,PAGEREF FROM RESUME_PAGE WHERE CID=?";
        final Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(cid)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            if (!cursor.isNull(0)) page = cursor.getInt(0);
            if (!cursor.isNull(1)) ex1 = cursor.getInt(1);
            if (!cursor.isNull(2)) ex2 = cursor.getInt(2);
            if (!cursor.isNull(3)) ex3 = cursor.getInt(3);
            if (!cursor.isNull(4)) pageRef = cursor.getString(4);
        }
        cursor.close();
        MGDatabaseManager$ResumePageData responsePage = new MGDatabaseManager$ResumePageData(page, ex1, ex2, ex3, pageRef);
        return responsePage;
    }

    /**
     * Returns the CIDs of all resume rows, skipping NULLs; unlike queryBookmarkContentIds it
     * returns null rather than an empty list when the table has no rows.
     */
    static List queryResumeContentIdsList(SQLiteDatabase db) {
        final ArrayList<String> ids = new ArrayList<String>();
        final String query = new String("SELECT CID FROM RESUME_PAGE");
        final Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            do {
                // continue inside a do-while jumps to the moveToNext condition, so a NULL row is
                // skipped without stalling the loop.
                if (cursor.isNull(0)) {
                    continue;
                }
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Upserts a bookmark keyed by its id from buildBookmarkId. Returns true only when no row
     * matched and the insert branch ran; updating an existing bookmark returns false, and the
     * insert's own result is not checked.
     */
    static boolean saveBookmark(SQLiteDatabase db, BookMarkListItem item) {
        boolean success = false;
        String bid = buildBookmarkId(item.getContentsId(), item.getBookmarkDate());
        ContentValues values = new ContentValues();
        values.put("BID", bid);
        values.put("CID", item.getContentsId());
        values.put("PAGE", Integer.valueOf(item.getPage()));
        values.put("EX1", Integer.valueOf(item.getEx1()));
        values.put("EX2", Integer.valueOf(item.getEx2()));
        values.put("EX3", Integer.valueOf(item.getEx3()));
        values.put("BOOKMARK_DESCRIPTION", item.getDescription());
        values.put("BOOKMARK_DATE", item.getBookmarkDate());
        values.put("PAGEREF", item.getPageRef());
        if (db.update("BOOKMARK_PAGE", values, "BID=?", new String[] {bid}) == 0) {
            db.insert("BOOKMARK_PAGE", "", values);
            success = true;
        }
        return success;
    }

    /**
     * Returns each distinct non-NULL CID in BOOKMARK_PAGE in the order it is first seen; an empty
     * table gives an empty list. Duplicates are filtered with List.contains, which scans the ids
     * collected so far.
     */
    static List queryBookmarkContentIds(SQLiteDatabase db) {
        final ArrayList<String> ids = new ArrayList<String>();
        final String query = new String("SELECT CID FROM BOOKMARK_PAGE;");
        final Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() <= 0) {
                return ids;
            }
            cursor.moveToFirst();
            do {
                if (cursor.isNull(0)) {
                    continue;
                }
                String cid = cursor.getString(0);
                if (!ids.contains(cid)) {
                    ids.add(cid);
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Runs runner inside a write transaction and returns its result. The transaction is committed
     * only if the runner calls setTransactionSuccessful on db; otherwise endTransaction rolls
     * everything back. Once the transaction has begun, the finally block ends it and releases the
     * operation count whether the runner returns or throws.
     */
    public final int runInTransaction(MGDatabaseManager$WriteTransactinableRunner runner) {
        beginOperation();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            return runner.run(db);
        } finally {
            db.endTransaction();
            endOperation();
        }
    }

    /**
     * Resets CHANGED from 1 to 0 on every SHELF_CONTENT_INFO row in its own operation;
     * saveShelfContentsSafe calls it inside its outer transaction, which this transaction joins.
     */
    private boolean clearChangedShelfFlags() {
        boolean rc = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CHANGED", Integer.valueOf(0));
                if(db.update("SHELF_CONTENT_INFO", values, new StringBuilder().append("CHANGED='").append(1).append("'").toString(), null) == 0)db.insert("SHELF_CONTENT_INFO", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
            return rc;
        } finally {
            endOperation();
        }
    }

    /**
     * Reads all bookshelves from BOOKSHELF_INFO by column position: uuid, name and description at
     * 0 to 2, sort and shelf type indexes at 3 and 4. Rows with a NULL in any of the first three
     * columns are skipped. Each shelf is bound to the BookshelfDB instance.
     */
    private static ArrayList readBookshelves(SQLiteDatabase db) {
        ArrayList shelves = new ArrayList();

        Cursor c = db.rawQuery("SELECT * FROM BOOKSHELF_INFO", null);

        try {
            if (c.moveToFirst()) {
                do {
                    String tmpUuid = null;
                    String tmpName = null;
                    String tmpDescription = null;
                    if (!c.isNull(0) && !c.isNull(1) && !c.isNull(2)) {
                        tmpUuid = c.getString(0);
                        tmpName = c.getString(1);
                        tmpDescription = c.getString(2);
                        Bookshelf$SortType sortType = Bookshelf$SortType.fromIndex(c.getInt(3));
                        Bookshelf$ShelfType shelfType = Bookshelf$ShelfType.fromIndex(c.getInt(4));
                        Bookshelf shelf = new Bookshelf(tmpUuid, tmpName, tmpDescription, sortType, shelfType, BookshelfDB.getInstance());
                        shelves.add(shelf);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return shelves;
    }

    /**
     * Upserts every (cid, ResumePageData) pair in one transaction; returns false for a null list
     * or when an SQLException rolls the writes back, and true once all of them are committed.
     */
    private boolean saveResumePages(List resumeDatas) {
        boolean rc = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if(resumeDatas == null) {
                rc = false;
                return rc;
            }

            db.beginTransaction();
            try {
                Iterator resumeDataIter = resumeDatas.iterator();
                while (resumeDataIter.hasNext()) {
                    Pair resumeData = (Pair) resumeDataIter.next();
                    String cid = (String)resumeData.first;
                    MGDatabaseManager$ResumePageData resumePage = (MGDatabaseManager$ResumePageData)resumeData.second;
                    saveResumePage(db, cid, resumePage);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                rc = false;
                return rc;
            } finally {
                db.endTransaction();
            }

            rc = true;
        } finally {
            endOperation();
        }

        return rc;
    }

    // Replaces the stored shelf contents when any of the given entries is not stored yet.
    private boolean saveShelfContents(List shelfContentsInfos) {
        // An entry counts as stored only if a row has the same CID, the same LAST_OPEN_DATE in
        // milliseconds and the same finish flag as 1 or 0; for example cid X last opened at 5000
        // ms and finished queries X, 5000, 1. The first miss ends the check, and
        // replaceShelfContents then rewrites the whole table inside this transaction. Returns
        // whether that rewrite ran; an SQLException while counting one entry's rows skips that
        // entry.
        boolean contentsChanged = false;

        beginOperation();
        try {
            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                final String query = new String(
                        "SELECT CID FROM SHELF_CONTENT_INFO WHERE CID = ? AND LAST_OPEN_DATE = ? AND FINISH_READING = ?");
                for (Object object : shelfContentsInfos) {
                    ShelfContentsInfo sci = (ShelfContentsInfo) object;
                    String dateString = Long.toString(sci.lastOpenDate.getTime());
                    String finishString = Integer.toString(sci.finishReading ? 1 : 0);
                    final Cursor cursor = db.rawQuery(query, new String[] {sci.cid, dateString, finishString});
                    final int rowCount;
                    try {
                        rowCount = cursor.getCount();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        cursor.close();
                    }
                    if (rowCount == 0) {
                        contentsChanged = true;
                        break;
                    }
                }
                if (contentsChanged) {
                    replaceShelfContents(shelfContentsInfos);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return contentsChanged;
    }

    /**
     * Returns column from the LAST_MODIFIED row for cid, or null when there is no row or the value
     * is NULL; column is concatenated into the SQL text while cid is bound.
     */
    private String queryLastModified(String cid, String column) {
        String value = null;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "SELECT " + column + " FROM LAST_MODIFIED WHERE CID=?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(cid)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0 && !cursor.isNull(0)) {
                value = cursor.getString(0);
            }
            cursor.close();
        } finally {
            endOperation();
        }
        return value;
    }

    /**
     * Deletes all SHELF_CONTENT_INFO rows and inserts one per entry, dates as epoch milliseconds
     * and flags as 1 or 0; both dates must be non-null. After an SQLException the transaction ends
     * without success and false is returned.
     */
    private boolean replaceShelfContents(List shelfContentsInfos) {
        boolean rc = true;

        beginOperation();

        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("SHELF_CONTENT_INFO", null, null);
                Iterator shelfContentsInfoIter = shelfContentsInfos.iterator();

                while (shelfContentsInfoIter.hasNext()) {
                    ShelfContentsInfo shelfContentsInfo = (ShelfContentsInfo) shelfContentsInfoIter.next();
                    ContentValues values = new ContentValues();
                    values.put("CID", shelfContentsInfo.cid);
                    values.put("DOWNLOAD_DATE", Long.valueOf(shelfContentsInfo.downloadDate.getTime()));
                    values.put("LAST_OPEN_DATE", Long.valueOf(shelfContentsInfo.lastOpenDate.getTime()));
                    values.put("FINISH_READING", Integer.valueOf(shelfContentsInfo.finishReading ? 1 : 0));
                    values.put("CHANGED", Integer.valueOf(shelfContentsInfo.changed ? 1 : 0));
                    db.insert("SHELF_CONTENT_INFO", null, values);
                }

                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                rc = false;
                return rc;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }

        return rc;
    }

    /**
     * Returns the date_type column of cid's SHELF_CONTENT_INFO row as a Date built from epoch
     * milliseconds. It never returns null: a missing row or NULL value gives the epoch, Date(0).
     */
    private Date queryShelfDate(String cid, String date_type) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "SELECT " + date_type + " FROM " + "SHELF_CONTENT_INFO" + " WHERE CID=?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(cid)});
            cursor.moveToFirst();
            Date isFinished = null;
            if (cursor.getCount() > 0) {
                if(!cursor.isNull(0))
                    isFinished = new Date(cursor.getLong(0));
            }
            cursor.close();
            if(isFinished == null) {
                isFinished = new Date(0L);
            }
            return isFinished;
        } finally {
            endOperation();
        }
    }

    /**
     * Writes every (cid, Integer) pair to BOOKMARK_NUMBER in one transaction; the Integer must be
     * non-null because it is unboxed.
     */
    private boolean saveBookmarkNumbers(List cidNumbers) {
        boolean rc = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                Iterator cidNumIter = cidNumbers.iterator();
                while (cidNumIter.hasNext()) {
                    Pair cidNum = (Pair) cidNumIter.next();
                    saveBookmarkNumber(db, (String) cidNum.first, ((Integer) cidNum.second).intValue());
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    // Opens the helper if needed; it is closed 5 seconds after the last operation ends.
    public void beginOperation() {
        // Any pending idle close is cancelled first, so a helper about to be closed is kept for
        // this operation. Each call must be paired with exactly one endOperation, normally in a
        // finally block; nested pairs, such as getContentsInfo calling getContentsInfos, only
        // raise the count. Example: with the count at 0 and no helper, a new helper is created and
        // the count becomes 1.
        this.helperLock.lock();
        try {
            this.handler.removeCallbacks(this.closeHelperTask);
            if (this.openOperations == 0 && this.dbHelper == null) {
                this.dbHelper = new MGDatabaseManager$MGDatabaseHelper(this, this.context);
            }
            this.openOperations++;
        } finally {
            this.helperLock.unlock();
        }
    }

    /**
     * Lowers the count and, when it reaches zero, reschedules the idle close for 5000 ms later;
     * removing the earlier callback first keeps only one close pending. With two overlapping
     * operations the count goes 2, 1, 0, and only the last end schedules the close.
     */
    private void endOperation() {
        this.helperLock.lock();
        try {
            this.openOperations--;
            if (this.openOperations == 0) {
                this.handler.removeCallbacks(this.closeHelperTask);
                this.handler.postDelayed(this.closeHelperTask, 5000);
            }
        } finally {
            this.helperLock.unlock();
        }
    }

    /**
     * All preferences of this class live in one file named after the manager class, opened with
     * mode 0, which is MODE_PRIVATE.
     */
    final SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("com.talbeza.android.publis_for_android_tongli.MGDatabaseManager", 0);
    }

    /**
     * Returns the table that catalogue reads and ordinary writes use; it is null until
     * setContentsManager has run.
     */
    private String getContentsListTable() {
        this.targetReadLock.lock();
        try {
            return this.contentsListTarget;
        } finally {
            this.targetReadLock.unlock();
        }
    }

    /**
     * Returns the other of CONTENTS_LIST and CONTENTS_LIST2: any target other than CONTENTS_LIST
     * maps to CONTENTS_LIST. contentsListTarget must already be set, or the equals call throws
     * NullPointerException.
     */
    private String getAlternateContentsListTable() {
        this.targetReadLock.lock();
        try {
            String returnTable;
            if(this.contentsListTarget.equals("CONTENTS_LIST")) {
                returnTable = "CONTENTS_LIST2";
            } else {
                returnTable = "CONTENTS_LIST";
            }

            return returnTable;
        } finally {
            this.targetReadLock.unlock();
        }
    }

    /**
     * Appends DOWNLOAD_LIST entries, all of them or only opt_cid's, to contentsInfos and returns
     * the list's resulting size.
     */
    public final int getContentsInfos(ArrayList contentsInfos, String opt_cid) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            return queryContentsInfos(db, contentsInfos, opt_cid);
        } finally {
            endOperation();
        }
    }

    /**
     * Fills map with CID to cover timestamp from DOWNLOADED_COVER_TIMESTAMP and returns how many
     * rows were put, skipping rows with a NULL in either column; an existing map entry with the
     * same CID is overwritten.
     */
    public final int loadCoverTimestamps(HashMap map) {
        int count = 0;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            final String query =
                    "SELECT CID, COVER_TIMESTAMP FROM DOWNLOADED_COVER_TIMESTAMP";
            final Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {
                    do {
                        if (cursor.isNull(0) || cursor.isNull(1)) {
                            continue;
                        }

                        String cid = cursor.getString(0);
                        long ts = cursor.getLong(1);
                        map.put(cid, Long.valueOf(ts));
                        ++count;
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } finally {
            endOperation();
        }
        return count;
    }

    /**
     * Appends bookmarks, all of them or only opt_cid's, to list and returns the count read; an
     * SQLException is printed and 0 is returned.
     */
    public final int getBookmarkList(List list, String opt_cid) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            return queryBookmarks(db, list, opt_cid);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endOperation();
        }
        return 0;
    }

    /**
     * Fills output with one downloaded item per DOWNLOAD_LIST row, keyed by the item's contents
     * id, and returns the number of rows read. A NULL CVER becomes 1.0.0 and LOOKINSIDE counts as
     * true when non-zero. The read runs in a transaction; an SQLException ends it without success,
     * and entries already put stay in output.
     */
    public final int loadDownloadedContents(Map output) {
        Cursor cursor = null;
        int count = 0;

        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                cursor = db.rawQuery("SELECT CID,LOOKINSIDE,CVER FROM DOWNLOAD_LIST;", null);
                if (cursor.moveToFirst()) {
                    do {
                        String cid = null;
                        if (!cursor.isNull(0)) {
                            cid = cursor.getString(0);
                        }

                        int lookInside = 0;
                        if (!cursor.isNull(1)) {
                            lookInside = cursor.getInt(1);
                        }
                        String cver = "1.0.0";
                        if (!cursor.isNull(2)) {
                            cver = cursor.getString(2);
                        }

                        MGDownloadedContentsListItem tmp = new MGDownloadedContentsListItem(cid, lookInside != 0,cver);
                        output.put(tmp.contentsId, tmp);
                        count++;
                    }
                    while (cursor.moveToNext());
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        } finally {
            endOperation();
        }

        return count;
    }

    // Tag group and sub contents cursors are sorted by CID and walked along with the contents cursor.
    final int loadOnlineContents(Map items, ReentrantReadWriteLock.ReadLock _targetReadLock,
            ReentrantReadWriteLock.WriteLock _targetWriteLock) {
        // Fills items with one entry per row of the current contents list, keyed by contents id,
        // and returns the row count. For each row, every tag cursor whose current CID is not
        // greater than the row's CID is scanned by readTagGroupInfos; a match advances that cursor
        // past the row's tags, and an empty result puts it back, so tags of CIDs absent from the
        // list do not swallow rows needed later. The locks are passed to each item unchanged.
        int count = 0;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = null;
            Cursor shelfCursor = null;

            ArrayList allGroups = new ArrayList();
            db.beginTransaction();
            StringBuilder sb = new StringBuilder("SELECT * FROM ").append(getContentsListTable()).append(" ORDER BY CID").append(";");
            try {
                cursor = db.rawQuery(sb.toString(), null);
                count = 0;

                SLIM_CONFIG.TagGroupType groups[] = SLIM_CONFIG.TAG_GROUP_TYPES;
                int j = groups.length;
                for(int i = 0; i < j; ++i) {
                    SLIM_CONFIG.TagGroupType group = groups[i];
                    // One cursor per tag group table, added in SLIM_CONFIG.TAG_GROUP_TYPES order, so
                    // allGroups.get(i) belongs to TAG_GROUP_TYPES[i] when the TagGroup is built
                    // below.
                    Cursor nCursor = db.rawQuery("SELECT * FROM " + getTagGroupTableName(group) + " ORDER BY CID;", null);
                    nCursor.moveToFirst();
                    allGroups.add(nCursor);
                }

                shelfCursor = db.rawQuery("SELECT * FROM SUB_CONTENTS_INFO ORDER BY CID;", null);
                if (cursor.moveToFirst()) {
                    do {
                        String cid = null;
                        MGOnlineContentsListItem item = null;
                        ArrayList tagGroups = new ArrayList();
                        ArrayList tagValues = new ArrayList();
                        if (!cursor.isNull(0)) {
                            // A row with a NULL CID gets empty tag groups and tag values.
                            String tmpCid = cursor.getString(0);
                            for (int i=0; i < allGroups.size(); i++) {
                                Cursor tagCursor = (Cursor) allGroups.get(i);
                                if (!tagCursor.isBeforeFirst() && !tagCursor.isAfterLast()) {
                                    if (!tagCursor.isNull(1)) {
                                        cid = tagCursor.getString(1);
                                    }
                                    // Tags are read only when the tag cursor's current CID is not
                                    // greater than this row's CID; a greater CID means that table
                                    // has no rows for this item, and the cursor stays where it is
                                    // for a later row.
                                    if (tmpCid != null && cid != null && tmpCid.compareTo(cid) >= 0) {
                                        int position = tagCursor.getPosition();
                                        ArrayList tmpTagInfo = readTagGroupInfos(tagCursor, tmpCid);
                                        if(tmpTagInfo.isEmpty()) {
                                            tagCursor.moveToPosition(position);
                                        }
                                        // A TagGroup is added whenever the cursor was scanned,
                                        // even with an empty info list; when the cursor is
                                        // exhausted or its CID is ahead, this type gets no entry
                                        // for the item.
                                        tagGroups.add(new MGOnlineContentsListItem$TagGroup(SLIM_CONFIG.TAG_GROUP_TYPES[i], tmpTagInfo));
                                    }
                                }
                            }

                            // The sub contents cursor is rewound for every row, so
                            // readShelfTagValues always scans from the first row; values are
                            // collected only when that first CID is not greater than the row's
                            // CID.
                            shelfCursor.moveToFirst();
                            if (!shelfCursor.isBeforeFirst() && !shelfCursor.isAfterLast()) {
                                String tmpCid2 = null;
                                if (!shelfCursor.isNull(1)) {
                                    tmpCid2 = shelfCursor.getString(1);
                                }
                                if (tmpCid != null && tmpCid2 != null && tmpCid.compareTo(tmpCid2) >= 0) {
                                    tagValues = readShelfTagValues(shelfCursor, tmpCid);
                                }
                            }
                        }

                        // The item is built from the main cursor's current row; only that cursor's
                        // position drives the outer loop.
                        item = readOnlineContentsItem(cursor, tagGroups, tagValues, _targetReadLock, _targetWriteLock);
                        cid = item.contentsId;
                        items.put(cid, item);
                        ++count;
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // The main, sub contents and tag cursors are all closed whether or not the read
                // succeeded; an SQLException only ends the transaction without success and keeps
                // the items already put.
                if (cursor != null) {
                    cursor.close();
                }
                if (shelfCursor != null) {
                    shelfCursor.close();
                }

                for (int i=0; i < allGroups.size(); i++) {
                    Cursor tagCursor = (Cursor) allGroups.get(i);
                    if (tagCursor != null) {
                        tagCursor.close();
                    }
                }

                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return count;
    }

    /**
     * Returns the stored string, or null when key is absent.
     */
    public final String getPreference(String key) {
        SharedPreferences pref = getPreferences();
        return pref.getString(key, null);
    }

    /**
     * Empties both contents list tables in one transaction; other tables are untouched.
     */
    final void clearAllTables() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                deleteTable(getContentsListTable(), db);
                deleteTable(getAlternateContentsListTable(), db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Empties the alternate contents list using the caller's database and transaction.
     */
    final void clearResumeTarget(SQLiteDatabase db) {
        db.delete(getAlternateContentsListTable(), null, null);
    }

    /**
     * Upserts one DOWNLOAD_LIST entry in its own transaction; any exception is printed and
     * swallowed, the transaction is left uncommitted and the caller gets no result.
     */
    public final void saveContentsInfoSafe(ContentsInfo item) {
        beginOperation();

        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                saveContentsInfo(db, item);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Loads the read target from the CONTENT_LIST_READ_TARGET preference: a missing value or
     * CONTENTS_LIST selects CONTENTS_LIST, and any other value selects CONTENTS_LIST2. The
     * catalogue table lookups depend on this field, so this must be called before them.
     */
    public final void setContentsManager(MGContentsManager manager) {
        this.contentsManager = manager;
        String contentsListTarget = getPreference("CONTENT_LIST_READ_TARGET");
        if(contentsListTarget == null || contentsListTarget.equals("CONTENTS_LIST")) {
            contentsListTarget = "CONTENTS_LIST";
        } else {
            contentsListTarget = "CONTENTS_LIST2";
        }
        this.contentsListTarget = contentsListTarget;
    }

    /**
     * Upserts an item into the current contents list in its own transaction; an exception
     * propagates after the transaction is ended without success and the operation count is
     * released.
     */
    final void saveOnlineContentsSafe(MGOnlineContentsListItemForDBStore item) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                saveOnlineContents(db, getContentsListTable(), item);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    // mode 1 saves the given bookmarks, any other mode deletes them.
    public final boolean saveBookmarkList(int mode, ArrayList items) {
        // An empty list returns false without opening the database. All saves or deletes share one
        // transaction, and the result is true once it is marked successful; any exception is
        // logged and nothing is committed.
        boolean rc = false;
        if(items.isEmpty()) {
            return false;
        }
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                if(mode == 1) {
                    for(int i = 0; i < items.size(); ++i) {
                        saveBookmark(db, (BookMarkListItem)items.get(i));
                    }
                } else {
                    for(int i = 0; i < items.size(); ++i) {
                        deleteBookmark(db, (BookMarkListItem)items.get(i));
                    }
                }
                db.setTransactionSuccessful();
                rc = true;
            } catch (SQLException e) {
                Log.e("PUBLIS", "setBookMarkPageSafe error" + e.toString());
            } catch (Exception e) {
                Log.e("PUBLIS", "addBookMarkInfo error" + e.toString());
            } finally {
                db.endTransaction();
            }

        } finally {
            endOperation();
        }
        return rc;
    }

    final boolean copyContentsForPage(SQLiteDatabase db, int page) {
        // Copies every current-list row whose V1PAGE equals page into the alternate list. The
        // statement is built by concatenation; page is an int, so only digits enter it, and the
        // two tables must share one column layout for the SELECT * insert to work. It always
        // returns true; errors throw.
        db.execSQL("insert into " + getAlternateContentsListTable() + " select * from " + getContentsListTable() + " where " + getContentsListTable() + ".V1PAGE=" + page + ";");
        return true;
    }

    /**
     * Writes to the alternate list first and to the current list only when that write succeeded;
     * returns false as soon as either write fails.
     */
    final boolean saveOnlineContentsToAllLists(SQLiteDatabase db, MGOnlineContentsListItemForDBStore item) {
        boolean rc = saveOnlineContents(db, getAlternateContentsListTable(), item);
        return rc ? saveOnlineContents(db, getContentsListTable(), item) : rc;
    }

    /**
     * Updates the purchase columns of cid's row in the alternate list only and returns whether a
     * row matched; no row is inserted. It uses the encodings of saveOnlineContents: flags as 1 or
     * 0, the date through timestampFormat or NULL, and PARENT_ID_NONE as NULL, so parentId must be
     * non-null.
     */
    final boolean updatePurchase(SQLiteDatabase db, String cid, boolean purchased, Date date, int status, String version, String parentId, boolean purchasedInExtStore) {
        ContentValues values = new ContentValues();
        values.put("CID", cid);

        if (purchased) {
            values.put("PURCHASED", Integer.valueOf(1));
        } else {
            values.put("PURCHASED", Integer.valueOf(0));
        }

        values.put("PURCHASED_DAY", date != null ? this.timestampFormat.format(date) : null);

        values.put("PRICE", version);
        values.put("CURRENCY", Integer.valueOf(status));
        values.put("PARENT_ID", !parentId.equals("PARENT_ID_NONE") ? parentId : null);
        if (purchasedInExtStore) {
            values.put("PURCHASED_IN_EXT_STORE", Integer.valueOf(1));
        } else {
            values.put("PURCHASED_IN_EXT_STORE", Integer.valueOf(0));
        }
        String whereClause = "CID= ?";
        return db.update(getAlternateContentsListTable(), values, whereClause, new String[]{cid}) > 0;
    }

    /**
     * Upserts one bookshelf keyed by UUID in its own transaction; returns false when an
     * SQLException rolls it back.
     */
    public final boolean saveBookshelf(Bookshelf shelf) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            boolean rc = false;
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                putBookshelfValues(values, shelf.getId(), shelf.getName(), shelf.getDescription(),
                        Bookshelf$SortType.indexOf(shelf.getSortType()),
                        Bookshelf$ShelfType.indexOf(shelf.getShelfType()));

                if (db.update("BOOKSHELF_INFO", values, "UUID=?", new String[] {String.valueOf(shelf.getId())}) == 0) {
                    db.insert("BOOKSHELF_INFO", null, values);
                }

                db.setTransactionSuccessful();
                rc = true;
            } catch (final SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }

            return rc;
        } finally {
            endOperation();
        }

    }

    /**
     * Upserts the bookmark number for cid in its own operation and transaction.
     */
    public final boolean saveBookmarkNumberSafe(String cid, int number) {
        boolean rc = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                saveBookmarkNumber(db, cid, number);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * Upserts cid's cover timestamp into DOWNLOADED_COVER_TIMESTAMP, the table loadCoverTimestamps
     * reads back; returns false when an SQLException rolls it back.
     */
    public final boolean saveCoverTimestamp(String cid, long ts) {
        boolean rc = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", cid);
                values.put("COVER_TIMESTAMP", Long.valueOf(ts));

                if (db.update("DOWNLOADED_COVER_TIMESTAMP", values, "CID=?", new String[] {String.valueOf(cid)}) == 0) {
                    db.insert("DOWNLOADED_COVER_TIMESTAMP", null, values);
                }

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }

        return rc;
    }

    /**
     * Upserts one resume position; a null resumePage writes nothing and returns false, and so does
     * an SQLException.
     */
    public final boolean saveResumePageSafe(String cid, MGDatabaseManager$ResumePageData resumePage) {
        boolean success = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (resumePage != null) {
                db.beginTransaction();
                try {
                    saveResumePage(db, cid, resumePage);
                    db.setTransactionSuccessful();
                    success = true;
                } catch (SQLException e) {
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            endOperation();
        }
        return success;
    }

    /**
     * A null value removes key; commit writes synchronously and returns whether the write
     * succeeded.
     */
    public final boolean setPreference(String key, String value) {
        SharedPreferences.Editor ed = getPreferences().edit();
        if (value == null) {
            ed.remove(key);
        } else {
            ed.putString(key, value);
        }
        return ed.commit();
    }

    /**
     * Replaces shelf uuid's contents with the given CIDs. The clear runs in its own transaction
     * and is committed before the inserts start, so when the inserts fail the shelf is left empty
     * and the old list is not restored.
     */
    public final boolean saveBookshelfContents(String uuid, ArrayList contents) {
        beginOperation();

        try {
            clearBookshelfContents(uuid);
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                for (Iterator iterator = contents.iterator(); iterator.hasNext(); ) {
                    String content = (String) iterator.next();
                    ContentValues values = new ContentValues();
                    values.put("UUID", uuid);
                    values.put("CID", content);
                    db.insert("BOOKSHELF_CONTENT_LIST", null, values);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
            finally {
                db.endTransaction();
            }

        } finally {
            endOperation();
        }
    }

    public final boolean saveLastOpenDate(String cid, Date date) {
        return saveShelfDate(cid, "LAST_OPEN_DATE", date);
    }

    /**
     * Adds the given CIDs to shelf shelfContentListUUID without removing its existing rows, all in
     * one transaction; returns false when an SQLException rolls the inserts back.
     */
    public final boolean saveBookshelfContentList(String shelfContentListUUID, List shelfContents) {
        boolean rc = true;
        beginOperation();
        try {
            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (final Object object : shelfContents) {
                    final String cid = (String) object;
                    final ContentValues values = new ContentValues();
                    values.put("UUID", shelfContentListUUID);
                    values.put("CID", cid);
                    db.insert("BOOKSHELF_CONTENT_LIST", null, values);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }

        return rc;
    }

    /**
     * Upserts FINISH_READING as 1 or 0 and sets CHANGED to 1, so the change shows up in
     * hasChangedShelfContents until the flags are cleared.
     */
    public final boolean saveFinishReading(String cid, boolean finish) {
        boolean rc = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", cid);
                if (finish) {
                    values.put("FINISH_READING", Integer.valueOf(1));
                } else {
                    values.put("FINISH_READING", Integer.valueOf(0));
                }
                values.put("CHANGED", Integer.valueOf(1));

                if (db.update("SHELF_CONTENT_INFO", values, "CID=?", new String[] {String.valueOf(cid)}) == 0) {
                    db.insert("SHELF_CONTENT_INFO", null, values);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * Upserts every ContentsInfo in one transaction; any exception rolls all of them back and
     * returns false.
     */
    public final boolean saveContentsInfos(ArrayList items) {
        boolean rc = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < items.size(); i++) {
                    // Before saving, an item whose stored row already has lookInside set gets
                    // lookInside set to false; this changes the caller's object as well as the
                    // stored row.
                    ContentsInfo bInfo = queryContentsInfo(db, ((ContentsInfo) items.get(i)).contentsId);
                    if (bInfo != null && bInfo.lookInside) {
                        ((ContentsInfo) items.get(i)).lookInside = false;
                    }
                    saveContentsInfo(db, (ContentsInfo) items.get(i));
                }
                db.setTransactionSuccessful();
                rc = true;
            } catch (SQLException e) {
                rc = false;
            } catch (Exception e) {
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    // Stores the resume pages when any of them differs from the stored data; returns whether they differed.
    public final boolean saveResumePagesSafe(List resumeDatas) {
        // A pair counts as stored when a row matches its CID, EX1, EX2, EX3 and PAGEREF, with
        // PAGEREF compared by IS NULL when it is null. On the first miss all pairs are written
        // through saveResumePages, whose transaction joins this one. A null list returns false
        // before any transaction starts, and endOperation still runs through the finally block.
        boolean saveResumeDatas = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if (resumeDatas == null) {
                return false;
            }
            db.beginTransaction();
            try {
                final String query = new String(
                        "SELECT CID FROM RESUME_PAGE WHERE ");
                for (Object object : resumeDatas) {
                    Pair p = (Pair) object;
                    String cid = new String((String) p.first);
                    MGDatabaseManager$ResumePageData resumePage = (MGDatabaseManager$ResumePageData) p.second;
                    final ArrayList<String> selectArgs = new ArrayList<String>();
                    final StringBuilder selectBuilder = new StringBuilder(query);
                    selectBuilder.append("CID=?");
                    selectArgs.add(cid);
                    selectBuilder.append(" AND EX1=?");
                    selectArgs.add(String.valueOf(resumePage.ex1));
                    selectBuilder.append(" AND EX2=?");
                    selectArgs.add(String.valueOf(resumePage.ex2));
                    selectBuilder.append(" AND EX3=?");
                    selectArgs.add(String.valueOf(resumePage.ex3));
                    selectBuilder.append(" AND PAGEREF");
                    if (resumePage.pageRef == null) {
                        selectBuilder.append(" IS NULL");
                    } else {
                        selectBuilder.append("=?");
                        selectArgs.add(resumePage.pageRef);
                    }
                    selectBuilder.append(";");

                    final Cursor cursor = db.rawQuery(selectBuilder.toString(), selectArgs.toArray(new String[selectArgs.size()]));
                    final int row;
                    try {
                        cursor.moveToFirst();
                        row = cursor.getCount();
                    } catch (final SQLException e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        cursor.close();
                    }
                    if (row == 0) {
                        saveResumeDatas = true;
                        break;
                    }
                }
                if (saveResumeDatas) {
                    saveResumePages(resumeDatas);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        } finally {
            endOperation();
        }
        return saveResumeDatas;
    }

    /**
     * Deletes all DOWNLOAD_LIST rows; the transaction is marked successful only when at least one
     * row was deleted, and with none deleted there is nothing to roll back.
     */
    public final void clearDownloadList() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int rc = db.delete("DOWNLOAD_LIST", null, null);
                if(rc > 0)
                    db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Upserts an item into the alternate contents list in its own transaction; exceptions
     * propagate after the transaction is ended.
     */
    final void saveAlternateOnlineContentsSafe(MGOnlineContentsListItemForDBStore item) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String contentsListTable = getAlternateContentsListTable();
                saveOnlineContents(db, contentsListTable, item);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Same write as saveAlternateOnlineContentsSafe but on the caller's database and transaction,
     * returning the result of saveOnlineContents.
     */
    final boolean saveAlternateOnlineContents(SQLiteDatabase db, MGOnlineContentsListItemForDBStore item) {
        String contentsListTable = getAlternateContentsListTable();
        return saveOnlineContents(db, contentsListTable, item);
    }

    /**
     * Removes every preference whose key contains str as a substring and commits once; for example
     * str ab removes keys ab and xaby but keeps ba. Returns the commit result.
     */
    public final boolean removePreferencesContaining(String str) {
        SharedPreferences tmpPref = getPreferences();
        Set keySets = tmpPref.getAll().keySet();

        SharedPreferences.Editor edit = tmpPref.edit();
        Iterator it = keySets.iterator();

        // The outer loop runs once: the inner loop visits every key and the method returns right
        // after it.
        while(true) {
            String tmpStr;
            while(it.hasNext()) {
                tmpStr = (String)it.next();
                if(tmpStr.contains(str)) {
                    edit.remove(tmpStr);
                }
            }

            return edit.commit();
        }
    }

    public final boolean setPreferenceAlias(String key, String value) {
        return setPreference(key, value);
    }

    /**
     * Replaces all bookshelves in one transaction and marks it successful only when
     * saveBookshelves reports success, so a failed insert also brings back the deleted rows.
     */
    public final boolean saveBookshelvesSafe(ArrayList shelves) {
        boolean rc = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            rc = saveBookshelves(db, shelves);
            if (rc) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * An empty list returns false at once and leaves the stored bookmarks untouched, so this path
     * never empties the table. Otherwise the result tells whether the stored bookmarks differed
     * and were replaced.
     */
    public final boolean saveBookmarksSafe(List bookmarks) {
        boolean b = false;
        if (bookmarks.isEmpty()) {
            return false;
        }
        beginOperation();
        try {
            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                b = bookmarksChanged(db, bookmarks);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                b = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return b;
    }

    /**
     * Appends one RssItem per RSS_LIST row and returns the count; a null list returns 0 without
     * opening the database. Columns 1 to 7 are read by position into title, description, link,
     * date, author, category and type, and column 0 is not read.
     */
    public final int getRssItems(ArrayList items) {
        int count = 0;
        if (items == null) {
            return 0;
        } else {
            beginOperation();
            try {
                SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery("SELECT * FROM RSS_LIST;", null);
                if(c.moveToFirst()) {
                    do {
                        RssItem tmp = new RssItem();
                        if(!c.isNull(1)) tmp.setTitle(c.getString(1));
                        if(!c.isNull(2)) tmp.setDescription(c.getString(2));
                        if(!c.isNull(3)) tmp.setLink(c.getString(3));
                        if(!c.isNull(4)) tmp.setDate(c.getString(4));
                        if(!c.isNull(5)) tmp.setAuthor(c.getString(5));
                        if(!c.isNull(6)) tmp.setCategory(c.getString(6));
                        if(!c.isNull(7)) tmp.setType(c.getString(7));
                        items.add(tmp);
                        ++count;
                    } while(c.moveToNext());
                }
                c.close();
            } finally {
                endOperation();
            }

            return count;
        }
    }

    /**
     * Reads date_type for cid through queryShelfCursor, current list first and then the alternate
     * one. FREEPERIOD_START and FREEPERIOD_END are parsed with yyyyMMdd, the format
     * saveOnlineContents writes them in, and other columns with timestampFormat. Returns null when
     * no value is found or parsing fails.
     */
    public final Date getShelfDate(String cid, String date_type) {
        beginOperation();
        try {
            Date date = null;
            Cursor c = queryShelfCursor(cid, date_type);
            if (c != null) {
                c.moveToFirst();
                try {
                    if (!c.isNull(0)) {
                        try {
                            if ("FREEPERIOD_START".equals(date_type) || "FREEPERIOD_END".equals(date_type)) {
                                date = this.dayFormat.parse(c.getString(0));
                            } else {
                                date = this.timestampFormat.parse(c.getString(0));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    c.close();
                }
            }
            return date;
        } finally {
            endOperation();
        }
    }

    /**
     * Deletes every resume row without an explicit transaction.
     */
    public final void clearResumePages() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.delete("RESUME_PAGE", null, null);
        } finally {
            endOperation();
        }
    }

    /**
     * Reports whether cid has a row in the alternate contents list; the current list is not
     * checked.
     */
    final boolean hasShelfContent(String cid) {
        boolean rc = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query;
            Cursor cursor = null;

            query = "SELECT * FROM " + getAlternateContentsListTable() + " WHERE CID=?;";
            try {
                cursor = db.rawQuery(query, new String[] {String.valueOf(cid)});
                int rc1 = cursor.getCount();
                if (rc1 <= 0) {
                    rc = false;
                } else {
                    rc = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } finally {
            endOperation();
        }

        return rc;
    }

    /**
     * Wraps saveShelfContents and clearChangedShelfFlags in one outer transaction; their own
     * transactions join it, so the outermost endTransaction decides the commit. Returns whether
     * the shelf contents were rewritten, and the CHANGED flags are cleared either way.
     */
    public final boolean saveShelfContentsSafe(List shelfContentsInfos) {
        boolean rc = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                rc = saveShelfContents(shelfContentsInfos);
                clearChangedShelfFlags();
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * Returns the first DOWNLOAD_LIST entry for cid, or null when there is none; a null cid reads
     * every entry and returns the first one.
     */
    public final ContentsInfo getContentsInfo(String cid) {
        beginOperation();
        try {
            ArrayList<ContentsInfo> result = new ArrayList<ContentsInfo>();
            int rc = getContentsInfos(result, cid);
            if (0 < rc) {
                return result.get(0);
            } else {
                return null;
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Returns column for cid as text, from the current list or else the alternate one, or null
     * when neither has a non-NULL value.
     */
    public final String getShelfColumnValue(String cid, String column) {
        beginOperation();
        try {
            String value = null;
            Cursor c = queryShelfCursor(cid, column);
            if (c != null) {
                c.moveToFirst();
                try {
                    if (!c.isNull(0)) {
                        value = c.getString(0);
                    }
                } finally {
                    c.close();
                }
            }
            return value;
        } finally {
            endOperation();
        }
    }

    /**
     * Returns the distinct CIDs stored in BOOKMARK_PAGE, from the same query that
     * getBookmarkCidList runs.
     */
    public final List getDownloadedContentIds() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            return queryBookmarkContentIds(db);
        } finally {
            endOperation();
        }
    }

    /**
     * Replaces RSS_LIST with items in one transaction. The list is cloned first, so the loop walks
     * a fixed snapshot of the caller's list. GUID receives the item's category and CATEGORY its
     * type. A failed insert stops the loop and returns false, yet rows inserted before it are
     * still committed; an SQLException commits nothing.
     */
    public final boolean saveRssItems(ArrayList items) {
        boolean rc = true;
        ArrayList itemsCopy = (ArrayList) items.clone();
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("RSS_LIST", null, null);
                Iterator itemsIter = itemsCopy.iterator();
                while (itemsIter.hasNext()) {
                    RssItem item = (RssItem) itemsIter.next();
                    ContentValues values = new ContentValues();
                    values.put("TITLE", item.getTitle());
                    values.put("DESCRIPTION", item.getDescription());
                    values.put("URL", item.getLink());
                    values.put("PUBDATE", item.getDate());
                    values.put("AUTHOR", item.getAuthor());
                    values.put("GUID", item.getCategory());
                    values.put("CATEGORY", item.getType());
                    if (-1 == db.insert("RSS_LIST", null, values)) {
                        rc = false;
                        break;
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                rc = false;
                return rc;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * Stores each download date without setting CHANGED; see saveShelfContentDate.
     */
    public final boolean saveDownloadDates(List cidDates) {
        return saveShelfDates(cidDates, "DOWNLOAD_DATE");
    }

    /**
     * Clears bookmarks and bookmark numbers together, in one transaction.
     */
    public final void clearBookmarks() {
        beginOperation();
        try {
            final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("BOOKMARK_PAGE", null, null);
                db.delete("BOOKMARK_NUMBER", null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Deletes the DOWNLOAD_LIST row for contentsId; the transaction is marked successful only when
     * a row was removed.
     */
    public final void removeDownloadListItem(String contentsId) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int rc = db.delete("DOWNLOAD_LIST", "CID=?", new String[] {String.valueOf(contentsId)});
                if(rc > 0)
                    db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Stored in the JARLMD column of LAST_MODIFIED, keyed by cid.
     */
    public final boolean saveJarLastModified(String cid, String lastModified) {
        return saveLastModified(cid, "JARLMD", lastModified);
    }

    // Stores the bookmark numbers when any of them differs from the stored data; returns whether they differed.
    public final boolean saveBookmarkNumbersSafe(List cidBookmarkNumbers) {
        // Each pair matches when a row has its CID and NUMBER; the first miss writes all pairs
        // through saveBookmarkNumbers inside this transaction. A null list ends the transaction
        // just begun and returns false. Each p.second must be non-null because it is unboxed.
        boolean saveBookmarkNumbers = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            if (cidBookmarkNumbers == null) {
                db.endTransaction();
                return false;
            }
            try {
                final String query = new String(
                        "SELECT CID FROM BOOKMARK_NUMBER WHERE CID = ? AND NUMBER = ?");
                for (Object object : cidBookmarkNumbers) {
                    Pair p = (Pair) object;
                    String cid = (String) p.first;
                    Integer bookmarkNumber = (Integer) p.second;

                    final Cursor cursor = db.rawQuery(query, new String[] {cid, Integer.toString(bookmarkNumber.intValue())});
                    final int row;
                    try {
                        cursor.moveToFirst();
                        row = cursor.getCount();
                    } catch (final SQLException e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        cursor.close();
                    }
                    if (row == 0) {
                        saveBookmarkNumbers = true;
                        break;
                    }
                }
                if (saveBookmarkNumbers) {
                    saveBookmarkNumbers(cidBookmarkNumbers);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        } finally {
            endOperation();
        }
        return saveBookmarkNumbers;
    }

    /**
     * Returns the PAGE value of cid's resume row through getResumePage: -1 when none is stored, 1
     * after an SQLException.
     */
    public final int getBookmarkCount(String cid) {
        beginOperation();
        try {
            return getResumePage(cid).getPage();
        } finally {
            endOperation();
        }
    }

    /**
     * Returns the UUID of every BOOKSHELF_INFO_CHANGED row, including rows whose CHANGED is not 1.
     */
    public final ArrayList getChangedBookshelfUuids() {
        ArrayList uuids = new ArrayList();
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT UUID FROM BOOKSHELF_INFO_CHANGED ", null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        uuids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            endOperation();
        }
        return uuids;
    }

    /**
     * Stored in the RSSLMD column of LAST_MODIFIED, with the request URL as the CID key.
     */
    public final boolean saveRssLastModified(String requestUrl, String lastModified) {
        return saveLastModified(requestUrl, "RSSLMD", lastModified);
    }

    /**
     * Reads cid's resume position; an SQLException is printed and gives page 1, extras 0 and an
     * empty page reference.
     */
    public final MGDatabaseManager$ResumePageData getResumePage(final String cid) {
        beginOperation();
        try {
            MGDatabaseManager$ResumePageData owResponsePage = null;
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            owResponsePage = queryResumePage(db, cid);
            return owResponsePage;
        } catch (final SQLException e) {
            e.printStackTrace();
            final MGDatabaseManager$ResumePageData pageData = new MGDatabaseManager$ResumePageData(1, 0, 0, 0, "");
            return pageData;
        } finally {
            endOperation();
        }
    }

    /**
     * Deletes every changed-shelf marker in one transaction.
     */
    public final void clearBookshelfChanges() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete("BOOKSHELF_INFO_CHANGED", null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Returns the DAILYLMD value stored for requestUrl, or null when there is none.
     */
    public final String getDailyLastModified(String requestUrl) {
        return queryLastModified(requestUrl, "DAILYLMD");
    }

    public final ArrayList getBookshelves() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            return readBookshelves(db);
        } finally {
            endOperation();
        }
    }

    public final String getRssLastModified(String requestUrl) {
        return queryLastModified(requestUrl, "RSSLMD");
    }

    /**
     * Returns every SEARCH_LIST_ITEMS value from TAG_GROUP_SEARCH_LIST_ITEMS; an SQLException is
     * printed and the items read so far are returned.
     */
    public final ArrayList getSearchListItems() {
        ArrayList items = new ArrayList();
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            final Cursor cursor = db.rawQuery(
                    "SELECT SEARCH_LIST_ITEMS FROM TAG_GROUP_SEARCH_LIST_ITEMS", null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        } finally {
            endOperation();
        }
        return items;
    }

    /**
     * Returns one ShelfContentsInfo per SHELF_CONTENT_INFO row, with dates rebuilt from epoch
     * milliseconds and flags true when non-zero; an empty table gives an empty list.
     */
    public final List getShelfContentInfos() {
        List shelfContentsInfos = new ArrayList();
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            final String query = new String(
                    "SELECT CID,DOWNLOAD_DATE,LAST_OPEN_DATE,FINISH_READING,CHANGED FROM SHELF_CONTENT_INFO");
            final Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor.getCount() <= 0) {
                    return shelfContentsInfos;
                }
                cursor.moveToFirst();
                do {
                    final String cid = cursor.getString(0);
                    final Date dowunloadDate = new Date(cursor.getLong(1));
                    final Date lastOpenDate = new Date(cursor.getLong(2));
                    final boolean finishReading = cursor.getInt(3) != 0;
                    final boolean changed = cursor.getInt(4) != 0;
                    final ShelfContentsInfo shelfContentsInfo = new ShelfContentsInfo(cid,
                            lastOpenDate, finishReading, changed, dowunloadDate);
                    shelfContentsInfos.add(shelfContentsInfo);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } finally {
            endOperation();
        }
        return shelfContentsInfos;
    }

    /**
     * True only when uuid has a row whose CHANGED is exactly 1; no row or a NULL value gives
     * false.
     */
    public final boolean isShelfChanged(String uuid) {
        boolean changed = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "SELECT CHANGED FROM BOOKSHELF_INFO_CHANGED WHERE UUID=?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(uuid)});
            try {
                cursor.moveToFirst();
                if (cursor.getCount() <= 0) {
                    changed = false;
                } else if (!cursor.isNull(0)) {
                    Integer ch = new Integer(cursor.getInt(0));
                    if (ch.intValue() == 1) {
                        changed = true;
                    } else {
                        changed = false;
                    }
                } else {
                    changed = false;
                }
            } finally {
                cursor.close();
            }

        } finally {
            endOperation();
        }
        return changed;
    }

    /**
     * True when at least one SHELF_CONTENT_INFO row has CHANGED = 1, as set by markContentChanged,
     * saveFinishReading and shelf dates other than DOWNLOAD_DATE.
     */
    public final boolean hasChangedShelfContents() {
        boolean changed = false;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(new StringBuilder().append("SELECT ").append("CHANGED").append(" FROM ").append("SHELF_CONTENT_INFO").append(" WHERE CHANGED=1").toString(), null);
            if (cursor.getCount() > 0) {
                changed = true;
            }
            cursor.close();
            return changed;
        } finally {
            endOperation();
        }
    }

    /**
     * Upserts a BOOKSHELF_INFO_CHANGED row for uuid with CHANGED 1; clearBookshelfChanges and
     * deleteBookshelf remove it.
     */
    public final boolean markShelfChanged(String uuid) {
        boolean rc = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("UUID", uuid);
                values.put("CHANGED", Integer.valueOf(1));
                if (db.update("BOOKSHELF_INFO_CHANGED", values, "UUID=?", new String[] {String.valueOf(uuid)}) == 0) {
                    db.insert("BOOKSHELF_INFO_CHANGED", null, values);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * Returns the CIDs on shelf uuid in the order the cursor yields them.
     */
    public final ArrayList getBookshelfContents(String uuid) {
        beginOperation();
        try {
            ArrayList cids = new ArrayList();
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT CID FROM BOOKSHELF_CONTENT_LIST WHERE UUID=?", new String[] {String.valueOf(uuid)});
            if (c.moveToFirst()) {
                do {
                    cids.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
            return cids;
        } finally {
            endOperation();
        }
    }

    /**
     * Deletes every SHELF_CONTENT_INFO row without an explicit transaction.
     */
    public final void clearShelfContents() {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.delete("SHELF_CONTENT_INFO", null, null);
        } finally {
            endOperation();
        }
    }

    /**
     * LAST_OPEN_DATE holds epoch milliseconds, so descending order with LIMIT 1 gives the most
     * recently opened CID; returns null when there is none or the query fails.
     */
    public final String getLastOpenedContentId() {
        String cid = null;
        beginOperation();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        try {
            String query = new String(
                    "SELECT CID FROM SHELF_CONTENT_INFO WHERE LAST_OPEN_DATE IS NOT NULL ORDER BY LAST_OPEN_DATE DESC LIMIT 1");
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() <= 0 || cursor.isNull(0)) {
                    cid = null;
                } else {
                    cid = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            endOperation();
        }
        return cid;
    }

    /**
     * Deletes shelf uuid's CIDs; the transaction is marked successful only when a row was removed.
     */
    public final void clearBookshelfContents(String uuid) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int rc = db.delete("BOOKSHELF_CONTENT_LIST", "UUID=?", new String[] {String.valueOf(uuid)});
                if(rc > 0)
                    db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Maps each non-NULL CID to its last-open date built from epoch milliseconds, or Date(0) when
     * the date is NULL; an empty table gives an empty map.
     */
    public final Map getLastOpenDates() {
        beginOperation();
        try {
            Map lastOpenDates = new HashMap();
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = new String(
                    "SELECT CID,LAST_OPEN_DATE FROM SHELF_CONTENT_INFO");
            Cursor cursor = db.rawQuery(query, null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() <= 0) {
                    return lastOpenDates;
                }
                do {
                    if (!cursor.isNull(0)) {
                        Date lastOpenDate = new Date(0);
                        if (!cursor.isNull(1)) {
                            lastOpenDate = new Date(cursor.getLong(1));
                        }
                        lastOpenDates.put(cursor.getString(0), lastOpenDate);
                    }
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
            return lastOpenDates;
        } finally {
            endOperation();
        }
    }

    /**
     * Upserts CHANGED 1 for cid, creating a row with only CID and CHANGED when none exists.
     */
    public final boolean markContentChanged(String cid) {
        boolean rc = true;

        beginOperation();

        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("CID", cid);
                values.put("CHANGED", Integer.valueOf(1));

                if (db.update("SHELF_CONTENT_INFO", values, "CID=?", new String[] {String.valueOf(cid)}) == 0) {
                    db.insert("SHELF_CONTENT_INFO", null, values);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                e.printStackTrace();
                rc = false;
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
        return rc;
    }

    /**
     * Returns Date(0) when no download date is stored.
     */
    public final Date getDownloadDate(String contentsId) {
        return queryShelfDate(contentsId, "DOWNLOAD_DATE");
    }

    /**
     * Returns the CIDs whose FINISH_READING is exactly 1, skipping rows with a NULL in either
     * column.
     */
    public final List getFinishedContentIds() {
        beginOperation();
        try {

            List cids = new ArrayList();
            final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            final String query = new String(
                    "SELECT CID,FINISH_READING FROM SHELF_CONTENT_INFO");
            final Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor.getCount() <= 0) {
                    return cids;
                }
                cursor.moveToFirst();
                do {
                    if (cursor.isNull(0) || cursor.isNull(1)) {
                        continue;
                    }
                    if (cursor.getInt(1) == 1) {
                        cids.add(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
            return cids;

        } finally {
            endOperation();
        }
    }

    public final Date getLastOpenDate(String cid) {
        return queryShelfDate(cid, "LAST_OPEN_DATE");
    }

    /**
     * Flips between CONTENTS_LIST and CONTENTS_LIST2 under the write lock, so no table lookup runs
     * during the change. The preference is written before the field so that the next
     * setContentsManager after a restart selects the same table; the field changes even if the
     * commit fails.
     */
    public final void switchContentsListTarget() {
        this.targetWriteLock.lock();
        try {
            String contentsListTarget;
            if (this.contentsListTarget.equals("CONTENTS_LIST")) {
                contentsListTarget = "CONTENTS_LIST2";
            } else {
                contentsListTarget = "CONTENTS_LIST";
            }
            setPreference("CONTENT_LIST_READ_TARGET", contentsListTarget);
            this.contentsListTarget = contentsListTarget;
        } finally {
            this.targetWriteLock.unlock();
        }
    }

    final void saveListLastUpdate() {
        setPreference("LIST_LASTUP", "00000000000000");
    }

    /**
     * True only when cid's FINISH_READING is exactly 1; no row or a NULL value gives false.
     */
    public final boolean isFinishReading(String cid) {
        boolean isFinished = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "SELECT FINISH_READING FROM SHELF_CONTENT_INFO WHERE CID=?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(cid)});
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                isFinished = false;
            } else if (!cursor.isNull(0)) {
                Integer finish = new Integer(cursor.getInt(0));
                if (finish.intValue() == 1) {
                    isFinished = true;
                } else {
                    isFinished = false;
                }
            } else {
                isFinished = false;
            }
            cursor.close();
            return isFinished;
        } finally {
            endOperation();
        }
    }

    /**
     * Returns cid's stored bookmark number, or 0 when there is no row or the value is NULL.
     */
    public final int getBookmarkNumber(String cid) {
        int bookmarkNumber = 0;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "SELECT NUMBER FROM BOOKMARK_NUMBER WHERE CID=?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(cid)});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                if (!cursor.isNull(0)) bookmarkNumber = cursor.getInt(0);
            }
            cursor.close();
            return bookmarkNumber;
        } finally {
            endOperation();
        }
    }

    /**
     * True only when ctype has an ALERTED value of exactly 1; no row or a NULL value gives false.
     */
    public final boolean isDownloadAlerted(String ctype) {
        boolean isAlerted = true;
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String query = "SELECT ALERTED FROM DOWNLOAD_ALERT WHERE CTYPE=?";
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(ctype)});
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                isAlerted = false;
            } else if (!cursor.isNull(0)) {
                Integer finish = new Integer(cursor.getInt(0));
                if (finish.intValue() == 1) {
                    isAlerted = true;
                } else {
                    isAlerted = false;
                }
            } else {
                isAlerted = false;
            }
            cursor.close();
            return isAlerted;

        } finally {
            endOperation();
        }
    }

    /**
     * Upserts ALERTED 1 for ctype; returns false when an SQLException rolls it back.
     */
    public final boolean markDownloadAlerted(String ctype) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            boolean rc = true;
            try {
                ContentValues values = new ContentValues();
                values.put("CTYPE", ctype);
                values.put("ALERTED", Integer.valueOf(1));
                if (db.update("DOWNLOAD_ALERT", values, "CTYPE=?", new String[] {String.valueOf(ctype)}) == 0) {
                    db.insert("DOWNLOAD_ALERT", "", values);
                }
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                rc = false;
            } finally {
                db.endTransaction();
            }
            return rc;
        } finally {
            endOperation();
        }
    }

    /** Removes the bookshelf uuid: its row, its changed flag and its contents list. */
    public final void deleteBookshelf(String uuid) {
        beginOperation();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The three deletes commit together or not at all.
            try {
                String[] args = new String[] {uuid};
                db.delete("BOOKSHELF_INFO", "UUID=?", args);
                db.delete("BOOKSHELF_INFO_CHANGED", "UUID=?", args);
                db.delete("BOOKSHELF_CONTENT_LIST", "UUID=?", args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            endOperation();
        }
    }

    /** The contents ids that have bookmarks. */
    public final List getBookmarkCidList() {
        beginOperation();
        // Reads through queryBookmarkContentIds, so the ids are distinct and in the order first
        // seen.
        try {
            return queryBookmarkContentIds(this.dbHelper.getReadableDatabase());
        } finally {
            endOperation();
        }
    }

    /**
     * One SHELF_CONTENT_INFO row.
     */
    public static class ShelfContentsInfo {
        /**
         * Contents id of the row; lastOpenDate and downloadDate come from columns stored as epoch
         * milliseconds.
         */
        public final String cid;
        public final Date lastOpenDate;
        public final boolean finishReading;
        public final boolean changed;
        public final Date downloadDate;

        public ShelfContentsInfo(String cid, Date lastOpenDate, boolean finishReading, boolean changed, Date downloadDate) {
            this.cid = cid;
            this.lastOpenDate = lastOpenDate;
            this.finishReading = finishReading;
            this.changed = changed;
            this.downloadDate = downloadDate;
        }
    }
}
