/*
 * Keeps the reading state of contents in step between the local database and a server: shelf
 * entries, resume positions, bookmarks and bookmark numbers. A push serializes locally built data
 * to JSON and sends it, and on success goes straight on to a pull. A pull sends the stored
 * last-sync date, parses the returned body, writes each part back through the database manager and
 * then stores the server's sync date. Server requests run on the caller's thread, but after a
 * session timeout the account manager is asked to log in again and the retry runs on a
 * low-priority worker thread, so a result can reach the listener from that worker. initialize must
 * run before any sync, and an optional cancellable is polled around the database writes.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo;

import android.util.Log;
import android.util.Pair;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$Cancellable;
import com.talbeza.android.publis_for_android_tongli.sync.contents.SyncTargetContents;
import com.talbeza.android.publis_for_android_tongli.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSONException;

/**
 * One instance holds its collaborators and a single retry counter, so syncs started at the same
 * time on the same instance share that counter.
 */
public class ContentsInfoSync implements SyncTargetContents.SyncTargetContentsChild {
    /**
     * These three ids are passed, together with the stored user id and password, into every push
     * and pull request.
     */
    private volatile String                      appId;
    private volatile String                      shopId;
    private volatile String                      serviceCode;
    /**
     * Reports whether local shelf data changed, stores the last-sync date preference, and is the
     * target of every write done by applyContentsInfo.
     */
    private volatile MGDatabaseManager           databaseManager;               // DB
    private volatile MGPurchaseContentsManager   purchaseContentsManager;       // コンテンツマネージャ
    private volatile MGAccountManager            accountManager;
    /**
     * May stay null; isCancelled then reports "not cancelled", so a sync works without
     * setCancellable ever being called.
     */
    private volatile MGTaskManager$Cancellable   cancellable;                   // キャンセラブル
    /**
     * Shared by push and pull re-authentication. It is cleared when a final result reaches the
     * outer listener, and when the third login gives up, so every sync starts counting from
     * zero.
     */
    volatile int authRetryCount = 0;                    // 認証リトライ回数
    /**
     * Does the blocking server requests; connectPush and connectPull treat a null return from it
     * as a connection failure.
     */
    private final ContentsInfoSyncConnect connect = new ContentsInfoSyncConnect();
                                                        // サーバ通信側処理

    // (SyncTargetContentsChild: Setter)
    public final void initialize(MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager,
            MGAccountManager accountManager, String appId, String shopId, String serviceCode) {
        // Must be called before any sync or reset method, because those methods use
        // databaseManager and accountManager without a null check.
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseManager;
        this.accountManager = accountManager;
        this.appId = appId;
        this.shopId = shopId;
        this.serviceCode = serviceCode;
    }

    // (デバッグ: 同期を1回実行し、結果をログに出す)
    public final void executeSync() {
        // This listener only logs the result, so the method can be used to run one sync by hand.
        SyncTargetContents.SyncListener listener = new SyncTargetContents.SyncListener() {
            @Override
            public final void onSyncResult(SyncTargetContents.SyncListener.Result result, MGConnectionManager$MGResponse response) {
                Log.i("PUBLIS", "ContentsInfoSync#executeSync() result=" + result);
            }
        };
        // A successful push continues into a pull, so both branches end with a pull; only the
        // choice of whether to upload first depends on local changes.
        if (hasLocalChanges()) {
            doPushSync(listener);
        } else {
            doPullSync(listener);
        }
    }

    // (SyncTargetContentsChild: Setter)
    public final void setCancellable(MGTaskManager$Cancellable cancellable) {
        // May be passed null, which turns cancellation checks off.
        this.cancellable = cancellable;
    }

    // (SyncTargetContentsChild: Pull同期)
    public final void doPullSync(final SyncTargetContents.SyncListener listener) {
        // The wrapper resets the counter before forwarding, so the caller's listener sees a
        // counter already cleared and a following sync starts fresh.
        pullSync(new SyncTargetContents.SyncListener() {
            @Override
            public final void onSyncResult(SyncTargetContents.SyncListener.Result result,
                    MGConnectionManager$MGResponse response) {
                authRetryCount = 0;
                // 認証リトライ回数をクリア
                listener.onSyncResult(result, response);
                // 親クラスのリスナ実行
            }
        });
    }

    // (SyncTargetContentsChild: 同期判定用)
    public final boolean hasLocalChanges() {
        // ローカルの棚情報に変更があるか
        return databaseManager.hasChangedShelfContents();
    }
    
    // (SyncTargetContentsChild: Push同期)
    public final void doPushSync(final SyncTargetContents.SyncListener childListener) {
        // Every result of this push, including the early failure below and the results of the pull
        // that follows, goes through this wrapper.
        final SyncTargetContents.SyncListener listener = new SyncTargetContents.SyncListener() {
            @Override
            public final void onSyncResult(SyncTargetContents.SyncListener.Result result,
                    MGConnectionManager$MGResponse response) {
                authRetryCount = 0;
                // 認証リトライ回数をクリア
                childListener.onSyncResult(result, response);
                // 親クラスのリスナ実行
            }
        };

        // 送信予定データを作成する
        ContentsInfoJsonTools.ContentsInfoJsonData data = buildLocalData();
        // No server request is made when local data cannot be built; the caller gets a
        // database-read error and a null response.
        if (data == null) {
            // 送信予定データの作成に失敗
            Log.e("PUBLIS", "ContentsInfoSync#doPushSync error data==null");
            listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_READ_DATABASE, null);
            return;
        }
        // needFullSync is derived from the same data object before sending, and it is passed to
        // the server call as a separate flag.
        String json = ContentsInfoJsonTools.toJson(data);
        // シリアライズ
        boolean needFullSync = (data.syncDate == ContentsInfoJsonTools.ContentsInfoJsonData.FULL_SYNC_DATE);
        // フル同期フラグ
        System.gc(); // メモリを空ける
        // The callback may run on this thread, or later on a re-authentication worker thread after
        // a session timeout.
        connectPush(json, needFullSync, new ConnectPushResultListener() {
            @Override
            public final void onPushResult(boolean success, MGConnectionManager$MGResponse response) {
                // A failed push ends the sync with a network error, and no pull is attempted.
                if (!success) {
                    listener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK, response);
                } else {
                    // Push同期の成功後はPull同期へ移行する
                    pullSync(listener);
                }
            }
        });
    }

    // (SyncTargetContentsChild: 前回同期日時のリセット)
    public final boolean resetLastSyncDate() {
        // 前回同期日時を最も古い日時に戻す
        databaseManager.setPreference("CONTENTS_INFO_LAST_SYNC_DATE", DateUtils.getFormat().format(new Date(0)));
        // Always reports success; the epoch date written here is the same value connectPull falls
        // back to when nothing is stored, so the next pull sends the oldest possible date.
        return true;
    }
    
    // (SyncTargetContentsChild: ローカルデータ再適用)
    public final void reapplyLocalData() {
        // Local data is turned into JSON and parsed back so that it takes the same form as a
        // server response and can go through applyContentsInfo.
        String sendData = ContentsInfoJsonTools.toJson(buildLocalData());
        // 送信JSONデータを作成し、applyContentsInfoへ投入することでローカルデータを再適用
        ContentsInfoJsonTools.ContentsInfoJsonData parsedData = parseJson(new ByteArrayInputStream(sendData.getBytes()));
        // If the round trip fails to parse, nothing is written and no listener is told; only a log
        // line remains.
        if (parsedData == null) {
            Log.e("PUBLIS", "ContentsInfoSync#reapplyLocalData error parse failed");
            return;
        }
        // Besides rewriting shelf, resume and bookmark data, this also overwrites the stored
        // last-sync date with the syncDate of the local data.
        applyContentsInfo(parsedData);
    }

    // サーバ送信処理
    final void connectPush(final String sendData, final boolean needFullSync,
            final ConnectPushResultListener listener) {
        // The user id and password are read again on each call, so a retry after re-authentication
        // sends whatever the account manager returns at that moment.
        MGConnectionManager$MGResponse connectResult = connect.pushBookmarkInfo(appId,
                accountManager.getStoredUserId(), shopId, serviceCode, accountManager.getPassword(), sendData, needFullSync);

        // A null response is replaced by a synthetic one with code "L08" and httpStatus -15, which
        // falls to the default branch below as a failure.
        if (connectResult == null) {
            // サーバーへの接続に失敗した場合
            connectResult = new MGConnectionManager$MGResponse();
            connectResult.resultCode = "L08";
            connectResult.httpStatus = -15;
        }
        // Parsed codes 0 and 3 both count as a successful push; -5 starts re-authentication; every
        // other code is reported as a failure straight away.
        switch (MGConnectionManager.parseResultCode(connectResult.resultCode)) {
        case 0:                 // 成功時
        case 3:
            listener.onPushResult(true, connectResult);
            break;

        case -5:  // セッションタイムアウト時
            // The listener is not called on this thread in this case; the outcome is delivered
            // later from onAuthFinished, once the account manager calls it.
            accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {
                @Override
                public final boolean onAuthError(int code, String message) {
                    return false;
                }
                @Override
                public final void onAuthFinished(final boolean loginResult, final int errorCode, final String message) {
                    // 認証結果は低優先度の別スレッドで処理する
                    Thread worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Whether or not the login succeeds, the push is retried until the
                            // count reaches 3. For example, fail, fail and fail gives two retries,
                            // and the third failure is reported.
                            authRetryCount++;
                            // 認証リトライ回数を加算
                            if (3 <= authRetryCount) {
                                // 認証エラー
                                Log.e("PUBLIS", "ContentsInfoSync#connectPushContentsInfoData() auth error");
                                MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                // Both branches copy the login message into resultCode; only
                                // httpStatus differs, -17 for "010" and -5 for any other message.
                                if ("010".equals(message)) {        
                                    response.resultCode = message;
                                    response.httpStatus = -17;
                                } else {
                                    response.resultCode = message;
                                    response.httpStatus = -5;
                                }
                                //リトライ回数クリア
                                authRetryCount = 0;
                                // The counter is cleared before this call, so a following sync
                                // starts again from zero even if the outer wrapper is not reached.
                                listener.onPushResult(false, response);
                            } else {
                                //リトライ回数が規定回数を越ていない場合は再度PUSH処理実行
                                connectPush(sendData, needFullSync, listener);
                            }
                        }
                    });
                    // The retry calls connectPush recursively on this worker, so a further timeout
                    // there starts yet another worker; each of them adds to the same shared
                    // counter.
                    worker.setPriority(Thread.MIN_PRIORITY);
                    worker.start();
                }

            });
            // Logged right after requestAuth returns, which can be before the login result or the
            // retry has happened.
            Log.e("PUBLIS", "ContentsInfoSync#connectPushContentsInfoData() session timeout");
            break;

        default:
            // その他ネットワークエラー
            Log.e("PUBLIS", "ContentsInfoSync#connectPushContentsInfoData() error code="
                    + MGConnectionManager.parseResultCode(connectResult.resultCode) + " res=" + connectResult.resultCode);
            // The real server response, with its code, is handed on so that the caller can inspect
            // it.
            listener.onPushResult(false, connectResult);
            break;
        }
    }
    
    // Pull同期処理
    void pullSync(final SyncTargetContents.SyncListener childListener) {
        // This try only covers the exceptions connectPull throws on this thread; retries running
        // on a worker thread catch their own exceptions inside connectPull.
        try {
            connectPull(new ConnectPullResultListener() {
                @Override
                public final void onPullResult(boolean success, MGConnectionManager$MGResponse response,
                        ContentsInfoJsonTools.ContentsInfoJsonData data) {
                    if (!success) {
                        childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK, response);
                    } else {
                        // Code 3 means the pull returned no data (data is null), so
                        // applyContentsInfo is skipped and the result is "no update".
                        if (MGConnectionManager.parseResultCode(response.resultCode) == 3) {
                            //更新データなしの場合
                            childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_OK_NOUPDATE, response);
                        } else {
                            // Cancellation is checked before applyResult, so a cancel during the
                            // apply is reported as a database-apply error even if some rows were
                            // already written. Only that first branch passes the server response
                            // on; the later branches pass null.
                            boolean applyResult = applyContentsInfo(data);
                            // ContentsInfoデータを展開する
                            if (isCancelled()) {
                                // 同期途中に同期処理がキャンセルされた場合
                                childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_APPLY_DATABASE, response);
                            }
                            else if (applyResult) {
                                // 実際にバックエンドDBに書き込まれたら返す
                                childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_OK, null);
                            }
                            else if (isCancelled()) {
                                // 判定の直後にキャンセルされた場合
                                childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_APPLY_DATABASE, null);
                            }
                            else {
                                // バックエンドDBを更新する必要が無かった場合
                                childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_OK_NOUPDATE, null);
                            }
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            // Any JSON, I/O or date-parse error while reading a pull response ends the sync with
            // the generic RESULT_NG and a null response.
            e.printStackTrace();
            childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, null);
        }
        catch (IOException e) {
            e.printStackTrace();
            childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, null);
        }
        catch (ParseException e) {
            e.printStackTrace();
            childListener.onSyncResult(SyncTargetContents.SyncListener.Result.RESULT_NG, null);
        }
    }
    
    // サーバからの情報を元にローカルを整合
    boolean applyContentsInfo(ContentsInfoJsonTools.ContentsInfoJsonData data) {
        // The result becomes true if any one of the four saves returns true. Each save is still
        // called even when an earlier one returned true, because the call comes before the
        // ternary. For example, shelf false, resume false, bookmarks true and numbers false gives
        // true.
        boolean result = false;
        // data must not be null here; pullSync calls this only for code 0, and reapplyLocalData
        // only after a null check.
        List<ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo> jsonContentsInfoList = data.contentsList;
        // Cancellation is checked before the shelf save and again after it; if the sync is
        // cancelled after the shelf save, the last-sync date is not updated, so the next pull asks
        // again from the old date.
        if (!isCancelled()) {
            // 棚データを更新
            boolean shelfResult = databaseManager.saveShelfContentsSafe(toShelfContentsInfoList(jsonContentsInfoList));

            // 途中キャンセルがある場合はこの先の処理を実施しない
            if (!isCancelled()) {
                // 「再生ページ」を更新
                result = (databaseManager.saveResumePagesSafe(toResumePairs(jsonContentsInfoList)))
                        ? true : shelfResult;
                // 「しおり」を更新
                result = (databaseManager.saveBookmarksSafe(toBookmarkItems(jsonContentsInfoList)))
                        ? true : result;
                // 「しおり」番号を更新
                result = (!databaseManager.saveBookmarkNumbersSafe(toBookmarkPairs(jsonContentsInfoList)))
                        ? result : true;
                // 最終同期日時更新処理
                databaseManager.setPreference("CONTENTS_INFO_LAST_SYNC_DATE",
                        DateUtils.getFormat().format(data.syncDate));
            }
        }
        // Stays false when the sync was cancelled before the later saves, or when none of the
        // saves reports a change; the sync date may still have been written in that second case.
        return result;
    }

    final boolean isCancelled() {
        // A null cancellable means the sync can never be cancelled.
        return (cancellable == null) ? false : cancellable.isTaskCancelled();
    }
    
    // Pull同期
    void connectPull(final ConnectPullResultListener listener) throws IOException, ParseException {
        // The stored date string is sent as it is; the server decides what counts as changed since
        // then.
        String lastSyncDate = databaseManager.getPreference("CONTENTS_INFO_LAST_SYNC_DATE");
        // With no stored date, such as on a first run, the epoch is sent, the same value that
        // resetLastSyncDate writes.
        if (lastSyncDate == null) {
            // 直前の同期日時を「最も古い日時」に設定
            lastSyncDate = DateUtils.getFormat().format(new Date(0));
        }
        // A blocking request made on the calling thread, or on the worker thread when this is a
        // retry.
        MGConnectionManager$MGResponse connectResult = connect.pullBookmarkInfo(appId,
                accountManager.getStoredUserId(), shopId, serviceCode, accountManager.getPassword(), lastSyncDate);

        // The synthetic failure uses httpStatus -1 here, while connectPush uses -15, so callers
        // can tell which step failed to connect.
        if (connectResult == null) {
            // サーバーへの接続に失敗した場合
            connectResult = new MGConnectionManager$MGResponse();
            connectResult.resultCode = "L08";
            connectResult.httpStatus = -1;
        }
        switch (MGConnectionManager.parseResultCode(connectResult.resultCode)) {
        // Parsing the body can throw IOException, ParseException or JSONException, which go up to
        // pullSync, or to the retry's own catch blocks when this runs on a worker.
        case 0:                // 成功時
            // コンテンツ情報展開
            listener.onPullResult(true, connectResult, ContentsInfoJsonTools.parse(new ByteArrayInputStream(connectResult.body)));
            break;

        // A "no update" reply still counts as success, but no data is passed on.
        case 3:
            // 更新なし
            listener.onPullResult(true, connectResult, null);
            break;

        case -5:  // セッションタイムアウト時
            // As in connectPush, the listener hears nothing on this thread; the outcome comes from
            // the worker started in onAuthFinished.
            accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {
                @Override
                public final boolean onAuthError(int code, String message) {
                    return false;
                }
                @Override
                public final void onAuthFinished(final boolean loginResult, final int errorCode, final String message) {
                    // 認証結果は低優先度の別スレッドで処理する
                    Thread worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts against the same field as push re-authentication, so a pull
                            // that follows a push starts from whatever count the push left behind.
                            authRetryCount++;
                            // 認証リトライ回数を加算
                            if (3 <= authRetryCount) {
                                // 認証エラー
                                MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                // As in the push path, only httpStatus tells "010" apart from
                                // other login messages.
                                if ("010".equals(message)) {
                                    response.resultCode = message;
                                    response.httpStatus = -17;
                                } else {
                                    response.resultCode = message;
                                    response.httpStatus = -5;
                                }
                                //リトライ回数クリア
                                authRetryCount = 0;
                                Log.e("PUBLIS", "ContentsInfoSync#connectPullContentsInfoData() auth error");
                                listener.onPullResult(false, response, null);
                            } else {
                                //リトライ回数が規定回数を越ていない場合は再度PULL処理実行
                                try {
                                    // This retry runs outside pullSync's try block, so its
                                    // exceptions are turned here into a failed pull with code
                                    // "L08" and httpStatus -1.
                                    connectPull(listener);
                                } catch (JSONException e) {
                                    MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                    response.resultCode = "L08";
                                    response.httpStatus = -1;
                                    listener.onPullResult(false, response, null);
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                    response.resultCode = "L08";
                                    response.httpStatus = -1;
                                    listener.onPullResult(false, response, null);
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
                                    response.resultCode = "L08";
                                    response.httpStatus = -1;
                                    listener.onPullResult(false, response, null);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Each retry gets its own low-priority thread, started here; nothing waits for
                    // it to finish.
                    worker.setPriority(Thread.MIN_PRIORITY);
                    worker.start();
                }
            });
            // Logged before the re-authentication outcome is known.
            Log.e("PUBLIS", "ContentsInfoSync#connectPullContentsInfoData() session timeout");
            break;

        default:
            // その他ネットワークエラー
            Log.e("PUBLIS", "ContentsInfoSync#connectPullContentsInfoData code=" + MGConnectionManager.parseResultCode(connectResult.resultCode)
                    + " res=" + connectResult.resultCode);
            // Any other code ends the pull with the server response, and no data.
            listener.onPullResult(false, connectResult, null);
            break;
        }
    }
    
    // 再生ページ情報への変換
    private static List<Pair<String,MGDatabaseManager$ResumePageData>> toResumePairs(
            List<ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo> list) {
        // -1 marks the fields that a given format does not use; it is also passed as the first
        // constructor argument of every ResumePageData.
        final int DUMMY_PAGE_NUM = -1;
        List<Pair<String,MGDatabaseManager$ResumePageData>> result = new ArrayList<Pair<String,MGDatabaseManager$ResumePageData>>();
        for (ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo content : list) {
            // Contents with no resume position add no entry, so their stored resume page is left
            // to saveResumePagesSafe as it is.
            if (content.resumePosition == null) continue;
            int       pageNo  = DUMMY_PAGE_NUM;
            int       startPos = DUMMY_PAGE_NUM;
            int       endPos  = DUMMY_PAGE_NUM;
            String    reflow  = null;
            // In this switch, continue moves on to the next content and skips the add, while break
            // falls through to building the entry.
            switch (content.formatType) {
            case MAGAZINE:
            case PDF:
                try {
                    pageNo = Integer.valueOf(content.resumePosition);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;   // 該当contentを処理中断
                }
                break;
            case NOVEL:
                // A novel position has three comma-separated integers: "12,340,512" gives page 12,
                // start 340 and end 512. Two or four fields, or any field that is not a number,
                // skip the content.
                String[] aBuff = content.resumePosition.split(",");
                if (aBuff.length != 3) continue; // 該当contentを処理中断
                try {
                    pageNo   = Integer.valueOf(aBuff[0]);
                    startPos = Integer.valueOf(aBuff[1]);
                    endPos   = Integer.valueOf(aBuff[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;   // 該当contentを処理中断
                }
                break;
            // Reflow formats keep the position string as it is and leave the three numbers at -1.
            case EPUB:
            case XMDF:
                reflow = content.resumePosition;
                break;
            // Formats not listed here add no resume entry.
            default:
                continue;   // 該当contentを処理中断
            }
            MGDatabaseManager$ResumePageData data =
                new MGDatabaseManager$ResumePageData(DUMMY_PAGE_NUM, pageNo, startPos, endPos, reflow);
            result.add(new Pair<String, MGDatabaseManager$ResumePageData>(content.contentId, data));
        }
        return result;
    }

    // しおり番号のペアへの変換
    private static List<Pair<String,Integer>> toBookmarkPairs(
            List<ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo> list) {
        // Unlike the other conversions, this one adds one pair for every content, with no
        // filtering.
        List<Pair<String,Integer>> result = new ArrayList<Pair<String,Integer>>(list.size());
        for (ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo content : list) {
            Pair<String,Integer> item = new Pair<String,Integer>(content.contentId, content.bookmarkNumber);
            result.add(item);
        }
        return result;
    }

    // 棚情報への変換
    private static List<MGDatabaseManager.ShelfContentsInfo> toShelfContentsInfoList(List<ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo> list) {
        List<MGDatabaseManager.ShelfContentsInfo> result = new ArrayList<MGDatabaseManager.ShelfContentsInfo>(list.size());
        for (ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo content : list) {
            // The last argument is the current time at conversion, not a value from the server.
            MGDatabaseManager.ShelfContentsInfo shelf = new MGDatabaseManager.ShelfContentsInfo(content.contentId,
                    content.lastReadingDate, content.isFinished, content.isDownloaded, new Date());
            result.add(shelf);
        }
        return result;
    }

    // しおり情報への変換
    private static List<BookMarkListItem> toBookmarkItems(
            List<ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo> list) {
        // Same -1 marker as in toResumePairs, for numbers a format does not use.
        final int DUMMY_VALUE_NUM = -1;
        List<BookMarkListItem> result = new ArrayList<BookMarkListItem>();
        for (ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo content : list) {
            // content.bookmarks is read without a null check, so every content in the list must
            // carry a bookmark collection, even an empty one.
            for (ContentsInfoJsonTools.ContentsInfoJsonData.ContentsInfo.BookmarkInfo bookmark : content.bookmarks) {
                int       pageNo   = DUMMY_VALUE_NUM;
                int       startPos = DUMMY_VALUE_NUM;
                int       endPos   = DUMMY_VALUE_NUM;
                // Here the default reflow is an empty string, while toResumePairs uses null.
                String    reflow  = "";
                // This check is on the content's resume position, not on the bookmark, so a
                // content without a resume position adds none of its bookmarks.
                if (content.resumePosition == null) continue;
                switch (content.formatType) {
                case MAGAZINE:
                case PDF:
                    try {
                        pageNo = Integer.valueOf(bookmark.position);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;   // 該当しおりを処理中断
                    }
                    break;
                case NOVEL:
                    // Same three-field form as resume positions: "5,0,120" gives page 5, start 0
                    // and end 120; any other field count skips only this bookmark.
                    String[] aBuff = bookmark.position.split(",");
                    if (aBuff.length != 3) continue; // 該当しおりを処理中断
                    try {
                        pageNo   = Integer.valueOf(aBuff[0]);
                        startPos = Integer.valueOf(aBuff[1]);
                        endPos   = Integer.valueOf(aBuff[2]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;   // 該当しおりを処理中断
                    }
                    break;
                case EPUB:
                case XMDF:
                    reflow = bookmark.position;
                    break;
                default:
                    // Formats not listed here add no bookmarks.
                    continue;   // 該当しおりを処理中断
                }
                // An empty offset string becomes -1; any other value is parsed as an integer, so
                // "3" gives 3.
                int pageOffset = (bookmark.pageOffset.equals("") ? DUMMY_VALUE_NUM : Integer.valueOf(bookmark.pageOffset));
                // The creation date is stored as milliseconds since the epoch.
                BookMarkListItem item = new BookMarkListItem(content.contentId, pageOffset, pageNo, startPos, endPos,
                        bookmark.comment, bookmark.createdDate.getTime(), reflow);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Can return null, which doPushSync treats as a database read error.
     */
    private ContentsInfoJsonTools.ContentsInfoJsonData buildLocalData() {
        /** ContentsInfoSend用のデータ書き出し処理 */
        ContentsInfoJsonDataGererator generator = new ContentsInfoJsonDataGererator(databaseManager, purchaseContentsManager);
        return generator.buildContentsInfoData();
    }

    /**
     * Every parse error is logged and swallowed, so a null return is the only sign of failure.
     */
    private static ContentsInfoJsonTools.ContentsInfoJsonData parseJson(InputStream inputStream) {
        ContentsInfoJsonTools.ContentsInfoJsonData data = null;
        try {
            data = ContentsInfoJsonTools.parse(inputStream);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Callback for one push attempt; true means parsed code 0 or 3, and response is never null.
     */
    interface ConnectPushResultListener {
        void onPushResult(boolean result, MGConnectionManager$MGResponse response);
    }

    /**
     * Callback for one pull attempt; data is non-null only after a code-0 reply whose body parsed.
     */
    interface ConnectPullResultListener {
        void onPullResult(boolean result, MGConnectionManager$MGResponse response, ContentsInfoJsonTools.ContentsInfoJsonData data);
    }
}
