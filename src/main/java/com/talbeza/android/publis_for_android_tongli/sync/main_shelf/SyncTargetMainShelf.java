/*
 * Sync target for the main bookshelf, queued under the MAIN_SHELF type. checkAndRequestSync first
 * checks canSync, then asks SyncManager to start a CONTENTSLIST_USER_DEPEND sync with an observer
 * attached. When that sync reports SYNC_END, the observer unregisters itself and starts a
 * minimum-priority thread. On success that thread reconciles purchased contents into the shelf
 * with ShelfUtils.syncPurchasedContents and reports the outcome to the listener. A successful run
 * sets syncFinished, which blocks canStart and canRetry until resetSyncState clears it.
 */
package com.talbeza.android.publis_for_android_tongli.sync.main_shelf;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfState;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfUtils;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfUtils$Result;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager.SyncManagerRequestInterface;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;
import com.talbeza.android.publis_for_android_tongli.sync.SyncTargetBase;
import com.talbeza.android.publis_for_android_tongli.sync.SyncTargetBase.Result;
import com.talbeza.android.publis_for_android_tongli.sync.SyncTargetBase.SyncTargetListener;

import java.util.Observable;
import java.util.Observer;

public class SyncTargetMainShelf implements SyncTargetBase {
    /**
     * Must be set through setSyncManagerRequestInterface before canSync runs, because canSync
     * dereferences it.
     */
    private volatile SyncManagerRequestInterface requestInterface;
    
    private MGAccountManager accountManager;
    private NetworkConnection networkConnection;
    MGPurchaseContentsManager purchaseContentsManager;
    SyncManager syncManager;
    MGDatabaseManager databaseManager;
    /**
     * Written on the worker thread and read by canStart and canRetry. Once true, neither allows
     * another run until resetSyncState clears it.
     */
    volatile boolean            syncFinished              = false;

    /**
     * Dependencies arrive later through initialize, which must run before canSync or
     * checkAndRequestSync.
     */
    public SyncTargetMainShelf() {
    }

    //============================= SyncTargetBase =========================
    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager serviceManager, SyncManager syncManager, String newActivatedId) {
        this.accountManager = accountManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.networkConnection = networkConnection;
        this.syncManager       = syncManager;
        this.databaseManager   = databaseManager;
    }

    /**
     * On a bad condition the listener is called synchronously. Otherwise it is called later, from
     * a background thread, after the content-list sync ends.
     */
    @Override
    public final void checkAndRequestSync(SyncConfig$SyncType type, final SyncTargetListener listener) {
        //同期可能かチェック
        if(!canSync()){
            //同期不可能
            Log.i("PUBLIS", "SyncTargetMainShelf#checkAndRequestSync() bad condition");
            listener.onResult(Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }

        // The observer ignores every state except SYNC_END. It removes itself on the first
        // SYNC_END it sees, so it reacts to only one completion.
        boolean result = syncManager.requestStartSyncAndAddObserver(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                final SyncNotifyData data = (SyncNotifyData) o;
                if (data.state == SyncNotifyData.State.SYNC_END) {
                    syncManager.removeObserver(this);
                    // コンテンツ一覧の同期完了後、本棚の更新を低優先度のスレッドで行う
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The shelf is updated only when the content-list sync succeeded, with
                            // or without changes. Every failure is forwarded with the server
                            // response attached.
                            switch (data.result) {
                                case RESULT_OK:
                                case RESULT_OK_NOUPDATE: {
                                    MGPurchaseContentsManager manager = purchaseContentsManager;
                                    // Runs the database reconciliation on this background thread,
                                    // not on the thread that delivered the notification.
                                    ShelfUtils$Result shelfResult = ShelfUtils.syncPurchasedContents(databaseManager);
                                    switch (shelfResult) {
                                        case RESULT_OK:
                                            listener.onResult(Result.RESULT_OK, null);
                                            // Set only after a successful shelf update and after
                                            // the listener has been told. A database failure
                                            // leaves the flag false, so the target can still run
                                            // again.
                                            syncFinished = true;
                                            return;
                                        case RESULT_OK_NOUPDATE:
                                            listener.onResult(Result.RESULT_OK_NOUPDATE, null);
                                            syncFinished = true;
                                            return;
                                        default:
                                            listener.onResult(Result.RESULT_NG_WITH_DATABASE, null);
                                            return;
                                    }
                                }
                                // Failure results pass data.response on to the listener, while
                                // success results pass null.
                                case RESULT_NG_BADCONDITION:
                                    listener.onResult(Result.RESULT_NG_BAD_CONDITION, data.response);
                                    break;
                                case RESULT_NG_WITH_NETWORK:
                                    listener.onResult(Result.RESULT_NG_WITH_NETWORK, data.response);
                                    break;
                                default:
                                    listener.onResult(Result.RESULT_NG, data.response);
                                    break;
                            }
                        }
                    });
                    // 1 equals Thread.MIN_PRIORITY, so the shelf update yields to other work.
                    thread.setPriority(1);
                    thread.start();
                }
            }
        });

        if(!result){
            // A refused start is thrown on the caller's thread instead of being reported through
            // the listener.
            throw new IllegalStateException("SyncTargetMainShelf#doSync() SyncManager#requestStartSyncAndAddObserver() returned false");
        }
    }

    @Override
    public final void setSyncManagerRequestInterface(SyncManagerRequestInterface requestInterface) {
        this.requestInterface = requestInterface;
    }

    //============================= checkXXXX 同期可能かのチェック機能 =========================
    @Override
    public final boolean canSync(){
        // 以下の条件を全て満たす場合に、同期を実行する。
        // 1. 本棚編集中ではないこと
        // 2. すでにコンテンツが同期中ではないこと
        // 3. アカウント変更中ではないこと
        // 4. コンテンツ一覧の同期を行っていないこと
        // 5. ネットワークに接続中であること
        if (ShelfState.isBusy()) {
            Log.e("PUBLIS", "SyncTargetMainShelf#checkConditionCanSync() editing book shelf");
            return false;
        }

        // Refuses while a CONTENT-type sync is running.
        if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
            return false;
        }
        if (accountManager.getChangingAccount() != null) {
            return false;
        }

        if (purchaseContentsManager.isContentsListUpdating()){
            return false;
        }
        if (networkConnection.isOffline()) {
            return false;
        }
        // A sixth condition not listed above: the sync is refused while requestInterface reports
        // itself enabled.
        if (requestInterface.isEnabled()) {
            return false;
        }

        return true;
    }
    
    //============================= queueに入れる時の設定 =========================
    @Override
    public final boolean isSyncType(SyncConfig$SyncType type) {
        // This target accepts only MAIN_SHELF requests.
        return type == SyncConfig$SyncType.MAIN_SHELF;
    }

    public final int getMaxCount() {
        // No cap on how many of these requests may be queued.
        return Integer.MAX_VALUE;
    }

    @Override
    public final int getPriority() {
        // Fixed queue priority of 8.
        return 8;
    }

    public final int getDelay() {
        return 0;
    }

    public final boolean isBackground() {
        return false;
    }
    
    //============================= providerインタフェース  ============================
    public final boolean canStart() {
        // アカウントが変更されたら実行できない
        return (accountManager.getChangingAccount() == null && !syncFinished);
    }

    /**
     * Uses the same condition as canStart, so a finished sync is never retried.
     */
    public final boolean canRetry() {
        // アカウントが変更されたら再試行できない
        return (accountManager.getChangingAccount() == null && !syncFinished);
    }

    @Override
    public final boolean resetSyncState(){
        // The only place syncFinished is cleared. It always reports success.
        syncFinished = false;
        return true;
    }

    @Override
    public final int getRetryCount(){
        // Zero retries.
        return 0;
    }
}
