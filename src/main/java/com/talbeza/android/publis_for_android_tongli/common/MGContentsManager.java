/*
 * Keeps the state of the content being viewed, checks downloaded content against its encrypted
 * licence, and looks after a static online-contents cache that every instance shares. Page paths
 * are built from the current ContentsInfo and the page state that setCurrentPage stores. A licence
 * is read from the contents directory, decrypted natively with secretKey, parsed by parseLicense
 * into an MGLicense, and then compared file by file with the disk; each failing item goes into
 * missingItems and missingCount. The static sharedCache and sharedItemsSnapshot are guarded by
 * sharedLock, and the per-instance downloadedContents map by instanceLock. setManagers must run
 * before any method that touches the database, the files or the tools. Changes reach observers
 * through Observable notifications that carry ObserverNotificationInfo objects.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.util.EpubFileListComparator;
import com.talbeza.android.publis_for_android_tongli.util.ContentPermissionUtil;
import com.talbeza.android.publis_for_android_tongli.util.CoverRenderer;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.publis_for_android_tongli.viewer.magazine.MGLinkHistory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Observable so that notifyContentsStatusChanged and notifyContentsListUpdating can push
 * ObserverNotificationInfo objects to every registered observer.
 */
public class MGContentsManager extends Observable {
    /**
     * Package-private and null until setManagers runs, so calls that reach the database before
     * that throw NullPointerException.
     */
    MGDatabaseManager databaseManager;
    MGFileManager fileManager;
    /**
     * Its getBytes() result is the key handed to nativeDecryptLicense for every licence this
     * instance reads.
     */
    protected String secretKey;
    protected Context context;
    /**
     * Built in setManagers and handed the shared cache and shared locks, so the tools and this
     * class guard the cache with the same lock.
     */
    private volatile ContentsV1Tool contentsV1Tool;
    private volatile ContentsListTool contentsListTool;
    private MGTaskManager taskManager;
    private CoverRenderer coverRenderer;
    /**
     * Fair per-instance lock that guards downloadedContents; loadDownloadedContentsFromDb and
     * removeContents write under it, and lookups read under it.
     */
    protected final ReentrantReadWriteLock instanceLock = new ReentrantReadWriteLock(true);
    protected final ReentrantReadWriteLock.ReadLock instanceReadLock = instanceLock.readLock();
    protected final ReentrantReadWriteLock.WriteLock instanceWriteLock = instanceLock.writeLock();
    /**
     * Static, so every instance of this class and both tools serialize on one fair lock around
     * sharedCache and sharedItemsSnapshot.
     */
    protected static final ReentrantReadWriteLock sharedLock = new ReentrantReadWriteLock(true);
    protected static final ReentrantReadWriteLock.ReadLock sharedReadLock = sharedLock.readLock();
    protected static final ReentrantReadWriteLock.WriteLock sharedWriteLock = sharedLock.writeLock();
    /**
     * Static cache of online list items, keyed by contents id and shared by all instances.
     */
    protected static final OnlineContentsItemCache sharedCache = new OnlineContentsItemCache();
    /**
     * Maps a contents id to its MGDownloadedContentsListItem; it is refilled from the database as
     * a whole by loadDownloadedContentsFromDb.
     */
    protected volatile Map downloadedContents = new HashMap();
    /**
     * Null means no content is open; getCurrentContents and every path builder then return null or
     * throw.
     */
    private volatile ContentsInfo currentContentsInfo = null;
    protected String currentKeyword = null;
    protected volatile String currentContentsId = null;
    /**
     * Holds -1 until setCurrentPage stores a one-based value; resetPageState returns it to -1.
     */
    protected volatile int currentPageIndex = -1;
    protected volatile int currentPageCount = -1;
    protected volatile int pageDirection = 0;
    /**
     * Stack of MGLinkHistory entries; it is null after releaseLinkHistory, and the push methods
     * then return -1.
     */
    protected ArrayList linkHistory = new ArrayList();
    protected ArrayList pendingHistory = new ArrayList();
    /**
     * Guards lastListUpdate between setLastListUpdate and saveListLastUpdate.
     */
    private final Object stateLock = new Object();
    private String lastListUpdate = null;
    protected String listJsonVersion = null;
    private final Object syncLock = new Object();
    protected String listLastUpdateRecord = null;
    protected final String checkoutsPath = SLIM.DATA_PATH + "checkouts/pnew2";
    private volatile int refreshCount = 0;
    /**
     * Lazily built unmodifiable list of the cache values; snapshotContents reuses it until
     * resetCache sets it to null.
     */
    protected static volatile List sharedItemsSnapshot = null;
    /**
     * Static monitor that serializes deleteFilesInDirectory across instances and threads.
     */
    private static final Object sharedSyncLock = new Object();
    /**
     * Strings remembered by getOrStoreKey; entries are only added, never removed.
     */
    private final ArrayList pendingCids;
    /**
     * Added to each item that refreshOnlineContentsList handles.
     */
    private final MGContentsManager$OnContentsStatusChangedListener statusListener;

    /**
     * Sets only the context, the key and the listener; the managers and tools come later from
     * setManagers.
     */
    public MGContentsManager(Context ctx, String key) {
        super();
        this.pendingCids = new ArrayList();
        this.statusListener = (new MGContentsManagerStatusListener(this));
        this.context = ctx;
        this.secretKey = key;
    }

    /**
     * Arrays.binarySearch is only defined when TAB_NAMES is sorted by the same comparator. The
     * result is true only when the configured type equals group and the keyword is found.
     */
    public final boolean hasTagGroup(SLIM_CONFIG.TagGroupType group, String keyword) {
        boolean flag = false;
        // keywords holds only the one keyword, so the loop runs once and a single miss returns
        // false.
        String[] keywords = {keyword};
        // All four checks must pass; a null or empty TAB_NAMES, or a type other than group, gives
        // false without searching.
        if (SLIM_CONFIG.DEFAULT_TAG_GROUP != null && SLIM_CONFIG.TAB_NAMES != null
                && SLIM_CONFIG.TAB_NAMES.length != 0 && SLIM_CONFIG.DEFAULT_TAG_GROUP == group) {
            for (String name : keywords) {
                if (Arrays.binarySearch(SLIM_CONFIG.TAB_NAMES, name, new MGContentsManagerStringComparator(this)) < 0) {
                    return flag;
                }
            }
            flag = true;
        }

        return flag;
    }

    /**
     * The argument is stored as a target page. A type-0 entry is pushed only when the list is
     * empty or the last entry is a type-0 entry for a different page; for example, if the last
     * entry targets page 5, pushing 5 again adds nothing. When the last entry has another type,
     * nothing is added. Returns the new size, or -1 after releaseLinkHistory.
     */
    public final int pushLinkHistory(int contents_type) {
        int size;
        if(this.linkHistory == null) {
            size = -1;
        } else {
            if(this.linkHistory.size() == 0) {
                this.linkHistory.add(MGLinkHistory.forPage(contents_type));
            } else {
                MGLinkHistory last = (MGLinkHistory) this.linkHistory.get(this.linkHistory.size() - 1);
                if(last.type == 0 && contents_type != last.targetPage) {
                    this.linkHistory.add(MGLinkHistory.forPage(contents_type));
                }
            }
            size = this.linkHistory.size();
        }

        return size;
    }

    /**
     * Always appends an entry record with no duplicate check, and returns the new size or -1 once
     * the history has been released.
     */
    public final int pushLinkHistoryEntry(int contents_type) {
        int size;
        if(this.linkHistory == null) {
            size = -1;
        } else {
            this.linkHistory.add(MGLinkHistory.forEntry(contents_type));
            size = this.linkHistory.size();
        }

        return size;
    }

    /**
     * Last in, first out: removes and returns the newest entry, or null when the history is empty
     * or released.
     */
    public final MGLinkHistory popLinkHistory() {
        MGLinkHistory history = null;
        if(this.linkHistory != null && this.linkHistory.size() != 0) {
            history = (MGLinkHistory) this.linkHistory.get(this.linkHistory.size() - 1);
            this.linkHistory.remove(this.linkHistory.size() - 1);
        }

        return history;
    }

    /**
     * Leaves the list null, so later pushes return -1 and pops return null until clearLinkHistory
     * runs.
     */
    public final void releaseLinkHistory() {
        if(this.linkHistory != null) {
            this.linkHistory.clear();
            this.linkHistory = null;
        }

    }

    /**
     * Always ends with a new empty list, so it also revives a history that releaseLinkHistory set
     * to null.
     */
    public final void clearLinkHistory() {
        if(this.linkHistory != null && this.linkHistory.size() > 0) {
            this.linkHistory.clear();
            this.linkHistory = null;
        }

        this.linkHistory = new ArrayList();
    }

    /**
     * On a database miss the previous current contents stay in place and the result is false.
     */
    public final boolean loadContentsInfo(String contentsId) {
        boolean loaded = false;
        ContentsInfo info = this.databaseManager.getContentsInfo(contentsId);
        if(info != null) {
            this.currentContentsInfo = info;
            loaded = true;
        }

        return loaded;
    }

    /**
     * Passing null clears the current contents and returns false.
     */
    public final boolean setCurrentContents(ContentsInfo ci) {
        boolean isSet = false;
        this.currentContentsInfo = ci;
        if(ci != null) {
            isSet = true;
        }

        return isSet;
    }

    public final ContentsInfo getCurrentContents() {
        ContentsInfo info = null;
        if(this.currentContentsInfo != null) {
            info = this.currentContentsInfo;
        }

        return info;
    }

    public final boolean hasCurrentContents() {
        boolean hasContents = false;
        if(this.currentContentsInfo != null) {
            hasContents = true;
        }

        return hasContents;
    }

    public final String getSearchWord() {
        return this.currentKeyword;
    }

    /**
     * After this, getPageFilePath returns null until setCurrentPage runs again.
     */
    public final void resetPageState() {
        this.currentContentsId = null;
        this.currentPageIndex = -1;
        this.currentPageCount = -1;
        this.pageDirection = 0;
    }

    /**
     * Stores pageNumber plus one; for example, page 0 becomes 1, which getPageFilePath later
     * formats as "_001_".
     */
    public final void setCurrentPage(String contentsId, int pageNumber, int pageCount, int direction) {
        this.currentContentsId = contentsId;
        this.currentPageIndex = pageNumber + 1;
        this.pageDirection = direction;
        this.currentPageCount = pageCount;
    }

    /**
     * Maps a native page to a file suffix by using the content's pageNum. With pageNum 20: -1
     * gives 19, 25 gives 1, and 7 gives 6. Throws IllegalStateException when no contents are
     * current.
     */
    public final int convertPageToFileSuffix(int nativePage) {
        ContentsInfo info = this.getCurrentContents();
        if(info == null) {
            throw new IllegalStateException("MGContentsManager:convertNativePageToFileSuffixNum ContentsInfo is null");
        }

        int result = info.pageNum;
        if(nativePage < 0) {
            --result;
        } else if(nativePage > result) {
            result = 1;
        } else {
            result = nativePage - 1;
        }

        return result;
    }

    /**
     * Delegates to nextPageIndex with the content's pageNum; with 20 pages, -1 gives 1, 25 gives
     * 19, and 7 gives 8.
     */
    public final int convertNativePage(int nativePage) {
        ContentsInfo info = this.getCurrentContents();
        if(info == null) {
            throw new IllegalStateException("MGContentsManager:convertNativePageToFileSuffixNum ContentsInfo is null");
        }

        return MGContentsManager.nextPageIndex(nativePage, info.pageNum);
    }

    /**
     * Counts pages in reverse from the end. For a full content with pageNum 20, suffix 3 gives 20
     * - 3 - 1 = 16, suffix 25 gives 19, and a negative suffix gives 0. For a look-inside content,
     * the suffix is first lowered by one and the permitted page count is used; with permission 1
     * to 10, suffix 3 becomes 2 and the result is 10 - 2 - 1 = 7.
     */
    public final int convertFileSuffixToPage(int fileSuffixNum) {
        ContentsInfo info = this.getCurrentContents();
        if(info == null) {
            throw new IllegalStateException("MGContentsManager:convertNativePageToFileSuffixNum ContentsInfo is null");
        }

        int pageCount = 0;
        if(info.lookInside) {
            pageCount = this.getPageCountValue();
            fileSuffixNum -= 1;
        } else {
            pageCount = info.pageNum;
        }

        if(fileSuffixNum >= 0) {
            int page = fileSuffixNum > pageCount ? pageCount - 1 : pageCount - fileSuffixNum - 1;
            return page;
        }

        int page = 0;
        return page;
    }

    /**
     * The cast to MGPurchaseContentsManager means this must be an instance of that subclass, or a
     * ClassCastException follows. The cover renderer is built first because both tools take it as
     * an argument.
     */
    public final void setManagers(MGDatabaseManager dbm, MGFileManager fileManager, MGTaskManager taskManager) {
        this.databaseManager = dbm;
        this.fileManager = fileManager;
        this.taskManager = taskManager;
        this.coverRenderer = new CoverRenderer(this.context, this.fileManager, this.taskManager, ((MGPurchaseContentsManager)this));
        this.contentsV1Tool = new ContentsV1Tool(this, this.databaseManager, MGContentsManager.sharedCache, MGContentsManager.sharedReadLock, MGContentsManager.sharedWriteLock, this.coverRenderer);
        this.contentsListTool = new ContentsListTool(this.context, this, this.databaseManager, MGContentsManager.sharedCache, MGContentsManager.sharedReadLock, MGContentsManager.sharedWriteLock, this.coverRenderer);
    }

    /**
     * Also reloads downloadedContents from the database, so it needs setManagers first; it always
     * returns true.
     */
    public final boolean initListVersion() {
        this.listJsonVersion = this.databaseManager.getPreference("LIST_JSONVER");
        this.loadDownloadedContentsFromDb();
        return true;
    }

    public final byte[] readLicenseFile(String licensePath) {
        return MGContentsManager.readLicenseBytes(licensePath);
    }

    /**
     * Every element must be an MGOnlineContentsListItem, or the cast throws; each item gets this
     * instance's cover renderer.
     */
    public final void applyRenderer(Collection items) {
        Iterator iterator = items.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                return;
            }
            Object item = iterator.next();
            ((MGOnlineContentsListItem)item).setCoverRenderer(this.coverRenderer);
        }
    }

    /**
     * Needs current contents and all three page-state fields set by setCurrentPage; otherwise it
     * returns null. The path has the form contentsId/imgFileName_NNN_currentContentsId_FFF plus
     * imgSuffix. With currentPageIndex 3, pageCount 10 and pageIndex 0, a forward direction gives
     * "_003_…_001" and direction 1 gives "_003_…_010".
     */
    public final String getPageFilePath(int pageIndex) {
        String path = null;
        ContentsInfo info = this.getCurrentContents();
        if((info != null) && (this.currentPageIndex != -1) && (this.currentPageCount != -1) && (this.currentContentsId != null)) {
            int pageNumber = this.currentPageIndex;
            int direction = this.pageDirection;
            int pageCount = this.currentPageCount;
            String contentsId = this.currentContentsId;
            // a reversed direction counts the files from the other end
            int fileNumber = (direction == 1 ? pageCount - 1 - pageIndex : pageIndex) + 1;
            path = MGContentsManager.concat(new StringBuilder(info.contentsId).append(File.separatorChar).append(info.imgFileName)
                    .append(String.format("_%03d_", Integer.valueOf(pageNumber))).append(contentsId)
                    .append(String.format("_%03d", Integer.valueOf(fileNumber))).toString(), info.imgSuffix);
        }

        return path;
    }

    /**
     * The page index is zero-based, so index 0 produces the "_index_001" file; null when no
     * contents are current.
     */
    public final String getIndexFilePath(int pageIndex) {
        ContentsInfo info = this.getCurrentContents();
        String path = info != null ? MGContentsManager.concat(new StringBuilder(info.contentsId).append(File.separatorChar)
                .append(info.imgFileName).append("_index").append(String.format("_%03d", Integer.valueOf(pageIndex + 1)))
                .toString(), info.imgSuffix) : null;
        return path;
    }

    /**
     * Type 0 selects the "_index_cover" image and type 1 the "_index_title" image; any other type,
     * or no current contents, gives null.
     */
    public final String getIndexPageFile(int type) {
        String path = null;
        ContentsInfo info = this.getCurrentContents();
        if(info != null) {
            StringBuilder builder = new StringBuilder(info.contentsId);
            builder.append(File.separatorChar);
            builder.append(info.imgFileName);
            builder.append("_index");
            switch(type) {
                case 0:
                    path = MGContentsManager.concat(builder.append("_cover").toString(), info.imgSuffix);
                    break;
                case 1:
                    path = MGContentsManager.concat(builder.append("_title").toString(), info.imgSuffix);
                    break;
                default:
                    break;
            }
        }
        return path;
    }

    /**
     * The page number is zero-based, so 0 gives "_001". Types 1 to 3 select the large, medium and
     * thumbnail images with imgSuffix, type 4 selects the untagged text file with textSuffix, and
     * type 5 selects the "_layer" file with jsonSuffix. Other types give null.
     */
    public final String getPageFileByType(int pageNumber, int type) {
        String path = null;
        ContentsInfo info = this.getCurrentContents();
        if(info != null) {
            StringBuilder builder = new StringBuilder(info.contentsId);
            builder.append(File.separatorChar);
            builder.append(info.imgFileName);
            builder.append(String.format("_%03d", Integer.valueOf(pageNumber + 1)));
            switch(type) {
                case 1:
                    path = MGContentsManager.concat(builder.append("_large").toString(), info.imgSuffix);
                    break;
                case 2:
                    path = MGContentsManager.concat(builder.append("_medium").toString(), info.imgSuffix);
                    break;
                case 3:
                    path = MGContentsManager.concat(builder.append("_thumbnail").toString(), info.imgSuffix);
                    break;
                case 4:
                    path = MGContentsManager.concat(builder.toString(), info.textSuffix);
                    break;
                case 5:
                    path = MGContentsManager.concat(builder.append("_layer").toString(), info.jsonSuffix);
                    break;
                default:
                    break;
            }
        }
        return path;
    }

    /**
     * Joins the current contents id and the entry name and leaves the rest to
     * MGFileManager.getFilePath with the uniqueEntry flag.
     */
    public final String getContentsFilePath(String entryName, boolean uniqueEntry) {
        ContentsInfo info = this.getCurrentContents();
        String path = info != null ? MGFileManager.getFilePath(info.contentsId + File.separatorChar + entryName, uniqueEntry) : null;
        return path;
    }

    /**
     * Type 0 selects the common loading image and type 1 the medium dummy image; other types
     * return null before any path is built.
     */
    public final String getLoadingImagePath(int type) {
        String path = null;
        ContentsInfo info = this.getCurrentContents();
        if(info != null) {
            StringBuilder builder = new StringBuilder(info.contentsId);
            builder.append(File.separatorChar);
            builder.append(info.imgFileName);
            switch(type) {
                case 0:
                    builder.append("_common_loading");
                    break;
                case 1:
                    builder.append("_common_dummy_medium");
                    break;
                default:
                    return path;
            }
            path = MGContentsManager.concat(builder.toString(), info.imgSuffix);
        }
        return path;
    }

    /**
     * Builds the large dummy image path in the same form as the other builders, or null with no
     * current contents.
     */
    public final String getDummyLargePath() {
        ContentsInfo info = this.getCurrentContents();
        String path = info != null ? new StringBuilder(info.contentsId).append(File.separatorChar).append(info.imgFileName)
                .append("_common_dummy_large").append(info.imgSuffix).toString() : null;
        return path;
    }

    public final void deleteFile(String filePath) {
        MGFileManager.deleteRecursively(filePath);
    }

    /**
     * Removes contentsId/license, the same path that readLicenseBytes reads.
     */
    public final void deleteLicenseFile(String contentsId) {
        StringBuilder builder = new StringBuilder(contentsId).append(File.separatorChar).append("license");
        MGFileManager.deleteRecursively(builder.toString());
    }

    /**
     * Acts only while contents are current. It returns true when the keyword changed, including
     * from null to the empty string, and false when it was already empty.
     */
    public final boolean clearSearchWord() {
        boolean cleared = false;
        if(this.currentContentsInfo != null) {
            if(!"".equals(this.currentKeyword)) {
                this.currentKeyword = "";
                cleared = true;
            }

        }

        return cleared;
    }

    /**
     * Number of permitted pages from getPageValue, or -1 with no current contents.
     */
    public final int getPageCountValue() {
        int value = -1;
        ContentsInfo info = this.getCurrentContents();
        if(info == null) {
            return value;
        }

        value = this.getPageValue(info, 0);
        return value;
    }

    /**
     * First permitted page, or -1 with no current contents.
     */
    public final int getStartPage() {
        int value = -1;
        ContentsInfo info = this.getCurrentContents();
        if(info == null) {
            return value;
        }

        value = this.getPageValue(info, 1);
        return value;
    }

    /**
     * Last permitted page, or -1 with no current contents.
     */
    public final int getEndPage() {
        int value = -1;
        ContentsInfo info = this.getCurrentContents();
        if(info == null) {
            return value;
        }

        value = this.getPageValue(info, 2);
        return value;
    }

    /**
     * The argument is the contents directory whose licence file is read. Returns -1 when the
     * licence is absent, when decryption gives null, or when the JSON array, its first object or
     * its agreement is empty. An IOException while decoding leaves the format null, which
     * contentFormatToType turns into 1. Other runtime failures, such as a missing agreement, are
     * not caught here.
     */
    public final int getContentFormatType(String checkoutId) {
        int type;
        byte[] licenseBytes = MGContentsManager.readLicenseBytes(checkoutId);
        if(licenseBytes == null) {
            type = -1;
        } else {
            byte[] decrypted = MGContentsManager.nativeDecryptLicense(licenseBytes, this.secretKey.getBytes());
            if(decrypted == null) {
                type = -1;
            } else {
                String contentFormat;
                try {
                    ArrayList list = (ArrayList)JSON.decode(new ByteArrayInputStream(decrypted));
                    if(list.size() == 0) {
                        return -1;
                    }

                    Map root = (Map)list.get(0);
                    if(root.size() == 0) {
                        return -1;
                    }

                    Map agreement = (Map)root.get("agreement");
                    if(agreement.size() == 0) {
                        return -1;
                    }

                    contentFormat = (String)agreement.get("content_format");
                }
                catch(IOException e) {
                    e.printStackTrace();
                    contentFormat = null;
                }
                type = MGContentsManager.contentFormatToType(contentFormat);
            }
        }

        return type;
    }

    /**
     * num selects the value: 0 is the page count, 1 the first page and 2 the last page. When ci
     * already holds both permission bounds they are used directly; for example, head 3 and tail 12
     * give a count of 10. Otherwise the licence is decrypted and parsed, and its range is written
     * back into ci, so later calls skip the licence. A licence that cannot be parsed, or one with
     * no permission, gives -1.
     */
    private int getPageValue(ContentsInfo ci, int num) {
        int value = 0;
        if((ci.permissionHead != -1) && (ci.permissionTail != -1)) {
            int start = ci.permissionHead;
            int end = ci.permissionTail;
            switch(num) {
                case 0:
                    value = end - start + 1;
                    break;
                case 1:
                    value = start;
                    break;
                case 2:
                    value = end;
                    break;
                default:
                    break;
            }
        } else {
            byte[] decrypted = MGContentsManager.nativeDecryptLicense(MGContentsManager.readLicenseBytes(ci.contentsId), this.secretKey.getBytes());
            MGContentsManager$MGLicense license = MGContentsManager.parseLicense(decrypted);
            if(license == null) {
                value = -1;
            } else if(license.permission == null) {
                value = -1;
            } else {
                // Default range when the permission type is neither page nor epub_last_page; it
                // yields a count of 1, start 1 and end 1.
                int[] range = {1, 1};
                MGContentsManager$MGLicensePermissionType type = ContentPermissionUtil.decidePermissionType2(license);
                switch(type) {
                    case page:
                        range = ContentPermissionUtil.getPageRange(license);
                        break;
                    case epub_last_page:
                        range = ContentPermissionUtil.getEpubLastPage(license);
                        break;
                    default:
                        break;
                }

                int start = range[0];
                int end = range[1];
                ci.permissionHead = start;
                ci.permissionTail = end;
                switch(num) {
                    case 0:
                        value = end - start + 1;
                        break;
                    case 1:
                        value = start;
                        break;
                    case 2:
                        value = end;
                        break;
                    default:
                        value = 0;
                        break;
                }
            }
        }

        return value;
    }

    /**
     * Any content id can be given, not only the current one; the key is always this instance's
     * secretKey.
     */
    public final MGContentsManager$MGLicense loadLicenseForCurrent(String cid, MGContentsManager$LoadLicenseSortMode sortMode) {
        return MGContentsManager.loadLicense(cid, this.secretKey, sortMode);
    }

    /**
     * NONE returns the licence in file order. Formats 6, 9 and 11 are sorted with
     * EpubFileListComparator, which receives true only for SORT_MINIMAL. Every other format is
     * reordered by the steps below.
     */
    private static MGContentsManager$MGLicense loadLicense(String cid, String secretKey, MGContentsManager$LoadLicenseSortMode sortMode) {
        MGContentsManager$MGLicense license = parseLicense(nativeDecryptLicense(MGContentsManager.readLicenseBytes(cid), secretKey.getBytes()));
        if((license != null) && (sortMode != MGContentsManager$LoadLicenseSortMode.NONE)) {
            boolean is_full_sort_mode = sortMode == MGContentsManager$LoadLicenseSortMode.SORT_MINIMAL;

            switch(license.contentFormat) {
                case 6:
                case 9:
                case 11:{
                    Collections.sort(license.fileItems, new EpubFileListComparator(is_full_sort_mode));
                    break;
                }
                default: {
                    // info file first, loading images dropped, dummy and layer images moved to the front
                    List files = license.fileItems;
                    // The break right after the move ends the for-each before its iterator is used
                    // again, which keeps the change to the list from raising
                    // ConcurrentModificationException.
                    for (MGContentsManager$MGDLFileItem item : (List<MGContentsManager$MGDLFileItem>) files) {
                        if (MGContentsManager.isInfoJsonFile(item.path)) {
                            files.remove(item);
                            files.add(0, item);
                            break;
                        }
                    }
                    for (int index = 0; index < files.size(); index++) {
                        MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem) files.get(index);
                        if (MGContentsManager.isLoadingFile(item.path)) {
                            files.remove(item);
                            // Steps back so that the element which slid into the freed slot is
                            // examined too.
                            index--;
                        }
                    }
                    for (int index = 0; index < files.size(); index++) {
                        MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem) files.get(index);
                        if (MGContentsManager.isDummyMediumFile(item.path)) {
                            // Moving the element at index to 0 shifts the earlier elements up by
                            // one, so the next index holds the element that followed it and none
                            // is visited twice; later moves land ahead of earlier ones, which
                            // reverses their relative order.
                            files.remove(item);
                            files.add(0, item);
                        }
                    }
                    for (int index = 0; index < files.size(); index++) {
                        MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem) files.get(index);
                        // This pass runs last, so layer files end up before the dummy files, and
                        // both come before the info file placed by the first pass.
                        if (MGContentsManager.isLayerFile(item.path)) {
                            files.remove(item);
                            files.add(0, item);
                        }
                    }
                    break;
                }
            }
        }

        return license;
    }

    /**
     * Expects a JSON array whose first object holds an agreement map and a contents list. JSONIC
     * decodes numbers as BigDecimal, hence the casts. Any exception, including a missing
     * jar_file_name, jar_file_size or contents key, makes the result null, as does an empty array
     * or a null buffer.
     */
    private static MGContentsManager$MGLicense parseLicense(byte[] buffer) {
        MGContentsManager$MGLicense license = null;
        if(buffer == null) {
            return license;
        }

        try {
            ArrayList list = (ArrayList)JSON.decode(new ByteArrayInputStream(buffer));
            if(list.size() > 0) {
                Map root = (Map)list.get(0);
                root.get("version");
                Map agreement = (Map)root.get("agreement");
                String contentId = (String)agreement.get("content_id");
                String key = (String)agreement.get("key");
                String permission = null;
                if(agreement.containsKey("permission")) {
                    // The permission value is rendered through toString and every '=' becomes ':',
                    // so later permission checks read this text form.
                    permission = agreement.get("permission").toString().replace('=', ':');
                }

                agreement.get("content_type");
                String urlPrefix = (String)agreement.get("url_prefix");
                if(agreement.containsKey("datetime")) {
                    agreement.get("datetime");
                }

                String contentVersion = null;
                if(agreement.containsKey("content_version")) {
                    // A numeric version is turned into dotted text by formatVersion; for example,
                    // 123 becomes "1.2.3".
                    contentVersion = MGContentsManager.formatVersion(((BigDecimal)agreement.get("content_version")).intValue(), (Pattern) null);
                }

                int contentFormat = 1;
                if(agreement.containsKey("content_format")) {
                    contentFormat = MGContentsManager.contentFormatToType(((String)agreement.get("content_format")));
                }

                String jarFileName = (String)agreement.get("jar_file_name");
                int jarFileSize = ((BigDecimal)agreement.get("jar_file_size")).intValue();
                long layerJarFileSize = 0L;
                String layerJarFileName;
                if(agreement.containsKey("layer_jar_file_name")) {
                    layerJarFileName = (String)agreement.get("layer_jar_file_name");
                    // The layer jar size is read only when the name is non-empty; an empty name
                    // leaves the size at 0.
                    if(layerJarFileName.length() != 0) {
                        layerJarFileSize = ((BigDecimal)agreement.get("layer_jar_file_size")).intValue();
                    }
                } else {
                    layerJarFileName = null;
                }

                ArrayList files = new ArrayList();
                ArrayList contents = (ArrayList)root.get("contents");
                int index = 0;
                while(index < contents.size()) {
                    // Each entry needs content_file_name and a numeric content_file_size; these
                    // become the file items that the verify methods check.
                    Map entry = (Map)contents.get(index);
                    files.add(new MGContentsManager$MGDLFileItem((String)entry.get("content_file_name"),
                            ((BigDecimal)entry.get("content_file_size")).intValue()));
                    ++index;
                }

                license = new MGContentsManager$MGLicense(contentId, permission, urlPrefix, contentVersion, contentFormat, jarFileName, jarFileSize, layerJarFileName, layerJarFileSize, files);
                license.key = key;
            }

        }
        catch(Exception e) {
            e.printStackTrace();
            license = null;
        }

        return license;
    }

    /**
     * Reads under the licence's monitor, the same one the verify methods hold while they update
     * the count; -1 means it has not been counted since the last reset.
     */
    public static int getLicenseCount(MGContentsManager$MGLicense license) {
        synchronized(license) {
            return license.missingCount;
        }
    }

    /**
     * Starts from 0 and counts the file items whose path is not in missingItems and whose name
     * isFileTypeMatch accepts for the format. For format 1 with "p_001_large.jpg" on disk and
     * "p_002_large.jpg" missing, the result is 1. Paths are compared by equals, pair by pair.
     */
    private static void countMissingFiles(MGContentsManager$MGLicense license, int contents_format) {
        license.missingCount = 0;
        Iterator fileIterator = license.fileItems.iterator();
        while(fileIterator.hasNext()) {
            Object file = fileIterator.next();
            boolean isMissing = false;
            Iterator missingIterator = license.missingItems.iterator();
            while(missingIterator.hasNext()) {
                Object missing = missingIterator.next();
                if(!((MGContentsManager$MGDLFileItem)file).path.equals(((MGContentsManager$MGDLFileItem)missing).path)) {
                    continue;
                }

                isMissing = true;
                break;
            }

            if((!isMissing) && (MGContentsManager.isFileTypeMatch(contents_format, ((MGContentsManager$MGDLFileItem)file).path))) {
                ++license.missingCount;
            }
        }

    }

    /**
     * True only when every item verified and missingItems stayed empty. With missing files and a
     * non-null ci, the count is refreshed by the content's format. Java monitors are reentrant, so
     * the inner synchronized block in verifyLicenseFilesInternal does not block this thread.
     */
    static boolean verifyAndCollect(MGContentsManager$MGLicense license, ContentsInfo ci, MGFileManager fileManager) {
        boolean complete = false;
        if(license != null) {
            synchronized(license) {
                if(MGContentsManager.verifyLicenseFilesInternal(license, ci, fileManager, true)) {
                    if(license.missingItems.size() > 0) {
                        if(ci != null) {
                            MGContentsManager.countMissingFiles(license, ci.format);
                        }
                    } else {
                        complete = true;
                    }
                }

            }
        }

        return complete;
    }

    /**
     * Stops at the first failing item and checks sizes through verifyFileItem; unlike
     * verifyAndCollect, it does not count the missing files.
     */
    static boolean verifyLicenseFiles(MGContentsManager$MGLicense license, ContentsInfo oi, MGFileManager fileManager) {
        return MGContentsManager.verifyLicenseFilesFull(license, oi, fileManager, true);
    }

    /**
     * Unlike verifyLicenseFilesFull, it visits every item, so missingItems ends up holding every
     * failure. requireVerified selects the size check of verifyFileItem or the restore check of
     * verifyFileItemWithCopy. The jar item is skipped here because addLicenseInfoItem has already
     * checked the jar. For a non-null licence it always returns true.
     */
    private static boolean verifyLicenseFilesInternal(MGContentsManager$MGLicense license, ContentsInfo oi, MGFileManager fileManager, boolean requireVerified) {
        if(license == null) {
            return false;
        }

        synchronized(license) {
            MGContentsManager.resetLicenseState(license);
            MGContentsManager.addLicenseInfoItem(license, fileManager);
            boolean hasIndex = MGContentsManager.hasIndexPages(oi);
            Iterator iterator = license.fileItems.iterator();
            while(iterator.hasNext()) {
                Object item = iterator.next();
                if(!(((MGContentsManager$MGDLFileItem)item).path.equals(license.jarFileName))) {
                    if(requireVerified) {
                        MGContentsManager.verifyFileItem(((MGContentsManager$MGDLFileItem)item), license, hasIndex, oi, fileManager);
                    } else {
                        MGContentsManager.verifyFileItemWithCopy(license, ((MGContentsManager$MGDLFileItem)item), oi, hasIndex, fileManager);
                    }
                }
            }

            return true;
        }
    }

    /**
     * Daily-page exceptions apply only when the feature is on and at least one daily page is
     * listed; a null ci means none apply.
     */
    private static boolean hasIndexPages(ContentsInfo ci) {
        return ci == null ? false : ci.dailyPageEnabled && ci.dailyPages.size() > 0;
    }

    /**
     * Clears the previous results and marks the count as not yet computed with -1.
     */
    private static void resetLicenseState(MGContentsManager$MGLicense license) {
        if(!license.missingItems.isEmpty()) {
            license.missingItems.clear();
        }

        license.missingCount = -1;
    }

    /**
     * A file that exists but is one of the info JSON names is deleted and recorded as missing. A
     * file that fails isFileValid for the licensed size is also deleted and recorded. A file that
     * does not exist is judged by verifyFileExists.
     */
    private static boolean verifyFileItem(MGContentsManager$MGDLFileItem item, MGContentsManager$MGLicense license, boolean hasIndex, ContentsInfo ci, MGFileManager fm) {
        boolean valid = false;
        String filePath = new StringBuilder(license.contentsId).append(File.separatorChar).append(item.path).toString();
        if(MGFileManager.fileExists(filePath)) {
            if(MGContentsManager.isInfoFile(item.path)) {
                MGFileManager.deleteRecursively(filePath);
                license.missingItems.add(item);
            } else if(!fm.isFileValid(filePath, item.size)) {
                MGFileManager.deleteRecursively(filePath);
                license.missingItems.add(item);
            } else {
                valid = true;
            }
        } else {
            valid = MGContentsManager.verifyFileExists(license, item, filePath, ci, hasIndex);
        }

        return valid;
    }


    /**
     * Verifies without ContentsInfo, so the info file is parsed from disk and each item goes
     * through restoreFile instead of the size check.
     */
    static boolean verifyLicenseFilesNoInfo(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        synchronized(license) {
            boolean valid = MGContentsManager.verifyLicenseFilesFull(license, null, fileManager, false);
            return valid;
        }
    }

    /**
     * Checks items in list order and returns false at the first one that fails. Reaching an
     * info-file item returns true at once, so items after it are not checked. When ci is null,
     * that item must exist on disk and parse into at least one ContentsInfo, or the result is
     * false.
     */
    private static boolean verifyLicenseFilesFull(MGContentsManager$MGLicense license, ContentsInfo ci, MGFileManager fileManager, boolean useCache) {
        if(license == null) {
            return false;
        }

        MGContentsManager.resetLicenseState(license);
        MGContentsManager.addLicenseInfoItem(license, fileManager);
        boolean hasIndex = MGContentsManager.hasIndexPages(ci);
        int index = 0;
        while(index < license.fileItems.size()) {
            MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem) license.fileItems.get(index);
            if(!(item.path.equals(license.jarFileName))) {
                if(MGContentsManager.isInfoFile(item.path)) {
                    ContentsInfo info;
                    if(ci == null) {
                        if(!MGFileManager.fileExists(license.contentsId + File.separatorChar + item.path)) {
                            return false;
                        }

                        ArrayList list = MGContentsManager.parseContentsList(license.contentsId);
                        if((list == null) || (list.isEmpty())) {
                            return false;
                        }

                        info = (ContentsInfo) list.get(0);
                    } else {
                        info = ci;
                    }

                    if((info.format == 1) && (info.scrollMode == 1)) {
                        return true;
                    }
                    return true;
                }

                if(useCache ? !MGContentsManager.verifyFileItem(item, license, hasIndex, ci, fileManager)
                        : !MGContentsManager.verifyFileItemWithCopy(license, item, ci, hasIndex, fileManager)) {
                    return false;
                }
            }

            ++index;
        }

        return true;
    }

    /**
     * Asks the file manager to restore the file at the licensed size. A false result or an
     * IOException counts as broken, and the file is deleted and recorded as missing. A file that
     * does not exist goes to verifyFileExists.
     */
    private static boolean verifyFileItemWithCopy(MGContentsManager$MGLicense license, MGContentsManager$MGDLFileItem item, ContentsInfo ci, boolean hasIndex, MGFileManager fm) {
        boolean valid = false;
        String filePath = new StringBuilder(license.contentsId).append(File.separatorChar).append(item.path).toString();
        if(MGFileManager.fileExists(filePath)) {
            boolean broken;
            try {
                broken = !fm.restoreFile(filePath, item.size, false);
            }
            catch(IOException e) {
                e.printStackTrace();
                broken = true;
            }

            if(broken) {
                MGFileManager.deleteRecursively(filePath);
                license.missingItems.add(item);
            } else {
                valid = true;
            }
        } else {
            valid = MGContentsManager.verifyFileExists(license, item, filePath, ci, hasIndex);
        }

        return valid;
    }

    /**
     * Decides whether an absent file can be excused. An absent non-info file is missing unless
     * daily pages apply and its three-digit number is listed. For example, with imgFileName "p"
     * and dailyPages [3, 4], "p_003_large.jpg" yields 3 and is excused. A missing file also has
     * its "_dat" companion deleted. An absent info file is excused only when ci is given.
     */
    private static boolean verifyFileExists(MGContentsManager$MGLicense license, MGContentsManager$MGDLFileItem item, String filePath, ContentsInfo ci, boolean hasIndex) {
        if(!MGContentsManager.isInfoFile(item.path)) {
            boolean missing = true;
            if(hasIndex) {
                String pagePrefix = ci.imgFileName + "_";
                String indexPrefix = ci.imgFileName + "_index_";
                // Index names are tested first because every index name also starts with the plain
                // page prefix.
                if(item.path.startsWith(indexPrefix)) {
                    if((ci.dailyIndexes != null) && (ci.dailyIndexes.size() > 0)) {
                        int length = indexPrefix.length();
                        try {
                            int number = Integer.parseInt(item.path.substring(length, length + 3));
                            // files of daily pages are not required
                            missing = !ci.dailyIndexes.contains(Integer.valueOf(number));
                        }
                        catch(Exception ignored) {
                        }
                    }
                } else if(item.path.startsWith(pagePrefix)) {
                    int length = pagePrefix.length();
                    try {
                        // A name too short for three digits, or with non-digits there, throws; the
                        // catch leaves the file counted as missing.
                        int number = Integer.parseInt(item.path.substring(length, length + 3));
                        missing = !ci.dailyPages.contains(Integer.valueOf(number));
                    }
                    catch(Exception ignored) {
                    }
                }
            }

            if(missing) {
                MGFileManager.deleteRecursively(filePath + "_dat");
                license.missingItems.add(item);
                return false;
            }

            return true;
        }

        if(ci == null) {
            MGFileManager.deleteRecursively(filePath + "_dat");
            license.missingItems.add(item);
            return false;
        }

        return true;
    }

    /**
     * When the jar does not verify, it is added as a file item and placed first in missingItems,
     * so a download retries it before anything else.
     */
    private static void addLicenseInfoItem(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        if(!MGContentsManager.verifyJarEntries(license, fileManager)) {
            MGContentsManager$MGDLFileItem entry = new MGContentsManager$MGDLFileItem(license.jarFileName, license.jarFileSize);
            license.fileItems.add(entry);
            license.missingItems.add(0, entry);
        }

    }

    /**
     * A licence with no jar name or a zero jar size passes. Otherwise the jar must match its
     * licensed size, and each entry must be listed in fileItems. A jar with no entries passes. A
     * jar that fails, including on an IOException, is deleted.
     */
    private static boolean verifyJarEntries(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        if(license.jarFileName == null || license.jarFileSize == 0L) {
            return true;
        }

        StringBuilder builder = new StringBuilder(license.contentsId);
        builder.append(File.separatorChar);
        builder.append(license.jarFileName);
        boolean valid;
        if(!fileManager.isFileValid(builder.toString(), license.jarFileSize)) {
            valid = false;
        } else {
            FileInputStream fileStream = null;
            try {
                String path = MGFileManager.getFilePath(builder.toString(), false);
                fileStream = new FileInputStream(path);
                JarInputStream jarStream = new JarInputStream(fileStream);
                valid = true;
                JarEntry entry;
                // every entry must be listed in the license with the same size
                while(valid && (entry = jarStream.getNextJarEntry()) != null) {
                    valid = false;
                    for(int index = 0; index < license.fileItems.size(); index++) {
                        MGContentsManager$MGDLFileItem item = (MGContentsManager$MGDLFileItem) license.fileItems.get(index);
                        if(entry.getName().equals(item.getPath())) {
                            valid = entry.getSize() == item.size;
                            break;
                        }
                    }
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                valid = false;
            }
            finally {
                if(fileStream != null) {
                    try {
                        fileStream.close();
                    } catch(IOException ignored) {
                    }
                }
            }
        }

        if(!valid) {
            MGFileManager.deleteRecursively(builder.toString());
        }

        return valid;
    }

    /**
     * Uses the restore check on every item. With ci given, a lone missing info file is forgiven
     * and the result is true. On any other miss, missingCount is recomputed by the licence's own
     * content format and the result is false.
     */
    static boolean verifyLicenseForUpdate(MGContentsManager$MGLicense license, ContentsInfo ci, MGFileManager fileManager) {
        if(license == null) {
            return false;
        }

        synchronized(license) {
            if(!MGContentsManager.verifyLicenseFilesInternal(license, ci, fileManager, false)) {
                return false;
            }

            if(ci != null) {
                int size = license.missingItems.size();
                if((1 == size) && MGContentsManager.isInfoFile(((MGContentsManager$MGDLFileItem) license.missingItems.get(0)).path)) {
                    license.missingItems.clear();
                }

            }

            if(license.missingItems.size() <= 0) {
                return true;
            }

            MGContentsManager.countMissingFiles(license, license.contentFormat);
            return false;
        }
    }

    /**
     * Only reports whether every file restores; missingItems and missingCount are left as they
     * are.
     */
    static boolean isLicenseValid(MGContentsManager$MGLicense license, MGFileManager fm) {
        boolean confirmed = false;
        if(license != null) {
            confirmed = MGContentsManager.verifyLicenseFilesExist(license, fm);
        }

        return confirmed;
    }

    /**
     * Info files, including the aozora and wallpaper variants matched by endsWith, keep the
     * previous value, which is still true because the loop stops at the first false. On the first
     * file that fails to restore, the stamp file under the contents directory is deleted and the
     * result is false.
     */
    private static boolean verifyLicenseFilesExist(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        boolean allExist = true;
        String rootLicense = new StringBuilder(license.contentsId).append(File.separatorChar).toString();
        String licensePath = rootLicense + license.stampFileName;
        boolean fileValid = true;
        Iterator iterator = license.fileItems.iterator();
        while(iterator.hasNext()) {
            Object item = iterator.next();
            try {
                String filePath = rootLicense + ((MGContentsManager$MGDLFileItem)item).path;
                fileValid = !filePath.endsWith("info_1_0_0.json") ? fileManager.restoreFile(filePath, ((MGContentsManager$MGDLFileItem)item).size, false) : fileValid;
            }
            catch(IOException e) {
                e.printStackTrace();
                fileValid = false;
            }

            if(!fileValid) {
                MGFileManager.deleteRecursively(licensePath);
                allExist = false;
                break;
            }
        }

        return allExist;
    }

    /**
     * Maps the numeric type back to a format name; 1 and any unknown number give jpg.
     */
    public static String getFormatName(int format) {
        SLIM.ContentFormat fmt;
        switch(format) {
            case 0: {
                fmt = SLIM.ContentFormat.aozora;
                break;
            }
            case 2: {
                fmt = SLIM.ContentFormat.wallpaper;
                break;
            }
            case 3: {
                fmt = SLIM.ContentFormat.sound;
                break;
            }
            case 4: {
                fmt = SLIM.ContentFormat.video;
                break;
            }
            case 5: {
                fmt = SLIM.ContentFormat.epub;
                break;
            }
            case 6: {
                fmt = SLIM.ContentFormat.epub_fixedlayout;
                break;
            }
            case 7: {
                fmt = SLIM.ContentFormat.xmdf;
                break;
            }
            case 8: {
                fmt = SLIM.ContentFormat.epub_secured;
                break;
            }
            case 9: {
                fmt = SLIM.ContentFormat.epub_omf;
                break;
            }
            case 10: {
                fmt = SLIM.ContentFormat.pdf;
                break;
            }
            case 11: {
                fmt = SLIM.ContentFormat.epub_text_fixedlayout;
                break;
            }
            default: {
                fmt = SLIM.ContentFormat.jpg;
                break;
            }
        }

        return fmt.toString();
    }

    /**
     * Null, empty, jpg and unknown names all give 1; unknown names also print a stack trace. Both
     * aozora and ibunko map to 0, so getFormatName(contentFormatToType("ibunko")) returns
     * "aozora".
     */
    public static int contentFormatToType(String contentFormat) {
        int type = 1;
        if((contentFormat == null) || (contentFormat.length() == 0)) {
            return 1;
        }

        SLIM.ContentFormat fmt = null;
        try {
            fmt = SLIM.ContentFormat.valueOf(contentFormat);
        }
        catch(Exception e) {
            e.printStackTrace();
            fmt = SLIM.ContentFormat.jpg;
        }

        switch(fmt) {
            case aozora:
            case ibunko: {
                return 0;
            }
            case epub: {
                return 5;
            }
            case epub_fixedlayout: {
                return 6;
            }
            case epub_text_fixedlayout: {
                return 11;
            }
            case epub_secured: {
                return 8;
            }
            case epub_omf: {
                return 9;
            }
            case sound: {
                return 3;
            }
            case video: {
                return 4;
            }
            case wallpaper: {
                return 2;
            }
            case xmdf: {
                return 7;
            }
            case pdf: {
                return 10;
            }
            default: {
                return type;
            }
        }
    }

    /**
     * True for every type from 6 up, which includes 7 (xmdf) and 10 (pdf) as well as the EPUB
     * layouts.
     */
    public static boolean isLayerFormat(int format) {
        return  format >= 6;
    }

    /**
     * Same as updateContentsV1Full except that the tool receives false for its second argument.
     */
    protected final MGContentsManager$UpdateDbResult updateContentsV1(byte[] data, MGTaskManager$Cancellable cancellable, boolean sound, int contentsType) {
        return this.contentsV1Tool.updateContentsFromJson(data, false, cancellable, sound, contentsType);
    }

    protected final MGContentsManager$UpdateDbResult updateContentsV1Full(byte[] data, MGTaskManager$Cancellable cancellable, boolean sound, int contentsType) {
        return this.contentsV1Tool.updateContentsFromJson(data, true, cancellable, sound, contentsType);
    }

    /**
     * Type 1 accepts names containing "_large". Types 6, 8 and 9 accept jpeg, jpg, png or gif by
     * substring, ignoring case. Type 11 accepts xhtml. Every other type accepts nothing, so
     * countMissingFiles yields 0 for it.
     */
    static boolean isFileTypeMatch(int contentsType, String fileName) {
        boolean fileType = true;
        switch(contentsType) {
            case 1: {
                if(fileName.indexOf("_large") == -1) {
                    fileType = false;
                }
                break;
            }
            case 6:
            case 8:
            case 9: {
                String tmpFile = fileName.toLowerCase();
                boolean isImageFile = tmpFile.indexOf(".jpeg") != -1 || tmpFile.indexOf(".jpg") != -1
                        || tmpFile.indexOf(".png") != -1 || tmpFile.indexOf(".gif") != -1;
                if(!isImageFile) {
                    fileType = false;
                }
                break;
            }
            case 11: {
                if(!fileName.toLowerCase().contains(".xhtml")) {
                    fileType = false;
                }
                break;
            }
            default: {
                fileType = false;
                break;
            }
        }

        return fileType;
    }

    /**
     * Plain substring test, so any path containing "layer" anywhere matches.
     */
    public static boolean isLayerFile(String fileName) {
        return fileName.contains("layer");
    }

    public static boolean isLoadingFile(String fileName) {
        return fileName.contains("loading");
    }

    public static boolean isDummyMediumFile(String fileName) {
        return fileName.contains("dummy_medium");
    }

    /**
     * Exact names only, unlike isInfoJsonFile, which also matches these names inside longer paths.
     */
    protected static boolean isInfoFile(String fileName) {
        return fileName.equals("info_1_0_0.json") || fileName.equals("aozora_info_1_0_0.json") || fileName.equals("wallpaper_info_1_0_0.json");
    }

    public static boolean isInfoJsonFile(String fileName) {
        return fileName.contains("info_1_0_0.json");
    }

    /**
     * Takes the shared read lock so that a concurrent writer cannot change the cache during the
     * check.
     */
    public static boolean isCacheEmpty() {
        MGContentsManager.sharedReadLock.lock();
        try {
            return MGContentsManager.sharedCache.isEmpty();
        }
        finally {
            MGContentsManager.sharedReadLock.unlock();
        }
    }

    public static int getCacheSize() {
        MGContentsManager.sharedReadLock.lock();
        try {
            return MGContentsManager.sharedCache.size();
        }
        finally {
            MGContentsManager.sharedReadLock.unlock();
        }
    }

    /**
     * New ids enter the cache only while it holds fewer than 10000 items, but an id already
     * present is always replaced. The database write happens whether or not the cache took the
     * item.
     */
    final void cacheOnlineItem(SQLiteDatabase db, boolean sound, MGOnlineContentsListItem item, MGOnlineContentsListItemForDBStore storeItem) {
        if(MGContentsManager.sharedCache.size() < 10000 || MGContentsManager.sharedCache.containsKey(item.contentsId)) {
            MGContentsManager.sharedCache.putItem(item, sound);
        }

        if(sound) {
            this.databaseManager.saveOnlineContentsToAllLists(db, storeItem);
            return;
        }

        this.databaseManager.saveOnlineContentsToAllLists(db, (storeItem));
        return;
    }

    /**
     * The caller chooses the shared lock mode; the transaction result is mapped through
     * UpdateDbResult.valueOf. The lock is released before the optional System.gc call, so the
     * collection does not hold up other threads.
     */
    final MGContentsManager$UpdateDbResult updateDb(boolean hasWriteLock, boolean gc, MGDatabaseManager$WriteTransactinableRunner runner) {
        if(hasWriteLock) {
            MGContentsManager.sharedWriteLock.lock();
        }else {
            MGContentsManager.sharedReadLock.lock();
        }
        try {
            return MGContentsManager$UpdateDbResult.valueOf(this.databaseManager.runInTransaction(runner));
        }
        finally {
            if(hasWriteLock) {
                MGContentsManager.sharedWriteLock.unlock();
            }else {
                MGContentsManager.sharedReadLock.unlock();
            }
            if(gc) {
                System.gc();
            }
        }
    }

    /**
     * Empties the cache entirely under the write lock; sharedItemsSnapshot is left as it is.
     */
    static void clearCache() {
        MGContentsManager.sharedWriteLock.lock();
        try {
            MGContentsManager.sharedCache.clearTotal();
        }
        finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    /**
     * Drops the cache's saved state and the values snapshot, so the next snapshotContents rebuilds
     * the list from the cache.
     */
    static void resetCache() {
        MGContentsManager.sharedWriteLock.lock();
        try {
            MGContentsManager.sharedCache.discardSaved();
            MGContentsManager.sharedItemsSnapshot = null;
        }
        finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    public static MGOnlineContentsListItem getOnlineContentsItem(String cid) {
        MGContentsManager.sharedReadLock.lock();
        try {
            return MGContentsManager.sharedCache.getItem(cid);
        }
        finally {
            MGContentsManager.sharedReadLock.unlock();
        }
    }

    /**
     * Sets the cached item's checked flag to match l, then starts a check thread at
     * Thread.MIN_PRIORITY. The thread starts even when the item is not cached.
     */
    protected final void startCoverThread(String contentsId, boolean l) {
        if(contentsId == null) {
            return;
        }

        MGOnlineContentsListItem coverItemTmp = MGContentsManager.getOnlineContentsItem(contentsId);
        if(coverItemTmp != null) {
            if(!l) {
                coverItemTmp.setChecked(false);
            } else {
                coverItemTmp.setChecked(true);
            }
        }

        Thread coverThread = new MGContentsManagerCheckThread(this, contentsId, coverItemTmp);
        coverThread.setPriority(1);
        coverThread.start();
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * object is marked changed.
     */
    protected final void notifyContentsStatusChanged(String contentId, ContentsListStatus$ContentsStatus status) {
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER;
        info.contentsStatusInfo = new ObserverNotificationInfo$ContentsStatusInfo();
        info.contentsStatusInfo.contentsId = contentId;
        info.contentsStatusInfo.status = status;
        setChanged();
        notifyObservers(info);
    }

    /**
     * Logs the flags, then sends a list-received notification with setChanged first for the same
     * reason as above.
     */
    protected final void notifyContentsListUpdating(boolean start, boolean isFirst, boolean isLast, int response) {
        Log.i("PUBLIS",
                "notifyContentsListUpdating isFirst=" + isFirst + ", isLast=" + isLast + ", start=" + start + ", response=" + response);
        ObserverNotificationInfo$ContentsListReceivedInfo receivedInfo = new ObserverNotificationInfo$ContentsListReceivedInfo(start,
                isFirst, isLast, response);
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER;
        info.contentsListInfo = receivedInfo;
        setChanged();
        notifyObservers(info);
    }

    /**
     * Downloaded items return first. For the others, the status is set only when the item is in no
     * download state (MGContentsManagerStatusCheckable).
     */
    protected final void setInitialStatus(MGOnlineContentsListItem item, boolean full) {
        if(item == null) {
            Log.w("PUBLIS", "MGContentsManager:setInitialStatus skip because item == null");
            return;
        }
        if(item.isPaused()) {
            if(full) {
                item.resetStatus();
            }
            else {
                item.resetStatus();
            }

        }

        if(item.isPurchasedAndDownloaded()) {
            if(full) {
                item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
                return;
            }

            item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
            return;
        }

        if(item.checkBoolean(new MGContentsManagerStatusCheckable(this))) {
            // A purchased item that is not downloaded becomes PURCHASED_AND_NODOWNLOADED only when
            // its download is complete and it has not expired; otherwise it becomes
            // NOPURCHASED_NODOWNLOADED.
            if((item.isDownloadComplete()) && !(item.isExpired())) {
                if(full) {
                    item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED);
                }
                else {
                    item.setContentsStatus(ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED);
                }
            }
            else {
                if(full) {
                    item.setContentsStatus(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
                }
                else {
                    item.setContentsStatus(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
                }
            }
        }
    }

    /**
     * The downloaded status is applied first and the initial status second, so the latter can
     * overwrite it. The shared status listener is added on every call.
     */
    protected final boolean refreshOnlineContentsList(MGOnlineContentsListItem item, boolean forceBckUp, boolean full) {
        if(item == null) {
            Log.w("PUBLIS", "MGContentsManager:refreshOnlineContentsList skip because item == null");
            return false;
        }

        this.setDownloadedStatus(item, forceBckUp, full);
        this.setInitialStatus(item, full);
        item.addStatusListener(this.statusListener);
        return true;
    }

    /**
     * Acts only on ids in downloadedContents and on items that can be downloaded. A look-inside
     * record gives LOOKINSIDE_DOWNLOADED. A record with a complete download gives
     * PURCHASED_AND_DOWNLOADED. A complete download without a record gives
     * PURCHASED_AND_NODOWNLOADED, and anything else gives NOPURCHASED_NODOWNLOADED. With
     * forceBckUp and a record present, a check thread is also started.
     */
    protected final void setDownloadedStatus(MGOnlineContentsListItem item, boolean forceBckUp, boolean full) {
        if((item != null) && (this.downloadedContents.containsKey(item.contentsId))) {
            MGDownloadedContentsListItem dlitem = (MGDownloadedContentsListItem)this.downloadedContents.get(item.contentsId);
            if(item.isDownloadable()) {
                ContentsListStatus$ContentsStatus status;
                if((dlitem == null) || (!dlitem.lookInside)) {
                    if((dlitem != null) && (item.isDownloadComplete())) {
                        status = ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED;
                    }
                    else {
                        if(item.isDownloadComplete()) {
                            status = ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED;
                        }
                        else {
                            status = ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED;
                        }
                    }
                }
                else {
                    status = ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED;
                }

                if(full) {
                    item.setContentsStatus(status);
                }
                else {
                    item.setContentsStatus(status);
                }
            }

            if((forceBckUp) && (dlitem != null) && (item.isDownloadable())) {
                this.startCoverThread(item.contentsId, full);
            }
        }
        else {
            Log.w("PUBLIS", "MGContentsManager:setDownloadedStatus skip because item == null or not saved mDownloadContentsList");

        }
    }

    /**
     * Looks up the record under the instance read lock; null when the id has no downloaded record.
     */
    public final MGDownloadedContentsListItem getDownloadedItem(String checkoutId) {
        this.instanceReadLock.lock();
        try {
            return (MGDownloadedContentsListItem)this.downloadedContents.get(checkoutId);
        }
        finally {
            this.instanceReadLock.unlock();
        }
    }

    /**
     * Saves the infos parsed from the directory's info JSON. Only after a successful save, and
     * only when deleteAfterUse is set, are all three info-file variants deleted; every other path
     * returns false.
     */
    public static boolean applyContentsInfoFile(String basePath, MGFileManager fileManager, MGDatabaseManager dbManager, String secretKey, boolean deleteAfterUse) {
        byte[] infoBytes = MGContentsManager.readInfoJsonBytes(basePath);
        if(infoBytes != null && MGContentsManager.addContentsInfos(infoBytes, dbManager, secretKey) && deleteAfterUse) {
            MGFileManager.deleteRecursively(new StringBuilder(basePath).append(File.separatorChar).append("info_1_0_0.json").toString());
            MGFileManager.deleteRecursively(new StringBuilder(basePath).append(File.separatorChar).append("aozora_info_1_0_0.json").toString());
            MGFileManager.deleteRecursively(new StringBuilder(basePath).append(File.separatorChar).append("wallpaper_info_1_0_0.json").toString());
            return true;
        }

        return false;
    }

    /**
     * Tries info_1_0_0.json first. Failing that, the cached item's contents type picks the
     * variant: wallpaper types read the wallpaper file, bunko and novel read the aozora file, and
     * others retry the plain name. An IOException gives null.
     */
    private static byte[] readInfoJsonBytes(String basePath) {
        byte[] infoBytes;
        String infoJsonFile = new StringBuilder(basePath).append(File.separatorChar).append("info_1_0_0.json").toString();
        try {
            infoBytes = MGFileManager.readFileBytes(infoJsonFile);
            if (infoBytes == null) {
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(basePath);
                String fileName0;
                if(item == null) {
                    fileName0 = null;
                }
                else {
                    MGOnlineContentsListItem$ContentsType streamtype = item.getContentsType();
                    switch(streamtype) {
                        case wallpaper: {
                            fileName0 = "wallpaper_info_1_0_0.json";
                            break;
                        }
                        case bunko:
                        case novel: {
                            fileName0 = "aozora_info_1_0_0.json";
                            break;
                        }
                        default: {
                            fileName0 = "info_1_0_0.json";
                            break;
                        }
                    }
                }

                infoBytes = MGFileManager.readFileBytes(new StringBuilder(basePath).append(File.separatorChar).append(fileName0).toString());
            }
        } catch (IOException e) {
            infoBytes = null;
        }

        return infoBytes;
    }

    /**
     * Width 8 or 11 always counts, and width 10 never does; any other width falls back to the
     * comic or magazine contents type. An id not in the cache gives false.
     */
    public static boolean isComicOrMagazine(String contentsId) {
        boolean result = false;
        MGOnlineContentsListItem oi = MGContentsManager.getOnlineContentsItem(contentsId);
        if(oi != null) {
            if(oi.width == 8) {
                result = true;
            } else if(oi.width == 11) {
                result = true;
            } else if(oi.width != 10) {
                MGOnlineContentsListItem$ContentsType type = oi.getContentsType();
                if(type == MGOnlineContentsListItem$ContentsType.comic
                        || type == MGOnlineContentsListItem$ContentsType.magazine) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Each parsed info gets its content version replaced by its licence's version. One missing
     * licence aborts the batch with nothing saved; otherwise the result is whatever
     * saveContentsInfos reports.
     */
    static boolean addContentsInfos(byte[] data, MGDatabaseManager dbManager, String secretKey) {
        ArrayList ciList = MGContentsManager.parseContentsInfos(data);
        if(ciList == null) {
            return false;
        }

        ArrayList updateList = new ArrayList();
        Iterator iterator = ciList.iterator();
        while(iterator.hasNext()) {
            ContentsInfo info = (ContentsInfo) iterator.next();
            MGContentsManager$MGLicense license = MGContentsManager.loadLicense(info.contentsId, secretKey, MGContentsManager$LoadLicenseSortMode.NONE);
            if(license == null) {
                Log.e("PUBLIS", "MGContentsManager:addContentInfo() license == null");
                return false;
            }

            ContentsInfo newInfo = new ContentsInfo(info.version, info.lastUpdate, info.contentsId, license.getContentVersion(),
                    info.name, info.description, info.format, info.multiLanguage, info.languages,
                    info.indexViewEnabled, info.indexViewList, info.dailyPageEnabled, info.dailyPages, info.dailyIndexes,
                    info.coverFileName, info.coverSuffix, info.orientation, info.pageNum, info.scrollMode,
                    info.imgFileName, info.imgSuffix, info.textFileName, info.textSuffix, info.jsonSuffix, info.coverType,
                    info.mImgW, info.mImgH, info.lImgW, info.lImgH,
                    info.copyright, info.issuerName, info.issuerUrl, info.downloadedDate);
            updateList.add(newInfo);
        }

        boolean added = dbManager.saveContentsInfos(updateList);
        return added;
    }

    public static ArrayList parseContentsList(String basePath) {
        byte[] infoJsonBytes = MGContentsManager.readInfoJsonBytes(basePath);
        return infoJsonBytes == null ? null : MGContentsManager.parseContentsInfos(infoJsonBytes);
    }

    /**
     * Parses with org.json: the first array element holds version, last_update and an issues
     * array, and each issue becomes one ContentsInfo. Any malformed or missing required value,
     * such as a non-numeric part of daily_page, sends the whole parse to the catch and returns
     * null. An empty issues list also returns null.
     */
    private static ArrayList parseContentsInfos(byte[] data) {
        if(data == null) {
            return null;
        }

        ArrayList infos = new ArrayList();
        try {
            JSONArray rootArray = new JSONArray(new String(data));
            if(rootArray.length() > 0) {
                JSONObject header = rootArray.getJSONObject(0);
                String version = header.getString("version");
                String lastUpdate = header.getString("last_update");
                JSONArray issues = header.getJSONArray("issues");
                int issueIndex = 0;
                while(issueIndex < issues.length()) {
                    JSONObject issue = issues.getJSONObject(issueIndex);
                    String contentId = issue.getString("content_id");
                    String contentVersion = issue.getString("content_version");
                    String contentName = issue.getString("content_name");
                    String description = issue.has("content_description") ? issue.getString("content_description") : "";

                    boolean multiLanguage = false;
                    ArrayList languages = null;
                    if(issue.has("multi_language")) {
                        JSONArray languageArray = issue.getJSONArray("multi_language");
                        if(languageArray.length() > 0) {
                            multiLanguage = true;
                            languages = new ArrayList();
                            int languageIndex = 0;
                            while(languageIndex < languageArray.length()) {
                                languages.add(languageArray.getJSONObject(languageIndex).getString("language"));
                                ++languageIndex;
                            }
                        }
                    }

                    ArrayList list = null;
                    ArrayList dailyIndexes = null;
                    boolean hasDailyPage = false;
                    if(issue.has("daily_page")) {
                        String dailyPage = issue.getString("daily_page");
                        // A daily_page such as "1,3-5" becomes [1, 3, 4, 5], and a reversed range
                        // such as "7-5" is swapped to 5, 6, 7. A part with more than one dash is
                        // skipped.
                        if(dailyPage.matches("[0-9,-]+")) {
                            list = new ArrayList();
                            String[] parts = dailyPage.split(",");
                            int partIndex = 0;
                            while(partIndex < parts.length) {
                                if(-1 == parts[partIndex].indexOf("-")) {
                                    list.add(Integer.valueOf(parts[partIndex]));
                                } else {
                                    String[] range = parts[partIndex].split("-");
                                    if(2 == range.length) {
                                        int from = Integer.valueOf(range[0]);
                                        int to = Integer.valueOf(range[1]);
                                        if(to < from) {
                                            int swap = from;
                                            from = to;
                                            to = swap;
                                        }

                                        int page = from;
                                        while(page <= to) {
                                            list.add(Integer.valueOf(page));
                                            ++page;
                                        }
                                    }
                                }

                                ++partIndex;
                            }

                            hasDailyPage = list.size() > 0;
                        }
                    }

                    ArrayList temp = null;
                    boolean hasIndexView = false;
                    JSONArray indexArray;
                    if(issue.has("index_view") && (indexArray = issue.getJSONArray("index_view")).length() > 0) {
                        temp = new ArrayList();
                        int entryIndex = 0;
                        while(entryIndex < indexArray.length()) {
                            JSONObject entry = indexArray.getJSONObject(entryIndex);
                            // link_page is one-based in the JSON and is stored zero-based.
                            temp.add(Integer.valueOf(entry.getInt("link_page") - 1));
                            // Daily index numbers are set only when daily pages parsed earlier in
                            // the same issue. Entry i, counting from 0, adds 2i + 1 and 2i + 2;
                            // for example, the third entry adds 5 and 6.
                            if(hasDailyPage && entry.has("daily_index") && entry.getBoolean("daily_index")) {
                                if(dailyIndexes == null) {
                                    dailyIndexes = new ArrayList();
                                }

                                dailyIndexes.add(Integer.valueOf((entryIndex + 1) * 2 - 1));
                                dailyIndexes.add(Integer.valueOf((entryIndex + 1) * 2));
                            }

                            ++entryIndex;
                        }

                        hasIndexView = true;
                    }

                    int orientation = 0;
                    if(issue.has("screen_orientation")) {
                        String screenOrientation = issue.getString("screen_orientation");
                        if(screenOrientation != null) {
                            if(screenOrientation.equals("landscape")) {
                                orientation = 1;
                            } else if(screenOrientation.equals("portrait")) {
                                orientation = 2;
                            }
                        }
                    }

                    int contentFormat = 1;
                    if(issue.has("content_format")) {
                        contentFormat = MGContentsManager.contentFormatToType(issue.getString("content_format"));
                    }

                    // A missing cover name, and below a missing image or text prefix, becomes the
                    // literal text "null", not a null reference.
                    String cover = issue.has("content_cover") ? issue.getString("content_cover") : "null";
                    String coverSuffix = issue.has("content_cover_suffix") ? issue.getString("content_cover_suffix") : "";

                    int numberOfPages = 0;
                    if(issue.has("number_of_pages")) {
                        numberOfPages = issue.getInt("number_of_pages");
                    }

                    int bindingType = 0;
                    if(issue.has("binding_type")) {
                        // Only "BoundOnTheLeftHandSide" gives 0; any other binding value gives 1.
                        bindingType = issue.getString("binding_type").equals("BoundOnTheLeftHandSide") ? 0 : 1;
                    }

                    String imagePrefix = issue.has("image_prefix") ? issue.getString("image_prefix") : "null";
                    String imageSuffix = issue.has("image_suffix") ? issue.getString("image_suffix") : "";
                    String textPrefix = issue.has("text_prefix") ? issue.getString("text_prefix") : "null";
                    String textSuffix = issue.has("text_suffix") ? issue.getString("text_suffix") : "";

                    String jsonSuffix = ".enc";
                    if(issue.has("json_suffix")) {
                        jsonSuffix = issue.getString("json_suffix");
                    }

                    int coverType = 0;
                    if(issue.has("cover_type")) {
                        int coverTypeValue = issue.getInt("cover_type");
                        // Only cover types 1, 2 and 3 are kept; any other number becomes 0.
                        coverType = 1 == coverTypeValue ? 1 : 2 == coverTypeValue ? 2 : 3 == coverTypeValue ? 3 : 0;
                    }

                    int mediumImageWidth = 0;
                    if(issue.has("medium_image_width")) {
                        mediumImageWidth = issue.getInt("medium_image_width");
                    }

                    int mediumImageHeight = 0;
                    if(issue.has("medium_image_height")) {
                        mediumImageHeight = issue.getInt("medium_image_height");
                    }

                    int largeImageWidth = 0;
                    if(issue.has("large_image_width")) {
                        largeImageWidth = issue.getInt("large_image_width");
                    }

                    int largeImageHeight = 0;
                    if(issue.has("large_image_height")) {
                        largeImageHeight = issue.getInt("large_image_height");
                    }

                    String copyright = null;
                    if(issue.has("copyright")) {
                        copyright = issue.getString("copyright");
                    }

                    String issuerName = null;
                    String issuerUrl = null;
                    if(issue.has("issuer")) {
                        // When present, the issuer must carry both name and URL, or the parse of
                        // the whole list fails.
                        JSONObject issuer = issue.getJSONObject("issuer");
                        if(issuer != null) {
                            issuerName = issuer.getString("name");
                            issuerUrl = issuer.getString("URL");
                        }

                    }

                    // Each info is stamped with the current time as its downloaded date.
                    infos.add(new ContentsInfo(version, lastUpdate, contentId, contentVersion, contentName, description,
                            contentFormat, Boolean.valueOf(multiLanguage), languages, Boolean.valueOf(hasIndexView), temp,
                            Boolean.valueOf(hasDailyPage), list, dailyIndexes, cover, coverSuffix, orientation, numberOfPages,
                            bindingType, imagePrefix, imageSuffix, textPrefix, textSuffix, jsonSuffix, coverType,
                            mediumImageWidth, mediumImageHeight, largeImageWidth, largeImageHeight, copyright, issuerName,
                            issuerUrl, new Date()));
                    ++issueIndex;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        return infos.size() <= 0 ? null : infos;
    }

    /**
     * Returns the stored preference, not the in-memory value set by setLastListUpdate.
     */
    public final String getListLastUpdate() {
        String result = null;

        synchronized(this.stateLock) {
            result = this.databaseManager.getPreference("LIST_LASTUP");
        }

        return result;
    }

    /**
     * Copies the value under stateLock and writes the preference outside it, so the database call
     * does not hold the lock.
     */
    protected final void saveListLastUpdate() {
        String lastUpTmp;
        synchronized(this.stateLock) {
            lastUpTmp = this.lastListUpdate;
        }
        this.databaseManager.setPreference("LIST_LASTUP", lastUpTmp);
    }

    protected final void setLastListUpdate(String lastUpdate) {
        synchronized(this.stateLock) {
            this.lastListUpdate = lastUpdate;
        }
    }

    /**
     * For an item that is not look-inside, the stored permission range is cleared. For a
     * look-inside item, the licence range is recomputed with a default of -1, -1, saved, and the
     * look-inside items are trimmed. In either case the item's page counters and update flag are
     * reset, the downloaded map is reloaded, and the item receives RECEIVE_DOWNLOADED.
     */
    public final void updateContentsPermission(String cid) {
        MGOnlineContentsListItem oitem;
        ContentsInfo info;
        MGContentsManager$MGLicense license;
        int[] is;
        MGContentsManager$MGLicensePermissionType type;
        oitem = MGContentsManager.getOnlineContentsItem(cid);
        if(oitem != null) {
            info = this.databaseManager.getContentsInfo(cid);
            if(info != null) {
                if(!oitem.isLookInside()) {
                    info.lookInside = false;
                    info.permissionHead = -1;
                    info.permissionTail = -1;
                    this.databaseManager.saveContentsInfoSafe(info);
                }
                else {
                    license = this.loadLicenseForCurrent(cid, MGContentsManager$LoadLicenseSortMode.NONE);
                    is = new int[] {-1, -1};
                    type = ContentPermissionUtil.decidePermissionType2(license);
                    switch(type) {
                        case page: {
                            is = ContentPermissionUtil.getPageRange(license);
                            break;
                        }
                        case epub_last_page: {
                            is = ContentPermissionUtil.getEpubLastPage(license);
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    info.lookInside = true;
                    info.permissionHead = is[0];
                    info.permissionTail = is[1];
                    this.databaseManager.saveContentsInfoSafe(info);
                    this.trimOldestItems(false);
                }
            }

            oitem.setMaxPage(0);
            oitem.setLastPage(0);
            oitem.setReadPage(0);
            if(oitem.hasUpdate()) {
                oitem.setHasUpdate(false);
            }

        }

        this.loadDownloadedContentsFromDb();
        if(oitem != null) {
            oitem.applyActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOADED);
        }

    }

    /**
     * Starts a check thread for each downloaded id that is missing from currentItems; the instance
     * read lock is held while the threads are started.
     */
    protected final void removeMissingDownloads(Map currentItems) {
        this.instanceReadLock.lock();
        try {
            for(String contentsId : (Set<String>) this.downloadedContents.keySet()) {
                if(!currentItems.containsKey(contentsId)) {
                    this.startCoverThread(contentsId, false);
                }
            }
        }
        finally {
            this.instanceReadLock.unlock();
        }
    }

    /**
     * Keeps the number of look-inside contents bounded and removes at most one per call. Without
     * removeAll it acts only when there are more than 3; with removeAll it acts when there are at
     * least 3. The maximum by purchase date is passed as the item to keep when it has a recorded
     * open date other than the epoch. The minimum by the priority comparator is then removed and
     * its cached item is reset to NOPURCHASED_NODOWNLOADED.
     */
    final void trimOldestItems(boolean removeAll) {
        ArrayList allItems = new ArrayList();
        ArrayList limitedItems = new ArrayList();
        this.databaseManager.getContentsInfos(allItems, null);

        Iterator iterator = allItems.iterator();
        while(iterator.hasNext()) {
            Object info = iterator.next();
            if(((ContentsInfo)info).lookInside) {
                limitedItems.add(info);
            }
        }

        if((!removeAll) && (limitedItems.size() <= 3)) {
            return;
        }

        if((removeAll) && (limitedItems.size() < 3)) {
            return;
        }

        ContentsInfo oldestItem = (ContentsInfo)Collections.max(limitedItems, new MGContentsManagerPurchaseDateComparator(this));
        Date oldestDate = this.databaseManager.getLastOpenDate(oldestItem.contentsId);
        String keepItem = null;
        if(oldestDate.compareTo(new Date(0L)) != 0) {
            keepItem = oldestItem.contentsId;
        }

        String removeItem = ((ContentsInfo) Collections.min(limitedItems, new MGContentsManagerPriorityComparator(this, keepItem))).contentsId;
        this.removeContents(removeItem);
        MGOnlineContentsListItem itemTmp = MGContentsManager.getOnlineContentsItem(removeItem);
        if(itemTmp != null) {
            itemTmp.setContentsStatus(ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
        }

        return;
    }

    /**
     * The cached item is flagged as checked while the removal runs. The database row and the map
     * entry go together under the instance write lock, and the files are deleted afterwards under
     * the static sync lock.
     */
    protected final void removeContents(String contentsId) {
        // Item的取得
        MGOnlineContentsListItem citem = MGContentsManager.getOnlineContentsItem(contentsId);
        if(citem != null) {
            citem.setChecked(true);
        }

        // データベース側の情報削除
        this.instanceWriteLock.lock();
        try {
            this.databaseManager.removeDownloadListItem(contentsId);
            this.downloadedContents.remove(contentsId);
        }
        finally {
            this.instanceWriteLock.unlock();
        }
        // コンテンツファイルの削除
        MGContentsManager.deleteFilesInDirectory(contentsId, true);
        if(citem != null) {
            citem.setChecked(false);
        }
    }

    /**
     * The runner runs while the instance read lock is held, so downloadedContents cannot be
     * reloaded meanwhile; the result is always 0.
     */
    public final int runDownloadedList(MGContentsManager$DownloadedListOperationRunner runner) {
        this.instanceReadLock.lock();
        try {
            Collections.unmodifiableList(new ArrayList(this.downloadedContents.values()));
            runner.run();
        }
        finally {
            this.instanceReadLock.unlock();
        }

        return 0;
    }

    /**
     * The runner receives the shared snapshot and returns its own count while the shared read lock
     * is held.
     */
    public static int runContentsListRead(MGContentsManager$ContentsListOperationRunner runner) {
        MGContentsManager.sharedReadLock.lock();
        try {
            return runner.run(MGContentsManager.snapshotContents());
        }
        finally {
            MGContentsManager.sharedReadLock.unlock();
        }
    }

    /**
     * Holds the write lock while snapshotContents takes the read lock; ReentrantReadWriteLock lets
     * the thread that holds the write lock also take the read lock, so this does not deadlock.
     */
    public static int runContentsListWrite(MGContentsManager$ContentsListOperationRunner runner) {
        MGContentsManager.sharedWriteLock.lock();
        try {
            return runner.run(MGContentsManager.snapshotContents());
        }
        finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    /**
     * Precondition: the cache must hold a saved snapshot, which happens only during a list update;
     * otherwise IllegalStateException is thrown. Returns the cache's total size after the refresh
     * operator runs.
     */
    final int runContentsListUpdate(boolean updateCoverImage, boolean givingPriorityToUserOperation) {
        if(!MGContentsManager.sharedCache.hasSavedSnapshot()) {
            throw new IllegalStateException("this method MUST be called while contents list is updating.");
        }

        MGContentsManager.sharedReadLock.lock();
        try {
            MGContentsManager.sharedCache.operate(new MGContentsManagerRefreshOperator(this, updateCoverImage, givingPriorityToUserOperation));
            return MGContentsManager.sharedCache.totalSize();
        }
        finally {
            MGContentsManager.sharedReadLock.unlock();
        }
    }

    /**
     * Builds the unmodifiable list of cache values once and reuses it until resetCache sets it to
     * null, so callers may see items from before later cache changes.
     */
    private static List snapshotContents() {
        MGContentsManager.sharedReadLock.lock();
        try {
            List unmodifiableList;
            if(MGContentsManager.sharedItemsSnapshot != null) {
                unmodifiableList = MGContentsManager.sharedItemsSnapshot;
            } else {
                unmodifiableList = Collections.unmodifiableList(new ArrayList(MGContentsManager.sharedCache.values()));
                MGContentsManager.sharedItemsSnapshot = unmodifiableList;
            }
            return unmodifiableList;
        }
        finally {
            MGContentsManager.sharedReadLock.unlock();
        }
    }

    /**
     * Applies the open date to the cached item through an operator under the shared write lock.
     */
    public final void setLastOpenDate(String cid, Date openDate) {
        MGContentsManager.sharedWriteLock.lock();
        try {
            MGContentsManager.sharedCache.operate(new MGContentsManagerPurchasedDateOperator(this, cid, openDate));
        }
        finally {
            MGContentsManager.sharedWriteLock.unlock();
        }
    }

    /**
     * The content id comes from the first bookmark, so all bookmarks are expected to belong to one
     * content; an empty list returns true without saving.
     */
    public static boolean saveBookmarksType1(MGDatabaseManager dbm, ArrayList bookmarkList) {
        if(bookmarkList.size() <= 0) {
            return true;
        }

        String cid = ((BookMarkListItem) bookmarkList.get(0)).getContentId();
        return MGContentsManager.saveBookmarksAndNotify(1, dbm, cid, bookmarkList);
    }

    public static boolean saveBookmarksType2(MGDatabaseManager dbm, ArrayList bookmarkList) {
        if(bookmarkList.size()<= 0) {
            return true;
        }

        String cid = ((BookMarkListItem) bookmarkList.get(0)).getContentId();
        return MGContentsManager.saveBookmarksAndNotify(2, dbm, cid, bookmarkList);
    }

    /**
     * The content is marked changed only when the save succeeded.
     */
    private static boolean saveBookmarksAndNotify(int type, MGDatabaseManager dbm, String cid, ArrayList bookmarkList) {
        boolean saved = false;
        if(bookmarkList.isEmpty()) {
            return saved;
        }

        saved = dbm.saveBookmarkList(type, bookmarkList);
        if(saved) {
            dbm.markContentChanged(cid);
        }

        return saved;
    }

    /**
     * Clamps and shifts a page: a negative page gives 1, a page past total gives total - 1, and
     * anything else gives page + 1; with total 20, 7 gives 8.
     */
    public static int nextPageIndex(int page, int total) {
        if(page < 0) {
            return 1;
        }

        if(page > total) {
            return total - 1;
        }

        return page + 1;
    }

    /**
     * Only raises the cached last and max pages, never lowers them; an id not in the cache is
     * ignored.
     */
    public static void updateBookmarkNumbers(String cid, int maxPage) {
        MGOnlineContentsListItem oitem = MGContentsManager.getOnlineContentsItem(cid);
        if(oitem != null) {
            if(oitem.getLastPage() < maxPage) {
                oitem.setLastPage(maxPage);
            }

            if(oitem.getMaxPage() < maxPage) {
                oitem.setMaxPage(maxPage);
            }

        }
    }

    /**
     * Returns the earlier stored string that equals key, or stores key and returns it, so equal
     * keys always come back as one shared instance. The method is synchronized on this, so
     * concurrent callers cannot store the same key twice.
     */
    final synchronized String getOrStoreKey(String key) {
        String returnValue = null;
        Iterator iterator = this.pendingCids.iterator();
        while(iterator.hasNext()) {
            String stored = (String) iterator.next();
            if(stored.equals(key)) {
                returnValue = stored;
            }
        }
        if(returnValue == null) {
            this.pendingCids.add(key);
            returnValue = key;
        }

        return returnValue;
    }

    /**
     * True when other is older than version, as MGVersion judges it.
     */
    public static boolean isVersionNewer(String version, String other) {
        return (new MGContentsManager$MGVersion(other)).isOlderThan(new MGContentsManager$MGVersion(version));
    }

    public static void reserved() {
    }

    /**
     * Every value must be a BigDecimal count, as JSONIC decodes numbers; any other type throws
     * ClassCastException.
     */
    static void collectTagGroups(Map source, ArrayList categories) {
        Iterator iterator = source.keySet().iterator();
        while(iterator.hasNext()) {
            Object key = iterator.next();
            int count = ((BigDecimal)source.get(key)).intValue();
            categories.add(new MGOnlineContentsListItem$TagGroupInfo(((String)key), count));
        }

        return;
    }

    /**
     * Pads to at least three digits and splits off the last two: 5 gives "005" and then "0.0.5",
     * 123 gives "1.2.3", and 1234 gives "12.3.4". A negative number does not match, and neither
     * does a caller pattern with fewer than three groups; both give null.
     */
    static String formatVersion(int version, Pattern fmt) {
        String formatted;
        Pattern pattern = fmt == null ? Pattern.compile("^(\\d+)(\\d)(\\d)$") : fmt;
        Matcher matcher = pattern.matcher(String.format("%03d", Integer.valueOf(version)));
        if(!matcher.matches()) {
            formatted = null;
        } else if(matcher.groupCount() < 3) {
            formatted = null;
        } else {
            StringBuilder builder = new StringBuilder(matcher.group(1));
            int group = 2;
            while(group < 4) {
                builder.append('.');
                builder.append(matcher.group(group));
                ++group;
            }

            formatted = builder.toString();
        }

        return formatted;
    }

    /**
     * Reverses formatVersion by stripping the dots: "1.2.3" gives 123 and "0.0.5" gives 5.
     */
    static int versionToInt(String version) {
        return Integer.parseInt(version.replaceAll("\\.", ""));
    }

    static Pattern getVersionPattern() {
        return Pattern.compile("^(\\d+)(\\d)(\\d)$");
    }

    private static String concat(String base, String suffix) {
        return new StringBuilder(base).append(suffix).toString();
    }

    /**
     * With delete set, the whole directory goes. Otherwise every entry matching the pattern is
     * deleted, which keeps only an entry named exactly "license": "license" fails all three
     * alternatives, while "license_old" matches the last one.
     */
    public static void deleteFilesInDirectory(String contentsId, boolean delete) {
        final String regex = "^(?!license).*$|.+license.*|license.+";
        synchronized (MGContentsManager.sharedSyncLock) {
            StringBuilder sb = new StringBuilder(contentsId);
            sb.append(File.separatorChar);

            if(delete) {
                MGFileManager.deleteRecursively(sb.toString());
            }
            else {
                MGFileManager.deleteFilesMatching(sb.toString(), regex);
            }
        }
    }

    /**
     * The key the viewers decrypt cid's files with: its licence's key, null when the licence
     * cannot be read.
     */
    public final byte[] getContentKey(String cid) {
        MGContentsManager$MGLicense license = this.loadLicenseForCurrent(cid, MGContentsManager$LoadLicenseSortMode.NONE);
        return (license == null || license.key == null) ? null : license.key.getBytes();
    }

    /** Serializes syncs of the user's contents list. */
    static final ReentrantLock userSyncLock = new ReentrantLock();

    /**
     * 定期検証: checks the stored files against the licence; a bad file removes the stamp file.
     */
    final void doPeriodicCheck(String cid) {
        // The check's result is discarded; its effect is that isLicenseValid deletes the stamp
        // file when any file fails. A licence that cannot be read leaves everything as it is.
        MGContentsManager.isLicenseValid(this.loadLicenseForCurrent(cid, MGContentsManager$LoadLicenseSortMode.NONE), this.fileManager);
    }

    /**
     * The download service's status report for cid is its progress in percent.
     */
    static void updateDownloadStatus(String cid, int status) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(cid);
        if(item != null) {
            item.setProgress(status);
        }
    }

    /**
     * Whether the files downloaded so far can be read while the rest arrives: at least one for the
     * paged formats, and the whole package (never, while downloading) for the EPUB formats 6, 9 and
     * 11.
     */
    static boolean isProgressiveReadable(int format, int fileCount) {
        // For example, format 1 with 3 files gives true, format 6 with 3 files gives false, and
        // any format with 0 files gives false.
        return format != 6 && format != 9 && format != 11 && fileCount > 0;
    }

    /**
     * Decrypts the licence bytes with a key that callers pass as the byte form of secretKey.
     */
    private static native byte[] nativeDecryptLicense(byte[] data, byte[] key);

    /**
     * An IOException is swallowed, so callers see null for a licence file that cannot be read.
     */
    private static byte[] readLicenseBytes(String contentsId) {
        byte[] licenseBytes = null;
        StringBuilder sb = new StringBuilder(contentsId).append(File.separatorChar).append("license");
        try {
            licenseBytes = MGFileManager.readFileBytes(sb.toString());
        } catch (IOException e) {}
        return licenseBytes;
    }

    /**
     * Clearing and refilling happen under one write lock, so readers never see a half-filled map;
     * returns whatever the database manager's loader reports.
     */
    final int loadDownloadedContentsFromDb() {
        this.instanceWriteLock.lock();
        try {
            this.downloadedContents.clear();
            return this.databaseManager.loadDownloadedContents(this.downloadedContents);
        }
        finally {
            this.instanceWriteLock.unlock();
        }
    }

}
