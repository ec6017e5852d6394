/*
 * Keeps scaled cover bitmaps for list positions and fetches them on one background thread, which
 * start creates and stop tears down. requestCover hands a position to that thread; the thread
 * stores results through putCoverBitmap and reports them through notifyHandler, and getBitmap
 * reads the cache. Three locks split the state: threadLock guards the thread reference, cacheLock
 * the bitmaps, and observerLock the observers waiting on covers not yet generated. Cache size and
 * the thread's queue limit both come from the listener's getMaxCacheSize, and are 0 without a
 * listener.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.graphics.Bitmap;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.HashMap;
import java.util.Observer;

public class LocalCoverBitmapLoader {
    private final MGFileManager fileManager;
    private LocalCoverBitmapLoader$LocalCoverBitmapLoaderThread loaderThread;
    /**
     * Keyed by list position, not by content, so an entry belongs to whatever position it was
     * loaded for.
     */
    final HashMap<Integer, Bitmap> coverBitmaps = new HashMap<>();
    private final Object threadLock = new Object();
    final LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface listener;
    final LocalCoverBitmapLoader$NotifyHandler notifyHandler;
    final Object cacheLock = new Object();
    final HashMap<String, Observer> pendingObservers = new HashMap<>(); // stop()にてdeleteObserverを呼び出すために保持しておく
    final Object observerLock = new Object();

    /**
     * コンストラクタ。
     * listener は null でも良い。
     */
    public LocalCoverBitmapLoader(MGFileManager fileManager, LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface listener) {
        this.fileManager = fileManager;
        // The handler is created here, so its messages, and with them the listener's
        // onCoverLoadResult, run on the looper of the thread that constructs this loader.
        notifyHandler = new LocalCoverBitmapLoader$NotifyHandler(this);
        this.listener = listener;
    }

    Observer getObserver(String contentsId) {
        synchronized (observerLock) {
            return pendingObservers.get(contentsId);
        }
    }

    void putObserver(String contentsId, Observer observer) {
        synchronized (observerLock) {
            pendingObservers.put(contentsId, observer);
        }
    }

    void putCoverBitmap(int position, Bitmap coverBitmap) {
        synchronized (cacheLock) {
            int max = 0;
            int from = 0;
            if (listener != null) {
                max = listener.getMaxCacheSize();
                from = listener.getCurrentPosition();
            }
            int size = coverBitmaps.size();
            // When the cache is full, the position farthest from the current one is dropped before
            // the insert. Example: cached 5, 10 and 20 with current position 12 give distances 7,
            // 2 and 8, so 20 is removed. Ties keep the first key that HashMap iteration yields.
            if (size >= max) {
                // 上限に達していれば、現在位置から最も遠いカバーを破棄する
                int maxDiff = 0;
                int key = -1;
                for (int pos : coverBitmaps.keySet()) {
                    if (Math.abs(pos - from) > maxDiff) {
                        maxDiff = Math.abs(pos - from);
                        key = pos;
                    }
                }
                coverBitmaps.remove(key);
            }
            coverBitmaps.put(position, coverBitmap);
        }
    }

    /** 非同期でローカルカバーの読み込み処理を行うスレッドを開始させる */
    public final void start() {
        synchronized (threadLock) {
            if (loaderThread == null) {
                loaderThread = new LocalCoverBitmapLoader$LocalCoverBitmapLoaderThread(this, fileManager, listener);
                loaderThread.setPriority(Thread.MIN_PRIORITY);
                int max = 0;
                if (listener != null) {
                    max = listener.getMaxCacheSize();
                }
                // The queue limit starts equal to the cache size. setQueueLimit can change it only
                // while this thread exists, and a later start resets it.
                loaderThread.maxQueueSize = max;
                loaderThread.start();
            }
        }
    }

    /** 非同期でローカルカバーの読み込み処理をリクエストする (loadやロード済みカバーの取得などの重い処理を伴うメソッドは呼び出さない事) */
    public final void requestCover(int position) {
        synchronized (threadLock) {
            if (loaderThread != null) {
                loaderThread.enqueue(position);
            }
        }
    }

    public final void stop() {
        synchronized (threadLock) {
            if (loaderThread != null) {
                LocalCoverBitmapLoader$LocalCoverBitmapLoaderThread thread = loaderThread;
                // Clearing the reference first makes requestCover a no-op and lets a later start
                // create a fresh thread.
                loaderThread = null;

                thread.requestStop();

                // Joining from the loader thread itself would only wait out the timeout. The join
                // is also skipped for a thread not yet started or already finished.
                boolean invoked_from_same_thread = (thread == Thread.currentThread());
                if (!invoked_from_same_thread && thread.getState() != Thread.State.NEW && thread.getState() != Thread.State.TERMINATED) {
                    try {
                        // スレッドの終了を0.2秒まで待つ
                        thread.join(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        synchronized (observerLock) {
            for (String contentsId : pendingObservers.keySet()) {
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
                if (item != null) {
                    CoverRenderer renderer = (CoverRenderer)item.getCoverRenderer();
                    // Observers that already fired have removed themselves, so deleteObserver may
                    // receive one that is no longer registered; Observable ignores that case.
                    if (renderer.countObservers() != 0) {
                        renderer.deleteObserver(getObserver(contentsId));
                    }
                }
            }
            pendingObservers.clear();
        }
        synchronized (cacheLock) {
            // 画像キャッシュを削除
            coverBitmaps.clear();
        }

        // Drops a result still waiting in the handler's 200 ms delay.
        notifyHandler.cancelPendingResult();
    }

    /** キュー内の要素数の上限数を設定する(上限数を超えると、現在位置から最も遠いリクエストが削除される) */
    public final void setQueueLimit(int queueLimit) {
        synchronized (threadLock) {
            if (loaderThread != null) {
                loaderThread.maxQueueSize = queueLimit;
            }
        }
    }

    /** 指定した位置のカバーデータを取得する */
    public final Bitmap getBitmap(int position) {
        synchronized (cacheLock) {
            return coverBitmaps.get(position);
        }
    }
}
