/*
 * Fetches scaled cover bitmaps on a background thread for the owning LocalCoverBitmapLoader,
 * taking list positions from a queue newest first. enqueue adds positions and wakes dequeue, which
 * blocks until a position arrives or requestStop sets the flag. Each outcome, and finally the
 * thread's end, is posted through the loader's NotifyHandler. A cover not yet cached is deferred:
 * an Observer on the item's CoverRenderer re-requests the position when that contentsId is
 * announced.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.graphics.Bitmap;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/** ローカルカバー取得を実際に行うスレッドのクラス */
final class LocalCoverBitmapLoader$LocalCoverBitmapLoaderThread extends Thread {
    /**
     * Guarded by this object's monitor. Index 0 is taken next, and each position appears at most
     * once.
     */
    private final ArrayList<Integer> queue = new ArrayList<>();
    private final MGFileManager fileManager;
    private final LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface listener;
    private volatile boolean stopped = true;
    volatile int maxQueueSize = 1;
    final LocalCoverBitmapLoader loader;

    LocalCoverBitmapLoader$LocalCoverBitmapLoaderThread(LocalCoverBitmapLoader loader, MGFileManager fileManager, LocalCoverBitmapLoader$LocalCoverBitmapLoaderInterface listener) {
        this.loader = loader;
        this.fileManager = fileManager;
        this.listener = listener;
    }

    @Override
    public final void start() {
        stopped = false;
        super.start();
    }

    final synchronized void requestStop() {
        stopped = true;
        notifyAll();
    }

    final synchronized void enqueue(int position) {
        for (int pos : queue) {
            if (pos == position) {
                return;
            }
        }

        // Eviction starts only when the queue is above maxQueueSize, so it holds up to
        // maxQueueSize + 1 entries. With a limit of 1, a third distinct request drops one of the
        // two already queued.
        if (maxQueueSize < queue.size()) {
            // 現在位置から最も遠いリクエストを削除する
            int from = 0;
            if (listener != null) {
                from = listener.getCurrentPosition();
            }
            int maxDiff;
            int target = queue.get(0);
            maxDiff = Math.abs(target - from);
            for (int pos : queue) {
                if (Math.abs(pos - from) > maxDiff) {
                    maxDiff = Math.abs(pos - from);
                    target = pos;
                }
            }
            // indexOf is required because remove(int) would take the value as an index rather than
            // an element.
            queue.remove(queue.indexOf(target));
        }
        // 新しいリクエストから処理されるよう、キューの先頭に追加する
        queue.add(0, position);
        notifyAll();
    }

    private synchronized int dequeue() {
        int result = -1;
        if (stopped) {
            return result;
        }

        // An interrupt is only logged and the wait resumes. The notifyAll in requestStop ends the
        // loop, and -1 is returned.
        while (queue.isEmpty()) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // 割り込まれてもループは抜けず、スタックトレースのみ出力する
                e.printStackTrace();
            }
            if (stopped) {
                break;
            }
        }
        if (!stopped) {
            // この時点のqueue#size() > 0
            result = queue.get(0);
            queue.remove(0);
        }
        return result;
    }

    @Override
    public final void run() {
        int position = -1;
        // When the loop ends, position still holds the last value from dequeue, normally -1, and
        // that is what END_TASK carries.
        while ((position = dequeue()) != -1 && !stopped) {
            MGOnlineContentsListItem item = null;
            if (listener != null) {
                item = listener.getContentsItem(position);
            }
            if (item == null) {
                // 現状カバーがロードされていない旨を、listener経由で呼び出し元に通知する
                loader.notifyHandler.postCoverResult(position, LocalCoverBitmapLoader$CoverLoadResult.COVER_UNLOADED);
                continue; // 処理を次へ進める
            }
            // requestCover puts the position back at the head of the queue, so it is taken again
            // on the next pass while the cover is still loading.
            if (item.isCoverLoading()) {
                // カバーの(再)ロード処理中
                loader.requestCover(position); // キューに戻す
                continue; // 処理を次へ進める
            }

            if (!CoverUtils.hasCachedCover(item.contentsId)) {
                // カバーがまだ無い場合は、生成の通知を受けてから再度リクエストする
                if (loader.getObserver(item.contentsId) == null) {
                    final int observedPosition = position;
                    final MGOnlineContentsListItem observedItem = item;
                    Observer o = new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {
                            // data is cast to String, so announcements must carry a contentsId.
                            // Announcements for other ids leave the observer attached.
                            if (((String) data).equals(observedItem.contentsId)) {
                                observable.deleteObserver(this); // 自身を削除
                                // キューへの追加要求を再度呼び出す
                                loader.requestCover(observedPosition);
                            }
                        }
                    };
                    ((CoverRenderer)item.getCoverRenderer()).addObserver(o);

                    loader.putObserver(item.contentsId, o);
                    item.getCoverBitmap(true);
                }
                continue; // 処理を次へ進める
            }

            String contentsId = item.contentsId;
            Bitmap bitmap = CoverUtils.loadScaledCover(contentsId);
            if (bitmap == null) {
                // 現状カバーがロードされていない旨を通知する
                loader.notifyHandler.postCoverResult(position, LocalCoverBitmapLoader$CoverLoadResult.COVER_UNLOADED);
                continue; // 処理を次へ進める
            }

            // The bitmap is cached before posting, so a listener reacting to COVER_LOADED can read
            // it through getBitmap.
            loader.putCoverBitmap(position, bitmap);
            // カバーが取得できた事を通知ハンドラ経由で通知する
            loader.notifyHandler.postCoverResult(position, LocalCoverBitmapLoader$CoverLoadResult.COVER_LOADED);
        }

        // スレッドの終了を通知する
        loader.notifyHandler.postCoverResult(position, LocalCoverBitmapLoader$CoverLoadResult.END_TASK);
    }
}
