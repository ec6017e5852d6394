/*
 * Contract for one kind of sync run by SyncManager. initialize and setSyncManagerRequestInterface
 * hand over the collaborators, isSyncType picks the target for a requested type, and
 * checkAndRequestSync checks canSync and then reports a Result through SyncTargetListener. The
 * shown implementations read the stored collaborators in canSync, so both setup calls must come
 * before any sync.
 */
package com.talbeza.android.publis_for_android_tongli.sync;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;

/**
 * 同期対象のインタフェース。SyncConfigに登録され、SyncManagerが実行する。
 */
public interface SyncTargetBase {

    /** 同期結果 */
    enum Result {
        RESULT_OK,
        RESULT_OK_NOUPDATE,
        RESULT_NG,
        /**
         * SyncTargetContentsListUserDepended maps its listener results onto these constants by
         * name, so renaming a constant here breaks that mapping.
         */
        RESULT_NG_BAD_CONDITION,
        RESULT_NG_WITH_NETWORK,
        RESULT_NG_WITH_DATABASE
    }

    /** 同期結果のリスナ */
    interface SyncTargetListener {
        /**
         * response may be null; the batch download target always passes null.
         */
        void onResult(Result result, MGConnectionManager$MGResponse response);
    }

    void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String userId);

    void setSyncManagerRequestInterface(SyncManager.SyncManagerRequestInterface requestInterface);

    /** この対象が扱う同期種別か */
    boolean isSyncType(SyncConfig$SyncType type);

    boolean canSync();

    /** 同期可能なら同期を開始し、結果をlistenerへ通知する（不可ならRESULT_NG_BAD_CONDITION） */
    void checkAndRequestSync(SyncConfig$SyncType type, SyncTargetListener listener);

    int getPriority();

    /** RESULT_NG_WITH_NETWORKの時に再実行する回数 */
    int getRetryCount();

    /**
     * Both shown implementations keep no state to reset and simply return true.
     */
    boolean resetSyncState();
}
