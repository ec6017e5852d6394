/*
 * Runs the DOWNLOAD_CONTENT_ALL sync by handing every book of BookshelfDB.getAllShelf() to
 * BookshelfBatchDownload. initialize and setSyncManagerRequestInterface store the collaborators in
 * volatile fields. canSync reads those fields to refuse while ShelfState is busy, while CONTENT or
 * MAIN_SHELF sync runs, while offline, or while the request interface is enabled.
 * checkAndRequestSync then runs the download and reports OK or NG. Cancellation reaches the
 * download through a Cancellable that polls the request interface for this type.
 */
package com.talbeza.android.publis_for_android_tongli.sync.batchdownload;

import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfBatchDownload;
import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfState;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$Cancellable;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncTargetBase;

/**
 * 全ての本棚のコンテンツのうち、ダウンロードできるものをまとめてダウンロードする同期（BookshelfBatchDownload）。
 */
public class SyncTargetDownloadContents implements SyncTargetBase {
    /**
     * Volatile so that values written during setup are visible to whichever thread later runs
     * canSync and checkAndRequestSync.
     */
    private volatile MGPurchaseContentsManager purchaseContentsManager;
    private volatile MGDatabaseManager databaseManager;
    private volatile MGFileManager fileManager;
    private volatile NetworkConnection networkConnection;
    private volatile SyncManager syncManager;
    private volatile SyncManager.SyncManagerRequestInterface requestInterface;

    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String userId) {
        this.purchaseContentsManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        this.networkConnection = networkConnection;
        this.syncManager = syncManager;
    }

    @Override
    public final void setSyncManagerRequestInterface(SyncManager.SyncManagerRequestInterface requestInterface) {
        this.requestInterface = requestInterface;
    }

    @Override
    public final boolean isSyncType(SyncConfig$SyncType type) {
        return type == SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL;
    }

    /** 本棚編集中、コンテンツ・本棚の同期中、オフライン、保留中は不可 */
    @Override
    public final boolean canSync() {
        // Every check dereferences a stored field, so calling this before initialize and
        // setSyncManagerRequestInterface throws NullPointerException.
        return !ShelfState.isBusy()
                && !syncManager.isRunning(SyncConfig$SyncType.CONTENT)
                && !syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF)
                && !networkConnection.isOffline()
                && !requestInterface.isEnabled();
    }

    @Override
    public final void checkAndRequestSync(final SyncConfig$SyncType type, SyncTargetListener listener) {
        if (!canSync()) {
            listener.onResult(Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }
        // Uses the context of the SyncManager given to initialize and the books of the all-books
        // shelf as read at this call.
        new BookshelfBatchDownload(purchaseContentsManager, databaseManager, fileManager, syncManager, syncManager.getContext())
                .downloadContents(BookshelfDB.getAllShelf().getBooks(), new MGTaskManager$Cancellable() {
                    @Override
                    public boolean isTaskCancelled() {
                        // Polled by the download; type is declared final so this anonymous class
                        // can capture it.
                        return requestInterface.isTaskMarkedCancelled(type);
                    }
                });
        // The cancel mark is read again after downloadContents returns: a marked task gives
        // RESULT_NG and anything else gives RESULT_OK. This target therefore never reports
        // RESULT_NG_WITH_NETWORK, and the outcome for individual books does not affect the result.
        listener.onResult(requestInterface.isTaskMarkedCancelled(type) ? Result.RESULT_NG : Result.RESULT_OK, null);
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final int getRetryCount() {
        // Zero retries, which matches the fact that RESULT_NG_WITH_NETWORK is never returned here.
        return 0;
    }

    @Override
    public final boolean resetSyncState() {
        return true;
    }
}
