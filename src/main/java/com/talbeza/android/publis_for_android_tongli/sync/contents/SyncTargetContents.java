/*
 * Runs the purchased-contents sync as two chained stages: a bookshelf sync, then a contents-info
 * sync. The host first calls initialize to store the shared managers and user id, and may set a
 * request interface used for cancellation. checkAndRequestSync checks whether sync may run, starts
 * the bookshelf stage, and from its callback starts the contents-info stage. It then reports one
 * combined result to the caller's listener. Both stage objects are built lazily from the stored
 * managers and are dropped again on each initialize.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfState;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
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
import com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf.BookShelfSync;
import com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo.ContentsInfoSync;

/**
 * Class for sync of purchased contents.
 */
public class SyncTargetContents implements SyncTargetBase {

    /**
     * These nine fields are assigned only in initialize and then read by the lazy getters and
     * checks; volatile makes a later call on another thread see the latest values.
     */
    private volatile MGPurchaseContentsManager purchaseContentsManager;
    private volatile MGDatabaseManager databaseManager;
    private volatile MGAccountManager accountManager;
    private volatile MGDownloadManager downloadManager;
    private volatile MGDownloadServiceManager downloadServiceManager;
    private volatile MGFileManager fileManager;
    private volatile NetworkConnection networkConnection;
    private volatile SyncManager syncManager;
    private volatile String userId;

    /**
     * SyncManager.SyncManagerRequestInterface used to check for cancellation.
     * null if cancellation is not being used.
     */
    private volatile SyncManager.SyncManagerRequestInterface syncRequestInterface;

    /**
     * BookShelfSync for BookShelf sync
     */
    private volatile BookShelfSync bookShelfSync;

    /**
     * ContentsInfoSync for detail info of contents sync
     */
    volatile ContentsInfoSync contentsInfoSync;

    /**
     * MGTaskManager$Cancellable Interface which is used when execute each sync process.
     */
    private final MGTaskManager$Cancellable cancellable = new MGTaskManager$Cancellable() {

        // Lets ContentsInfoSync poll for cancellation while it works by delegating to
        // isSyncRequested.
        @Override
        public boolean isTaskCancelled() {
            return isSyncRequested();
        }

    };

    /**
     * Marker interface for child sync classes.
     */
    public interface SyncTargetContentsChild {

    }

    /**
     * Listener for each sync process.
     */
    public interface SyncListener {

        /**
         * Result of each sync process.
         */
        enum Result {
            RESULT_OK,
            RESULT_OK_NOUPDATE,
            /**
             * RESULT_NG has no case of its own in toSyncTargetBaseResult, so it reaches the caller
             * as RESULT_NG_WITH_NETWORK.
             */
            RESULT_NG,
            RESULT_NG_WITH_NETWORK,
            RESULT_NG_WITH_APPLY_DATABASE,
            RESULT_NG_WITH_READ_DATABASE
        }

        /**
         * Callback when each sync process is finished.
         * @param result Result of sync.
         * @param response Response of server.
         */
        void onSyncResult(Result result, MGConnectionManager$MGResponse response);

    }

    /**
     * Check is running sync with purchased contents still allowed.
     */
    private boolean isSyncable() {
        // Stays false unless every check passes, and the branches run in order: a busy shelf, then
        // a running MAIN_SHELF or DOWNLOAD_CONTENT_ALL sync, then a missing account each stop it
        // first. Only then are the purchase state, the network and the request interface checked.
        boolean result = false;

        if (ShelfState.isBusy()) {
            Log.e("PUBLIS", "SyncTargetContents#checkConditionCanSync() editing book shelf");
        } else if (syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF)
                || syncManager.isRunning(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL)) {
            // main shelf or download-all sync is running
        } else if (accountManager.getAccount() == null) {
            Log.e("PUBLIS", "SyncTargetContents#checkConditionCanSync() not set account");
        } else if (purchaseContentsManager.hasValidCid()
                && !purchaseContentsManager.isContentsListUpdating()
                && !networkConnection.isOffline()
                && (syncRequestInterface == null || !syncRequestInterface.isEnabled())) {
            result = true;
        }
        return result;
    }

    /**
     * Get BookShelfSync.
     * If BookShelfSync instance does not exist, create new instance.
     */
    private BookShelfSync getBookShelfSync() {
        // The first call builds the instance and later calls reuse it; initialize sets the field
        // back to null, so the next call after a restart builds it again.
        if (bookShelfSync == null) {
            bookShelfSync = new BookShelfSync();

            // This uses the managers and userId held at first call, so initialize must run before
            // this.
            bookShelfSync.initialize(purchaseContentsManager, databaseManager, accountManager, syncManager, userId, "MV55", "1.2.0");
            BookShelfSync.doNothing();
        }

        return bookShelfSync;
    }

    /**
     * Get ContentsInfoSync.
     * If ContentsInfoSync instance does not exist, create new instance.
     */
    ContentsInfoSync getContentsInfoSync() {
        // Lazily built like the bookshelf stage, but this instance also gets the cancellable.
        if (contentsInfoSync == null) {
            contentsInfoSync = new ContentsInfoSync();

            contentsInfoSync.initialize(purchaseContentsManager, databaseManager, accountManager, userId, "MV55", "1.2.0");
            // Only this stage gets the cancellable; the bookshelf stage is checked for
            // cancellation only before it starts.
            contentsInfoSync.setCancellable(cancellable);
        }

        return this.contentsInfoSync;
    }

    /**
     * Return whether content sync has been marked as cancelled.
     * @return false if no request interface is set.
     */
    boolean isSyncRequested() {
        // With no request interface, content sync is never treated as cancelled.
        if (syncRequestInterface == null ) {
            return false;
        } else {
            return syncRequestInterface.isTaskMarkedCancelled(SyncConfig$SyncType.CONTENT);
        }
    }

    @Override
    public void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String userId) {
        // This only stores references and starts no work; the getters read these fields, so they
        // depend on this call having run first.
        this.purchaseContentsManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.accountManager = accountManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.fileManager = fileManager;
        this.networkConnection = networkConnection;
        this.syncManager = syncManager;
        this.userId = userId;
        // A new start (a host may start the app twice in one process) builds both again with its
        // own managers.
        this.bookShelfSync = null;
        this.contentsInfoSync = null;
    }

    @Override
    public void checkAndRequestSync(SyncConfig$SyncType type, final SyncTargetBase.SyncTargetListener listener) {

        Log.i("PUBLIS", "SyncTargetContents#checkAndRequestSync() start");

        // On failure the listener gets RESULT_NG_BAD_CONDITION with a null response, and neither
        // stage starts.
        if (!isSyncable()) {
            Log.i("PUBLIS", "SyncTargetContents#checkAndRequestSync() bad condition");

            listener.onResult(SyncTargetBase.Result.RESULT_NG_BAD_CONDITION, null);
        } else {

            // define callback
            SyncListener contentsInfoSyncListener = new SyncListener() {

                @Override
                public void onSyncResult(Result result, MGConnectionManager$MGResponse response) {
                    // Receives the bookshelf stage result; only the two OK values go on to the
                    // contents-info stage.
                    switch (result) {
                        case RESULT_OK:
                        case RESULT_OK_NOUPDATE:
                            // define contents info sync callback
                            final SyncListener detailInfoSyncListener = new SyncListener() {

                                @Override
                                public void onSyncResult(Result detailInfoSyncResult, MGConnectionManager$MGResponse response) {
                                    // This response parameter hides the bookshelf one, so every
                                    // result reported from here carries the contents-info
                                    // response.
                                    switch (detailInfoSyncResult) {
                                        case RESULT_OK:
                                        // The combined result is NOUPDATE only when both stages
                                        // report NOUPDATE. For example, bookshelf
                                        // RESULT_OK_NOUPDATE followed by contents-info RESULT_OK
                                        // reports RESULT_OK.
                                        case RESULT_OK_NOUPDATE:
                                        {
                                            // notify sync manager listener of total result
                                            if ((result == Result.RESULT_OK_NOUPDATE) && (detailInfoSyncResult == Result.RESULT_OK_NOUPDATE)) {
                                                listener.onResult(toSyncTargetBaseResult(Result.RESULT_OK_NOUPDATE), response);
                                            } else {
                                                listener.onResult(toSyncTargetBaseResult(Result.RESULT_OK), response);
                                            }
                                            break;
                                        }
                                        default:
                                            // A contents-info failure is mapped and reported as
                                            // is, so RESULT_NG_WITH_READ_DATABASE becomes
                                            // RESULT_NG_WITH_DATABASE.
                                            listener.onResult(toSyncTargetBaseResult(detailInfoSyncResult), response);
                                            break;
                                    }
                                }

                            };

                            Log.i("PUBLIS", "SyncTargetContents#doContentsInfoSync() start");

                            // A second cancellation check runs between the stages, so a cancel
                            // that arrives during the bookshelf sync still stops the contents-info
                            // stage.
                            if (isSyncRequested()) {
                                // quit with 'NG_WITH_APPLY_DATABASE' if sync is cancelled
                                detailInfoSyncListener.onSyncResult(Result.RESULT_NG_WITH_APPLY_DATABASE, null);
                            } else {
                                ContentsInfoSync contentsInfoSync = getContentsInfoSync();

                                // Pushes when the stage reports local changes and only pulls
                                // otherwise, so pending local edits are sent before anything is
                                // pulled.
                                if (contentsInfoSync.hasLocalChanges()) {
                                    contentsInfoSync.doPushSync(detailInfoSyncListener);
                                } else {
                                    contentsInfoSync.doPullSync(detailInfoSyncListener);
                                }
                            }

                            break;
                        default:
                            // A bookshelf failure ends the chain; the contents-info stage never
                            // runs, and the mapped result goes straight to the caller.
                            listener.onResult(toSyncTargetBaseResult(result), response);
                            break;
                    }
                }

            };

            // sync book shelf info
            if (isSyncRequested()) {
                // quit with 'NG_WITH_APPLY_DATABASE' if sync is cancelled
                contentsInfoSyncListener.onSyncResult(SyncListener.Result.RESULT_NG_WITH_APPLY_DATABASE, null);
            } else {
                // First stage; its result arrives asynchronously in contentsInfoSyncListener.
                BookShelfSync bookShelfSync = getBookShelfSync();

                // Runs a full sync when the bookshelf stage reports it needs one, otherwise only a
                // pull.
                if (bookShelfSync.needsSync()) {
                    bookShelfSync.sync(contentsInfoSyncListener);
                } else {
                    bookShelfSync.pull(contentsInfoSyncListener);
                }
            }
        }
    }

    /**
     * Convert SyncListener.Result to SyncTargetBase.Result
     */
    private SyncTargetBase.Result toSyncTargetBaseResult(SyncListener.Result result) {
        // The two database failures merge into RESULT_NG_WITH_DATABASE. Every other failure,
        // including RESULT_NG, becomes RESULT_NG_WITH_NETWORK. A cancelled run, reported as
        // RESULT_NG_WITH_APPLY_DATABASE, therefore reaches the caller as RESULT_NG_WITH_DATABASE.
        switch (result) {
            case RESULT_OK:
                return SyncTargetBase.Result.RESULT_OK;

            case RESULT_OK_NOUPDATE:
                return SyncTargetBase.Result.RESULT_OK_NOUPDATE;

            case RESULT_NG_WITH_READ_DATABASE:
            case RESULT_NG_WITH_APPLY_DATABASE:
                return SyncTargetBase.Result.RESULT_NG_WITH_DATABASE;

            case RESULT_NG_WITH_NETWORK:
            default:
                return SyncTargetBase.Result.RESULT_NG_WITH_NETWORK;
        }
    }

    @Override
    public void setSyncManagerRequestInterface(SyncManager.SyncManagerRequestInterface syncRequestInterface) {
        // May be null; isSyncRequested then never reports a cancel, and isSyncable skips the
        // isEnabled check.
        this.syncRequestInterface = syncRequestInterface;
    }

    @Override
    public boolean canSync() {
        // Uses the same checks as checkAndRequestSync, so true here means a request made now would
        // pass its first check.
        return isSyncable();
    }

    @Override
    public boolean isSyncType(SyncConfig$SyncType type) {
        // This target handles only the CONTENT type, the same type isSyncRequested checks for
        // cancellation.
        return type == SyncConfig$SyncType.CONTENT;
    }

    /**
     * Startup sync depends only on an account being set; the stricter checks run later in
     * isSyncable.
     */
    public boolean isSyncEnabledOnStartup() {
        return accountManager.getAccount() != null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Same rule as on startup: enabled whenever an account exists.
     */
    public boolean isSyncEnabledOnResume() {
        return accountManager.getAccount() != null;
    }

    @Override
    public int getRetryCount() {
        // Returns a fixed count.
        return 8;
    }

    /**
     * Periodic sync follows the same account-only rule as startup and resume.
     */
    public boolean isPeriodicSyncEnabled() {
        return accountManager.getAccount() != null;
    }

    public int getSyncInterval() {
        // Builds the bookshelf stage if needed, so this also relies on initialize having run.
        BookShelfSync bookShelfSync = getBookShelfSync();
        return bookShelfSync.getSyncInterval();
    }

    public int getTimeout() {
        return 60000;
    }

    @Override
    public boolean resetSyncState() {
        // reset sync data
        BookShelfSync bookShelfSync = getBookShelfSync();
        // Builds both stages if needed before resetting them. It always returns true, since
        // neither reset call's outcome is checked.
        ContentsInfoSync contentsInfoSync = getContentsInfoSync();
        bookShelfSync.resetSyncState();
        contentsInfoSync.resetLastSyncDate();

        return true;
    }

}
