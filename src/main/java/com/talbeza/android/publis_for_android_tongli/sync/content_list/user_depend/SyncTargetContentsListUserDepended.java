/*
 * Runs the CONTENTSLIST_USER_DEPEND sync by delegating to the sync tools of
 * MGPurchaseContentsManager. initialize keeps only that manager, and
 * setSyncManagerRequestInterface keeps the request interface; canSync needs both, so they must be
 * set first. checkAndRequestSync either reports RESULT_NG_BAD_CONDITION at once or starts the
 * tools' user-dependent sync. When the tools call back, it forwards their result, translated by
 * name, and the server response to the listener.
 */
package com.talbeza.android.publis_for_android_tongli.sync.content_list.user_depend;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncTargetBase;

/**
 * ユーザーごとのコンテンツ一覧（購入済み一覧）の同期。MGPurchaseContentsManagerの同期用ツールで取得・反映する。
 */
public class SyncTargetContentsListUserDepended implements SyncTargetBase {
    /**
     * Volatile so that references set during setup are seen by the thread that later runs the
     * sync.
     */
    private volatile MGPurchaseContentsManager purchaseContentsManager;
    private volatile SyncManager.SyncManagerRequestInterface requestInterface;

    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String userId) {
        this.purchaseContentsManager = purchaseContentsManager;
    }

    @Override
    public final void setSyncManagerRequestInterface(SyncManager.SyncManagerRequestInterface requestInterface) {
        this.requestInterface = requestInterface;
    }

    @Override
    public final boolean isSyncType(SyncConfig$SyncType type) {
        return type == SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND;
    }

    @Override
    public final boolean canSync() {
        // Refused while the request interface is enabled or while the tools report that sync is
        // unavailable. getToolsForSync() is fetched again on each call rather than cached.
        return !requestInterface.isEnabled() && purchaseContentsManager.getToolsForSync().isSyncAvailable();
    }

    @Override
    public final void checkAndRequestSync(SyncConfig$SyncType type, final SyncTargetListener listener) {
        if (!canSync()) {
            listener.onResult(Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }
        // The listener is called from the tools' callback, so the result may arrive after this
        // method has returned.
        purchaseContentsManager.getToolsForSync().requestUserDependedSync(new MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener() {
            // Result.valueOf throws IllegalArgumentException for a name that SyncTargetBase.Result
            // lacks, so both enums must keep matching names; for example, RESULT_OK maps to
            // RESULT_OK.
            @Override
            public void onSyncResult(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result, MGConnectionManager$MGResponse response) {
                // 結果の名前はSyncTargetBase.Resultと共通
                listener.onResult(Result.valueOf(result.name()), response);
            }
        });
    }

    @Override
    public final int getPriority() {
        return 4;
    }

    @Override
    public final int getRetryCount() {
        // No retries, even when the tools report RESULT_NG_WITH_NETWORK.
        return 0;
    }

    @Override
    public final boolean resetSyncState() {
        return true;
    }
}
