/*
 * Loads cover bitmaps for list indexes on a worker thread, keeps a bounded cache keyed by index,
 * and notifies a provider through a Handler. requestCover queues an index on the worker, which
 * drops duplicates and serves the newest request first. For each index the worker asks the
 * provider for the item. If the cover is not yet cached locally, it starts an asynchronous fetch
 * with an Observer that queues the index again once that cover arrives. Otherwise it decodes the
 * cover, evicts the cached entry farthest from the current index, and stores the bitmap. Each
 * outcome replaces any pending message with a 200 ms delayed one, so one burst of work yields a
 * single onResultReceived. The queue is guarded by the thread's monitor, and each map by its own
 * lock object.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.util.CoverRenderer;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class LocalCoverBitmapLoader {
    /**
     * Tags each posted result: COVER_UNLOADED when there is no item or the decode returns null,
     * COVER_LOADED after caching, END_TASK once the worker loop exits.
     */
    public enum CoverLoadResult{
        COVER_UNLOADED,
        COVER_LOADED,

        END_TASK,
    }
    /**
     * Supplied by the list: gives the item to load, the cache bound and the base index for
     * eviction, and receives result notifications from the handler.
     */
    public interface LocalCoverBitmapLoaderInterface {
        public void onResultReceived();
        /**
         *
         * @return      カバー画像をキャッシングする範囲
         */
        public int getCacheSize();
        /**
         *
         * @return      カバー画像を優先してキャッシングする基準位置
         */
        public int getCurrentIndex();

        public MGOnlineContentsListItem getItem();
    }
    static class NotifyHandler extends Handler {
        LocalCoverBitmapLoader loader;
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is acted on; it calls onResultReceived when a provider is set, and a
            // null provider makes the message a no-op.
            switch (msg.what) {
                case 1:
                    Pair<Integer, CoverLoadResult> result      = (Pair<Integer, CoverLoadResult>)msg.obj;

                    if (loader.contentsProvider != null) {
                        LocalCoverBitmapLoaderInterface provider = loader.contentsProvider;
                        int index = result.first;
                        CoverLoadResult loadResult = result.second;
                        provider.onResultReceived();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    static final class LocalCoverBitmapLoaderThread extends Thread{
        LocalCoverBitmapLoader  loader;
        // 最新のn件を処理候補とする
        private volatile int        queueLimit;
        /**
         * Volatile because it is written through start and read both inside takeNextIndex and in
         * the run loop condition.
         */
        private volatile boolean    stopped;
        private ArrayList           pendingQueue;

        private MGFileManager     fileManager;

        private LocalCoverBitmapLoaderInterface     contentsProvider;

        /**
         * Blocks in wait until the queue has an entry or the thread is stopped, and returns -1
         * only when stopped. The head entry is taken, and enqueue inserts at the head, so the most
         * recent request is served first. An interrupt is printed and the wait resumes.
         */
        private synchronized int takeNextIndex() {
            int ret = -1;
            while (!stopped) {
                if (!pendingQueue.isEmpty()) {
                    ret = (Integer)pendingQueue.get(0);
                    pendingQueue.remove(0);
                    break;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }
        final synchronized void enqueue(int index) {
            // A duplicate index is ignored and keeps its current place rather than moving to the
            // front.
            for (Object o : pendingQueue) {
                int i = (Integer)o;
                if (i == index) {
                    return;
                }
            }
            // The trim runs before the insert, so a full queue stays at queueLimit + 1 entries.
            // Example: limit 2, queue [5, 9, 3], base 4 gives distances 1, 5 and 1, so 9 is
            // removed and the new index goes in front. On a tie, the earliest entry nearest the
            // head is the one removed.
            if (queueLimit < pendingQueue.size()) {
                // キューが制限を超す場合には、現在位置から最も遠い要素をリストから消す
                int base = contentsProvider != null ? contentsProvider.getCurrentIndex() : 0;
                int rem = (Integer)pendingQueue.get(0);
                int max = Math.abs(rem - base);

                for (Object o : pendingQueue) {
                    int i = (Integer)o;
                    if (Math.abs(i - base) > max) {
                        max = Math.abs(i - base);
                        rem = i;
                    }
                }

                pendingQueue.remove(pendingQueue.indexOf(rem));
            }
            pendingQueue.add(0, new Integer(index));
            // Wakes a worker blocked in takeNextIndex.
            notifyAll();
        }
        @Override
        public final void run() {
            int         index;
            MGOnlineContentsListItem item       = null;

            // Ends when takeNextIndex returns -1 or the thread is stopped; the index then passed
            // with END_TASK may be -1.
            while (-1 != (index = takeNextIndex()) && !stopped) {
                if (loader.contentsProvider != null) {
                    item        = loader.contentsProvider.getItem();
                } else {
                    item        = null;
                }

                if (item == null) {
                    // データがまだ設定されていない場合
                    if (loader.notifyHandler.hasMessages(1)) {
                        loader.notifyHandler.removeMessages(1);
                    }

                    loader.notifyHandler.sendMessageDelayed(
                            Message.obtain(loader.notifyHandler, 1,
                                    new Pair<Integer, CoverLoadResult>(index, CoverLoadResult.COVER_UNLOADED)),
                            200);

                    continue;
                }

                if (item.isCoverLoading()) {
                    // 画像が読み込み中の場合は、次のループに回す
                    loader.requestCover(index);

                    continue;
                }
                String              guid        = item.contentsId;

                if (!CoverUtils.hasCachedCover(guid)) {
                    // ローカルにカバーのキャッシュが無い場合には、カバーイメージを取得
                    if (loader.getObserver(item.contentsId) == null) {
                        // オブザーバー等の設定は一度だけで良い
                        final MGOnlineContentsListItem fItem    = item;
                        final int fIndex                    = index;
                        Observer    observer                = new Observer() {
                            @Override
                            public void update(Observable o, Object arg)
                            {
                                // The renderer's argument is compared as a String with this item's
                                // contentsId; a match removes the observer and queues the index
                                // again, so the next pass finds the cover cached.
                                if (((String)arg).equals(fItem.contentsId)) {
                                    // 一度読み込みに成功したら、もうイベントは拾わない
                                    o.deleteObserver(this);

                                    // カバーが読み込めたことを確認したら、もう一度読み込みに回す
                                    loader.requestCover(fIndex);
                                }
                            }
                        };
                        CoverRenderer renderer  = ((CoverRenderer)item.getCoverRenderer());

                        // The observer is registered and recorded before getCoverBitmap starts, so
                        // a fast completion is not missed.
                        renderer.addObserver(observer);
                        synchronized (loader.observerLock) {
                            loader.observerMap.put(item.contentsId, observer);
                        }
                        // 非同期取得を開始
                        item.getCoverBitmap(true);
                    }
                    continue;
                }

                // ローカルにカバーのキャッシュが存在する場合は、読み込む
                MGFileManager   manager = this.fileManager;
                // A null decode is reported as COVER_UNLOADED, and nothing is cached for this
                // index.
                Bitmap          bitmap  = CoverUtils.loadScaledCover(guid);
                if (bitmap == null) {
                    if (loader.notifyHandler.hasMessages(1)) {
                        loader.notifyHandler.removeMessages(1);
                    }

                    loader.notifyHandler.sendMessageDelayed(
                            Message.obtain(loader.notifyHandler, 1,
                                    new Pair<Integer, CoverLoadResult>(index, CoverLoadResult.COVER_UNLOADED)),
                            200);

                    continue;
                }

                synchronized (loader.cacheLock) {
                    // 現在のキャッシュのサイズが、既に要求であった指定数を超えている場合には、現在位置より遠い画像は破棄する
                    int cacheSize       = 0;
                    int base            = 0;

                    if (loader.contentsProvider != null) {
                        cacheSize   = loader.contentsProvider.getCacheSize();
                        base        = loader.contentsProvider.getCurrentIndex();
                    }
                    // Example: cacheSize 3, keys {2, 6, 10}, base 5 gives distances 3, 1 and 5, so
                    // key 10 is dropped. If every key has distance 0, rem stays -1 and removing it
                    // changes nothing.
                    if (loader.bitmapCache.size() >= cacheSize) {
                        // キャッシングの閾値を超えた場合には、最も現在の位置から遠いインデックスを破棄する
                        int rem = -1;
                        int max = 0;

                        for (Object o : loader.bitmapCache.keySet()) {
                            int i = (Integer)o;

                            if (Math.abs(i - base) > max) {
                                max = Math.abs(i - base);
                                rem = i;
                            }
                        }

                        loader.bitmapCache.remove(rem);
                    }
                    // Putting an existing index overwrites its bitmap without growing the cache.
                    loader.bitmapCache.put(index, bitmap);
                }

                // 未送信の通知は破棄し、最新の結果のみ遅延して通知する
                if (loader.notifyHandler.hasMessages(1)) {
                    loader.notifyHandler.removeMessages(1);
                }

                loader.notifyHandler.sendMessageDelayed(
                        Message.obtain(loader.notifyHandler, 1,
                                new Pair<Integer, CoverLoadResult>(index, CoverLoadResult.COVER_LOADED)),
                        200);
            }
            if (loader.notifyHandler.hasMessages(1)) {
                loader.notifyHandler.removeMessages(1);
            }

            // A final END_TASK replaces any pending notification as the thread finishes.
            loader.notifyHandler.sendMessageDelayed(
                    Message.obtain(loader.notifyHandler, 1,
                            new Pair<Integer, CoverLoadResult>(index, CoverLoadResult.END_TASK)),
                    200);
        }
        @Override
        public final void start() {
            // Resets the flag before the thread runs, so the loop condition holds at the first
            // takeNextIndex call.
            stopped     = false;
            super.start();
        }
    }
    /**
     * Read and used under threadLock in requestCover.
     */
    private LocalCoverBitmapLoaderThread                    loaderThread;
    private Object                                      threadLock = new Object();

    @SuppressLint("UseSparseArrays")
    HashMap                                     bitmapCache = new HashMap();
    Object                                      cacheLock = new Object();

    /**
     * Maps a contentsId to the Observer waiting for that cover; read and written under
     * observerLock.
     */
    HashMap                                     observerMap = new HashMap();
    Object                                      observerLock = new Object();

    LocalCoverBitmapLoader.NotifyHandler        notifyHandler;
    LocalCoverBitmapLoaderInterface             contentsProvider;

    private Observer getObserver(String guid)
    {
        synchronized (observerLock) {
            return (Observer)observerMap.get(guid);
        }
    }

    /**
     * Goes through threadLock; while no loader thread is set, the request is silently dropped.
     */
    public final void requestCover(int index) {
        synchronized (threadLock) {
            if (loaderThread != null) {
                loaderThread.enqueue(index);
            }
        }
    }
}
