/*
 * Keeps the local main and custom bookshelves in step with the sync server, using the preferences
 * BOOK_SHELF_LAST_SYNC_DATE and BOOK_SHELF_SYNC_INTERVAL as the sync cursor. sync() builds a
 * snapshot of the local main and custom shelves, serializes it and pushes it. On success it clears
 * the change marks and runs the same pull path as pull(). The pull path fetches shelf info since
 * the stored date, waits for SyncManager to finish the user-dependent contents list sync, then
 * parses and applies the shelves on a worker thread. Session timeouts in push and pull
 * re-authenticate and retry, counting attempts in the shared retryCount, which the public wrappers
 * reset once a result is delivered. initialize must run before any other call, because every path
 * reads the fields it sets.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf;
import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$ShelfType;
import com.talbeza.android.publis_for_android_tongli.bookshelf.BookshelfDB;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfUtils;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfUtils$Result;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;
import com.talbeza.android.publis_for_android_tongli.sync.contents.SyncTargetContents;
import com.talbeza.android.util.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.arnx.jsonic.JSONException;

/**
 * 本棚情報の同期を担当するクラス
 */
public class BookShelfSync implements SyncTargetContents.SyncTargetContentsChild {

    /** 同期サーバとの通信を担当する本棚同期専用の通信クラスのインスタンス */
    private final BookShelfSyncConnect connector = new BookShelfSyncConnect();
    /** データベースマネージャのインスタンス */
    private volatile MGDatabaseManager databaseManager;
    /** アカウントマネージャのインスタンス */
    private volatile MGAccountManager accountManager;
    /** SyncManagerのインスタンス */
    volatile SyncManager syncManager;
    /** パーチェスマネージャのインスタンス */
    private volatile MGPurchaseContentsManager purchaseManager;
    /** サーバーアドレス */
    private volatile String serverHost;
    /** 端末ID */
    private volatile String terminalId;
    /** セッションキー */
    private volatile String sessionKey;
    /** セッションタイムアウトが発生した際の再認証のリトライ回数 */
    volatile int retryCount = 0;

    /**
     * 各処理に必要となる各種インスタンスを保持します。
     * @param purchaseManager パーチェスマネージャ
     * @param databaseManager データベースマネージャ
     * @param accountManager アカウントマネージャ
     * @param syncManager 同期マネージャ
     * @param serverHost 同期サーバアドレス
     * @param terminalId 端末ID
     * @param sessionKey セッションキー
     */
    public final void initialize(MGPurchaseContentsManager purchaseManager,
                                 MGDatabaseManager databaseManager, MGAccountManager accountManager,
                                 SyncManager syncManager, String serverHost, String terminalId, String sessionKey) {

        // Only stores the references; the volatile fields make these writes visible to the worker
        // threads that later callbacks start.
        this.accountManager = accountManager;
        this.terminalId   = terminalId;
        this.sessionKey      = sessionKey;
        this.databaseManager = databaseManager;
        this.syncManager    = syncManager;
        this.purchaseManager = purchaseManager;
        this.serverHost = serverHost;
    }

    /**
     * サーバーからデータを取り込んでデータベースに登録します。
     * @param listener 同期結果を受け取るリスナ
     */
    final void pullAndApply(final SyncTargetContents.SyncListener listener) {
        // Results reach the listener through callbacks, often on another thread. This try only
        // sees exceptions from the first connectPull made on the caller's thread, because retries
        // after re-authentication catch and report their own.
        try {
            // 同期サーバへのアクセスをして、本棚情報の取得をします。
            connectPull(new BookShelfSync$ConnectPullResultListener() {
                @Override
                public final void onResult(final boolean success, final MGConnectionManager$MGResponse response) {

                    // A pull failure, including giving up after re-authentication, becomes
                    // RESULT_NG_WITH_NETWORK. The response is passed on so the caller can read
                    // resultCode and httpStatus, for example -17 when the auth error code was
                    // "010".
                    if (!success) {
                        listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK, response);
                    } else {
                        // ユーザ依存のコンテンツ一覧の同期完了後に、取り込んだ本棚情報をローカルDBに適用します
                        final boolean requestRes = syncManager.requestStartSyncAndAddObserver(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, new Observer(){

                            @Override
                            public void update(Observable observable, Object obj) {
                                // The observer receives the notifications for this sync type and
                                // acts only on SYNC_END. It unregisters itself first, so a later
                                // notification cannot start a second apply of the same pulled
                                // data.
                                final SyncNotifyData data = (SyncNotifyData)obj;
                                if (data.state == SyncNotifyData.State.SYNC_END) {
                                    syncManager.removeObserver(this, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
                                    // Parsing and the database writes run on a fresh low-priority
                                    // thread rather than inside the observer callback, so the
                                    // notifying thread is not held up by them.
                                    final Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // ユーザ依存書籍処理に失敗した場合
                                            if (data.result != SyncNotifyData.Result.RESULT_OK
                                                    && data.result != SyncNotifyData.Result.RESULT_OK_NOUPDATE) {
                                                // The pulled shelf data is dropped when the contents
                                                // list sync fails. The error carries the contents
                                                // sync's response, not the shelf pull's.
                                                listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK, data.response);
                                                return;
                                            }

                                            // Defaults to NG so that any exception caught below
                                            // falls through to the switch default and is reported
                                            // as RESULT_NG_WITH_APPLY_DATABASE.
                                            BookShelfSync$ApplyResult applyResult = BookShelfSync$ApplyResult.RESULT_NG;

                                            // 本棚情報登録
                                            try {
                                                System.currentTimeMillis();

                                                // Here response is the shelf pull response captured
                                                // from the outer callback. A null body ends the sync
                                                // as a network failure before anything is written.
                                                if (response.body == null) {
                                                    listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK, data.response);
                                                    return;
                                                }
                                                // json情報のパースとDBへの適用
                                                BookshelfDB.getInstance();
                                                // The raw body bytes are parsed into shelf data and
                                                // applied at once. A JSON, I/O or date parse error
                                                // leaves applyResult at RESULT_NG.
                                                applyResult = applyData(BookShelfJsonTools.parseShelfJson(response.body));
                                            } catch (final JSONException e) {
                                                e.printStackTrace();
                                            } catch (final IOException e) {
                                                e.printStackTrace();
                                            } catch (final ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // Maps OK to RESULT_OK, NOUPDATE to
                                            // RESULT_OK_NOUPDATE, and NG to
                                            // RESULT_NG_WITH_APPLY_DATABASE. No response is
                                            // attached because the server exchange itself
                                            // succeeded.
                                            switch (applyResult) {
                                                case RESULT_OK:
                                                    listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_OK, null);
                                                    break;
                                                case RESULT_NOUPDATE:
                                                    listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_OK_NOUPDATE, null);
                                                    break;
                                                default:
                                                    listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_APPLY_DATABASE, null);
                                                    break;
                                            }
                                        }
                                    });
                                    thread.setPriority(Thread.MIN_PRIORITY);
                                    thread.start();
                                }
                            }
                        });

                        // When SyncManager refuses the request, the failure is reported as plain
                        // RESULT_NG rather than a network error, together with the shelf pull
                        // response.
                        if (!requestRes) {
                            // 同期が開始できなかった場合
                            Log.e("PUBLIS", "BookShelfSync#doSync() SyncManager#requestStartSyncAndAddObserver() returned false");
                            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, response);
                        }
                    }
                }
            });
        } catch (final JSONException e) {
            // Each synchronous exception from the first pull attempt is reported as RESULT_NG with
            // no response, before any contents sync has been requested.
            e.printStackTrace();
            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, null);
        } catch (final IOException e) {
            e.printStackTrace();
            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, null);
        } catch (final ParseException e) {
            e.printStackTrace();
            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, null);
        }
    }

    /**
     * サーバーから前回同期日時以降の本棚情報を取得します。
     * @param listener 通信結果を受け取るリスナ
     * @throws JSONException
     * @throws IOException
     * @throws ParseException
     */
    private void connectPull(final BookShelfSync$ConnectPullResultListener listener) throws IOException, ParseException {

        // A missing preference means the device has never completed a shelf pull. The request then
        // asks for data since the epoch, formatted with the same DateUtils format that applyData
        // and resetSyncState use to store the date.
        final String lastSyncDate = this.databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE");
        final String fetchDate;
        if (lastSyncDate == null) {
            // 未同期時の同期日時はエポック時刻にする
            fetchDate = DateUtils.getFormat().format(new Date(0L));
        } else {
            // The stored string is sent as it is, without being parsed or checked.
            fetchDate = lastSyncDate;
        }
        // The request blocks the calling thread. User id and password are read from the account
        // manager on each attempt, including retries.
        MGConnectionManager$MGResponse response =
                this.connector.pullShelfInfo(this.serverHost, this.accountManager.getStoredUserId(), this.terminalId,
                this.sessionKey, this.accountManager.getPassword(), fetchDate);

        // A missing response is replaced by a synthetic one with result code L08 and httpStatus
        // -1. The switch and every listener therefore always get a non-null response, and this one
        // is classified like any server code.
        if (response == null) {
            // レスポンスが取得できなかった場合
            response = new MGConnectionManager$MGResponse();
            response.resultCode = "L08";
            response.httpStatus = -1;
        }
        // The string result code is turned into an int. -5 triggers re-authentication, 0 and 3
        // count as success, and any other value is passed to the listener as a failure.
        final int resultCode = MGConnectionManager.parseResultCode(response.resultCode);
        switch (resultCode) {
            // On a session timeout this method returns without calling the listener. The result
            // arrives later from the thread started in onAuthFinished, either as a retried pull or
            // as a give-up failure.
            case -5:
            // セッションタイムアウトの場合は再認証してからリトライする
            this.accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {
                @Override
                public final void onAuthFinished(final boolean success, final int webApiId, final String errorCode) {
                    // The continuation runs on its own low-priority thread, so the retried
                    // blocking network call does not execute inside the auth callback.
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // retryCount is shared with connectPush. It is reset only when giving
                            // up here or when the pull and sync wrappers deliver their final
                            // result. Whether or not re-authentication succeeds, the pull is
                            // retried until the count reaches 3.
                            ++ BookShelfSync.this.retryCount;

                            // リトライ回数が上限に達した場合はエラー
                            if (BookShelfSync.this.retryCount >= 3) {

                                // 再ログインに失敗した
                                int httpStatus = -5;
                                // Code "010" is reported with httpStatus -17, any other code
                                // with -5.
                                if ("010".equals(errorCode)) {
                                    // 再ログインが出来ない状態
                                    httpStatus = -17;
                                }

                                // Example: with retryCount starting at 0, the first two timeouts
                                // raise it to 1 and 2 and each re-pull, and the third reaches 3
                                // and lands here. Inside sync(), a push that needed one
                                // re-authentication leaves the count at 1, so the pull then gets
                                // one re-pull. The response carries the auth error code, not the
                                // pull's.
                                final MGConnectionManager$MGResponse errorResponse = new MGConnectionManager$MGResponse();
                                errorResponse.resultCode = errorCode;
                                errorResponse.httpStatus = httpStatus;

                                // Resetting before reporting lets the next push or pull start from
                                // zero attempts.
                                BookShelfSync.this.retryCount = 0;
                                Log.e("PUBLIS", "BookShelfSync#connectPullBookshelfData() auth error");
                                listener.onResult(false, errorResponse);
                            } else {
                                // 再度取得を行う
                                try {
                                    // The retry recurses on this worker thread. A further timeout
                                    // issues another requestAuth, and its continuation runs on yet
                                    // another thread.
                                    connectPull(listener);
                                } catch (final JSONException e) {
                                    // Exceptions from the retried call are reported with the same
                                    // L08 and -1 shape as a missing response, so pullAndApply
                                    // turns them into RESULT_NG_WITH_NETWORK.
                                    final MGConnectionManager$MGResponse errorResponse = new MGConnectionManager$MGResponse();
                                    errorResponse.resultCode = "L08";
                                    errorResponse.httpStatus = -1;
                                    listener.onResult(false, errorResponse);
                                    e.printStackTrace();
                                } catch (final IOException e) {
                                    final MGConnectionManager$MGResponse errorResponse = new MGConnectionManager$MGResponse();
                                    errorResponse.resultCode = "L08";
                                    errorResponse.httpStatus = -1;
                                    listener.onResult(false, errorResponse);
                                    e.printStackTrace();
                                } catch (final ParseException e) {
                                    final MGConnectionManager$MGResponse errorResponse = new MGConnectionManager$MGResponse();
                                    errorResponse.resultCode = "L08";
                                    errorResponse.httpStatus = -1;
                                    listener.onResult(false, errorResponse);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }

                @Override
                public final boolean onAuthError(final int webApiId, final String errorCode) {
                    return false;
                }
            });
                Log.e("PUBLIS", "BookShelfSync#connectPullBookshelfData() session timeout");
                break;
            // Codes 0 and 3 are both success. The response is handed over unchanged, and
            // pullAndApply later parses its body.
            case 0:
            case 3:
                listener.onResult(true, response);
                break;
            default:
                // Other codes are logged with both the parsed and the raw code and then reported
                // as a failure carrying the server response.
                Log.e("PUBLIS", "BookShelfSync#connectPullBookshelfData code=" + resultCode + " res=" + response.resultCode);
                listener.onResult(false, response);
                break;
        }
    }

    /**
     * サーバーから本棚情報を取り込みます。
     * @param laListener 同期結果を受け取るリスナ
     */
    public final void pull(final SyncTargetContents.SyncListener laListener) {
        // The wrapper resets retryCount to 0 before forwarding any final result, success or
        // failure, so the next call starts with a full retry budget.
        pullAndApply(new SyncTargetContents.SyncListener(){

            @Override
            public final void onSyncResult(final SyncTargetContents.SyncListener.Result result, final MGConnectionManager$MGResponse response) {
                BookShelfSync.this.retryCount = 0;
                laListener.onSyncResult(result, response);
            }
        });
    }

    /**
     * ローカルの本棚情報をサーバーへ送信した後、サーバーから本棚情報を取り込みます。
     * @param laListener 同期結果を受け取るリスナ
     */
    public final void sync(final SyncTargetContents.SyncListener laListener) {

        // The same resetting wrapper serves both the push failure path and the later pull, because
        // pullAndApply receives this wrapper rather than laListener.
        SyncTargetContents.SyncListener listener = new SyncTargetContents.SyncListener(){

            @Override
            public final void onSyncResult(final SyncTargetContents.SyncListener.Result result, final MGConnectionManager$MGResponse response) {
                BookShelfSync.this.retryCount = 0;
                laListener.onSyncResult(result, response);
            }
        };

        // buildLocalData returns null only when the stored sync date cannot be parsed. This is
        // reported before any network access.
        final BookShelfJsonTools$BookShelfJsonData data = buildLocalData();
        if (data == null) {
            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_READ_DATABASE, null);
            return;
        }
        String json;
        try {
            // json情報作成
            BookshelfDB.getInstance();
            // A serialization failure is reported as a read failure, and nothing is sent.
            json = BookShelfJsonTools.toShelfJson(data);
        } catch (final IOException e) {
            e.printStackTrace();
            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_READ_DATABASE, null);
            return;
        }

        // This is a reference comparison, so it is true only when no sync date is stored and
        // buildLocalData used the EPOCH constant itself. It is sent to the server as the isFirst
        // flag.
        final boolean isEpochTime = data.timestamp == BookShelfJsonTools$BookShelfJsonData.EPOCH;
        System.gc();
        // The first push attempt blocks this thread. Retries after a session timeout run on worker
        // threads, so the callback may arrive on either.
        connectPush(json, isEpochTime, new BookShelfSync$ConnectPushResultListener(){
            @Override
            public final void onResult(final boolean success, final MGConnectionManager$MGResponse response) {

                if (!success) {
                    // 本棚送信時点で失敗していたら終了
                    listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK, response);
                }
                else{
                    // The server holds the local changes now; left marked, the next push would send
                    // them again over a newer change from another device.
                    BookShelfSync.this.databaseManager.clearBookshelfChanges();
                    //プル
                    pullAndApply(listener);
                }
            }
        });
    }

    /**
     * 同期の必要があるかを示すフラグを取得します。
     * @return 実行の必要がある場合はtrue
     */
    public final boolean needsSync() {

        // Sync is needed when unshelved books exist or no shelf sync date is stored. After
        // resetSyncState stores the epoch string, the second condition no longer holds.
        final BookshelfDB db = BookshelfDB.getInstance();

        return db.getUnshelvedBookIds().size() > 0
                || this.databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE") == null;
    }

    /**
     * データベースの同期状態をリセットします。
     */
    public final boolean resetSyncState() {

        // Stores the epoch date as a string and the default interval of 600, and always returns
        // true. The next pull then asks for data since the epoch.
        final SimpleDateFormat format = DateUtils.getFormat();
        this.databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE", format.format(new Date(0L)));
        this.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL", Integer.toString(600));

        return true;
    }

    /**
     * 同期の実行インターバルを取得します。
     * @return 実行インターバル
     */
    public final int getSyncInterval() {

        // DBから同期間隔を取得
        final String date = this.databaseManager.getPreference("BOOK_SHELF_SYNC_INTERVAL");
        // A stored value that is not an integer makes Integer.valueOf throw NumberFormatException.
        // A missing value gives the same 600 default that resetSyncState writes.
        if (date != null) {
            return Integer.valueOf(date);
        } else {
            return 600;
        }
    }

    /**
     * ローカルの本棚情報から本棚同期データを作成して返します。
     * @return 本棚同期データ、前回同期日時の解析に失敗した場合はnull
     */
    final BookShelfJsonTools$BookShelfJsonData buildLocalData() {
        // data stays null when the date parse below fails, and callers treat null as a database
        // read failure.
        BookShelfJsonTools$BookShelfJsonData data = null;
        List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> shelves;

        final SimpleDateFormat format = DateUtils.getFormat();

        try {
            // 前回同期日時取得
            final Date targetTime;
            final String date = this.databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE");
            if (date == null) {
                // 未同期時はエポック時刻
                targetTime = BookShelfJsonTools$BookShelfJsonData.EPOCH;
            } else {
                // A string not in the DateUtils format throws ParseException, which is caught
                // below and leads to a null return.
                targetTime = format.parse(date);
            }

            // インターバル取得
            final int syncInterval = getSyncInterval();

            // メイン本棚、マイ本棚作成
            shelves = new ArrayList<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo>();
            final BookshelfDB db = BookshelfDB.getInstance();
            // Every stored shelf is returned here, series shelves included. Only the main and
            // custom shelves make it into the snapshot.
            final List<Bookshelf> shelfList = BookshelfDB.getShelves();
            // Reference comparison: this is true only when no last sync date is stored and
            // targetTime is the EPOCH constant itself. A stored epoch string, as written by
            // resetSyncState, parses to a new Date and gives false. Shelves are then flagged
            // changed only when isShelfChanged reports them.
            final boolean isSerchingSyncEpoch = targetTime == BookShelfJsonTools$BookShelfJsonData.EPOCH;

            for (final Bookshelf shelf : shelfList) {

                // Because of this filter, the default branch of the switch below cannot be reached
                // from this loop.
                if (shelf.getType() != Bookshelf$ShelfType.ALL_SHELF && shelf.getType() != Bookshelf$ShelfType.MY_SHELF) {
                    continue;
                }

                // A shelf is flagged changed when isShelfChanged reports it, and every shelf is
                // flagged during a first sync.
                final String id = shelf.getId();

                // 本棚ごとに更新状態を取得する
                final boolean changed = BookshelfDB.getInstance().isShelfChanged(shelf.getId()) || isSerchingSyncEpoch;

                final String name = shelf.getName();
                final String desc = shelf.getDescription();

                BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType shelfType;
                // This is the reverse of toShelfType. Here an unsupported type throws, whereas
                // toShelfType returns NONE.
                switch(shelf.getType()) {
                case ALL_SHELF:
                    shelfType = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN;
                    break;
                case MY_SHELF:
                    shelfType = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MY;
                    break;
                default:
                    // メイン、マイ本棚以外は変換できない
                    throw new IllegalArgumentException("BookShelfSync: convertShelfTypeBookshelfToBookshelfInfo shelfType is invalid");
                }

                // The shelf's book id list goes into the snapshot without being copied here.
                final ArrayList<String> contentList = shelf.getBookIds();

                // Entries keep the order of getShelves. applyData compares snapshots index by
                // index, so this order decides whether a pull counts as a change.
                shelves.add(new BookShelfJsonTools$BookShelfJsonData$BookshelfInfo(changed, id, name, desc, shelfType, shelf.getSortType(), contentList));
            }

            // The timestamp is the previous sync date or EPOCH, not the current time. sync()
            // relies on this when it decides the isFirst flag.
            data = new BookShelfJsonTools$BookShelfJsonData(targetTime, syncInterval, shelves);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 同期用JSONデータを生成します。
     * @return 同期用JSONデータ
     */
    private String buildSyncJson() {
        // runSyncFunctionTest uses this. An IOException yields null, which that caller treats as
        // nothing to test.
        String json = null;
        try {
            // ローカルの本棚情報取得
            final BookShelfJsonTools$BookShelfJsonData data = buildLocalData();

            // json情報作成
            BookshelfDB.getInstance();
            json = BookShelfJsonTools.toShelfJson(data);
        } catch (final IOException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 本棚情報をサーバーへ送信します。
     * @param json 送信するデータ
     * @param isFirst 初回同期の場合はtrue
     * @param lisener 通信結果を受け取るリスナ
     */
    final void connectPush(final String json, final boolean isFirst, final BookShelfSync$ConnectPushResultListener lisener) {

        // The push blocks the calling thread, and the JSON and isFirst are sent unchanged on every
        // retry.
        MGConnectionManager$MGResponse response =
                this.connector.pushShelfInfo(this.serverHost, this.accountManager.getStoredUserId(), this.terminalId,
                this.sessionKey, this.accountManager.getPassword(), json, isFirst);

        // As in connectPull, a missing response becomes the L08 and -1 synthetic failure so the
        // switch always has a code.
        if (response == null) {
            // レスポンスが取得できなかった場合
            response = new MGConnectionManager$MGResponse();
            response.resultCode = "L08";
            response.httpStatus = -1;
        }
        final int resultCode = MGConnectionManager.parseResultCode(response.resultCode);
        switch (resultCode) {

            // Unlike the pull, the push retries only when re-authentication succeeded and the
            // shared count is still below 3. A failed re-login gives up immediately.
            case -5:
            // セッションタイムアウトの場合は再認証してからリトライする
            this.accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {
                @Override
                public final void onAuthFinished(final boolean success, final int webApiId, final String errorCode) {
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ++ BookShelfSync.this.retryCount;
                            // 認証に成功し、リトライ回数が3回未満の場合は再送信
                            if (success &&
                                BookShelfSync.this.retryCount < 3) {

                                // 再ログインに成功した
                                connectPush(json, isFirst, lisener);
                            } else {
                                // 再ログインに失敗した
                                Log.e("PUBLIS", "BookShelfSync#connectPushBookshelfData() auth error");

                                // Example: when the first re-authentication fails, the count
                                // becomes 1 but success is false, so the failure is reported at
                                // once. When every re-authentication succeeds, counts 1 and 2
                                // resend and the third timeout ends here.
                                int httpStatus = -5;
                                // Code "010" is reported with httpStatus -17, any other code
                                // with -5.
                                if ("010".equals(errorCode)) {
                                    // 再ログインが出来ない状態
                                    httpStatus = -17;
                                }

                                final MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                response.resultCode = errorCode;
                                response.httpStatus = httpStatus;

                                // The count is reset on give-up only. A successful retry leaves it
                                // raised for the pull that sync() runs next.
                                BookShelfSync.this.retryCount = 0;
                                lisener.onResult(false, response);
                            }
                        }
                    });
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }

                @Override
                public final boolean onAuthError(final int webApiId, final String errorCode) {
                    return false;
                }
            });
                Log.e("PUBLIS", "BookShelfSync#connectPushBookshelfData() session timeout");
                break;
            // Codes 0 and 3 are handled identically as success.
            case 0:
                lisener.onResult(true, response);
                break;
            case 3:
                lisener.onResult(true, response);
                break;
            // Any other code, including the synthetic L08 from a missing response, reaches the
            // listener as a failure with the server response.
            default:
                Log.e("PUBLIS", "BookShelfSync#connectPushBookshelfData() error code=" + resultCode + " res=" + response.resultCode);
                lisener.onResult(false, response);
                break;
        }
    }

    /**
     * 本棚同期テスト処理を行います。送信、受信、適用を行った後にリスナを呼びます。
     * @param listener 同期試行が完了した際にコールされるリスナ
     */
    public final void runSyncFunctionTest(final BookShelfSync$SyncFunctionTestListener listener){

        final String jsonData = buildSyncJson();
        // Without JSON, the test ends synchronously on the caller's thread, and no push or pull is
        // made.
        if(jsonData == null){
            listener.onTestResult();

            return;
        }


        // The push runs on a new thread and the pull on another, so the caller returns
        // immediately. These threads keep the default priority.
        final Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                /** 送信 */
                connectPush(jsonData, false, new BookShelfSync$ConnectPushResultListener(){
                    @Override
                    public final void onResult(final boolean success, final MGConnectionManager$MGResponse response) {
                        MGConnectionManager.parseResultCode(response.resultCode);
                        /** 成功・失敗に関わらず受信 */
                        final Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // The pull's outcome is not inspected. Whatever it returns,
                                    // the pushed JSON is re-parsed and a fresh local snapshot is
                                    // applied to the database before the test listener is called.
                                    connectPull(new BookShelfSync$ConnectPullResultListener(){
                                        @Override
                                        public final void onResult(final boolean success, final MGConnectionManager$MGResponse response) {
                                            /** 送信したJSONがパースできるか確認する */
                                            isParsable(jsonData);
                                            /** ローカルの本棚情報を適用する */
                                            applyData(buildLocalData());
                                            listener.onTestResult();
                                        }
                                    });
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                } catch (final IOException e) {
                                    e.printStackTrace();
                                } catch (final ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        thread.start();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 渡された文字列がパースできるかどうかを応答します。
     * @param data JSONに沿う形の文字列
     * @return 正常にパースができればtrue
     */
    private static boolean isParsable(final String data){
        // The result is true only when parseShelfJson accepts the bytes without throwing.
        boolean result = false;

        try {
            // getBytes() without an argument encodes with the platform default charset.
            final byte[] rawData = data.getBytes();
            BookshelfDB.getInstance().getAllShelf().getBookIds();
            BookshelfDB.getInstance();
            BookShelfJsonTools.parseShelfJson(rawData);
            result = true;
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * サーバーから取得した本棚情報をデータベースに適用します。
     * @param data サーバーから取得した本棚同期データ
     * @return 更新した場合は RESULT_OK、更新がない場合は RESULT_NOUPDATE、本棚の保存に失敗した場合は RESULT_NG
     */
    final BookShelfSync$ApplyResult applyData(final BookShelfJsonTools$BookShelfJsonData data) {

        final BookShelfSync$ApplyResult result;
        final SimpleDateFormat format = DateUtils.getFormat();
        final BookshelfDB appDb = BookshelfDB.getInstance();

        // The server timestamp is formatted with the same DateUtils format used for the stored
        // preference, so plain string equality can detect a pull that carries no newer shelf data.
        final String dataTimeStampStr = format.format(data.timestamp);
        final String localTimeStampStr =
                this.databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE");

        // サーバーの同期日時がローカルの前回同期日時と一致する場合は本棚の置き換えを行わない
        if (!data.shelves.isEmpty() && localTimeStampStr != null
                && localTimeStampStr.equals(dataTimeStampStr)) {
            // In this branch the shelves and both preferences are left untouched. The outcome
            // depends only on the purchased contents sync: RESULT_OK when it reports RESULT_OK,
            // otherwise RESULT_NOUPDATE.
            result = ShelfUtils.syncPurchasedContents(this.databaseManager) == ShelfUtils$Result.RESULT_OK
                    ? BookShelfSync$ApplyResult.RESULT_OK : BookShelfSync$ApplyResult.RESULT_NOUPDATE;
        }
        else {
            if (!data.shelves.isEmpty()) {

                // ローカルとサーバーの本棚情報を比較
                final BookShelfJsonTools$BookShelfJsonData current = buildLocalData();
                boolean syncNeeded = true;
                if (current != null && !current.shelves.isEmpty()
                        && current.shelves.size() == data.shelves.size()) {
                    syncNeeded = false;
                    final List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> currentShelves = current.shelves;
                    final List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> compareShelves = data.shelves;
                    for (int index = 0; index < compareShelves.size(); index++) {
                        if (!currentShelves.get(index).equals(compareShelves.get(index))) {
                            syncNeeded = true;
                            break;
                        }
                    }
                }

                // When every shelf matches at the same index, only the sync date and interval are
                // refreshed. The method returns early, before any shelf is saved.
                if (!syncNeeded) {
                    // 差分が無い場合は同期日時と同期間隔のみ更新
                    this.databaseManager.beginOperation();
                    this.databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE",
                            format.format(data.timestamp));
                    this.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL",
                            Integer.toString(data.syncInterval));
                    return ShelfUtils.syncPurchasedContents(this.databaseManager) == ShelfUtils$Result.RESULT_OK
                            ? BookShelfSync$ApplyResult.RESULT_OK : BookShelfSync$ApplyResult.RESULT_NOUPDATE;
                }

                final List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> shelfInfos = data.shelves;
                final ArrayList<Bookshelf> _shelves = new ArrayList<Bookshelf>();
                // メイン/マイ本棚のリストを作成し、このリストでDBの中身を置き換える
                for(final BookShelfJsonTools$BookShelfJsonData$BookshelfInfo info : shelfInfos){

                    // This is an identity check for the first element. That shelf keeps the local
                    // all-shelf's id, name and description, and it skips replaceBooks; its
                    // contents are applied later by syncShelfContents.
                    if (shelfInfos.get(0) == info) {
                        // 先頭の本棚はDBに記録されている全本棚の名前・説明・IDを引き継ぐ
                        final Bookshelf$ShelfType type = toShelfType(info.type);
                        final Bookshelf bookshelf = new Bookshelf(info.id , info.name, info.description,
                                info.sortType, type, appDb);
                        final Bookshelf bs = BookshelfDB.getInstance().getAllShelf();
                        bookshelf.setName(bs.getName());
                        bookshelf.setDescription(bs.getDescription());
                        bookshelf.setId(bs.getId());
                        _shelves.add(bookshelf);
                        continue;
                    }

                    // 本棚タイプの決定
                    final Bookshelf$ShelfType type = toShelfType(info.type);
                    final Bookshelf bookshelf = new Bookshelf(info.id , info.name, info.description,
                            info.sortType, type, appDb);
                    // The contents are copied into a new list, so the saved shelf does not share
                    // the parsed data's list.
                    bookshelf.replaceBooks(new ArrayList<String>(info.contents));

                    _shelves.add(bookshelf);
                }

                // シリーズ本棚を維持
                for(final Bookshelf bookshelf : (ArrayList<Bookshelf>) BookshelfDB.getShelves()){
                    // Series shelves come from the current database and are appended after the
                    // server shelves, so a pull never replaces them.
                    if(bookshelf.getType() == Bookshelf$ShelfType.SERIES_SHELF ||
                            bookshelf.getType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {

                        _shelves.add(bookshelf);
                    }
                }


                // Returning here skips the preference updates, so the stored sync date stays old
                // and the next pull asks for the same range again.
                if(!appDb.saveShelves(_shelves)) {
                    return BookShelfSync$ApplyResult.RESULT_NG;
                }

                // The first server shelf's contents are applied here because the loop above did
                // not set them.
                ShelfUtils.syncShelfContents(((BookShelfJsonTools$BookShelfJsonData$BookshelfInfo) data.shelves.get(0)).contents, this.databaseManager);
                this.databaseManager.beginOperation();
                // The purchased contents result does not affect this branch, which ends in
                // RESULT_OK.
                ShelfUtils.syncPurchasedContents(this.databaseManager);
            }
            else {
                // サーバーの本棚が空の場合は全本棚とシリーズ本棚のみにする
                final ArrayList<Bookshelf> _shelves = new ArrayList<Bookshelf>();
                // Unlike the non-empty branch, this path ends in RESULT_OK whatever saveShelves
                // returns.
                _shelves.add(BookshelfDB.getAllShelf());
                // An empty server list keeps only the local all-shelf and the series shelves,
                // which drops every custom shelf.
                for(final Bookshelf bookshelf : (ArrayList<Bookshelf>) BookshelfDB.getShelves()){
                    if(bookshelf.getType() == Bookshelf$ShelfType.SERIES_SHELF ||
                            bookshelf.getType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {

                        _shelves.add(bookshelf);
                    }
                }
                this.databaseManager.beginOperation();
                appDb.saveShelves(_shelves);
                ShelfUtils.syncPurchasedContents(this.databaseManager);
            }

            // 環境情報の更新（同期日時と同期間隔を更新）
            this.databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE",
                    format.format(data.timestamp));
            // Storing the server timestamp makes the next connectPull send it. An applyData
            // carrying the same timestamp then takes the no-replace branch.
            this.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL",
                    Integer.toString(data.syncInterval));
            // Both replacement branches report RESULT_OK once they reach this point.
            result = BookShelfSync$ApplyResult.RESULT_OK;
        }

        return result;
    }

    public static void doNothing() {

    }

    /**
     * BookshelfInfoの本棚タイプをBookshelfの本棚タイプに変換する
     *
     * @param shelfType BookshelfInfoの本棚タイプ
     * @return 変換された本棚タイプ、変換できない時はNONE
     */
    private static Bookshelf$ShelfType toShelfType(
            final BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType shelfType) {
        // MAIN maps to ALL_SHELF and MY maps to MY_SHELF. Any other value gives NONE rather than
        // throwing, so unknown server types still produce a shelf.
        switch (shelfType) {
            case MAIN:
                return Bookshelf$ShelfType.ALL_SHELF;
            case MY:
                return Bookshelf$ShelfType.MY_SHELF;
            default:
                return Bookshelf$ShelfType.NONE;
        }
    }
}
