/*
 * Models one entry of the online contents list: fixed metadata kept as char arrays or compressed
 * bytes, plus mutable download, display and reading state. Most of that state is guarded by a
 * read/write lock pair passed in by the creator. Writers often call readers, which works because a
 * thread holding the write lock may also take the read lock. Status transitions are delegated to a
 * ContentsListStatus object, which copyFrom and copyStatusLocked can make two items share. Cover
 * and preview loading use two separate monitors, and shelf-backed values such as the cover URL are
 * read from MGDatabaseManager on every call.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.talbeza.android.util.CompressUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Both assigning constructors pass this item to its ContentsListStatus through setStatusInterface,
 * so the status object holds a reference back to the item through this interface.
 */
public class MGOnlineContentsListItem implements ContentsListStatus$ContentsListStatusInterface {
    
    // インスタンス変数
    private final ReentrantReadWriteLock.ReadLock   readLock;               // 読み取り用ロック
    /**
     * The read and write locks come from the caller, and the copy constructor reuses the source's
     * pair, so several items can be guarded by one lock. No lock is created here.
     */
    private final ReentrantReadWriteLock.WriteLock  writeLock;              // 書き込み用ロック
    public final String                             contentsId;             // コンテンツID
    /**
     * Null means no parent. The string PARENT_ID_NONE is stored as null and is handed back by
     * getParentId.
     */
    private volatile char[]                         parentId;               // 親ID
    private final char[]                            title;                  // タイトル
    private final char[]                            subtitle;               // サブタイトル
    /**
     * Holds the name prefix and suffix concatenated, then compressed; namePrefixLength marks where
     * the prefix ends. For example, prefix "Vol" and suffix "12" store "Vol12" with length 3.
     */
    private final byte[]                            compressedName;         // 名前（圧縮済み）
    private final int                               namePrefixLength;       // 名前の前半部分の長さ
    /**
     * Also read as the price. isFree checks only the first character for '0', while getPrice
     * parses the whole text.
     */
    private volatile char[]                         rating;                 // レーティング
    private volatile int                            version;                // バージョン
    private volatile boolean                        downloadComplete;       // ダウンロード完了か
    private final char[]                            creator;                // クリエータ
    private final char[]                            summary;                // サマリ
    public final int                                position;
    private final char[]                            publisher;              // 出版社
    private final char[]                            seriesName;             // シリーズ名
    public final int                                sortWeight;             // ソート重み
    private final char[]                            category;               // カテゴリ
    public final int                                width;                  // cover画像の幅情報
    public final int                                height;                 // cover画像の高さ情報
    /**
     * The assigning constructor sets this to null and revision to 0; the copy constructor carries
     * over whatever the source holds.
     */
    private final byte[]                            rawData;
    private final long                              size;                   // コンテンツサイズ
    private final int                               revision;
    private volatile int                            pageCount;              // ページ数
    public final int                                sequenceNo;
    public final Date                               createdDate;            // 登録日
    /**
     * After shareStatus this may be the same object another item uses, so a transition applied
     * through either item is visible through both.
     */
    private volatile ContentsListStatus             status;                 // ステータス
    private MGOnlineContentsListItem$CoverBitmapRendere coverRenderer;      // コンテンツの表紙を描画するオブジェクト
    private volatile Date                           lastDate;               // 前回日付
    private volatile boolean                        downloaded;             // ダウンロード済みか否か
    private volatile int                            progress;               // 進捗率
    private volatile boolean                        newFlag;                // 新刊印を付けるか否か
    private volatile boolean                        visible = true;         // コンテンツが表示されるか否か
    /**
     * A weak reference lets the Bitmap be reclaimed once nothing else holds it. getCoverBitmap
     * then notices the cleared reference and reloads through coverRenderer.
     */
    private WeakReference<Bitmap>                   coverBitmapRef;         // 表紙
    private volatile int                            priority;               // ダウンロードの優先度
    /**
     * Guarded by coverLock; setCoverLoading(false) fires coverListener when one is set.
     */
    private boolean                                 coverLoading;           // フラグ。表紙Bitmapを取得中ならtrue、していないならfalseにする。
    /**
     * Guarded by previewLock; setPreviewLoading(false) fires previewListener with this item when
     * one is set.
     */
    private boolean                                 previewLoading;         // フラグ。プレビューBitmapを取得中ならtrue、していないならfalseにする。
    private MGOnlineContentsListItem$PreviewLoadingListener previewListener; // プレビューBitmap取得完了通知用リスナ
    private MGOnlineContentsListItem$CoverLoadingListener   coverListener;   // 表紙Bitmap取得完了通知用リスナ
    private final Object                            coverLock = new Object(); // 表紙関連の排他のためのロックオブジェクト
    private final Object                            previewLock = new Object(); // プレビュー関連の排他のためのロックオブジェクト
    /**
     * Cleared by every setContentsStatus call, and by applyActionEvent for any event except
     * RECEIVE_DOWNLOAD_ERROR.
     */
    private volatile boolean                        waiting;                 // ダウンロード待ちか否か
    private volatile boolean                        paused;                  // 一時停止中か否か
    private final MGOnlineContentsListItem$ContentsType contentsType;        // コンテンツタイプ
    /**
     * Written by setTags. Null when no tags were given or when every tag was an empty string.
     */
    private byte[]                                  packedTags;              // すべてのタグ文字列を連結して圧縮したもの
    /**
     * Start offset, in the packed string, of each tag after the first, so n tags need n-1 offsets.
     * For example, ab, c, def give [2, 3].
     */
    private int[]                                   tagOffsets;              // 連結した各文字列のオフセット（最初以外）
    /**
     * Fixed at construction. Tag lookups read only the first group of a requested type.
     */
    public final MGOnlineContentsListItem$TagGroup[] tagGroups;              // タググループ
    /**
     * Queried on every call for shelf-backed values such as the cover URL, preview URL, PID,
     * version string and free period. Those getters dereference it directly, so they need a
     * non-null manager.
     */
    private MGDatabaseManager                       databaseManager;         // シェルフ情報の取得に利用する
    private volatile Bundle                         extras;                  // オプションのパラメータ
    public final boolean                            available;               // 利用可能フラグ
    /**
     * Computed once from tagGroups at construction; nothing changes it afterwards.
     */
    private final boolean                           hasHiddenContent;        // HIDDEN_CONTENTのMV55タグがついているコンテンツか否か
    private volatile boolean                        prepared;                // プリペアフラグ
    private volatile boolean                        cached;                  // キャッシュフラグ
    private volatile int                            sequence;                // 一覧中の順番
    private volatile boolean                        checked;                 // チェックされているか否か
    private volatile boolean                        pendingTag;              // 保留中のタグがあるか否か
    /**
     * Kept as given and returned by getTagsOrEmpty. It is separate from the packed tags that
     * setTags and getTags use.
     */
    private final String[]                          tags;                    // コンテンツのタグ情報
    // Reading progress, expiry and download bookkeeping; kept in memory only.
    private volatile int                            lastPage;
    /**
     * The fields in this block are read and written without the read/write lock and rely only on
     * volatile. A single read or write is visible to other threads, but two fields are not updated
     * together.
     */
    private volatile int                            maxPage;
    private volatile int                            readPage;
    private volatile boolean                        hasUpdate;
    private volatile int                            retryCount;
    private volatile boolean                        checkingOrder;
    private volatile boolean                        checking;
    private volatile boolean                        deleting;
    private volatile boolean                        cancelRequested;
    private volatile long                           downloadedBytes;
    private volatile long                           totalBytes;
    private volatile Date                           expireDate;
    
    /**
     * タイトル順でのソートに使うComparator。サブタイトルがあればサブタイトルで比較する。
     */
    public static final Comparator titleComparator =
            new Comparator() {
                // Compares each item's subtitle when it has one, otherwise its title. For example,
                // subtitle "B" against a bare title "A" compares "B" with "A", so the item without
                // a subtitle sorts first.
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    String subtitle1 = item1.getSubtitle();
                    String subtitle2 = item2.getSubtitle();
                    return ((subtitle1 == null) ? item1.getTitle() : subtitle1).compareTo((subtitle2 == null) ? item2.getTitle() : subtitle2);
                }
            };
    
    /**
     * 登録日の降順でのソートに使うComparator。
     */
    public static final Comparator dateDescComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    Date date1 = item1.createdDate;
                    Date date2 = item2.createdDate;
                    // Newest first, by negating Date.compareTo. Items without a date sort after
                    // dated ones, and two undated items tie.
                    return (date1 == null && date2 == null) ? 0 : (date1 == null) ? 1 : (date2 == null) ? -1 : date1.compareTo(date2) * -1; 
                }
            };
    
    /**
     * 登録日の昇順でのソートに使うComparator。
     */
    public static final Comparator dateAscComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    Date date1 = item1.createdDate;
                    Date date2 = item2.createdDate;
                    // Oldest first, but undated items still go last, as in the descending order.
                    return (date1 == null && date2 == null) ? 0 : (date1 == null) ? 1 : (date2 == null) ? -1 : date1.compareTo(date2); 
                }
            };
    
    /**
     * シリーズ名でのソートに使うComparator。
     * シリーズ名が無い場合は後ろに並ぶ。
     */
    static final Comparator subtitleComparator =
        new Comparator() {
            public int compare(Object o1, Object o2) {
                MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                String subtitle1 = item1.getSeriesName();
                String subtitle2 = item2.getSeriesName();
                // A missing series name on the first item returns 1 without examining the second.
                // A missing name on only the second returns -1.
                if (subtitle1 == null) {
                    return 1;
                } else if (subtitle2 == null) {
                    return -1;
                } else {
                    return subtitle1.compareTo(subtitle2);
                }
            }
        };
    
    /**
     * シリーズ名が異なる場合に出版社でのソートに使うComparator。
     * シリーズ名の比較結果が0の場合は0を返す。
     * 出版社が無い場合は後ろに並ぶ。
     */
    public static final Comparator creatorComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    int result = subtitleComparator.compare(item1, item2);
                    // Publishers are compared only when the series comparison is non-zero, so
                    // equal series names return 0 without looking at publishers. A missing
                    // publisher sorts after a present one.
                    if (result != 0) {
                        String creator1 = item1.getPublisher();
                        String creator2 = item2.getPublisher();
                        if (creator1 == null && creator2 == null) {
                            result = 0;
                        } else if (creator1 == null) {
                            result = 1;
                        } else if (creator2 == null) {
                            result = -1;
                        } else {
                            result = creator1.compareTo(creator2);
                        }
                    }
                    return result;
                }
            };
    
    /**
     * 登録日順（降順）でソートに使うComparator。
     * 登録日が同じ場合、タイトルの昇順に並ぶ。
     */
    public static final Comparator dateDescTitleComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    int result = dateDescComparator.compare(item1, item2);
                    return result == 0 ? titleComparator.compare(item1, item2) : result;
                }
            };
    
    /**
     * 登録日順で（昇順）でソートに使うComparator。
     * 登録日が同じ場合、タイトルの昇順に並ぶ。
     */
    public static final Comparator dateAscTitleComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    int result = dateAscComparator.compare(item1, item2);
                    return result == 0 ? titleComparator.compare(item1, item2) : result;
                }
            };
    
    /**
     * 前回日付の降順でソートに使うComparator。
     * 日付が同じ場合、タイトルの昇順に並ぶ。
     */
    public static final Comparator purchaseDateTitleComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    // lastDateComparator is declared below this field. The reference works because
                    // it is read only when compare runs, after every static field has been
                    // initialised.
                    int result = lastDateComparator.compare(item1, item2);
                    return result == 0 ? titleComparator.compare(item1, item2) : result;
                }
            };
    
    /**
     * 前回日付での降順ソートに使うComparator。
     */
    public static final Comparator lastDateComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
                    MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
                    Date lastDate1 = item1.getLastDate();
                    Date lastDate2 = item2.getLastDate();
                    // Most recent last date first, with undated items last. getLastDate takes each
                    // item's read lock.
                    return (lastDate1 == null && lastDate2 == null) ? 0 : (lastDate1 == null) ? 1 : (lastDate2 == null) ? -1 : lastDate1.compareTo(lastDate2) * -1;
                }
            };
    
    /**
     * 他のアイテムの内容をコピーするコンストラクタ。ステータスは新しく作成する。
     */
    protected MGOnlineContentsListItem(MGOnlineContentsListItem item) {
        // Shares references with the source rather than duplicating them: the lock pair, the
        // immutable arrays, the weak cover reference and the extras Bundle.
        this.readLock            = item.readLock;
        this.writeLock           = item.writeLock;
        this.contentsId          = item.contentsId;
        this.parentId            = item.parentId;
        this.title               = item.title;
        this.subtitle            = item.subtitle;
        this.compressedName      = item.compressedName;
        this.namePrefixLength    = item.namePrefixLength;
        this.rating              = item.rating;
        this.version             = item.version;
        this.downloadComplete    = item.downloadComplete;
        this.creator             = item.creator;
        this.summary             = item.summary;
        this.position            = item.position;
        this.publisher           = item.publisher;
        this.seriesName          = item.seriesName;
        this.sortWeight          = item.sortWeight;
        this.category            = item.category;
        this.width               = item.width;
        this.height              = item.height;
        this.rawData             = item.rawData;
        this.size                = item.size;
        this.revision            = item.revision;
        this.pageCount           = item.pageCount;
        this.coverRenderer       = item.coverRenderer;
        this.lastDate            = item.lastDate;
        this.downloaded          = item.downloaded;
        this.sequenceNo          = item.sequenceNo;
        this.createdDate         = item.createdDate;
        this.coverBitmapRef      = item.coverBitmapRef;
        this.progress            = item.progress;
        // The status is a new object built only from the downloaded flag, so the source's contents
        // status is not carried over. copyStatusLocked is what makes two items share one status
        // object.
        this.status              = new ContentsListStatus(this.downloaded);
        this.status.setStatusInterface(this);
        this.visible             = item.visible;
        this.waiting             = item.waiting;
        this.paused              = item.paused;
        this.contentsType        = item.contentsType;
        this.tagGroups           = item.tagGroups;
        this.databaseManager     = item.databaseManager;
        this.extras              = item.extras;
        this.available           = item.available;
        this.prepared            = item.prepared;
        this.cached              = item.cached;
        this.sequence            = item.sequence;
        // Recomputed from tagGroups, which is assigned above. Fields absent here, such as newFlag,
        // priority, the packed tags, the listeners, checked and the reading progress, start at
        // their defaults.
        this.hasHiddenContent    = hasHiddenContentTag();
        this.tags                = item.tags;
        this.pendingTag          = item.pendingTag;
    }
    
    /**
     * 表紙を描画するオブジェクトを指定するコンストラクタ。クリエータはnullになる。
     */
    MGOnlineContentsListItem(String contentsId, 
            String title, 
            String subtitle, 
            long size, 
            String namePrefix, 
            String nameSuffix, 
            String rating, 
            int version, 
            String summary, 
            int position, 
            String publisher, 
            String seriesName, 
            int sortCode, 
            String cat, 
            int sequenceNo, 
            Date regDate, 
            MGOnlineContentsListItem$ContentsType contentsType,
            final String parentId,
            final ArrayList<MGOnlineContentsListItem$TagGroup> tagGroupInfos,
            boolean available,
            boolean downloadComplete,
            Date lastDate,
            boolean isDownloaded,
            int width,
            int height,
            MGOnlineContentsListItem$CoverBitmapRendere coverRenderer,
            MGDatabaseManager databaseManager,
            ArrayList<String> tags,
            boolean pendingTag,
            ReentrantReadWriteLock.ReadLock readLock,
            ReentrantReadWriteLock.WriteLock writeLock ) {
        // Delegates with a null creator, then sets coverRenderer. That field is not final, so it
        // may be assigned after this(...).
        this(contentsId, title, subtitle, size, namePrefix, nameSuffix, rating, version, null, summary, position,
                publisher, seriesName, sortCode, cat, sequenceNo, regDate, contentsType, parentId, tagGroupInfos,
                available, downloadComplete, lastDate, isDownloaded, width, height, databaseManager, tags, pendingTag,
                readLock, writeLock);
        this.coverRenderer = coverRenderer;
    }
    
    /**
     * MGDatabaseManagerのシェルフデータを参照するコンテンツのデータ項目(getPid, getCoverUrl, getPreviewUrl)を初期化するコンストラクタ。
     */
    MGOnlineContentsListItem(String contentsId, 
            String title, 
            String subtitle, 
            long size, 
            String namePrefix, 
            String nameSuffix, 
            String rating, 
            int version, 
            String creator, 
            String summary, 
            int position, 
            String publisher, 
            String seriesName, 
            int sortCode, 
            String cat, 
            int sequenceNo, 
            Date regDate, 
            MGOnlineContentsListItem$ContentsType contentsType,
            final String parentId,
            final ArrayList<MGOnlineContentsListItem$TagGroup> tagGroupInfos,
            boolean available,
            boolean downloadComplete,
            Date lastDate,
            boolean isDownloaded,
            int width,
            int height,
            MGDatabaseManager databaseManager,
            ArrayList<String> tags,
            boolean pendingTag,
            ReentrantReadWriteLock.ReadLock readLock,
            ReentrantReadWriteLock.WriteLock writeLock ) {
        this.readLock            = readLock;
        this.writeLock           = writeLock;
        this.contentsId          = contentsId;
        // Strings are stored as char arrays, and the getters rebuild a String from them on each
        // call; null stays null.
        this.title               = (title != null) ? title.toCharArray() : null;
        this.subtitle            = (subtitle != null) ? subtitle.toCharArray() : null;
        // The prefix length is taken before concatenation. A null or empty prefix gives 0, so
        // getNamePrefix returns "" and getNameSuffix returns the whole name.
        this.namePrefixLength    = stringLength(namePrefix);
        StringBuilder nameBuilder = new StringBuilder();
        if (namePrefix != null && 0 != namePrefix.length()) {
            nameBuilder.append(namePrefix);
        }
        if (nameSuffix != null && 0 != nameSuffix.length()) {
            nameBuilder.append(nameSuffix);
        }
        // When both parts are empty the text is "", which compressText turns into null; both name
        // getters then return "".
        this.compressedName      = compressText(nameBuilder.toString());
        this.rating              = (rating != null) ? rating.toCharArray() : null;
        this.version             = version;
        this.creator             = (creator != null) ? creator.toCharArray() : null;
        this.summary             = (summary != null) ? summary.toCharArray() : null;
        this.position            = position;
        this.publisher           = (publisher != null) ? publisher.toCharArray() : null;
        this.seriesName          = (seriesName != null) ? seriesName.toCharArray() : null;
        this.sortWeight          = sortCode;
        this.category            = (cat != null) ? cat.toCharArray() : null;
        this.rawData             = null;
        this.revision            = 0;
        this.size                = size;
        this.sequenceNo          = sequenceNo;
        this.createdDate         = regDate;
        this.status              = new ContentsListStatus(isDownloaded);
        this.status.setStatusInterface(this);
        this.contentsType        = contentsType;
        // Maps both null and the sentinel string PARENT_ID_NONE to a null field.
        this.parentId            = (parentId != null && !parentId.equals("PARENT_ID_NONE")) ? parentId.toCharArray() : null;
        // Copies the list into an array, so later changes to the caller's list are not seen here.
        this.tagGroups           = (tagGroupInfos != null) ? tagGroupInfos.toArray(new MGOnlineContentsListItem$TagGroup[0]) : null;
        this.available           = available;
        this.downloadComplete    = downloadComplete;
        this.lastDate            = lastDate;
        this.downloaded          = isDownloaded;
        this.width               = width;
        this.height              = height;
        this.databaseManager     = databaseManager;
        // Must run after tagGroups is assigned, because the lookup reads that field; run any
        // earlier, it would find no tag.
        this.hasHiddenContent    = hasHiddenContentTag();
        this.tags                = (tags != null) ? tags.toArray(new String[0]) : null;
        this.pendingTag          = pendingTag;
    }

    /**
     * 文字列からコンテンツタイプを得る。
     * nullや不正な文字列の場合はContentsType.noneを返す。
     * @param contentsTypeString コンテンツタイプの文字列
     * @return コンテンツタイプ
     */
    public static MGOnlineContentsListItem$ContentsType parseContentsType(String contentsTypeString) {
        MGOnlineContentsListItem$ContentsType contentsType = MGOnlineContentsListItem$ContentsType.none;
        if (contentsTypeString == null) {
            contentsType = MGOnlineContentsListItem$ContentsType.none;
        } else {
            // fromString throws IllegalArgumentException for a name matching no constant. The
            // catch prints the stack trace and falls back to none, so for example "audio" gives
            // none.
            try {
                contentsType =  MGOnlineContentsListItem$ContentsType.fromString(contentsTypeString);
            } catch (IllegalArgumentException ieae) {
                ieae.printStackTrace();
                contentsType =  MGOnlineContentsListItem$ContentsType.none;
            }
        }
        return contentsType;
    }

    private static String decompressString(byte[] compressedBytes) {
        if (compressedBytes == null) return null;
        // Inverse of compressText. Both directions use the platform default charset, through
        // getBytes() there and new String(bytes) here.
        return new String(CompressUtils.decompress(compressedBytes));
    }

    private void setButtonStatus(ContentsListStatus$ButtonStatus buttonStatus) {
        // Takes the write lock itself. updateButtonStatus calls this while already holding the
        // same lock, and re-enters it.
        writeLock.lock();
        try {
            status.setButtonStatus(buttonStatus);
        } finally {
            writeLock.unlock();
        }
    }

    private MGOnlineContentsListItem$CoverLoadingListener getCoverListener() {
        MGOnlineContentsListItem$CoverLoadingListener listener = null;
        // Reads the listener under coverLock. Callers already inside coverLock, such as
        // setCoverLoading, re-enter the same monitor.
        synchronized (coverLock) {
            listener = coverListener;
        }
        return listener;
    }

    private MGOnlineContentsListItem$PreviewLoadingListener getPreviewListener() {
        MGOnlineContentsListItem$PreviewLoadingListener listener = null;
        synchronized (previewLock) {
            listener = previewListener;
        }
        return listener;
    }

    /**
     * HIDDEN_CONTENTのMV55タグを持っているかチェック
     */
    private boolean hasHiddenContentTag() {
        // Looks for tag name MV55, ignoring case, in the first HIDDEN_CONTENT group only.
        return (findTagGroupInfo(SLIM_CONFIG.TagGroupType.HIDDEN_CONTENT, "MV55") != null);
    }
    
    private MGOnlineContentsListItem$TagGroupInfo findTagGroupInfo(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        MGOnlineContentsListItem$TagGroupInfo groupInfo = null;
        MGOnlineContentsListItem$TagGroupInfo[] tagGroupInfos = getTagGroupInfos(tagGroupType);
        if (tagGroupInfos != null) {
            for (MGOnlineContentsListItem$TagGroupInfo tagGroupInfo : tagGroupInfos) {
                // Returns the first entry whose name matches ignoring case. The name
                // TagNameAtFirst instead selects the group's first entry, whatever that entry is
                // called. The method returns null when there is no group or no match.
                if (tagGroupInfo.name.equalsIgnoreCase(tagName) || tagName.equals("TagNameAtFirst")) {
                    groupInfo = tagGroupInfo;
                    break;
                }
            }
        }
        return groupInfo;
    }

    /**
     * 他のアイテムのステータスを共有
     * @param item
     */
    private void shareStatus(MGOnlineContentsListItem item) {
        // Adopts the other item's status object, then sets that object's downloaded flag from this
        // item's own flag.
        this.status = item.status;
        this.status.setDownloaded(this.downloaded);
    }
    
    private static byte[] compressText(String string) {
        // Null or empty text stores nothing, which is why an empty name or tag set yields a null
        // byte array.
        if (string == null || string.equals("")) return null;
        
        return CompressUtils.compress(string.getBytes());
    }
    
    private static int stringLength(String string) {
        if (string == null || 0 == string.length()) return 0;
        
        return string.length();
    }
    
    /**
     * Each status predicate takes the read lock and compares against one ContentsStatus.
     * getContentsStatus takes the read lock again, which the lock allows.
     */
    public final boolean isNotPurchasedNotDownloaded() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED);
        } finally {
            readLock.unlock();
        }
    }

    public final boolean isPurchasedNotDownloaded() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED);
        } finally {
            readLock.unlock();
        }
    }
    
    final void markDownloadComplete() {
        // Sets the flag without the write lock; setDownloadComplete is the locked variant.
        this.downloadComplete = true;
    }

    public final boolean isDownloadComplete() {
        readLock.lock();
        try {
            return this.downloadComplete;
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean isFree() {
        boolean result = false;
        readLock.lock();
        try {
            // Free when the rating's first character is '0', as in "0". A null rating is not free.
            if (this.rating != null && this.rating[0] == '0') {
                result = true;
            }
        } finally {
            readLock.unlock();
        }
        return result;
    }

    /** Free for a limited period: today lies within the stored free period. */
    public final boolean isFreeCampaign() {
        Date start = getFreePeriodStart();
        Date end = getFreePeriodEnd();
        Date now = new Date();
        // Inclusive at both ends: free while start ≤ now ≤ end. If either bound is missing, the
        // item is not in a campaign. Each bound is a separate shelf query.
        return start != null && end != null && !now.before(start) && !now.after(end);
    }

    /** A lent title: it carries an expiry date. */
    public final boolean isRental() {
        // Reads expireDate without a lock. Any item whose expiry has been set through
        // setExpireDate counts, whether or not that date has passed.
        return this.expireDate != null;
    }

    /** A voucher stands for a bulk purchase of other titles. */
    public final boolean isVoucher() {
        return getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying;
    }

    public final boolean hasHiddenContentFlag() {
        return hasHiddenContent;
    }
    
    /**
     * Delegates to the status object under the write lock; if status is shared, every item using
     * it sees the reset.
     */
    public final void resetStatus() {
        writeLock.lock();
        try {
            this.status.reset();
        } finally {
            writeLock.unlock();
        }
    }
    
    public final ContentsListStatus$DoActionType getDoActionType() {
        readLock.lock();
        try {
            return this.status.getDoActionType();
        } finally {
            readLock.unlock();
        }
    }
    
    public final ContentsListStatus$ContentsStatus getContentsStatus() {
        readLock.lock();
        try {
            return this.status.getContentsStatus();
        } finally {
            readLock.unlock();
        }
    }
    
    public final ContentsListStatus$ButtonStatus getButtonStatus() {
        readLock.lock();
        try {
            return this.status.getButtonStatus();
        } finally {
            readLock.unlock();
        }
    }
    
    public final ContentsListStatus$ButtonStatus getSecondaryButtonStatus() {
        readLock.lock();
        try {
            return this.status.getSecondaryButtonStatus();
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * Set through setNew and carried over by copyFrom; the copy constructor starts it at false.
     */
    public final boolean isNew() {
        readLock.lock();
        try {
            return this.newFlag;
        } finally {
            readLock.unlock();
        }
    }
    
    public final int getPageCount() {
        readLock.lock();
        try {
            return pageCount;
        } finally {
            readLock.unlock();
        }
    }
    
    public final int getProgress() {
        readLock.lock();
        try {
            return progress;
        } finally {
            readLock.unlock();
        }
    }
    
    public final Date getLastDate() {
        readLock.lock();
        try {
            return this.lastDate;
        } finally {
            readLock.unlock();
        }
    }
    
    public final int getPriority() {
        readLock.lock();
        try {
            return this.priority;
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean isVisible() {
        readLock.lock();
        try {
            return this.visible;
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean isWaiting() {
        readLock.lock();
        try {
            return this.waiting;
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean isPaused() {
        readLock.lock();
        try {
            return this.paused;
        } finally {
            readLock.unlock();
        }
    }
    
    public final void refreshStatus() {
        writeLock.lock();
        try {
            this.status.refresh();
        } finally {
            writeLock.unlock();
        }
    }
    
    public final MGOnlineContentsListItem$ContentsType getContentsType() {
        ArrayList<MGOnlineContentsListItem$ContentsType> contentsTypes = null;
        // Uses the first CONTENT_TYPE group that has entries, and only that group's first entry.
        // For example, entries Comic then Novel give comic.
        if( tagGroups != null && tagGroups.length != 0 ){
            for(MGOnlineContentsListItem$TagGroup tagGroup : tagGroups) {
                if( tagGroup.type != SLIM_CONFIG.TagGroupType.CONTENT_TYPE ) continue;
                if( tagGroup.infos == null  || tagGroup.infos.length == 0  ) continue;
                contentsTypes = new ArrayList<MGOnlineContentsListItem$ContentsType>(); 
                for(MGOnlineContentsListItem$TagGroupInfo tagGroupInfo : tagGroup.infos) {
                    // Names matching no constant become none through parseContentsType instead of
                    // throwing.
                    contentsTypes.add(parseContentsType(tagGroupInfo.name.toLowerCase())); 
                }
                break;
            }
        }
        // When no CONTENT_TYPE group with entries exists, the result is none. The method takes no
        // lock because it reads only the final tagGroups field.
        return (contentsTypes == null || contentsTypes.isEmpty()) ? MGOnlineContentsListItem$ContentsType.none : contentsTypes.get(0);
    }

    /**
     * Synchronized on this item, as setTags is, so the packed bytes and the offsets are read as a
     * consistent pair.
     */
    public final synchronized String[] getTags() {
        // Null when no tags were set, and also when every tag was empty, because compressText
        // stores nothing for an empty concatenation.
        if (packedTags == null) return null;
        
        // n tags were packed with n-1 offsets, so the result has one more slot than tagOffsets.
        String[] result = new String[tagOffsets.length + 1];
        String packedString = decompressString(packedTags);
        for (int i = 0; i <= tagOffsets.length; i++) {
            // Slices between neighbouring offsets. Packed "abcdef" with offsets [2, 3] yields ab,
            // c, def.
            int fromOffset = (i == 0) ? 0 : tagOffsets[i - 1];
            int toOffset = (i == tagOffsets.length) ? packedString.length() : tagOffsets[i];
            // A zero end offset means every tag up to this one was empty, so an empty string is
            // produced directly.
            result[i] = ((toOffset == 0) ? new String() : packedString.substring(fromOffset, toOffset));
        }
        
        return result;
    }
    
    public final Bundle getExtras() {
        writeLock.lock();
        try {
            // Creates the Bundle lazily under the write lock, then returns it under the read lock.
            // Every later call returns the same Bundle, so callers modify the item's own extras.
            if (extras == null) {
                extras = new Bundle();
            }
        } finally {
            writeLock.unlock();
        }
        readLock.lock();
        try {
            return extras;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * SERIALタググループのタグ名を"/"で連結して返す
     * @return 連結したタグ名。SERIALタグが無い場合はnull
     */
    public final String getSerialName() {
        String result = null;
        // Joins the entries of the first SERIAL group that has any, for example A and B give
        // "A/B". Later SERIAL groups are ignored, and null means no such group.
        if (tagGroups == null || 0 == tagGroups.length) return result;
        StringBuilder builder = null;
        for(MGOnlineContentsListItem$TagGroup tagGroup : tagGroups) {
            if (tagGroup.type != SLIM_CONFIG.TagGroupType.SERIAL) continue;
            if (tagGroup.infos == null || 0 == tagGroup.infos.length) continue;
            for(MGOnlineContentsListItem$TagGroupInfo tagGroupInfo : tagGroup.infos) {
                if (null == builder) {
                    builder = new StringBuilder(tagGroupInfo.name);
                } else {
                    builder.append("/").append(tagGroupInfo.name);
                }
            }
            return builder.toString();
        }
        return result;
    }
    
    public final String getNamePrefix() {
        String result = null;
        
        byte[] compressedNameValue = compressedName;
        int len = namePrefixLength;
        // Splits the decompressed full name at namePrefixLength, so "Vol12" with length 3 gives
        // "Vol". A zero length skips decompression and returns "".
        if (0 != len) {
            String decompressedString = decompressString(compressedNameValue);
            if (decompressedString != null) {
                result = decompressedString.substring(0, len);
            }
        }
        
        return (result == null) ? "" : result;
    }
    
    public final String getNameSuffix() {
        String result = null;
        
        byte[] compressedNameValue = compressedName;
        int len = namePrefixLength;
        String decompressedString = decompressString(compressedNameValue);
        // When the length equals the whole name there is no suffix, giving "". With length 3,
        // "Vol12" gives "12", and length 0 returns the whole name.
        if (decompressedString != null && len != decompressedString.length()) {
            if (0 != decompressedString.length()) {
                result = (len == 0) ? decompressedString : decompressedString.substring(len);
            }
        }
        
        return (result == null) ? "" : result;
    }
    
    public final int checkInt(MGOnlineContentsListItem$ContentsStatusCheckableRetInt checkable) {
        // The callback runs while the read lock is held. A read lock cannot be upgraded, so the
        // callback must not take the write lock of the same pair.
        readLock.lock();
        try {
            return checkable.computeInt(this);
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * 表紙のBitmapを返す。
     * 保持しているWeakReferenceからBitmapを取得できればそれを返し、
     * 取得できなければcoverRendererに表紙のロードを依頼する。
     * 
     * @param forceUpdate coverRendererに渡すフラグ
     * @return　コンテンツの表紙のBitmap
     */
    public final Bitmap getCoverBitmap(boolean forceUpdate) {
        Bitmap bitmap = null;
        
        // The whole lookup and load run under coverLock, so two threads cannot load this item's
        // cover at the same time.
        synchronized (coverLock) {
            // A reference whose Bitmap is gone is dropped, so that a fresh load follows.
            if (this.coverBitmapRef != null && !this.coverBitmapRef.isEnqueued()) {
                bitmap = this.coverBitmapRef.get();
                if (bitmap != null) {
                    // 既に表紙情報を持っていた場合
                    return bitmap;
                } else {
                    this.coverBitmapRef = null;
                }
            }
            
            MGOnlineContentsListItem$BitmapInfo bi = new MGOnlineContentsListItem$BitmapInfo(this);
            // The renderer fills bi.bitmap, with forceUpdate passed as loadImmediately. The weak
            // reference is kept only when the renderer reports success, but bi.bitmap is returned
            // either way, so a failed load returns whatever the renderer left there, possibly
            // null.
            if (getCoverRenderer() != null && getCoverRenderer().loadCoverBitmap(bi, forceUpdate)) {
                this.coverBitmapRef = new WeakReference<Bitmap>(bi.bitmap);
            }
            
            bitmap = bi.bitmap;
        }
        
        return bitmap;
    }

    @Override
    public final String getContentsId() {
        readLock.lock();
        try {
            return this.contentsId;
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * Package-private. resetToOriginalStatus and copyFrom call it while already holding the write
     * lock.
     */
    final void setPageCount(int pageCount) {
        writeLock.lock();
        try {
            this.pageCount = pageCount;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final void setExtras(Bundle extras) {
        writeLock.lock();
        try {
            this.extras = extras;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final void applyActionEvent(ContentsListStatus$ActionEventType at) {
        writeLock.lock();
        try {
            // The status transition runs first. Then waiting is cleared for every event except
            // RECEIVE_DOWNLOAD_ERROR, which leaves it as it was. isWaiting takes the read lock
            // while the write lock is held, which the lock allows.
            this.status.onActionEvent(at);
            
            // ActionEventType.RECEIVE_DOWNLOAD_ERROR の時は値をいじらないようにする
            if (this.isWaiting() && at != ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_ERROR) {
                this.setDownloadRequested(false);
            }
            
        } finally {
            writeLock.unlock();
        }
    }
    
    public final void setContentsStatus(ContentsListStatus$ContentsStatus cs) {
        writeLock.lock();
        try {
            // Through setStatusInternal this also clears waiting.
            this.setStatusInternal(cs);
        } finally {
            writeLock.unlock();
        }
    }
    
    public final boolean addStatusListener(MGContentsManager$OnContentsStatusChangedListener listener) {
        // Registers on the current status object without a lock. If shareStatus later replaces
        // status, listeners added earlier stay on the object they were added to.
        return this.status.addOnContentsStatusChangedListener(listener);
    }
    
    public final void setCoverRenderer(MGOnlineContentsListItem$CoverBitmapRendere cr) {
        synchronized (coverLock) {
            coverRenderer = cr;
        }
    }
    
    public final void setPreviewListener(MGOnlineContentsListItem$PreviewLoadingListener listener) {
        synchronized (previewLock) {
            previewListener = listener;
        }
    }
    
    final void copyFrom(MGOnlineContentsListItem item) {
        writeLock.lock();
        try {
            // Runs under this item's write lock. The setters re-acquire that lock, and item's
            // getters take item's own read lock.
            this.setPageCount(item.getPageCount());
            this.setProgress(item.getProgress());
            this.newFlag = item.newFlag;
            this.setPriority(item.getPriority());
            
            // 相手が購入済み（ダウンロード済み or 未ダウンロード）の場合、こちらのステータスを渡す
            if (!isDownloadComplete() && item.matchesStatusMask(640)) {
                item.setContentsStatus(this.getContentsStatus());
            }
            // Must follow the push above. This item then adopts item's status object, so when a
            // push happened the shared object carries the state this item had.
            this.shareStatus(item);
    
            synchronized (coverLock) {
                // Fires this item's current cover listener, if one is set, before item's listener
                // replaces it below.
                setCoverLoading(false);
                MGOnlineContentsListItem$CoverLoadingListener listener = item.getCoverListener();
                synchronized (coverLock) {
                    coverListener = listener;
                }
                this.setCoverRenderer(item.getCoverRenderer());
                // The weak cover reference itself is shared, so an already loaded Bitmap is reused
                // instead of reloaded.
                this.coverBitmapRef = item.coverBitmapRef;
            }
            
            synchronized (previewLock) {
                // A false value fires this item's old preview listener, with this item, before
                // item's listener replaces it.
                this.setPreviewLoading(item.isPreviewLoading());
                this.setPreviewListener(item.getPreviewListener());
            }
            this.setVisible(item.isVisible());
            this.setDownloadRequested(item.isWaiting());
            this.setPaused(item.isPaused());
            // Takes item's Bundle, which item's getExtras creates if missing, so both items then
            // share one Bundle.
            this.setExtras(item.getExtras());
            this.setPrepared(item.isPrepared());
            this.setCached(item.isCached());
            this.setSequence(item.getSequence());
        } finally {
            writeLock.unlock();
        }
    }
    
    final void setLastDate(Date lastDate) {
        writeLock.lock();
        try {
            this.lastDate = lastDate;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final synchronized void setTags(String[] tags) {
        // Null or empty input clears both fields. A single tag yields an empty offsets array.
        if (tags == null || 0 == tags.length) {
            packedTags = null;
            tagOffsets = null;
            return;
        }
        
        tagOffsets = new int[tags.length - 1];
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            if (i > 0) {
                // Each offset is the length of the concatenation before that tag is appended. So
                // ab, c, def give offsets [2, 3] and packed text abcdef.
                tagOffsets[i - 1] = stringLength(builder.toString());
            }
            builder.append(tag);
        }
        
        packedTags = compressText(builder.toString());
    }
    
    public final boolean checkBoolean(MGOnlineContentsListItem$ContentsStatusCheckable checkable) {
        // Same rule as checkInt: the callback runs under the read lock and must not take the write
        // lock.
        readLock.lock();
        try {
            return checkable.matches(this);
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean hasTagInfo(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        // Follows findTagGroupInfo's rules, including TagNameAtFirst matching any group's first
        // entry.
        return (findTagGroupInfo(tagGroupType, tagName) != null);
    }
    
    public final boolean addCoverObserver(Observer observer) {
        // Adds the observer to the current renderer, if one is set, and returns coverLoading. Both
        // are read under coverLock, so the answer belongs to the renderer just observed.
        synchronized (coverLock) {
            if (coverRenderer != null) {
                coverRenderer.addObserver(observer);
            }
            return coverLoading;
        }
    }
    
    public final MGOnlineContentsListItem$TagGroupInfo[] getTagGroupInfos(SLIM_CONFIG.TagGroupType tagGroupType) {
        // Returns the entries of the first group of the given type, possibly null. It hands back
        // the group's own array rather than a copy.
        if (tagGroups == null) return null;
        for(MGOnlineContentsListItem$TagGroup tagGroup : tagGroups) {
            if( tagGroup.type == tagGroupType ) return tagGroup.infos;
        }
        return null;
    }

    public final String getCoverUrl() {
        // Read from the shelf table on every call, not cached; getPreviewUrl, getPid,
        // getVersionString and the free-period dates work the same way.
        return this.databaseManager.getShelfColumnValue(this.contentsId, "COVER_URL");
    }

    public final long getFileSize() {
        return this.size;
    }
    
    public final String getPreviewUrl() {
        return this.databaseManager.getShelfColumnValue(this.contentsId, "PREVIEW");
    }
    
    public final String getPid() {
        return this.databaseManager.getShelfColumnValue(this.contentsId, "PID");
    }
    
    public final String getParentId() {
        readLock.lock();
        try{
            // Null maps back to the sentinel string, so this never returns null.
            return (parentId != null) ? String.valueOf(parentId) : "PARENT_ID_NONE";
        }finally{
            readLock.unlock();
        }
    }
    
    public final boolean hasParentId() {
        readLock.lock();
        try{
            return (parentId != null);
        }finally{
            readLock.unlock();
        }
    }
    
    public final String getTitle() {
        // Builds a new String from the char array on each call and takes no lock, since the array
        // is final.
        return (title != null ) ? String.valueOf(title) : null;
    }
    
    public final String getSubtitle() {
        return (subtitle != null) ? String.valueOf(subtitle) : null;
    }
    
    public final String getRatingString() {
        readLock.lock();
        try{
            return (rating != null) ? String.valueOf(rating) : null;
        }finally{
            readLock.unlock();
        }
    }
    
    public final boolean hasPendingTag() {
        readLock.lock();
        try{
            return pendingTag;
        }finally{
            readLock.unlock();
        }
    }
    
    /**
     * Locked counterpart of setPendingTag, which writes the flag without the lock.
     */
    final void clearPendingTag() {
        writeLock.lock();
        try{
            pendingTag = false;
        }finally{
            writeLock.unlock();
        }
    }
    
    public final int getVersion() {
        readLock.lock();
        try{
            return version;
        }finally{
            readLock.unlock();
        }
    }
    
    public final String getVersionString() {
        // Separate from getVersion: this reads the CVER shelf column, not the in-memory version
        // field.
        return this.databaseManager.getShelfColumnValue(this.contentsId, "CVER");
    }
    
    public final String getCreator() {
        return (creator != null) ? String.valueOf(creator) : null;
    }
    
    public final String getPublisher() {
        return (publisher != null) ? String.valueOf(publisher) : null;
    }
    
    public final String getSeriesName() {
        return (seriesName != null) ? String.valueOf(seriesName) : null;
    }
    
    public final String getCategory() {
        return (category != null ) ? String.valueOf(category) : null;
    }

    public final Date getFreePeriodStart() {
        return this.databaseManager.getShelfDate(this.contentsId, "FREEPERIOD_START");
    }

    public final Date getFreePeriodEnd() {
        return this.databaseManager.getShelfDate(this.contentsId, "FREEPERIOD_END");
    }
    
    final boolean isPrepared() {
        readLock.lock();
        try{
            return prepared;
        }finally{
            readLock.unlock();
        }
    }
    
    final boolean isCached() {
        readLock.lock();
        try{
            return cached;
        }finally{
            readLock.unlock();
        }
    }
    
    final int getSequence() {
        readLock.lock();
        try{
            return sequence;
        }finally{
            readLock.unlock();
        }
    }
    
    final void markChecked() {
        // Sets the flag without the write lock; setChecked is the locked variant and can also
        // clear it.
        this.checked = true;
    }
    
    public final boolean isChecked() {
        readLock.lock();
        try{
            return checked;
        }finally{
            readLock.unlock();
        }
    }
    
    public final String[] getTagsOrEmpty() {
        // Returns the stored array itself, or a new empty array when no tags were given.
        return (tags == null) ? new String[0] : tags;
    }
    
    public final int getTagGroupCount(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        MGOnlineContentsListItem$TagGroupInfo groupInfo = findTagGroupInfo(tagGroupType, tagName);
        // A missing group or tag yields 0, which sorts after any positive count in the sort-code
        // comparators.
        return groupInfo == null ? 0 : groupInfo.count;
    }
    
    @Override
    public final Boolean isAlreadyPurchased() {
        readLock.lock();
        try {
            // Purchased means downloaded to completion and not free; updateButtonStatus applies
            // the same test.
            if (isDownloadComplete() && !isFree()) return true;
            
            return false;
        } finally {
            readLock.unlock();
        }
    }
    
    final void setProgress(int progress) {
        writeLock.lock();
        try {
            this.progress = progress;
        } finally {
            writeLock.unlock();
        }
    }
    
    final void setStatusInternal(ContentsListStatus$ContentsStatus cs) {
        // Takes no lock. setContentsStatus supplies the write lock, and copyFrom reaches this
        // through item.setContentsStatus.
        this.status.setContentsStatus(cs);
        this.waiting = false;
    }
    
    final void copyStatusLocked(MGOnlineContentsListItem item) {
        writeLock.lock();
        try {
            this.shareStatus(item);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Locked wrapper around setParentId, which applies the same PARENT_ID_NONE-to-null mapping as
     * the constructor.
     */
    final void setParentIdLocked(final String parentId) {
        writeLock.lock();
        try {
           setParentId(parentId);
        } finally {
            writeLock.unlock();
        }
    }
    
    final void setLastDateNoLock(Date date) {
        this.lastDate = date;
    }
    
    public final void removeCoverObserver(Observer observer) {
        if (this.coverRenderer != null) {
            coverRenderer.deleteObserver(observer);
        }
    }
    
    public final void setCoverLoading(boolean isLoadingCoverBitmap) {
        // Only the change to false notifies. The listener runs on the calling thread while
        // coverLock is still held.
        synchronized (coverLock) {
            this.coverLoading = isLoadingCoverBitmap;
            MGOnlineContentsListItem$CoverLoadingListener listener = getCoverListener();
            if (!isLoadingCoverBitmap && listener != null) {
                listener.onCoverLoaded();
            }
        }
    }
    
    /**
     * getCoverBitmap(false)のラッパ。
     * @return　コンテンツの表紙のBitmap
     */
    public final Bitmap getCoverBitmap() {
        return getCoverBitmap(false);
    }
    
    final void setPriority(int priority) {
        writeLock.lock();
        try {
            this.priority = priority;
        } finally {
            writeLock.unlock();
        }
    }
    
    final void setParentId(final String parentId ) {
        this.parentId = (parentId != null && !parentId.equals("PARENT_ID_NONE")) ? parentId.toCharArray() : null;
    }

    public final void setPreviewLoading(boolean isLoadingPreviewBitmap) {
        // Only the change to false notifies. The listener receives this item and runs while
        // previewLock is still held.
        synchronized (previewLock) {
            this.previewLoading = isLoadingPreviewBitmap;
            MGOnlineContentsListItem$PreviewLoadingListener listener = getPreviewListener();
            if (!isLoadingPreviewBitmap && listener != null) {
                listener.onPreviewLoaded(this);
            }
        }
    }
    
    public final MGOnlineContentsListItem$CoverBitmapRendere getCoverRenderer() {
        synchronized (coverLock) {
            return coverRenderer;
        }
    }
    
    final void setVersion(final int version) {
        this.version = version;
    }
    
    /**
     * Unlocked. A new rating changes isFree and getPrice immediately.
     */
    final void setRating(final String rating) {
        this.rating = (rating != null) ? rating.toCharArray() : null;
    }
    
    final void setDownloadComplete(boolean downloadComplete) {
        writeLock.lock();
        try{
           this.downloadComplete = downloadComplete;
        }finally{
           writeLock.unlock();
        }
    }
    
    public final void notifyCoverObservers() {
        // Calls updateCid with this item's contents id, but only when the renderer has at least
        // one observer.
        synchronized (coverLock) {
            if (coverRenderer != null) {
                if (coverRenderer.countObservers() > 0) {
                    coverRenderer.updateCid(contentsId);
                }
            }
        }
    }
    
    final void setSequence(int sequence) {
        writeLock.lock();
        try{
            this.sequence = sequence;
        }finally{
            writeLock.unlock();
        }
    }
    
    public final void setNew(boolean newFlag) {
        writeLock.lock();
        try {
            this.newFlag = newFlag;
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * コンテンツをダウンロード済みにするメソッド。
     */
    final void markDownloadedSafely() {
        writeLock.lock();
        try {
            markDownloaded();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Starts true through the field initializer; copyFrom copies it from the other item.
     */
    public final void setVisible(boolean visible) {
        writeLock.lock();
        try {
            this.visible = visible;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 引数statusMaskに対して、コンテンツのステータスが合うか否かを返す。
     * @param statusMask ステータスマスク
     * @return コンテンツのステータスマスクと一致するかどうか
     */
    public final boolean matchesStatusMask(int statusMask) {
        readLock.lock();
        try {
            // Each set bit tests one status, and the first match returns true. The bits are 0x01
            // downloading, 0x02 download notify waiting, 0x04 download waiting, 0x08 look-inside
            // downloading, 0x10 look-inside notify waiting, 0x20 not purchased, 0x40 progressive,
            // 0x80 purchased and downloaded, 0x100 look-inside downloaded, and 0x200 purchased not
            // downloaded. For example, 0x280 matches either purchased state, and 0 matches
            // nothing.
            if ((statusMask & 0x01) != 0) {
                if (isDownloadingStatus()) {
                    return true;
                }
            }
            if ((statusMask & 0x02) != 0) {
                if (isDownloadNotifyWaiting()) {
                    return true;
                }
            }
            if ((statusMask & 0x04) != 0) {
                if (isDownloadWaiting()) {
                    return true;
                }
            }
            if ((statusMask & 0x08) != 0) {
                if (isLookinsideDownloading()) {
                    return true;
                }
            }
            if ((statusMask & 0x10) != 0) {
                if (isLookinsideNotifyWaiting()) {
                    return true;
                }
            }
            if ((statusMask & 0x20) != 0) {
                if (isNotPurchasedNotDownloaded()) {
                    return true;
                }
            }
            if ((statusMask & 0x40) != 0) {
                if (isDownloadingProgressive()) {
                    return true;
                }
            }
            if ((statusMask & 0x80) != 0) {
                if (isPurchasedAndDownloaded()) {
                    return true;
                }
            }
            if ((statusMask & 0x100) != 0) {
                if (isLookinsideDownloaded()) {
                    return true;
                }
            }
            if ((statusMask & 0x200) != 0) {
                if (isPurchasedNotDownloaded()) {
                    return true;
                }
            }
            return false;
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * コンテンツをダウンロード済みにするメソッド。
     */
    final void markDownloaded() {
        // Updates both the item's flag and the status object's flag. If status is shared, every
        // item using it sees that object marked downloaded. Unlocked; markDownloadedSafely wraps
        // it.
        this.downloaded = true;
        this.status.setDownloaded(true);
    }
    
    /**
     * Only sets the waiting flag that isWaiting reads; setContentsStatus and applyActionEvent
     * clear it again.
     */
    public final void setDownloadRequested(boolean waiting) {
        writeLock.lock();
        try {
            this.waiting = waiting;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final void setPaused(boolean paused) {
        writeLock.lock();
        try {
            this.paused = paused;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final boolean isDownloaded() {
        readLock.lock();
        try {
            return this.downloaded;
        } finally {
            readLock.unlock();
        }
    }
    
    final void setPendingTag(boolean pending) {
        this.pendingTag = pending;
    }

    /**
     * コンテンツのステータスがプログレッシブダウンロード中( 通常 or Lookinside )の状態か否かを判定して返す。
     * ステータスがContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING, 
     * or ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADINGの場合のみtrueを返す。
     *
     * @return ダウンロード中の場合はtrue、それ以外の場合はfalse
     */
    public final boolean isDownloadingProgressive() {
        readLock.lock();
        try {
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) return true;
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) return true;
            return false;
        } finally {
            readLock.unlock();
        }
    }
    
    public final void updateButtonStatus() {
        writeLock.lock();
        try {
            // setButtonStatus re-enters the write lock already held here.
            if (isDownloadComplete() && !isFree()) {
                // コンテンツのダウンロードが完了している、かつ、無料ではない、つまり購入済みと判定
                setButtonStatus(ContentsListStatus$ButtonStatus.ALREADY_PURCHASED);
            } else {
                setButtonStatus(ContentsListStatus$ButtonStatus.NORMAL);
            }
        } finally {
            writeLock.unlock();
        }
    }
    
    final void setPrepared(boolean prepared) {
        writeLock.lock();
        try {
            this.prepared = prepared;
        } finally {
            writeLock.unlock();
        }
    }
    
    final void setCached(boolean cached) {
        writeLock.lock();
        try {
            this.cached = cached;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final boolean isCoverLoading(){
        synchronized (coverLock) {
            return coverLoading;
        }
    }
    
    public final void setChecked(boolean checked) {
        writeLock.lock();
        try {
            this.checked = checked;
        } finally {
            writeLock.unlock();
        }
    }
    
    public final boolean isPreviewLoading() {
        synchronized (previewLock) {
            return previewLoading;
        }
    }
    
    /**
     * コンテンツのステータスがダウンロード中の状態か否かを判定して返す。
     * ステータスがContentsStatus.CONTENTS_DOWNLOAD_QUEUING, or ContentsStatus.CONTENTS_DOWNLOADING, 
     * or ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADINGの場合のみtrueを返す。
     * @return ダウンロード中の場合はtrue、それ以外の場合はfalse
     */
    public final boolean isDownloadingStatus() {
        readLock.lock();
        try {
            // Progressive downloading counts here as well as in isDownloadingProgressive, so mask
            // bits 0x01 and 0x40 both match that status.
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING) return true;
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING) return true;
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) return true;
            return false;
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * コンテンツのステータスが立ち読みダウンロード中の状態か否かを判定して返す。
     * ステータスがContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING, or ContentsStatus.LOOKINSIDE_DOWNLOADING,
     *   or ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADINGの場合のみtrueを返す。
     * @return ダウンロード中の場合はtrue、それ以外の場合はfalse
     */
    public final boolean isLookinsideDownloading() {
        readLock.lock();
        try {
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) return true;
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING) return true;
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) return true;
            return false;
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * 
     * コンテンツのステータスが立ち読みダウンロード済みか否かを判定して返す。
     * ステータスがContentsStatus.LOOKINSIDE_DOWNLOADEDの場合のみtrueを返す。
     * @return ダウンロード済みの場合はtrue、それ以外の場合はfalse
     */
    public final boolean isLookinsideDownloaded() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED);
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * 
     * コンテンツのステータスが購入済みダウンロード済みか否かを判定して返す。
     * ステータスがContentsStatus.PURCHASED_AND_DOWNLOADEDの場合のみtrueを返す。
     */
    public final boolean isPurchasedAndDownloaded() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * 
     * コンテンツのステータスが立ち読みで通知待ち状態か否かを判定して返す。
     * ステータスがContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITINGの場合のみtrueを返す。
     * @return 通知待ちの場合はtrue、それ以外の場合はfalse
     */
    public final boolean isLookinsideNotifyWaiting() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 
     * コンテンツのステータスが通常での通知待ち状態か否かを判定して返す。
     * ステータスがContentsStatus.DOWNLOAD_NOTIFY_WAITINGの場合のみtrueを返す。
     * @return 通知待ちの場合はtrue、それ以外の場合はfalse
     */
    public final boolean isDownloadNotifyWaiting() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 
     * コンテンツのステータスがダウンロード待ち状態か否かを判定して返す。
     * ステータスがContentsStatus.DOWNLOAD_WAITINGの場合のみtrueを返す。
     * @return ダウンロード待ちの場合はtrue、それ以外の場合はfalse
     */
    public final boolean isDownloadWaiting() {
        readLock.lock();
        try {
            return (getContentsStatus() == ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING);
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * ContentsStatusが立ち読みキューイング状態か、プログレッシブ状態のいづれかを判定する
     * @return 立ち読みキューイング状態か、プログレッシブ状態のいづれか true、それ以外 false
     */
    public final boolean isLookinsideQueuedOrProgressive() {
        // Unlike isLookinsideDownloading, the plain LOOKINSIDE_DOWNLOADING status is not counted
        // here.
        readLock.lock();
        try {
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING) return true;
            if(getContentsStatus()== ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) return true;
            return false;
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean isDownloadButton() {
        readLock.lock();
        try {
            return (getButtonStatus() == ContentsListStatus$ButtonStatus.DOWNLOAD);
        } finally {
            readLock.unlock();
        }
    }
    
    public final boolean isReadButton() {
        readLock.lock();
        try {
            return (getButtonStatus() == ContentsListStatus$ButtonStatus.READ);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * ダウンロードエラーのイベントでステータスを元に戻し、ページ数と進捗を0にする。
     */
    public final void resetToOriginalStatus() {
        // Applies the download-error event directly to status, so waiting stays as it was, as
        // applyActionEvent would leave it for this event. Page count and progress are then zeroed
        // through their setters, which re-enter the write lock.
        Log.i("PUBLIS", "#### changeContentsStatusToOriginalStatus is called cid=" + contentsId);
        writeLock.lock();
        try {
            this.status.onActionEvent(ContentsListStatus$ActionEventType.RECEIVE_DOWNLOAD_ERROR);
            setPageCount(0);
            setProgress(0);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * コンテンツタイプがcomicかmagazineかを判定する。
     * @return comicかmagazineの場合はtrue、そうでなければfalse
     */
    public final boolean isComicOrMagazine() {
        readLock.lock();
        try {
            // Relies on getContentsType, so an item without a CONTENT_TYPE tag counts as none and
            // returns false.
            MGOnlineContentsListItem$ContentsType contentsType = getContentsType();
            return (contentsType == MGOnlineContentsListItem$ContentsType.comic || contentsType == MGOnlineContentsListItem$ContentsType.magazine);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * コンテンツタイプがnovelかbunkoかを判定する。
     * @return novelかbunkoの場合はtrue、そうでなければfalse
     */
    public final boolean isNovelOrBunko() {
        readLock.lock();
        try {
            MGOnlineContentsListItem$ContentsType contentsType = getContentsType();
            return (contentsType == MGOnlineContentsListItem$ContentsType.novel || contentsType == MGOnlineContentsListItem$ContentsType.bunko);
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * Checks the secondary button, whereas isReadButton checks the primary one.
     */
    public final boolean isLookinsideReadButton() {
        readLock.lock();
        try {
            return (getSecondaryButtonStatus() == ContentsListStatus$ButtonStatus.READ);
        } finally {
            readLock.unlock();
        }
    }

    public final int getLastPage() { return lastPage; }

    public final void setLastPage(int lastPage) { this.lastPage = lastPage; }

    public final int getMaxPage() { return maxPage; }

    public final void setMaxPage(int maxPage) { this.maxPage = maxPage; }

    public final void setReadPage(int readPage) { this.readPage = readPage; }

    public final boolean hasUpdate() { return hasUpdate; }

    public final void setHasUpdate(boolean hasUpdate) { this.hasUpdate = hasUpdate; }

    final int getRetryCount() { return retryCount; }

    final void setRetryCount(int retryCount) { this.retryCount = retryCount; }

    public final boolean isCheckingOrder() { return checkingOrder; }

    final void setCheckingOrder(boolean checkingOrder) { this.checkingOrder = checkingOrder; }

    final void setChecking(boolean checking) { this.checking = checking; }

    public final void setDeleting(boolean deleting) { this.deleting = deleting; }

    final void setCancelRequested(boolean cancelRequested) { this.cancelRequested = cancelRequested; }

    final void setDownloadedBytes(long downloadedBytes) { this.downloadedBytes = downloadedBytes; }

    final void setTotalBytes(long totalBytes) { this.totalBytes = totalBytes; }

    final void setExpireDate(Date expireDate) { this.expireDate = expireDate; }

    /**
     * True once the purchase's expiry date (see MGPurchaseContentsManager.updateExpireDate) has
     * passed.
     */
    public final boolean isExpired() {
        // Copies the field to a local so the null check and the comparison use one value. An item
        // is expired only when its expiry is strictly before now; an expiry one millisecond ahead
        // is not yet expired.
        Date date = expireDate;
        return date != null && date.before(new Date());
    }

    /** Any look-inside state: downloading, waiting for notice, or downloaded. */
    public final boolean isLookInside() {
        // 0x118 is 0x100 | 0x10 | 0x08: look-inside downloaded, look-inside notify waiting, or
        // look-inside downloading.
        return matchesStatusMask(0x118);
    }

    /** Queued for a full download that has not started yet. */
    public final boolean isDownloadWaitTarget() {
        // Reads the status once into a local, so both comparisons see the same value.
        ContentsListStatus$ContentsStatus cs = getContentsStatus();
        return cs == ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING || cs == ContentsListStatus$ContentsStatus.DOWNLOAD_WAITING;
    }

    /** Bundles (bulk_buying) have no files of their own. */
    public final boolean isDownloadable() {
        // Every type other than bulk_buying counts as downloadable, including none.
        return getContentsType() != MGOnlineContentsListItem$ContentsType.bulk_buying;
    }

    /** The delayed licence check is for the paged image formats. */
    public final boolean supportsDelayEvaluation() {
        return isComicOrMagazine();
    }

    /** The price, from the rating field the list stores it in ("0" is free). */
    public final int getPrice() {
        String price = getRatingString();
        try {
            // Trims before parsing, so " 300 " gives 300. A null or non-numeric rating gives 0.
            return (price == null) ? 0 : Integer.parseInt(price.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Prices are whole amounts. */
    public final int getDecimalPlaces() {
        return 0;
    }

    public final int getRating() {
        // Returns the parsed price; getRatingString gives the raw text instead.
        return getPrice();
    }

    /** Openable now: the full title or its look-inside part is on the device. */
    public final boolean isOpenable() {
        // 0x1C0 is 0x100 | 0x80 | 0x40: look-inside downloaded, purchased and downloaded, or
        // progressive downloading.
        return matchesStatusMask(0x1C0);
    }

    public final String getSummary() {
        return (summary != null) ? String.valueOf(summary) : null;
    }
}
