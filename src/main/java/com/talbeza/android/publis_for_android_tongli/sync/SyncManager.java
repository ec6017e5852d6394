/*
 * Runs each SyncConfig target's sync on one background thread and reports SYNC_START and SYNC_END
 * for each sync type to Observers on the main thread. requestSync marks a type running, posts
 * SYNC_START and queues runTarget. runTarget retries network failures and clears the running state
 * when the target reports its final result. While held (from enableSync until startPendingSyncs),
 * requests are stored in pending and replayed by refreshState. Shared sets are guarded by this
 * object's monitor, and initialize is queued on the same thread, so syncs requested after it run
 * only once the targets are initialized.
 */
package com.talbeza.android.publis_for_android_tongli.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SyncConfigの同期対象を実行するクラス。
 * 同期は専用スレッドで開始し、種別ごとのObserverへSyncNotifyData（SYNC_START/SYNC_END）をメインスレッドで通知する。
 * enableSync()（メイン画面の一時停止時）からstartPendingSyncs()までは保留中となり、要求は保留して再開時に実行する。
 */
public class SyncManager {

    /** 同期対象から同期の状態を問い合わせるインタフェース */
    public interface SyncManagerRequestInterface {
        /** 保留中ならtrue（この間、対象は同期を開始しない） */
        boolean isEnabled();

        /** cancelSyncで取り消された種別ならtrue */
        boolean isTaskMarkedCancelled(SyncConfig$SyncType type);
    }

    /**
     * Observable ignores notifyObservers unless setChanged was called first, so send does both.
     */
    private static class SyncObservable extends Observable {
        final void send(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    private final PBApplication application;
    private final Handler handler;
    /**
     * One thread runs initialization, every sync and every retry in the order they were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Released once, after all targets are initialized.
     */
    private final CountDownLatch startup = new CountDownLatch(1);
    /**
     * One entry per type, filled in the constructor, so get never returns null.
     */
    private final EnumMap<SyncConfig$SyncType, SyncObservable> observables = new EnumMap<SyncConfig$SyncType, SyncObservable>(SyncConfig$SyncType.class);
    /**
     * The pending delayed request for each type, kept so it can be removed from the handler.
     */
    private final EnumMap<SyncConfig$SyncType, Runnable> delayed = new EnumMap<SyncConfig$SyncType, Runnable>(SyncConfig$SyncType.class);
    /**
     * Types whose sync has started but has not yet reported a final result, including while
     * retries are queued.
     */
    private final EnumSet<SyncConfig$SyncType> running = EnumSet.noneOf(SyncConfig$SyncType.class);
    /**
     * Running types flagged by cancelSync; the flag is cleared when a sync starts or ends.
     */
    private final EnumSet<SyncConfig$SyncType> cancelled = EnumSet.noneOf(SyncConfig$SyncType.class);
    /**
     * Requests received while held, replayed once by refreshState.
     */
    private final EnumSet<SyncConfig$SyncType> pending = EnumSet.noneOf(SyncConfig$SyncType.class);
    private boolean held = false;

    private final SyncManagerRequestInterface requestInterface = new SyncManagerRequestInterface() {
        @Override
        public boolean isEnabled() {
            synchronized (SyncManager.this) {
                return held;
            }
        }

        @Override
        public boolean isTaskMarkedCancelled(SyncConfig$SyncType type) {
            synchronized (SyncManager.this) {
                return cancelled.contains(type);
            }
        }
    };

    public SyncManager(PBApplication application) {
        this.application = application;
        // Main-looper handler, so notifications and delayed requests run on the main thread.
        this.handler = new Handler(application.getMainLooper());
        for (SyncConfig$SyncType type : SyncConfig$SyncType.values()) {
            observables.put(type, new SyncObservable());
        }
    }

    /**
     * 同期対象を専用スレッドで初期化する。完了はawaitStartup()で待つ。
     */
    public final void initialize(final MGFileManager fileManager, final MGPurchaseContentsManager purchaseContentsManager,
            final MGDatabaseManager databaseManager, final MGAccountManager accountManager, final NetworkConnection networkConnection,
            final MGDownloadManager downloadManager, final MGDownloadServiceManager downloadServiceManager, final String userId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (SyncConfig$SyncType type : SyncConfig$SyncType.values()) {
                    SyncTargetBase target = SyncConfig.findTarget(type);
                    // Types without a target are skipped.
                    if (target != null) {
                        target.initialize(fileManager, purchaseContentsManager, databaseManager, accountManager, networkConnection,
                                downloadManager, downloadServiceManager, SyncManager.this, userId);
                        // Targets read the hold and cancel flags through requestInterface.
                        target.setSyncManagerRequestInterface(requestInterface);
                    }
                }
                // Reached only after every target's initialize returns normally.
                startup.countDown();
            }
        });
    }

    /** 同期対象が画面や通知に使うアプリケーションのContext */
    public final Context getContext() {
        return application;
    }

    public final void awaitStartup() {
        try {
            startup.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method returns before startup has
            // finished.
            Thread.currentThread().interrupt();
        }
    }

    /** 保留を始める。以降の要求はstartPendingSyncs()まで実行しない */
    public final synchronized void enableSync() {
        held = true;
    }

    /** 保留を解き、保留中の要求を実行する */
    public final void startPendingSyncs() {
        synchronized (this) {
            held = false;
        }
        // held is cleared first so refreshState replays the pending requests instead of returning.
        refreshState();
    }

    /** 保留中でなければ、保留していた要求を実行する */
    public final void refreshState() {
        SyncConfig$SyncType[] types;
        synchronized (this) {
            if (held) {
                return;
            }
            // The snapshot and clear happen under the lock, while requestSync runs outside it; for
            // pending {A, B} with B already running, A starts and B gets SYNC_START with
            // RESULT_NG_ALREDY_STATED.
            types = pending.toArray(new SyncConfig$SyncType[pending.size()]);
            pending.clear();
        }
        for (SyncConfig$SyncType type : types) {
            requestSync(type);
        }
    }

    public final synchronized boolean isRunning(SyncConfig$SyncType type) {
        return running.contains(type);
    }

    /**
     * 同期を要求する。同期対象のない種別ならfalse。
     * 実行中の種別にはSYNC_STARTをRESULT_NG_ALREDY_STATEDで通知し、実行中の同期の終了はそのまま通知される。
     */
    public final boolean requestSync(final SyncConfig$SyncType type) {
        // The target lookup happens outside the lock, while the running, held and pending checks
        // happen together under it.
        final SyncTargetBase target = SyncConfig.findTarget(type);
        if (target == null) {
            return false;
        }
        synchronized (this) {
            if (!running.contains(type)) {
                if (held) {
                    // Held requests return true without any notification; their SYNC_START comes
                    // when they are replayed.
                    pending.add(type);
                } else {
                    running.add(type);
                    // A stale cancel flag is dropped so the new run is not treated as cancelled.
                    cancelled.remove(type);
                    // SYNC_START is posted before the run is queued, so observers see it ahead of
                    // SYNC_END.
                    postNotify(type, SyncNotifyData.State.SYNC_START, SyncNotifyData.Result.RESULT_OK, null);
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            runTarget(type, target, target.getRetryCount());
                        }
                    });
                }
                return true;
            }
        }
        // Posted outside the lock; the running sync's own SYNC_END still follows.
        postNotify(type, SyncNotifyData.State.SYNC_START, SyncNotifyData.Result.RESULT_NG_ALREDY_STATED, null);
        return true;
    }

    public final boolean requestStartSyncAndAddObserver(SyncConfig$SyncType type, Observer observer) {
        // The observer is added first so it receives the SYNC_START that this request posts.
        addObserver(observer, type);
        return requestSync(type);
    }

    /** delay秒後に同期を要求する。同じ種別の遅延要求は置き換える */
    public final synchronized void requestStartSyncDelayed(final SyncConfig$SyncType type, int delay) {
        // Any earlier delayed request for the type is removed, so only the latest delay counts.
        removeDelayed(type);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                synchronized (SyncManager.this) {
                    // The entry is removed before requesting, so a later cancel does not try to
                    // remove a request that has already run.
                    delayed.remove(type);
                }
                requestSync(type);
            }
        };
        delayed.put(type, request);
        // delay is in seconds: 5 becomes 5000 ms.
        handler.postDelayed(request, delay * 1000L);
    }

    /** 保留・遅延中の要求を取り消し、実行中の同期には取り消しを通知する */
    public final synchronized void cancelSync(SyncConfig$SyncType type) {
        pending.remove(type);
        removeDelayed(type);
        // Only a running sync is flagged; targets see the flag through isTaskMarkedCancelled and
        // network retries stop, but SYNC_END is still posted on the final result.
        if (running.contains(type)) {
            cancelled.add(type);
        }
    }

    /** 遅延中の要求を取り消し、同期対象の同期状態を初期化する */
    public final void resetInterval(SyncConfig$SyncType type) {
        synchronized (this) {
            removeDelayed(type);
        }
        // Pending and running entries are left unchanged.
        SyncTargetBase target = SyncConfig.findTarget(type);
        if (target != null) {
            target.resetSyncState();
        }
    }

    public final void addObserver(Observer observer, SyncConfig$SyncType type) {
        observables.get(type).addObserver(observer);
    }

    /** 全種別の通知を受けるObserverを追加する */
    public final void addSyncObserver(Observer observer) {
        for (SyncObservable observable : observables.values()) {
            observable.addObserver(observer);
        }
    }

    public final void removeObserver(Observer observer, SyncConfig$SyncType type) {
        observables.get(type).deleteObserver(observer);
    }

    /** 全種別からObserverを外す */
    public final void removeObserver(Observer observer) {
        for (SyncObservable observable : observables.values()) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * All callers hold this object's monitor.
     */
    private void removeDelayed(SyncConfig$SyncType type) {
        Runnable request = delayed.remove(type);
        if (request != null) {
            handler.removeCallbacks(request);
        }
    }

    /**
     * 同期対象を実行する。RESULT_NG_WITH_NETWORKは取り消されていなければretries回まで再実行する。
     */
    final void runTarget(final SyncConfig$SyncType type, final SyncTargetBase target, final int retries) {
        SyncTargetBase.SyncTargetListener listener = new SyncTargetBase.SyncTargetListener() {
            @Override
            public void onResult(SyncTargetBase.Result result, MGConnectionManager$MGResponse response) {
                // A network failure is re-queued with one fewer retry, so with getRetryCount 2 the
                // target runs at most three times; running stays set meanwhile, so new requests
                // get RESULT_NG_ALREDY_STATED.
                if (result == SyncTargetBase.Result.RESULT_NG_WITH_NETWORK && retries > 0
                        && !requestInterface.isTaskMarkedCancelled(type)) {
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            runTarget(type, target, retries - 1);
                        }
                    });
                    return;
                }
                synchronized (SyncManager.this) {
                    running.remove(type);
                    cancelled.remove(type);
                }
                // The result is mapped by ordinal, so SyncNotifyData.Result must declare its
                // constants in the same order as SyncTargetBase.Result for every value a target
                // can report.
                postNotify(type, SyncNotifyData.State.SYNC_END, SyncNotifyData.Result.values()[result.ordinal()], response);
            }
        };
        try {
            target.checkAndRequestSync(type, listener);
        } catch (RuntimeException e) {
            Log.e("PUBLIS", "SyncManager#runTarget() " + type + " failed", e);
            // A thrown RuntimeException goes through the same listener as RESULT_NG, which is not
            // retried, so running is cleared and SYNC_END is posted.
            listener.onResult(SyncTargetBase.Result.RESULT_NG, null);
        }
    }

    private void postNotify(final SyncConfig$SyncType type, SyncNotifyData.State state, SyncNotifyData.Result result,
            MGConnectionManager$MGResponse response) {
        // The data is built on the calling thread, and the observers for the type are called on
        // the main thread.
        final SyncNotifyData data = new SyncNotifyData(state, result, response);
        handler.post(new Runnable() {
            @Override
            public void run() {
                observables.get(type).send(data);
            }
        });
    }
}
