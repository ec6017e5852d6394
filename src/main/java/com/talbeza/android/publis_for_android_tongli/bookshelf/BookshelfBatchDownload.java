/*
 * Starts downloads for a list of content ids and estimates whether the device has room for them.
 * Each method looks every id up through MGPurchaseContentsManager and keeps only items that exist
 * and pass isDownloadTarget, so the count, the byte estimate and the downloads agree on which
 * items qualify. checkDiskSpace turns the byte estimate into one of three conditions, and
 * downloadContents hands each qualifying item to StoreUtils.startContentsDownload until the
 * cancellable task reports cancellation.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$Cancellable;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.util.Iterator;
import java.util.List;

public class BookshelfBatchDownload {
    // コンテンツのまとめてダウンロードを行うクラスです。

    private final MGPurchaseContentsManager contentsManager;
    /**
     * Collaborators passed on to StoreUtils.startContentsDownload; fileManager also answers the
     * space queries in checkDiskSpace.
     */
    private final MGDatabaseManager databaseManager;
    private final MGFileManager fileManager;
    private final SyncManager syncManager;
    private final Context context;
    
    /**
     * コンストラクタ.
     */
    public BookshelfBatchDownload(MGPurchaseContentsManager contentsManager, MGDatabaseManager databaseManager,
            MGFileManager fileManager, SyncManager syncManager, Context context) {
        this.contentsManager = contentsManager;
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        this.syncManager = syncManager;
        this.context = context;
    }



    /**
     * ダウンロード対象か否かを判定します。
     * @param contentsItem
     * @return boolean
     */
    private static boolean isDownloadTarget(MGOnlineContentsListItem contentsItem) {
        // An item is excluded when it matches status mask 223, and otherwise kept only if it is
        // already fully downloaded or free.
        boolean isDownloadTarget = true;
        
        // 除外する条件の判定
        isDownloadTarget &= !contentsItem.matchesStatusMask(223);
        isDownloadTarget = isDownloadTarget && (contentsItem.isDownloadComplete() || contentsItem.isFree());
        return isDownloadTarget;
    }

    
    
    /**
     * 指定されたリストのコンテンツを順次ダウンロードします。
     * 
     * @param contentsIdList
     * @param cancellableTask
     */
    public final void downloadContents(List contentsIdList, MGTaskManager$Cancellable cancellableTask) {
        // Ids must be Strings; any other element fails with ClassCastException when assigned from
        // it.next().
        int count = 0;
        for (Iterator<String> it= contentsIdList.iterator(); it.hasNext(); ) {
            String contentsId = it.next();
            // Cancellation is checked before each id, so the loop stops before the next download
            // is started.
            if (cancellableTask.isTaskCancelled()) {
                return;
            }
            // count includes ids that are later skipped, so System.gc runs on every 15th id looked
            // at (15, 30, ...), not on every 15th download.
            ++count;
            if (count % 15 == 0) {
                System.gc();
            }
            
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);
            if (item != null && isDownloadTarget(item)) {
                // Whether the item was purchased is decided per id; the other flags are the same
                // for every item in the batch.
                StoreUtils.startContentsDownload(context, item, contentsManager, databaseManager, syncManager, null
                        , MGPurchaseContentsManager.isPurchased(contentsId)
                        , true
                        , false, false
                        , fileManager, null, false
                        , false, true
                        , false);
            }
        }
    }
    
    /**
     * ダウンロードに必要なディスクサイズの概算を返します. 
     */
    final long calculateRequiredBytes(List contentsIdList) {
        // Example: two qualifying items that are not comics or magazines plus one that is give 2 ×
        // 5242880 + 52428800 = 62914560 bytes.
        int nContents = 0;
        int nComicsAndMags = 0;
        for (Iterator<String> it= contentsIdList.iterator(); it.hasNext(); ) {
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(it.next());
            if (item != null && isDownloadTarget(item)) {
                if (item.isComicOrMagazine()) {
                    ++nComicsAndMags;
                } else {
                    ++nContents;
                }
            }
        }
        
        // The long literals make each product a long, so large counts do not overflow int
        // arithmetic.
        return nContents * 5242880L
                + nComicsAndMags * 52428800L;
    }
    
    /**
     * ダウンロード対象だったコンテンツの数を返します.
     * @param contentsIdList
     * @return int
     */
    final int countDownloadTargets(List contentsIdList) {
        // Uses the same filter as the other methods, so this equals the number of downloads
        // downloadContents starts when it is not cancelled.
        int count = 0;
        for (Iterator<String> it= contentsIdList.iterator(); it.hasNext(); ) {
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(it.next());
            if (item != null && isDownloadTarget(item)) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * 指定されたコンテンツをダウンロードできる空き容量があるかチェックします.
     * OK以外を返した場合は、ダウンロード不可能な場合なのでエラーメッセージ表示が必要です。
     * @param contentsIdList
     */
    final BookshelfBatchDownload$ConditionType checkDiskSpace(List contentsIdList) {
        long requiredBytes = calculateRequiredBytes(contentsIdList);
        // Room for the estimate gives OK; otherwise 10485760 bytes or less available is the fatal
        // case, and anything more is the ordinary shortage.
        BookshelfBatchDownload$ConditionType result = fileManager.hasEnoughSpace(requiredBytes)
                           ? BookshelfBatchDownload$ConditionType.CONDITION_OK
                           : ((fileManager.getAvailableSpace() <= 10485760L)
                                   ? BookshelfBatchDownload$ConditionType.CONDITION_FATAL_NG_DISK_SPACE_TOO_SHORTAGE
                                   : BookshelfBatchDownload$ConditionType.CONDITION_NG_DISK_SPACE_SHORTAGE);
        return result == BookshelfBatchDownload$ConditionType.CONDITION_OK ? BookshelfBatchDownload$ConditionType.CONDITION_OK : result;
    }
}
