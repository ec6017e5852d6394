/*
 * Runs as an Android Service that takes content download requests over a binder, runs them one at
 * a time on a low-priority worker thread, and reports progress and results both to a bound UI
 * callback and through status-bar notifications. Requests either go straight into the worker's
 * list or wait in requestQueue until a network-connected event or a retry moves them over. The
 * binder threads, the worker and the observer share the fields guarded by lock; the wake lock and
 * alarm methods synchronize on the service instead. Once pending requests plus
 * finished-notification counts reach five, the service switches for good into a grouped mode that
 * replaces per-download notifications with summary ones. The service stops itself when both lists
 * are empty and no UI callback remains, and a repeating alarm re-checks this.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadService;
import com.talbeza.android.publis_for_android_tongli.IMGDownloadService$Stub;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.publis_for_android_tongli.util.NotificationManagerWrapper;
import com.talbeza.android.util.MDUtils;

import java.io.FileNotFoundException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MGDownloadService extends Service {
    /**
     * Taken from the application object in onCreate; the worker uses it to test, restore, copy and
     * delete downloaded files.
     */
    MGFileManager fileManager = null;
    /**
     * Used only to decide whether a request's tag is passed on: the tag is dropped whenever no
     * contents info exists for the request's id.
     */
    MGDatabaseManager databaseManager = null;

    /**
     * ダウンロード処理を行うスレッド
     *
     * 本フィールドへのアクセスは lockフィールドをsynchronizedしながら行う
     */
    JarDownloader jarDownloader = null;

    /**
     * ネットワーク状態の管理
     */
    private NetworkConnection networkConnection = null;

    /**
     * 本クラスのフィールドへのアクセス中はロックをかける事で、業務スレッドとUIスレッドの同時アクセスによる問題を回避する
     */
    final Object lock = new Object();

    /**
     * UIからのコールバック用I/F
     * 本フィールドにアクセスするには、lockをsynchronizedすること
     */
    IMGDownloadManager downloadManager = null;

    /**
     * ダウンローダーに渡していない処理要求のキュー
     * 本フィールドにアクセスするには、lockをsynchronizedすること
     */
    final ArrayList requestQueue = new ArrayList();

    /**
     * 処理要求と完了通知の数が上限に達したらtrue
     * 以後は個別の通知ではなく、まとめた通知を表示する
     */
    boolean inFinishPhase = false;

    /**
     * デバイスをWakeUpするためのロック
     *
     * 本フィールドへのアクセスは、メソッド毎にsynchronizedを付与する事によりアクセスを排他する
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 次に割り当てる通知ID
     */
    int notifyIdCounter = 1;

    /**
     * 実行中のダウンロードをまとめて通知するためのID
     */
    int downloadingNotifyId;

    /**
     * まとめ表示中に、ダウンロード中のコンテンツの進捗を表示する通知のID
     */
    int completeNotifyId;

    /**
     * The one binder handed to every client in onBind; it reaches back into this service through
     * its service field.
     */
    private final IMGDownloadService$Stub binder = new DownloadBinder(this);

    /**
     * Created in onCreate, so no notification method may run before onCreate has finished.
     */
    NotificationManagerWrapper notificationManager;

    /**
     * まとめ表示中のダウンロード成功を示す通知ID
     */
    int lowSuccessNotifyId;

    /**
     * まとめ表示中のダウンロード失敗を示す通知ID
     */
    int lowErrorNotifyId;

    /**
     * まとめ表示中のダウンロードキャンセルを示す通知ID
     */
    int lowCancelNotifyId;

    /**
     * 表示中の完了通知の情報
     */
    private static final ArrayList finishedNotifications = new ArrayList();

    /**
     * Starts made with this action, like alarm starts, only make onStartCommand check for idleness
     * instead of calling startForeground.
     */
    private final static String ACTION_MARK_REMOVE_UNNECESSARY_NOTIFICATION = "MGDownloadServiceREMOVE_UNNECESSARY_NOTIFICATION";
    /**
     * Action of every delete intent; the notification id travels in the data URI's query, which
     * handleNotifyDeletion reads back.
     */
    private final static String ACTION_MARK_NOTIFY_DELETE_NOTIFICATION = "MGDownloadServiceNotifyDeleteNotification";
    /**
     * Query parameter name shared by activity URIs and delete-intent URIs, so one parser reads
     * both.
     */
    private final static String EXTRA_NOTIFY_ID = "MGDownloadServiceNotifyId";

    /**
     * リクエストをキューに加える。
     * キューの中に同じIDがあれば、自動リトライまたは置き換え指定の場合のみ入れ替える。
     * @param req 追加するリクエスト
     * @param isFront trueならキューの先頭に、falseならキューの末尾に追加
     * @param hasWeight trueなら元のリクエストを削除して、新しいリクエストを加える
     * @return 8: 追加 6: 入れ替え 1: 既に存在 3: ダウンロードするファイルが無い
     */
    private int addOrReplaceRequest(final JarRequestParam req, final boolean isFront, final boolean hasWeight)
    {
        // Results: 6 replaced, 1 already queued, 3 nothing to download, 8 added. The duplicate
        // check runs before the empty-request check, so a duplicate with no items still yields 1
        // or 6.
        int result;
        synchronized (lock) {
            for (Iterator it = requestQueue.iterator(); it.hasNext();) {
                JarRequestParam e = (JarRequestParam)it.next();
                if (e.contentsId.equals(req.contentsId)) {
                    // A duplicate is moved only when retrying or replacing. Example: queue [A,B],
                    // B arrives with hasWeight and isFront true, so the old B is dropped and the
                    // new B goes in front, giving [B,A] and result 6. With only autoRetry set, the
                    // old entry is kept, moved and flagged instead.
                    if (req.autoRetry || hasWeight) {
                        // Returning right after this removal means the iterator is never advanced
                        // over the changed list.
                        requestQueue.remove(e);
                        JarRequestParam hoge;
                        if (hasWeight) {
                            hoge = req;
                        } else {
                            hoge = e;
                        }
                        if (req.autoRetry) {
                            hoge.autoRetry = true;
                        }
                        // The removal came first, so size() here is the new end position.
                        requestQueue.add(isFront? 0 : requestQueue.size(), hoge);
                        result = 6;
                    } else {
                        result = 1;
                    }
                    return result;
                }
            }

            //ダウンロードするファイルが無いリクエストはキューに入れない
            if (req.hasNoItems() && (req.currentFileName == null)) {
                result = 3;
                return result;
            }

            // requestQueue is only added to here after the duplicate scan, so each contentsId
            // appears in it at most once; cancelRequest and findRequest rely on that.
            requestQueue.add(isFront? 0 : requestQueue.size(), req);
            result = 8;
            return result;
        }
    }

    /**
     * 通知タップ時に起動するIntentを生成する。
     */
    private Intent buildNotifyIntent(final int notifyId)
    {
        // Builds a URI with no contents id. With notifyId 7 it becomes the store URI plus
        // "?MGDownloadServiceNotifyId=7"; with -1 it stays bare, and buildActivityIntent then
        // picks the plain URI form.
        String uri = "com-access-store://";
        uri = appendNotifyId(notifyId, uri, '?');
        return buildActivityIntent(uri, notifyId);
    }

    /**
     * 不要な通知を削除させるための、本Service宛てのIntentを生成する。
     */
    public static Intent createRemoveNotificationIntent(final Context context)
    {
        // Static so that callers with only a Context can ask the service to drop unneeded
        // notifications.
        Intent i = new Intent(context, MGDownloadService.class);
        i.setAction(ACTION_MARK_REMOVE_UNNECESSARY_NOTIFICATION);
        return i;
    }

    private Intent buildContentIntent(final String contentsId, final int notifyId)
    {
        // The id query parameter comes first, so the notify id is joined with '&'. Example:
        // contentsId "c1" and notifyId 5 give "?id=c1&MGDownloadServiceNotifyId=5".
        String uri = "com-access-store://?id=" + contentsId;
        uri = appendNotifyId(notifyId, uri, '&');
        return buildActivityIntent(uri, notifyId);
    }

    private static String appendNotifyId(final int notifyId, final String uri, final char concatenator)
    {
        // -1 is the "no notification" value used throughout this class; such URIs carry no notify
        // id.
        if (notifyId != -1) {
            return new StringBuilder(uri).append(concatenator).append(EXTRA_NOTIFY_ID).append("=").append(notifyId).toString();
        }

        return uri;
    }


    /**
     * 通知に表示するテキストを作成する
     * @param contentsName 追加するコンテンツの名称
     * @param contentsIdList 表示中の名称のリスト 改変される
     * @return テキスト
     */
    private static String buildNotificationText(final String contentsName, List contentsIdList)
    {
        // The passed list is changed in place: the new name goes in front and the oldest is
        // dropped once it exceeds three entries, so it keeps the three newest, newest first.
        // Example: [b,a] plus c gives "c ,b ,a"; adding d then gives [d,c,b] and "d ,c ,b".
        final int threshold = 3;

        contentsIdList.add(0, contentsName);
        if (contentsIdList.size() > threshold) {
            contentsIdList.remove(contentsIdList.size() - 1);
        }

        StringBuilder sb = new StringBuilder();
        // Because the list never holds more than three names, the i <= threshold bound never
        // limits this loop.
        for (int i = 0; (i <= threshold) && (i < contentsIdList.size()); ++i) {
            sb.append((String)contentsIdList.get(i));
            if (i + 1 < contentsIdList.size()) {
                sb.append(" ,");
            }
        }

        return sb.toString();
    }

    /**
     * UIとの接続が無く処理要求も無ければServiceを終了する
     */
    final void stopIfIdle() {
        // downloadManager is null only before any bind or after onUnbind released it while work
        // remained; then the service stops itself once both lists are empty.
        if ((downloadManager == null) && isIdle()) {
            stopSelfAndCleanup();
        }
    }

    /**
     * 終了通知に表示するメッセージを追加する
     * @param notifyId
     * @param notifyType
     * @param message
     */
    private static void addFinishedNotification(final int notifyId, final FinishedNotificationInfo.NotifyType notifyType,
                                                final String message)
    {
        // The new record starts with count 1. hasCapacity adds up these counts, so each finished
        // download counts toward the limit of five until its notification is dismissed or flushed.
        finishedNotifications.add(new FinishedNotificationInfo(notifyId, notifyType, message));
    }

    // 通知をポストする
    private void showFinishedNotification(final int notifyId, final String newMessage, final int title,
                                          final int textPre, final FinishedNotificationInfo.NotifyType notifyType)
    {
        // Merges a result into the grouped notification for notifyId. Example: a record with count
        // 2 and [b,a] plus message c posts "c ,b ,a" with count 3 in the formatted strings, then
        // replaces the old record with one holding count 3.
        FinishedNotificationInfo info = null;

        for (Iterator ite = finishedNotifications.iterator(); ite.hasNext();) {
            FinishedNotificationInfo e = (FinishedNotificationInfo)ite.next();
            if ((notifyId == e.notifyId)) {
                info = e;
                break;
            }
        }

        List msg;
        if (info == null) {
            msg = new ArrayList();
        } else {
            // The old record's own list is passed on and changed by buildNotificationText; the
            // replacement record below takes a copy of it.
            msg = info.messages;
        }
        String text = buildNotificationText(newMessage, msg);
        int c;
        if (info == null) {
            c = 1;
        } else {
            c = info.count + 1;
        }

        // title and textPre are format strings that receive the running count.
        String tickerText = String.format(getString(title), Integer.valueOf(c));
        String text2 = String.format(getString(textPre), Integer.valueOf(c));
        Intent intent = buildNotifyIntent(notifyId);
        postNotification(notifyId, text2, text, tickerText, intent, Notification.FLAG_AUTO_CANCEL);

        // Removing before adding keeps a single record for this id, so the count is not summed
        // twice in hasCapacity.
        removeFinishedNotification(notifyId);
        finishedNotifications.add(new FinishedNotificationInfo(notifyId, notifyType, c, msg));
    }

    /**
     * ダウンロード中を通知する
     * @param notifyId
     * @param contentsId
     * @param text 通知の表示文字列
     * @param progress 進捗度(単位 %)
     */
    final void showProgressNotification(final int notifyId, final String contentsId, final String text,
                                        final int progress)
    {
        // Ongoing notification with a custom layout holding a text and a 0 to 100 progress bar; it
        // has no delete intent, so dismissing it leaves finishedNotifications unchanged.
        Notification notification =
            new Notification(2130837690, getString(2131230847),
                             System.currentTimeMillis());

        // -1 makes the tap open the content URI directly, with no notify id to report back.
        Intent intent = buildContentIntent(contentsId, -1);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(this.getPackageName(), 2130903070);
        String contentText = new StringBuilder(text).append(getString(2131230846)).toString();
        contentView.setTextViewText(2131427437, contentText);
        contentView.setProgressBar(2131427436, 100, progress, false);

        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        notificationManager.showNotification(notifyId, notification);
    }

    /**
     * 通知を表示する
     * @param notifyId 通知Id
     * @param ticker
     * @param title 通知のタイトル
     * @param text 通知のテキスト
     * @param intent 通知をタッチした時のIntent
     * @param flag 通知のフラグ Notification.FLAG_AUTO_CANCELの場合は削除時に本Serviceへ通知する
     */
    final void postNotification(final int notifyId, final String ticker, final String title, final String text,
                                final Intent intent, final int flag)
    {
        // flag replaces notification.flags outright, so only FLAG_AUTO_CANCEL or
        // FLAG_ONGOING_EVENT as passed is in effect.
        Notification notification =
            new Notification(2130837690, ticker, System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notification.setLatestEventInfo(getApplicationContext(), title, text, contentIntent);
        notification.flags = flag;
        // Only auto-cancel notifications get a delete intent. The notify id goes into the data URI
        // because Android matches PendingIntents by their Intent's action, component and data, so
        // with the same request code 0 each notification still gets its own delete intent.
        if (flag == Notification.FLAG_AUTO_CANCEL) {
            Intent i = new Intent();
            i.setComponent(new ComponentName(this, getClass()));
            i.setAction(ACTION_MARK_NOTIFY_DELETE_NOTIFICATION);
            i.setData(Uri.parse(new StringBuilder(ACTION_MARK_NOTIFY_DELETE_NOTIFICATION)
                                    .append("://")
                                    .append("?")
                                    .append(EXTRA_NOTIFY_ID)
                                    .append("=")
                                    .append(notifyId).toString()));

            //ユーザーが通知を消したタイミングで {@link #handleNotifyDeletion}が呼び出される
            notification.deleteIntent = PendingIntent.getService(this, 0, i, 0);
        }
        notificationManager.showNotification(notifyId, notification);
    }

    /**
     * 同じNotifyTypeのリストをクリア
     * @param notifyType クリア対象のNotifyType
     */
    private static void removeFinishedNotifications(final FinishedNotificationInfo.NotifyType notifyType)
    {
        // Uses Iterator.remove, so every record of the given type is dropped in one pass without
        // disturbing the iteration.
        for (Iterator ite = finishedNotifications.iterator(); ite.hasNext();) {
            FinishedNotificationInfo e = (FinishedNotificationInfo)ite.next();
            if (!e.notifyType.equals(notifyType)) {
                continue;
            }

            ite.remove();
        }
    }

    /**
     * 指定した種類の完了通知を、まとめ表示の通知に移す
     *
     * @param notifyType 対象のNotifyType
     * @param islow 成功として通知するならtrue
     * @param errorCode 通知するメッセージのエラーコード
     */
    private void flushFinishedNotifications(final FinishedNotificationInfo.NotifyType notifyType, final boolean islow,
                                            final int errorCode)
    {
        // Records are copied out before removal because notifyLowPriorityResult adds to
        // finishedNotifications; looping over the copy keeps that list from changing under this
        // loop. Removal comes first so the old records stop counting in hasCapacity.
        final ArrayList sortList = new ArrayList();
        collectFinishedInfos(sortList, notifyType);
        removeFinishedNotifications(notifyType);
        for (Iterator ite = sortList.iterator(); ite.hasNext();) {
            FinishedNotificationInfo e = (FinishedNotificationInfo)ite.next();

            int i = e.count;
            // Replays each counted result once, but messages keep only the newest three. Example:
            // count 5 with [e,d,c] gives "", "", e, d, c, since i = 5 and 4 exceed the stored
            // size.
            while (i > 0) {
                String message = "";
                if (e.messages.size() >= i) {
                    message = (String)e.messages.get(e.messages.size() - i);
                }

                // islow picks the success group and errorCode -7 picks the cancel group in
                // notifyLowPriorityResult.
                notifyLowPriorityResult(message, islow, errorCode);

                --i;
            }
        }
    }

    /**
     * ダウンロード開始時の通知を行う
     * 上限に達した場合は、個別の通知をまとめ表示に切り替える
     */
    private void onDownloadStarted(final int notifyId, final String contentsId, final String contentsName)
    {
        // Runs once: the first start after capacity runs out sets inFinishPhase for good. Example:
        // three requests in the worker plus two finished records of count 1 make 5, so hasCapacity
        // is false. Called from enqueueRequest under lock, with jarDownloader already set.
        if (!hasCapacity() && !inFinishPhase) {
            inFinishPhase = true;

            ArrayList notifyIds = new ArrayList();
            // Both collectRequestIds methods yield each request's contentsType, the value the
            // worker passes as notifyId, so this cancels every per-download progress notification.
            jarDownloader.collectRequestIds(notifyIds);
            cancelNotifications(notifyIds);
            notifyIds.clear();
            collectRequestIds(notifyIds);
            cancelNotifications(notifyIds);

            cancelFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_SUCCESS);
            cancelFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_ERROR);
            cancelFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_CANCEL);
            cancelFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_SUCCESS);
            cancelFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_ERROR);
            cancelFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_CANCEL);

            // The five summary ids must exist before the flush below, since
            // notifyLowPriorityResult posts under lowSuccessNotifyId and the others. It also needs
            // inFinishPhase to be set already, which is why the flag is set first.
            downloadingNotifyId = notifyIdCounter++;
            completeNotifyId = notifyIdCounter++;
            lowSuccessNotifyId = notifyIdCounter++;
            lowErrorNotifyId = notifyIdCounter++;
            lowCancelNotifyId = notifyIdCounter++;

            // Each group is flushed low-priority records first, then the ordinary ones of the same
            // kind; -4 and -7 send the error and cancel replays to their groups.
            flushFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_SUCCESS, true, 0);
            flushFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_SUCCESS, true, 0);
            flushFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_ERROR, false, -4);
            flushFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_ERROR, false, -4);
            flushFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_LOW_CANCEL, false, -7);
            flushFinishedNotifications(FinishedNotificationInfo.NotifyType.FINISH_CANCEL, false, -7);

            updateDownloadingNotification();

            JarRequestParam head = jarDownloader.peekHead();
            if (head != null) {
                ArrayList savedIds = new ArrayList();
                // saveNotifyIds overwrites the stored list, so after this only the two summary ids
                // will be cancelled by clearStaleNotifications on a later onCreate.
                savedIds.add(Integer.valueOf(completeNotifyId));
                savedIds.add(Integer.valueOf(downloadingNotifyId));
                saveNotifyIds(savedIds);
                // The head's progress moves to the shared completeNotifyId notification, since its
                // own one was just cancelled.
                updateProgress(head.contentsId, head.serverPath, head.position);
            }
        }

        if (inFinishPhase) {
            updateDownloadingNotification();
            notifyResult(contentsId, 0);
        } else {
            showProgressNotification(notifyId, contentsId, contentsName, 0);
            // The per-download id is stored so that a later onCreate can cancel the notification
            // if the service dies before finishing it.
            ArrayList savedIds = loadNotifyIds();
            savedIds.add(Integer.valueOf(notifyId));
            saveNotifyIds(savedIds);
            notifyResult(contentsId, 0);
        }
    }

    /**
     * 進捗の通知を更新する
     */
    private void onProgressChanged(final int notifyId, final String contentsId, final String text, final int percent)
    {
        // Called from the worker thread; the phase is read under lock, but the normal path posts
        // outside it. In grouped mode notifyId is ignored and everything goes to completeNotifyId.
        synchronized (lock) {
            if (inFinishPhase) {
                updateProgress(contentsId, text, percent);
                notifyResult(contentsId, percent);
                return;
            }
        }
        showProgressNotification(notifyId, contentsId, text, percent);
        notifyResult(contentsId, percent);
    }

    /**
     * ダウンロード終了時の通知を行う
     * @param showNotification falseの場合は通知を消すのみ
     */
    private void onDownloadFinished(int notifyId, final String contentsName, final boolean success, final int result,
                                    final String contentsId, final int reqType, final boolean showNotification)
    {
        // Three cases: grouped mode sends the result into a summary group; a suppressed
        // notification only removes the progress notification and records a cancel; otherwise
        // text, ticker, tap intent and record type are chosen from success and result.
        if (inFinishPhase) {
            if (showNotification) {
                notifyLowPriorityResult(contentsName, success, result);
            }
            updateDownloadingNotification();
            cancelCompleteNotification();
        } else if (!showNotification) {
            // The record is added even though nothing is shown, so it counts toward capacity until
            // a flush or deletion removes it.
            notificationManager.cancelNotification(notifyId);
            removeNotifyId(notifyId);
            addFinishedNotification(notifyId, FinishedNotificationInfo.NotifyType.FINISH_CANCEL, contentsName);
        } else {
            String text;
            String ticker;
            Intent intent;
            FinishedNotificationInfo.NotifyType type;
            if (success) {
                // 100 and -7 are treated as cancellation even when success is true; queryStatus
                // sends exactly that pair. A real success opens the view URI with reqtype and the
                // notify id.
                if ((100 != result) && (-7 != result)) {
                    text = getString(2131230850);
                    ticker = getString(2131230848);
                    intent = buildActivityIntent(
                            appendNotifyId(notifyId, "com-access-view:///" + contentsId + "?reqtype=" + reqType, '&'),
                            notifyId);
                    type = FinishedNotificationInfo.NotifyType.FINISH_SUCCESS;
                } else {
                    text = getString(2131231509);
                    ticker = getString(2131231509);
                    intent = buildContentIntent(contentsId, notifyId);
                    type = FinishedNotificationInfo.NotifyType.FINISH_CANCEL;
                }
            } else {
                ticker = getString(2131230849);
                // -50 and -13 share one text; the worker turns -50 into -13 before calling here,
                // and queryStatus never sends either.
                if (-4 == result) {
                    text = getString(2131230851);
                } else if ((-50 == result) || (-13 == result)) {
                    text = getString(2131230852);
                } else if (-51 == result) {
                    text = getString(2131230853);
                } else if ((-7 == result) || (100 == result)) {
                    text = getString(2131231509);
                    ticker = getString(2131231509);
                } else {
                    text = getString(2131230854);
                }
                intent = buildContentIntent(contentsId, notifyId);
                type = FinishedNotificationInfo.NotifyType.FINISH_ERROR;
            }

            //キャンセルの場合は固定IDの通知で表示する
            if ((100 == result) || (-7 == result)) {
                type = FinishedNotificationInfo.NotifyType.FINISH_CANCEL;
                notificationManager.cancelNotification(notifyId);
                notifyId = 1;
            }
            postNotification(notifyId, ticker, contentsName, text, intent, Notification.FLAG_AUTO_CANCEL);
            removeNotifyId(notifyId);
            addFinishedNotification(notifyId, type, contentsName);
        }
    }

    /**
     * UIにエラーを通知する
     */
    private void notifyError(final String contentsId, final int result, final String tag)
    {
        // A RemoteException from a dead UI callback is only logged; the callback stays set until
        // onUnbind or a new bind replaces it.
        synchronized (lock) {
            if (downloadManager != null) {
                try {
                    downloadManager.notifyError(contentsId, result, tag);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateProgressIfFinishPhase(final String contentId, final String message, final int percent)
    {
        synchronized (lock) {
            if (inFinishPhase) {
                updateProgress(contentId, message, percent);
            }
        }
    }

    // UI通知更新
    private void updateProgress(final String contentId, final String message, final int percent)
    {
        // In grouped mode only one download's progress is visible at a time, always under
        // completeNotifyId.
        showProgressNotification(completeNotifyId, contentId, message, percent);
    }

    /**
     * Does nothing outside grouped mode. A cause of 100 or -7 goes to the cancel group whatever
     * isSuccess says; otherwise isSuccess picks the success or error group.
     */
    private void notifyLowPriorityResult(final String pMessage, final boolean isSuccess, final int cause)
    {
        synchronized (lock) {
            if (inFinishPhase == true) {
                if ((100 == cause) || (-7 == cause)) { //キャンセル
                    showFinishedNotification(lowCancelNotifyId, pMessage, 2131230862,
                                             2131230861, FinishedNotificationInfo.NotifyType.FINISH_LOW_CANCEL);
                } else if (isSuccess) { //成功
                    showFinishedNotification(lowSuccessNotifyId, pMessage, 2131230858,
                                             2131230857, FinishedNotificationInfo.NotifyType.FINISH_LOW_SUCCESS);
                } else { //失敗
                    showFinishedNotification(lowErrorNotifyId, pMessage, 2131230860,
                                             2131230859, FinishedNotificationInfo.NotifyType.FINISH_LOW_ERROR);
                }
            }
        }
    }

    /**
     * 表示中の通知IDを保存する
     * @param notifyIds
     */
    private static void saveNotifyIds(final ArrayList notifyIds)
    {
        // Replaces the whole stored list and writes the config at once. Write failures are only
        // logged, so the id list may not survive a restart.
        Config config = Config.getInstance();
        config.setList("MGDownloadService.NOTIFICATIONS_KEY", notifyIds);
        try {
            config.save();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定した種類の完了通知のnotifyIdを収集する
     *
     * @param outputList 通知IDの出力先
     * @param notifyType 選択する通知のNotifyType
     */
    private static void collectNotifyIds(final List outputList, final FinishedNotificationInfo.NotifyType notifyType)
    {
        // Appends the ids of the matching records to outputList without clearing it first.
        for (Iterator ite = finishedNotifications.iterator(); ite.hasNext();) {
            FinishedNotificationInfo e = (FinishedNotificationInfo)ite.next();

            if (!notifyType.equals(e.notifyType)) {
                continue;
            }

            outputList.add(Integer.valueOf(e.notifyId));
        }
    }

    private static boolean isAlarmIntent(final Intent intent)
    {
        // The action string must match createAlarmIntent, or alarm starts would fall into the
        // startForeground branch of onStartCommand.
        return (intent != null)
                && (intent.getAction() != null)
                && intent.getAction()
                         .equals("MGDownloadServiceALERM");
    }

    private static boolean canAutoRetry(final JarRequestParam req)
    {
        // Auto-retry needs both the request's resume flag and the global cache setting;
        // enqueueRequest uses it to hold requests back, and the worker uses it to skip error
        // reports for errors it will retry.
        return req.allowResume && MGConnectionManager.isCacheEnabled();
    }

    /**
     * 処理要求キューから指定したコンテンツの要求を削除する
     * @param contentsId
     * @return 削除した場合true
     */
    private boolean cancelRequest(final String contentsId)
    {
        // Removes at most one entry, which is enough because addOrReplaceRequest keeps contents
        // ids unique in requestQueue.
        synchronized (lock) {
            for (Iterator ite = requestQueue.iterator(); ite.hasNext();) {
                JarRequestParam e = (JarRequestParam)ite.next();
                if (contentsId.equals(e.contentsId)) {
                    removeRequest(e);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     *
     * @param intentUri
     * @param notifyId 通知IDが無ければ、-1を指定する
     * @return
     */
    private Intent buildActivityIntent(final String intentUri, final int notifyId)
    {
        // With a notify id, the service's class name is passed to the activity intent along with
        // the URI.
        if (notifyId != -1) {
            return ToMainActivityAndOtherTranslatorActivity.createIntentWithService(this, intentUri, this.getClass().getName());
        } else {
            return ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(this, intentUri);
        }
    }

    /**
     *
     * @param contentsId
     * @return
     */
    private JarRequestParam findRequest(final String contentsId)
    {
        synchronized (lock) {
            for (Iterator ite = requestQueue.iterator(); ite.hasNext();) {
                JarRequestParam e = (JarRequestParam)ite.next();
                if (contentsId.equals(e.contentsId)) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * 自分の後始末をしてからサービスを終了する
     */
    private void stopSelfAndCleanup()
    {
        // stopSelf comes first; onDestroy later repeats cancelAlarm and releaseWakeLock, and the
        // second calls change nothing because the wake lock field is already null and cancelling
        // an absent alarm has no effect.
        Log.i("PUBLIS", "MGDownloadService:stopShelfMy()");
        stopSelf();
        cancelAlarm();
        releaseWakeLock();
    }

    private synchronized void scheduleAlarm() {
        // 180000 ms is three minutes. The repeating elapsed-realtime wakeup alarm starts the
        // service with the alarm action each time, and onStartCommand then stops it if idle.
        long triggerTime = 180000;
        AlarmManager am = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerTime, triggerTime, createAlarmIntent());
    }

    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent();
        intent.setClass(this, MGDownloadService.class);
        intent.setAction("MGDownloadServiceALERM");
        // Same component, action and request code each time, so cancelAlarm can rebuild an equal
        // PendingIntent to cancel the scheduled one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        return pendingIntent;
    }

    private synchronized void cancelAlarm() {
        AlarmManager am = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
        // cancel PendingIntent for Alerm
        am.cancel(createAlarmIntent());
        // cancel PendingInent for this Service
        Intent intent = new Intent();
        intent.setClass(this, MGDownloadService.class);
        // Also cancels any alarm that was set with a plain intent to this service carrying no
        // action.
        PendingIntent intentDownloadForceIfIdle = PendingIntent.getService(this, 0, intent, 0);
        am.cancel(intentDownloadForceIfIdle);
    }


    /**
     * 保存している通知IDのリストから削除する
     * @param pNotifyId 削除する通知ID
     */
    private static void removeNotifyId(final int pNotifyId) {
        ArrayList mNotifyIds = loadNotifyIds();
        ArrayList temp = mNotifyIds;
        // Integer.valueOf makes this ArrayList.remove(Object), which removes by value; an int
        // argument would remove by index.
        temp.remove(Integer.valueOf(pNotifyId));

        saveNotifyIds(temp);
    }

    /**
     * 処理要求キューから削除
     * @param req 削除対象のリクエスト
     */
    private void removeRequest(final JarRequestParam req)
    {
        synchronized (lock) {
            // requestQueue.remove(Object) is used, so an entry is found by equality, not by
            // position.
            requestQueue.remove(req);
        }
    }

    /**
     * 指定した種類の完了通知を通知欄から消す
     * @param pNotifyType 対象のNotifyType
     */
    private void cancelFinishedNotifications(final FinishedNotificationInfo.NotifyType pNotifyType)
    {
        // Only removes the notifications from the status bar; the records stay in
        // finishedNotifications until a flush or deletion drops them.
        final ArrayList mCancelList = new ArrayList();

        collectNotifyIds(mCancelList, pNotifyType);

        cancelNotifications(mCancelList);
    }

    private void cancelNotifications(final ArrayList pCancelList)
    {
        for (Iterator ite = pCancelList.iterator(); ite.hasNext();) {
            Integer e = (Integer)ite.next();
            notificationManager.cancelNotification(e.intValue());
        }
    }

    /**
     * 指定した種類の完了通知の情報を収集する
     */
    private static void collectFinishedInfos(final List outputList, final FinishedNotificationInfo.NotifyType notifyType)
    {
        for (Iterator ite = finishedNotifications.iterator(); ite.hasNext();) {
            FinishedNotificationInfo e = (FinishedNotificationInfo)ite.next();

            if (!notifyType.equals(e.notifyType)) {
                continue;
            }

            outputList.add(e);
        }
    }

    private static boolean isRemoveNotificationIntent(final Intent intent)
    {
        return (intent != null)
                && (intent.getAction() != null)
                && (intent.getAction().equals(ACTION_MARK_REMOVE_UNNECESSARY_NOTIFICATION));
    }

    /**
     * 処理要求キューにある全てのcontentsIdを収集する
     * @param outputList 本メソッド内で更新される This Input & Output Parameter
     * @return outputListの数
     */
    private int collectContentIds(final ArrayList outputList)
    {
        // Appends to outputList without clearing it; the returned size includes any entries the
        // caller had already added.
        synchronized (lock) {
            for (Iterator ite = requestQueue.iterator(); ite.hasNext();) {
                JarRequestParam e = (JarRequestParam)ite.next();
                outputList.add(e.contentsId);
            }
            return outputList.size();
        }
    }

    /**
     * 処理要求キューにあるコンテンツの情報を収集する
     * @param downloadingContentsList 本メソッド内で更新される This Input & Output Parameter
     *
     * @return downloadingContentsListの数
     */
    final int collectDownloadingContents(final ArrayList downloadingContentsList)
    {
        // Appends like collectContentIds; listPendingDownloads calls it before the worker's
        // version and then removes duplicates.
        synchronized (lock) {
            for (Iterator ite = requestQueue.iterator(); ite.hasNext();) {
                JarRequestParam e = (JarRequestParam)ite.next();
                downloadingContentsList.add(
                        new MGDownloadManager$DownloadingContentsList(e.contentsId, e.position, e.serverPath, e.mode));
            }
            return downloadingContentsList.size();
        }
    }

    /**
     * 処理要求キューにある要求の通知IDを収集する
     * @param outputList 本メソッド内で更新される This Input & Output Parameter
     * @return outputListの数
     */
    final int collectRequestIds(final ArrayList outputList)
    {
        synchronized (lock) {
            for (Iterator ite = requestQueue.iterator(); ite.hasNext();) {
                JarRequestParam e = (JarRequestParam)ite.next();
                // contentsType is collected because the worker uses it as each request's
                // notification id.
                outputList.add(Integer.valueOf(e.contentsType));
            }
            return outputList.size();
        }
    }

    /**
     * 通知欄からユーザが通知を消したタイミングでの処理をする
     *
     * @param intent
     *
     * @return true: 通知IDを取得して完了通知の情報を削除した
     */
    private static boolean handleNotifyDeletion(final Intent intent)
    {
        // Gets the id from the delete intent's data URI. A malformed number is logged and false is
        // returned; true is returned once a number parses, whether or not a record matched it.
        boolean removed = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String notifyIdString = uri.getQueryParameter(EXTRA_NOTIFY_ID);
                if (notifyIdString != null) {
                    try {
                        int notifyId = Integer.parseInt(notifyIdString);
                        removed = true;
                        removeFinishedNotification(notifyId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Removes only the first matching record, and breaking at once keeps the iterator from moving
     * over the changed list.
     */
    private static void removeFinishedNotification(final int pNotifyId) {
        for (Iterator ite = finishedNotifications.iterator(); ite.hasNext();) {
            FinishedNotificationInfo e = (FinishedNotificationInfo)ite.next();
            if (!(e.notifyId == pNotifyId)) {
                continue;
            }
            finishedNotifications.remove(e);
            break;
        }
    }

    /**
     * UIにコンテンツの状態を通知する
     *
     * @param contentsId
     * @param result
     */
    final void notifyResult(final String contentsId, final int result)
    {
        // Runs under lock so that onUnbind cannot clear downloadManager between the null check and
        // the call.
        synchronized (lock) {
            if (downloadManager != null) {
                try {
                    downloadManager.notifyStatus(contentsId, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One record for each completion notification on screen. count can exceed the three kept
     * messages, since grouped notifications merge many results.
     */
    private static class FinishedNotificationInfo
    {
        /**
         * 通知ID
         */
        public final int notifyId;

        /**
         * 通知の種類
         */
        public final NotifyType notifyType;

        /**
         * 終了通知数
         */
        public final int count;

        /**
         * 最新の3つまでのメッセージ
         */
        public final List messages;

        public FinishedNotificationInfo(final int notifyId, final NotifyType notifyType,
                                        final int count, final List messages) {
            super();
            this.notifyId = notifyId;
            this.notifyType = notifyType;
            this.count = count;
            // The list is copied, so later changes to the caller's list do not reach this record.
            this.messages = new ArrayList(messages);
        }

        public FinishedNotificationInfo( final int notifyId, final NotifyType notifyType,
                                         final String messages) {
            super();
            this.notifyId = notifyId;
            this.notifyType = notifyType;
            this.count = 1;
            this.messages = new ArrayList();
            this.messages.add(messages);
        }

        @Override
        public boolean equals(final Object obj)
        {
            // Records match by id and type alone; finishedNotifications.remove(e) in
            // removeFinishedNotification finds its target through this method.
            FinishedNotificationInfo objCasted = (FinishedNotificationInfo)obj;
            if (   (objCasted.notifyId == this.notifyId)
                 &&(objCasted.notifyType.equals(this.notifyType))) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 完了通知の種類
         * FINISH_LOW_* はまとめ表示中の通知
         */
        public enum NotifyType {
            FINISH_CANCEL,
            FINISH_ERROR,
            FINISH_SUCCESS,
            FINISH_LOW_CANCEL,
            FINISH_LOW_ERROR,
            FINISH_LOW_SUCCESS
        }
    }

    /**
     * 処理要求キューに残りがあるか
     * @return true: キューは空で処理要求はない
     */
    final boolean isQueueEmpty()
    {
        // Looks only at the service's own queue, not the worker's list; isIdle checks both.
        synchronized (lock) {
            return requestQueue.size() <= 0;
        }
    }

    /**
     * 処理要求と完了通知の合計が上限未満ならtrue
     */
    final boolean hasCapacity()
    {
        // Counts requests in both lists plus every record's count. Example: one queued, two in the
        // worker and records counting 1 and 1 give 5, so no capacity is left. jarDownloader must
        // be non-null here.
        synchronized (lock) {
            final int requestNum = requestCount() + jarDownloader.requestCount();
            int finishedNum = 0;
            for (Iterator ite = finishedNotifications.iterator(); ite.hasNext();) {
                FinishedNotificationInfo item = (FinishedNotificationInfo)ite.next();
                finishedNum += item.count;
            }

            if (requestNum + finishedNum >= 5) {
                return false;
            } else {
                return true;
            }
        }
    }

    final boolean isIdle() {
        // Idle means no worker, or an empty one, and an empty service queue; pending notifications
        // do not matter here.
        return ((this.jarDownloader == null) || jarDownloader.isEmpty()) && isQueueEmpty();
    }

    /**
     * ロックを入れる
     */
    final synchronized void acquireWakeLock() {
        // Only one wake lock is ever held, so repeated starts do not stack acquisitions; it is
        // released only in releaseWakeLock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
            wakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    static ArrayList loadNotifyIds()
    {
        // Returns the stored list, or a new empty one when nothing is stored; callers change it
        // and write it back with saveNotifyIds.
        ArrayList mNotifyIds = Config.getInstance().getList("MGDownloadService.NOTIFICATIONS_KEY");
        if (mNotifyIds == null) {
            mNotifyIds = new ArrayList();
        }

        return mNotifyIds;
    }

    /**
     * 前回保存したNotificationをクリア
     */
    private void clearStaleNotifications()
    {
        // Run from onCreate: ids saved by an earlier instance are cancelled, so leftover ongoing
        // progress notifications disappear, and then an empty list is stored.
        final ArrayList staleIds = loadNotifyIds();
        for (Iterator ite = staleIds.iterator(); ite.hasNext();) {
            int e = ((Integer)ite.next()).intValue();
            notificationManager.cancelNotification(e);
        }

        saveNotifyIds(new ArrayList());
    }

    /**
     * 処理要求キューの数
     * @return 処理要求キューの数
     */
    private int requestCount()
    {
        synchronized (lock) {
            return requestQueue.size();
        }
    }

    /**
     * ダウンロード中通知するメッセージを更新する
     */
    final void updateDownloadingNotification()
    {
        // Lists up to four names (i runs 0 to 3) but the count covers every entry. Example: with
        // six entries the fourth name is still followed by " ," and the count is 6.
        ArrayList downloadingContentsIds = getDownloadingContents();

        if (downloadingContentsIds.size() <= 0) {
            notificationManager.cancelNotification(downloadingNotifyId);
        } else {
            StringBuilder contentName = new StringBuilder();
            for (int i = 0; (i <= 3) && (i < downloadingContentsIds.size()); ++i) {
                contentName.append(((MGDownloadManager$DownloadingContentsList)downloadingContentsIds.get(i)).contentsName);
                if (downloadingContentsIds.size() > i + 1) {
                    contentName.append(" ,");
                }
            }
            String message = contentName.toString();

            int c = downloadingContentsIds.size();

            String tickerText = String.format(getString(2131230855), Integer.valueOf(c));
            Intent intent = buildNotifyIntent(-1);
            String text2 = String.format(getString(2131230856), Integer.valueOf(c));
            // Posted ongoing, so it gets no delete intent and can only be removed by
            // cancelNotification.
            postNotification(downloadingNotifyId, text2, message, tickerText, intent, Notification.FLAG_ONGOING_EVENT);
        }
    }

    /**
     * 本クラスのフィールドへのアクセスはlockをsynchronizedして行う事でスレッドセーフとなる
     * @return 現在ダウンロード中のコンテンツのリスト（進捗を個別に表示している先頭の要求を除く）
     */
    private ArrayList getDownloadingContents()
    {
        // While the worker is empty the service queue is shown; otherwise only the worker's list,
        // minus the head when it is cache-enabled, since the head's progress is shown under
        // completeNotifyId. Example: worker [A cache-enabled, B, C] gives [B, C].
        synchronized (lock) {
            ArrayList downloadingContentsIds = new ArrayList();
            boolean isSkip;
            if ((jarDownloader == null) || jarDownloader.isEmpty()) {
                collectDownloadingContents(downloadingContentsIds);
                isSkip = false;
            } else {
                jarDownloader.collectDownloadingContents(downloadingContentsIds);
                isSkip = jarDownloader.peekHead().cacheEnabled;
            }

            ArrayList result = new ArrayList();
            if (downloadingContentsIds.size() > (isSkip?1:0)) {
                result.addAll(downloadingContentsIds.subList((isSkip?1:0), downloadingContentsIds.size()));
            }
            return result;
        }
    }

    private void updateDownloadingNotificationIfFinishPhase()
    {
        synchronized (lock) {
            if (inFinishPhase) {
                updateDownloadingNotification();
            }
        }
    }

    /**
     * まとめ表示中の進捗通知のキャンセル
     */
    final void cancelCompleteNotification()
    {
        notificationManager.cancelNotification(completeNotifyId);
    }

    /**
     * 処理要求キューの要求をダウンローダーに渡して処理を再開する
     */
    private void resumeQueuedRequests()
    {
        // Called on network connection and by the worker after moving retries back. Every queued
        // request moves into the worker in order, each put at the front when its autoRetry flag is
        // set. A thread is started only when created here; a running worker picks the items up in
        // its own loop.
        boolean isNeedStart = true;
        synchronized (lock) {
            if (!isQueueEmpty()) {
                if (jarDownloader == null) {
                    jarDownloader = new JarDownloader(this);
                    jarDownloader.setPriority(Thread.MIN_PRIORITY);
                } else {
                    isNeedStart = false;
                }
                // Holding lock through the whole move means no other thread can see a request in
                // both lists or in neither.
                while (!isQueueEmpty()) {
                    JarRequestParam req = peekFirstRequest();
                    jarDownloader.enqueue(req, req.autoRetry);
                    removeRequest(req);
                }
                if (isNeedStart) {
                    jarDownloader.start();
                }
            }
        }
    }

    final JarRequestParam peekFirstRequest()
    {
        synchronized (lock) {
            // get(0) throws on an empty queue; the one caller checks isQueueEmpty under the same
            // lock first.
            return (JarRequestParam)requestQueue.get(0);
        }
    }

    private void cancelCompleteNotificationIfFinishPhase()
    {
        synchronized (lock) {
            if (inFinishPhase) {
                cancelCompleteNotification();
            }
        }
    }


    @Override
    public IBinder onBind(final Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // All three managers come from the application and must exist before the observer is
        // registered and the counter is restored.
        fileManager = ((PBApplication)getApplication()).getFileManager();
        databaseManager = ((PBApplication)getApplication()).getDatabaseManager();
        networkConnection = ((PBApplication)getApplication()).getNetworkConnection();
        notificationManager = new NotificationManagerWrapper(this);

        networkConnection.addObserver(networkObserver);
        // The counter continues from the value saved in onUnbind, reduced modulo 1024, and 0 or 1
        // becomes 2. Example: 300 stays 300, 1025 becomes 1 and then 2, 2048 becomes 0 and then 2.
        notifyIdCounter = Config.getInstance().getInteger("LAST_NOTIFY_ID", Integer.valueOf(1)).intValue()
                % 1024;
        if ((notifyIdCounter == 0)
                || (notifyIdCounter == 1)) {
            notifyIdCounter = 2;
        }

        // Leftover notifications are cleared before the alarm is scheduled, so the first alarm
        // check sees only this instance's state.
        clearStaleNotifications();

        scheduleAlarm();
    }

    @Override
    public void onDestroy()
    {
        cancelAlarm();
        // The wake lock is released here as well, so a stop that skipped stopSelfAndCleanup does
        // not leave the CPU held awake.
        releaseWakeLock();

        networkConnection.deleteObserver(networkObserver);
        stopForeground(false);
        super.onDestroy();
    }

    @Override
    public void onRebind(final Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public void onStart(final Intent intent, final int startId)
    {
        super.onStart(intent, startId);

        // Service's default onStartCommand calls onStart, so every start intent, including
        // delete-notification intents, passes through here.
        handleNotifyDeletion(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        //Service開始の度に呼び出される
        synchronized (lock) {
            // A null intent, an alarm or a remove request only triggers the idle check, and
            // stopIfIdle also requires that no UI callback is set. Any other intent,
            // delete-notification intents included, reaches startForeground.
            if ((intent == null) || isAlarmIntent(intent) || isRemoveNotificationIntent(intent)) {
                //アラームまたは通知削除のIntentの場合
                if (isIdle()) {
                    stopIfIdle();
                }
            } else {
                startForeground(0, null);
            }
        }

        // The default return value also causes the onStart call that handles notification
        // deletions.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(final Intent intent)
    {
        super.onUnbind(intent);

        // When idle, the counter is saved for the next onCreate and the service stops. When busy,
        // only the callback is dropped, so the worker's own stopIfIdle can stop the service after
        // its list empties.
        synchronized (lock) {
            if (isIdle()) {
                Config config = Config.getInstance();
                config.setInteger("LAST_NOTIFY_ID", Integer.valueOf(notifyIdCounter));
                try {
                    config.save();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                stopSelfAndCleanup();
            } else {
                downloadManager = null;
            }
        }

        // Returning false means onRebind is not called for later binds.
        return false;
    }

    /**
     * Registered in onCreate and removed in onDestroy so that the connection object does not keep
     * calling a destroyed service.
     */
    private final Observer networkObserver = new NetworkObserver(this);

    static class NetworkObserver implements Observer {
        final MGDownloadService service;

        NetworkObserver(final MGDownloadService service) {
            this.service = service;
        }

        @Override
        public void update(final Observable obj, final Object arg) {
            // The argument is cast without a check, so the observable must always pass an
            // ObserverNotificationInfo. Only connected events react, by moving queued requests
            // into the worker.
            ObserverNotificationInfo notifyInfo = (ObserverNotificationInfo)arg;
            if ((notifyInfo.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER)
                    && (notifyInfo.networkConnectionInfo.notifyType
                            == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED)) {
                service.resumeQueuedRequests();
            }
        }
    }

    /**
     * Binder calls arrive on binder threads, so every method that touches shared state takes
     * service.lock.
     */
    private static class DownloadBinder extends IMGDownloadService$Stub
    {
        final MGDownloadService service;

        DownloadBinder(final MGDownloadService service) {
            this.service = service;
        }

        private int startDownload(final JarRequestParam req, final String contentsId, final boolean isInterrupt,
                                  final String contentsName, final IMGDownloadManager listener)
        {
            // The wake lock is taken only for 0 (handed to the worker) or 8 (newly queued);
            // rejected or duplicate requests leave the device free to sleep.
            int result = enqueueRequest(req, contentsId, isInterrupt, contentsName, listener);
            switch (result) {
                case 0:
                case 8:
                    service.acquireWakeLock();
                    break;
                default:
                    break;
            }
            return result;
        }

        private int enqueueRequest(final JarRequestParam req, final String contentsId, final boolean isInterrupt,
                                   final String contentsName, final IMGDownloadManager listener)
        {
            // Every request replaces the stored UI callback with its listener, so the latest
            // caller receives all later status reports.
            int result = 0;
            Log.i("PUBLIS", "MGDownloadService:binder#startDownload() contentId=" + contentsId
                    + " isInterrupt=" + isInterrupt + " listener=" + listener);
            synchronized (service.lock) {
                service.downloadManager = listener;
                // A request goes straight to the worker when it cannot auto-retry and nothing
                // waits in the queue, or when the worker is already busy. Otherwise a resumable
                // request is queued (8, or 1, 3, 6 from addOrReplaceRequest) and any other gets 9.
                // Example: cache enabled, resumable, worker idle, so the request waits for a
                // network event.
                if ((!canAutoRetry(req) && service.requestQueue.isEmpty())
                        || ((service.jarDownloader != null) && !service.jarDownloader.isEmpty())) {
                    boolean isNeedStart;
                    if (service.jarDownloader == null) {
                        service.jarDownloader = new JarDownloader(service);
                        service.jarDownloader.setPriority(Thread.MIN_PRIORITY);
                        isNeedStart = true;
                    } else {
                        isNeedStart = false;
                    }
                    // Results map -2 to 2, -1 to 1 and anything else, in practice -3, to 3. A
                    // thread created but rejected is dropped unstarted, since a Thread can only be
                    // started once.
                    int enqueueResult = service.jarDownloader.enqueue(req, isInterrupt);
                    if (enqueueResult == 0) {
                        if (isNeedStart) {
                            service.jarDownloader.start();
                        }
                        // The counter value used here is the one startDownload2 read for the
                        // request's constructor, and it is advanced afterwards.
                        service.onDownloadStarted(service.notifyIdCounter++, contentsId, contentsName);
                    } else {
                        if (isNeedStart) {
                            service.jarDownloader = null;
                        }
                        if (enqueueResult == -2) {
                            result = 2;
                        } else if (enqueueResult == -1) {
                            result = 1;
                        } else {
                            result = 3;
                        }
                    }
                } else if (req.allowResume) {
                    result = service.addOrReplaceRequest(req, false, false);
                } else {
                    result = 9;
                }
            }
            return result;
        }

        @Override
        public final int listDownloads(final IMGDownloadManager listener, final List list)
        {
            int result;
            // An idle service returns 0 and leaves the callback alone. Otherwise queued ids come
            // first, then the worker's, and duplicates are removed keeping the first copy.
            // Example: [A,B,A,C] becomes [A,B,C] and 3 is returned.
            synchronized (service.lock) {
                if (service.isIdle()) {
                    result = 0;
                } else {
                    service.downloadManager = listener;
                    service.collectContentIds((ArrayList)list);
                    if (service.jarDownloader != null) {
                        service.jarDownloader.collectContentIds((ArrayList)list);
                    }
                    ArrayList contentIds = (ArrayList)list;
                    //重複を取り除く
                    for (int i = 0; i < contentIds.size() - 1; i++) {
                        String contentsId = (String)contentIds.get(i);
                        for (int j = i + 1; j < contentIds.size(); j++) {
                            if (contentsId.equals((String)contentIds.get(j))) {
                                contentIds.remove(j);
                                // Stepping j back rechecks the element that slid into the removed
                                // slot.
                                j--;
                            }
                        }
                    }
                    result = list.size();
                }
            }
            return result;
        }

        @Override
        public final int startDownload2(final String contentsKey, final String fileName, final long fileSize,
                                       final String contentsId, final String contentsName, final boolean isInterrupt,
                                       final IMGDownloadManager listener, final boolean resumable, final int type)
        {
            return startDownload(new JarRequestParam(contentsKey, fileName, fileSize, contentsId, contentsName,
                    service.notifyIdCounter, resumable, isInterrupt, type), contentsId, isInterrupt, contentsName,
                    listener);
        }

        @Override
        public final int queryStatus(final String contentsId, final boolean showNotification)
        {
            // Cancels the download. Returns 1 when it was queued or when a non-head request in the
            // worker was dropped; returns 0 when it was not found, or when the cache-enabled head
            // was preempted, since the worker then reports the cancellation itself.
            int result = 1;
            synchronized (service.lock) {
                JarRequestParam req = service.findRequest(contentsId);
                if (!service.cancelRequest(contentsId)) {
                    result = 0;
                }
                if ((result == 0) && (service.jarDownloader != null)) {
                    req = service.jarDownloader.findRequestByContent(contentsId);
                    if (req != null) {
                        req.cancel();
                        if (!showNotification) {
                            req.suppressNotification();
                        }
                        if (req.cacheEnabled) {
                            // A preempted head stops its transfer through the worker's Cancellable
                            // check and ends through the interrupted branch.
                            service.jarDownloader.preempted = true;
                        } else {
                            result++;
                        }
                        if (MGConnectionManager.hasHttpGetInfo(contentsId)) {
                            MGConnectionManager.abortHttpGet(contentsId);
                        }
                        // The request leaves the worker's list here; the worker keeps its own
                        // reference to the head and so does not remove it a second time.
                        service.jarDownloader.removeRequestById(contentsId);
                    }
                }
                if (result > 0) {
                    String tag = req.tag;
                    // Like the worker, passes the tag on only when the database holds contents
                    // info for the id.
                    String validTag = ((req.tag != null)
                            && (service.databaseManager.getContentsInfo(req.contentsId) == null)) ? null : tag;
                    service.notifyError(contentsId, -7, validTag);
                    // Reports cancellation as success with result 100, using the worker's argument
                    // mapping: contentsType as notify id, serverPath as name, fileCount as
                    // reqType.
                    service.onDownloadFinished(req.contentsType, req.serverPath, true, 100, contentsId, req.fileCount,
                            showNotification);
                }
            }
            return result;
        }

        @Override
        public final int startEncryptedDownload(final String contentsKey, final byte[] data, final int size,
                                            final String contentsId, final String contentsName,
                                            final boolean isInterrupt, final IMGDownloadManager listener,
                                            final boolean resumable, final int type, final int blockIndex)
        {
            // Same path as startDownload2, but the request is built from in-memory data with a
            // block index and the file manager.
            return startDownload(new JarRequestParam(contentsKey, data, size, contentsId, contentsName,
                    service.notifyIdCounter, resumable, isInterrupt, type, blockIndex, service.fileManager),
                    contentsId, isInterrupt, contentsName, listener);
        }

        @Override
        public final boolean isDownloading(final String contentsId)
        {
            // True when the id is in the worker's list or the service queue.
            boolean result = true;
            synchronized (service.lock) {
                if (((service.jarDownloader == null)
                        || (service.jarDownloader.findRequestByContent(contentsId) == null))
                        && (service.findRequest(contentsId) == null)) {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public final boolean isDownloaded(final String contentsId, final String fileName)
        {
            // True only when the head request matches, is suspended, and fileName differs from its
            // current file; that file name is then stored. Example: two calls with the same name
            // return true and then false.
            boolean result = false;
            synchronized (service.lock) {
                if (service.jarDownloader != null) {
                    JarRequestParam req = service.jarDownloader.peekHead();
                    if ((req != null) && req.contentsId.equals(contentsId)
                            && ((req.currentFileName == null) || !req.currentFileName.equals(fileName))
                            && req.suspended) {
                        req.currentFileName = fileName;
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public final int listPendingDownloads(final IMGDownloadManager listener, final List list)
        {
            int result;
            // Returns 0 whenever the worker is empty, even if the service queue holds entries. The
            // queued entries come first, so deduplication keeps the queue's copy of a repeated id.
            synchronized (service.lock) {
                if (service.jarDownloader == null) {
                    result = 0;
                } else if (service.jarDownloader.isEmpty()) {
                    result = 0;
                } else {
                    service.downloadManager = listener;
                    service.collectDownloadingContents((ArrayList)list);
                    service.jarDownloader.collectDownloadingContents((ArrayList)list);
                    ArrayList contents = (ArrayList)list;
                    //同じコンテンツIDの重複を取り除く
                    for (int i = 0; i < contents.size() - 1; i++) {
                        MGDownloadManager$DownloadingContentsList item =
                                (MGDownloadManager$DownloadingContentsList)contents.get(i);
                        for (int j = i + 1; j < contents.size(); j++) {
                            MGDownloadManager$DownloadingContentsList other =
                                    (MGDownloadManager$DownloadingContentsList)contents.get(j);
                            if (item.contentsId.equals(other.contentsId)) {
                                contents.remove(j);
                                j--;
                            }
                        }
                    }
                    result = list.size();
                }
            }
            return result;
        }

        @Override
        public final boolean removeDownload(final String contentsId)
        {
            // Changes no list; it only reports whether the id sits behind the first entry. The
            // service queue is checked when it is not empty, otherwise the worker's ids. Example:
            // worker [A,B] gives true for B, false for A and false for an unknown id, since
            // indexOf returns -1.
            boolean result = true;
            synchronized (service.lock) {
                if (!service.isQueueEmpty()) {
                    JarRequestParam req = service.findRequest(contentsId);
                    if ((req == null) || (service.requestQueue.indexOf(req) <= 0)) {
                        result = false;
                    }
                } else {
                    ArrayList contentIds = new ArrayList();
                    if (service.jarDownloader != null) {
                        service.jarDownloader.collectContentIds(contentIds);
                    }
                    if (contentIds.indexOf(contentsId) <= 0) {
                        result = false;
                    }
                }
            }
            return result;
        }
    }

    /**
     * The worker thread; its requests list is guarded by service.lock, and its head is the request
     * being downloaded.
     */
    static class JarDownloader extends Thread
    {
        private final ArrayList requests = new ArrayList();

        /**
         * Volatile because the transfer's Cancellable reads it without the lock; setting it asks
         * the running transfer to stop at its next check.
         */
        volatile boolean preempted = false;

        /**
         * ダウンロードが割り込みにより中断されたか
         */
        boolean interrupted = false;

        final MGDownloadService service;

        private JarDownloader(final MGDownloadService service) {
            this.service = service;
        }

        /**
         * 処理要求キューが空か
         * @return true: 空
         */
        private boolean isQueueEmpty()
        {
            return requests.size() == 0;
        }

        /**
         * 割り込み要求を挿入する位置を求める
         * @param fileCount 0なら先頭
         * @return 挿入位置
         */
        private int findInsertIndex(final int fileCount)
        {
            // Java monitors are reentrant, so taking the lock again from enqueue does not block.
            // fileCount 0 means the front; otherwise the slot before the first request with
            // fileCount 0, or the end. Example: fileCounts [3,0,2] and a new fileCount 5 give
            // index 1.
            synchronized (service.lock) {
                int result = 0;
                if (fileCount == 0) {
                    return result;
                }
                for (result = 0; result < requests.size(); ++result) {
                    if (((JarRequestParam)requests.get(result)).fileCount == 0) {
                        return result;
                    }
                }
                return requests.size();
            }
        }

        private JarRequestParam findRequestByContent(final String contentsId)
        {
            synchronized (service.lock) {
                if (requests.size() > 0) {
                    for (Iterator ite = requests.iterator(); ite.hasNext();) {
                        JarRequestParam e = (JarRequestParam)ite.next();
                        if (contentsId.equals(e.contentsId)) {
                            return e;
                        }
                    }
                    return null;
                }

                return null;
            }
        }

        private void removeFromQueue(final JarRequestParam req)
        {
            synchronized (service.lock) {
                if (requests.size() > 0) {
                    requests.remove(req);
                }
            }
        }

        private boolean removeRequestById(final String contentsId)
        {
            // removeFromQueue changes requests during this iteration, so returning right away
            // keeps the iterator from moving on.
            synchronized (service.lock) {
                for (Iterator ite = requests.iterator(); ite.hasNext();) {
                    JarRequestParam e = (JarRequestParam)ite.next();
                    if (contentsId.equals(e.contentsId)) {
                        removeFromQueue(e);
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * 処理すべきものがあるかチェック
         * @return 処理要求リストHEADの情報 処理すべきものが無い場合はnull
         */
        final JarRequestParam peekHead()
        {
            synchronized (service.lock) {
                if (requests.size() <= 0) {
                    return null;
                }
                return (JarRequestParam)requests.get(0);
            }
        }

        /**
         * リクエスト個数
         *
         * @return
         */
        public final int requestCount() {
            synchronized (service.lock) {
                return requests.size();
            }
        }

        /**
         * @return 0: 追加 -1: 既に存在 -2: 既に存在（割り込み指定） -3: ダウンロードするファイルが無い
         */
        public final int enqueue(final JarRequestParam req, final boolean isFront)
        {
            // A duplicate is never added: with isFront it moves to the head (unless already
            // there), is flagged autoRetry and preempts the transfer, returning -2; otherwise -1.
            // Example: [A,B] and enqueue(B, true) give [B,A] and -2.
            synchronized (service.lock) {
                for (Iterator ite = requests.iterator(); ite.hasNext();) {
                    JarRequestParam e = (JarRequestParam)ite.next();
                    if (e.contentsId.equals(req.contentsId)) {
                        if (isFront) {
                            if (!((JarRequestParam)requests.get(0)).contentsId.equals(req.contentsId)) {
                                requests.remove(e);
                                requests.add(0, e);
                                e.autoRetry = true;
                                preempted = true;
                            }
                            return -2;
                        }
                        return -1;
                    }
                }

                //ダウンロードするファイルが無いリクエストはキューに入れない
                if (req.hasNoItems() && (req.currentFileName == null)) {
                    return -3;
                }

                //ダウンロード中のものがある場合は割り込みフラグを立てる
                if (!requests.isEmpty() && isFront) {
                    // Preemption is signalled whenever the list is non-empty, even when
                    // findInsertIndex places the new request behind the head.
                    preempted = true;
                }

                if (isFront) {
                    int index = findInsertIndex(req.fileCount);
                    requests.add(index, req);
                } else {
                    requests.add(req);
                }

                return 0;
            }
        }

        public final int collectContentIds(final ArrayList outputList)
        {
            synchronized (service.lock) {
                for (Iterator ite = requests.iterator(); ite.hasNext();) {
                    JarRequestParam e = (JarRequestParam)ite.next();
                    outputList.add(e.contentsId);
                }

                return outputList.size();
            }
        }

        public final int collectDownloadingContents(final ArrayList outputList)
        {
            synchronized (service.lock) {
                for (Iterator ite = requests.iterator(); ite.hasNext();) {
                    JarRequestParam e = (JarRequestParam)ite.next();
                    outputList.add(
                            new MGDownloadManager$DownloadingContentsList(e.contentsId, e.position, e.serverPath, e.mode));
                }
                return outputList.size();
            }
        }

        public final boolean isEmpty()
        {
            synchronized (service.lock) {
                return requests.size() <= 0;
            }
        }

        public final int collectRequestIds(final ArrayList outputList)
        {
            synchronized (service.lock) {
                for (Iterator ite = requests.iterator(); ite.hasNext();) {
                    JarRequestParam e = (JarRequestParam)ite.next();
                    outputList.add(Integer.valueOf(e.contentsType));
                }
                return outputList.size();
            }
        }

        /**
         * ダウンロード処理
         */
        @Override
        public void run()
        {
            // The outer loop handles one request per pass and the inner loop one file per pass.
            // The worker clears service.jarDownloader under lock just before returning, so the
            // next request creates a fresh thread.
            for (;;) {
                // 1件ずつ処理

                final JarRequestParam req;
                String contentsVersion = null;
                synchronized (service.lock) {
                    req = peekHead();
                    if (req == null) {
                        if (isQueueEmpty()) {
                            service.stopIfIdle();
                            service.jarDownloader = null;
                            return;
                        }
                        continue;
                    }

                    // The lock is already held; reentry is harmless. The head alone becomes
                    // cache-enabled; getDownloadingContents and queryStatus both rely on this.
                    synchronized (service.lock) {
                        if ((requests != null) && !isEmpty()) {
                            //先頭の要求をキャッシュ可能とする
                            req.setCacheEnabled(true);

                            //残りの要求はキャッシュ不可とする
                            for (Iterator ite = requests.iterator(); ite.hasNext();) {
                                JarRequestParam e = (JarRequestParam)ite.next();
                                if (!e.contentsId.equals(req.contentsId)) {
                                    e.setCacheEnabled(false);
                                }
                            }
                        }
                    }

                    // Grouped notifications are refreshed at the start of every request, since the
                    // head has changed.
                    service.updateProgressIfFinishPhase(req.contentsId, req.serverPath, req.position);
                    service.updateDownloadingNotificationIfFinishPhase();
                }

                // An info file already on disk switches the request to reverse mode and marks it
                // suspended, which isDownloaded checks.
                if (service.fileManager.fileExists(req.contentsId + File.separatorChar + "info_1_0_0.json")) {
                    req.initReverseMode();
                    req.suspended = true;
                }

                // ファイル1つずつに対する処理ループ
                int j = req.getDownloadCount() + 1;
                int prevPercent;
                boolean success;
                int result;
                MGConnectionManager$MGResponse response;
                for (;;) {
                    prevPercent = req.position;
                    final int lower;
                    final int width;

                    // In mode 2 each file gets its own progress band. Example: startIndex 0, four
                    // items and j = 1 give lower = ceil(100/4) = 25 and width 25, so the file runs
                    // from 25% to 50%. Other modes use 0 to 60%, and mode 1 later fills 60 to 100%
                    // while copying.
                    final boolean multipleTransactionMode = (2 == req.mode);
                    if (multipleTransactionMode) {
                        req.calcAndSetDownloadFile();
                        final int denominator = req.startIndex + j;
                        final int numerator = req.getItemCount() + req.startIndex;
                        lower = (int)Math.ceil((double)(denominator * 100) / numerator);
                        width = (int)Math.ceil(100.0d / numerator);
                    } else {
                        lower = 0;
                        width = 60;
                    }

                    try {
                        synchronized (service.lock) {
                            if (service.downloadManager != null) {
                                // The UI hears about each file before it starts, together with the
                                // progress reached by the previous file.
                                service.downloadManager.notifyComplete(req.contentsId, prevPercent, req.currentFileName);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // リクエストを実行
                    final int contentsType = req.contentsType;
                    final String cid = req.contentsId;
                    final String path = req.serverPath;
                    String verified = req.tag;
                    if ((req.tag != null) && (service.databaseManager.getContentsInfo(req.contentsId) == null)) {
                        verified = null;
                    }

                    // ファイルがすでに正しくダウンロード済みの場合はダウンロードしない
                    final StringBuilder checkFileName =
                        new StringBuilder(req.contentsId);
                    checkFileName.append(File.separatorChar);
                    checkFileName.append(req.currentFileName);
                    // A file that already passes the size check is not fetched again; a fake
                    // response is built, and its result code is parsed below just like a server
                    // reply.
                    if (service.fileManager
                            .isFileValid(checkFileName.toString(),
                                req.currentFileSize)) {
                        // ダウンロード済みの場合
                        response = new MGConnectionManager$MGResponse();
                        response.resultCode ="000";
                        Log.i("PUBLIS", "MGDownloadService:run() "
                                + "skip download param.file_name=" + req.currentFileName);
                    } else {
                        response = MGConnectionManager.downloadFile(req.contentsKey,
                                req.currentFileName, req.contentsId,
                                verified,
                                new MGConnectionManager$DownloadProgressNotifycationListener() {
                                    @Override
                                    public final void onProgress(final int percent) {
                                        // Maps the transfer's percent into the band. Example:
                                        // lower 0, width 60 and 50% give 30. An update is posted
                                        // only past a 5% step; position moves even after
                                        // cancellation, so later steps are measured from it.
                                        final int percent2 = lower + width * percent / 100;

                                        // 進捗が5%を超えて進まなければ表示しない
                                        if (req.position + 5 < percent2) {
                                            // キャンセル済みなら通知を更新しない
                                            if (!req.isCancelled()) {
                                                service.onProgressChanged(contentsType, cid, path, percent2);
                                            }

                                            req.position = percent2;
                                        }
                                    }
                                },
                                new MGTaskManager$Cancellable() {
                                    @Override
                                    public final boolean isTaskCancelled() {
                                        // Polled during the transfer; copying preempted into
                                        // interrupted tells the code after the transfer that the
                                        // stop came from preemption.
                                        interrupted = preempted;
                                        return interrupted;
                                    }
                                },
                                service.fileManager);
                    }

                    if (response != null) {
                        // On a good result the downloaded file is restored; a
                        // NoSpaceLeftOnDeviceException gives -50, and any other IOException gives
                        // -51.
                        result = MGConnectionManager.parseResultCode(response.resultCode);
                        if (result == 0) {
                            StringBuilder srcPath = new StringBuilder(req.contentsId);
                            srcPath.append(File.separatorChar);
                            srcPath.append(req.currentFileName);

                            boolean restore;
                            try {
                                restore = service.fileManager.restoreFile(srcPath.toString(), req.currentFileSize, true);
                            } catch (IOException e) {
                                if (e instanceof MDUtils.NoSpaceLeftOnDeviceException) {
                                    result = -50;
                                    restore = false;
                                } else {
                                    result = -51;
                                    restore = false;
                                }
                            }

                            // Jar files outside mode 1 are also copied into the contents
                            // directory. A space shortage gives -50 and a failed copy gives -51.
                            if (restore && (req.mode != 1) && req.currentFileName.endsWith(".jar")) {
                                StringBuilder dstPath = new StringBuilder(req.contentsId);
                                dstPath.append(File.separatorChar);
                                restore = false;
                                if (service.fileManager.hasEnoughSpaceAt(
                                        req.contentsId,
                                        req.currentFileSize)) {
                                    try {
                                        int c = service.fileManager.copyFile(srcPath.toString(), dstPath.toString(),
                                                (MGFileManager$FileCopyNotifycationListener)null);
                                        if (c == 0) {
                                            restore = true;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    result = !restore ? -51 : result;
                                } else {
                                    result = -50;
                                }

                                // 処理に失敗した場合コピー先を削除
                                if (!restore) {
                                    service.fileManager.deleteRecursively(dstPath.toString());
                                }
                            }

                            // A restored file is marked as used, and a freshly fetched info file
                            // switches the request into suspended reverse mode.
                            if (restore) {
                                success = true;
                                req.markCurrentUsed();
                                if (req.currentFileName.equals("info_1_0_0.json")) {
                                    req.initReverseMode();
                                    req.suspended = true;
                                }
                            } else {
                                // A failed restore removes the source file; if no error code was
                                // set, because restore returned false without throwing, the result
                                // becomes -4.
                                service.fileManager.deleteRecursively(srcPath.toString());

                                if (result == 0) {
                                    result = -4;
                                }
                                success = false;
                            }
                        } else {
                            success = false;
                        }

                        synchronized (service.lock) {
                            // ダウンロードの割り込みの場合
                            if ((-7 == result) && interrupted) {
                                if (req.isCancelled()) {
                                    if (service.downloadManager != null) {
                                        try {
                                            service.downloadManager.notifyProgress(cid, result, prevPercent, req.currentFileName);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    interrupted = false;
                                } else {
                                    req.setCacheEnabled(false);
                                }
                                break;
                            }

                            // 自動リトライするエラーの場合は通知しない
                            final boolean willRetry = (result != 0)
                                    && MGConnectionManager.isRetryableResultCode(result)
                                    && canAutoRetry(req) && !req.isCancelled();
                            if (!willRetry && (service.downloadManager != null)) {
                                try {
                                    service.downloadManager.notifyProgress(cid, result, prevPercent, req.currentFileName);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // A null response counts as failure -4.
                        result = -4;
                        success = false;
                    }

                    synchronized (service.lock) {
                        // j counts finished files; the loop goes on only when the file succeeded,
                        // items remain, j has not reached the item count, the request is not
                        // cancelled and no preemption is pending. A preemption between files turns
                        // caching off and leaves interrupted set.
                        ++j;
                        // ファイル1つのダウンロード処理が成功し、残りがある場合
                        if (success && !req.hasNoItems() && (req.getItemCount() != j) && !req.isCancelled()) {
                            interrupted = preempted;
                            if (!interrupted) {
                                continue;
                            }

                            req.setCacheEnabled(false);
                        } else {
                            interrupted = false;
                        }
                    }
                    break;
                }

                Log.i("PUBLIS", "MGDownloadManager::run downloading loop end");

                // An interrupted request skips finishing and stays in the list; the end of the
                // pass resets the flags and the loop takes the new head.
                if (!interrupted) {
                    // Mode 1 ends with a copy whose progress fills 60 to 100%. Example: a copy at
                    // 50% shows 60 + 20 = 80. A failed copy gives -51, a space shortage -50.
                    if (success && (1 == req.mode)) {
                        StringBuilder srcPath = new StringBuilder(req.contentsId);
                        srcPath.append(File.separatorChar);
                        srcPath.append(req.currentFileName);

                        StringBuilder dstPath = new StringBuilder(req.contentsId);
                        dstPath.append(File.separatorChar);

                        success = false;
                        if (service.fileManager.hasEnoughSpaceAt(req.contentsId, req.currentFileSize)) {
                            try {
                                final int notifyId = req.contentsType;
                                final String copyContentsId = req.contentsId;
                                final String copyText = req.serverPath;
                                int c = service.fileManager.copyFile(srcPath.toString(), dstPath.toString(),
                                    new MGFileManager$FileCopyNotifycationListener() {
                                        @Override
                                        public final void onProgress(final int percent) {
                                            // ファイルコピーの進捗を全体の進捗の60%〜100%に割り当てる
                                            int fullPercent = 60 + (int)(percent * 0.4);

                                            // 進捗が5%を超えて進まなければ表示しない
                                            if (req.position + 5 < fullPercent) {
                                                service.onProgressChanged(notifyId, copyContentsId, copyText, fullPercent);

                                                req.position = fullPercent;
                                            }
                                        }
                                    });

                                if (c == 0) { //コピーに成功した場合
                                    success = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                success = false;
                            }

                            result = !success ? -51 : result;

                        } else {
                            success = false;
                            result = -50;
                        }

                        if (success) {
                            contentsVersion = response.lastModified;
                        } else {
                            service.fileManager.deleteRecursively(dstPath.toString());
                            contentsVersion = null;
                        }

                        // 100% is posted even when the copy failed, just before the result is
                        // reported.
                        service.onProgressChanged(req.contentsType, req.contentsId, req.serverPath, 100);
                    }

                    synchronized (service.lock) {
                        // A retryable, uncancelled error empties the whole list, the current
                        // request included. Resumable requests return to the front of the service
                        // queue with replacement and -11 is reported for them; the rest fail with
                        // -4. Example: [A,B], both resumable, leaves the queue as [B,A].
                        if (MGConnectionManager.isRetryableResultCode(result)
                                && !req.isCancelled()) {
                            boolean hasRetry = false;

                            while (!requests.isEmpty()) {
                                JarRequestParam req2 = peekHead();
                                removeFromQueue(req2);
                                String verified2 = req2.tag;
                                if ((req2.tag != null) && (service.databaseManager.getContentsInfo(req2.contentsId) == null)) {
                                    verified2 = null;
                                }

                                // 自動リトライ可能な要求は処理要求キューの先頭に戻す
                                if (req2.allowResume) {
                                    service.addOrReplaceRequest(req2, true, true);
                                    service.notifyError(req2.contentsId, -11, verified2);
                                    req2.setCacheEnabled(false);

                                    hasRetry = true;
                                    continue;
                                }

                                service.notifyError(req2.contentsId, -4, verified2);
                                service.onDownloadFinished(req2.contentsType, req2.serverPath, false, -4,
                                        req2.contentsId, req2.fileCount, true);
                            }
                            // Without caching, the retries go straight back into this worker; with
                            // caching they wait for a network-connected event.
                            if (hasRetry && !MGConnectionManager.isCacheEnabled()) {
                                service.resumeQueuedRequests();
                            }
                        } else {
                            // The space error is reported as -13 and the copy error as -1; a
                            // cancelled request is reported as 100 to onDownloadFinished and -7 to
                            // the UI.
                            if (result == -50) {
                                result = -13; // 容量不足
                            } else if (result == -51) {
                                result = -1;
                            }

                            Log.i("PUBLIS", "MGDownloadService$JarLoader#run() "
                                    + "download cid=" + req.contentsId + " response=" + result);

                            int resp;
                            if (req.isCancelled()) {
                                result = 100;
                                resp = -7;
                            } else {
                                resp = result;
                            }

                            service.notifyError(req.contentsId, resp, contentsVersion);
                            service.onDownloadFinished(req.contentsType, req.serverPath, success, result,
                                    req.contentsId, req.fileCount, req.isNotificationEnabled());
                            // Cancelled requests have already been taken off the list by
                            // queryStatus, so only the others are removed here.
                            if (!req.isCancelled()) {
                                removeFromQueue(req);
                            }
                        }

                        // The thread exits as soon as its list is empty, clearing grouped
                        // notifications first and giving the service a chance to stop.
                        if (isQueueEmpty()) {
                            service.cancelCompleteNotificationIfFinishPhase();
                            service.updateDownloadingNotificationIfFinishPhase();
                            service.stopIfIdle();
                            service.jarDownloader = null;
                            return;
                        }
                    }
                }

                Log.i("PUBLIS", "MGDownloadManager::run request loop end");

                // Reached when a request ends or is interrupted without the list emptying; the
                // grouped notifications are refreshed for the next head.
                service.cancelCompleteNotificationIfFinishPhase();
                service.updateDownloadingNotificationIfFinishPhase();

                // The flags are reset so that a preemption already handled does not stop the next
                // request's first transfer.
                preempted = false;
                interrupted = false;

                // Checked again under lock, since another thread may have changed the list while
                // the notifications were updated.
                synchronized (service.lock) {
                    if (isQueueEmpty()) {
                        service.stopIfIdle();
                        service.jarDownloader = null;
                        return;
                    }
                }
            }
        }
    }
}
