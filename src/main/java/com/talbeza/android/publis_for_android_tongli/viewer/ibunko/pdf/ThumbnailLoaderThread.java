/*
 * Renders gallery thumbnails in the background. getView calls enqueue, which ignores duplicate
 * pages and, when the queue is full, drops the request farthest from the selected page. New
 * requests go to the front, so the latest are rendered first. run takes requests one at a time
 * through takeNext, which blocks until there is work or a stop. Each page is rendered under the
 * dialog's monitor, the result goes to addThumbnail, and notifyLoaderIdle triggers a redraw once
 * the queue is empty.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class ThumbnailLoaderThread extends Thread {
    final GalleryBitmapAdapter adapter;
    /**
     * Volatile because stopLoading sets it from the UI thread while run polls it.
     */
    private volatile boolean stopped = false;
    private volatile int queueSize = 5;
    private final ArrayList queue = new ArrayList();

    ThumbnailLoaderThread(GalleryBitmapAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * キューの先頭にある項目を取得して返す
     * (返す項目がない場合は、wait()で待機+停止されたときは、nullを返す)
     */
    private synchronized ThumbnailLoaderItem takeNext() {
        while (queue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // A stop is noticed only after a wakeup, which the notifyAll in stopLoading provides.
            if (stopped) {
                return null;
            }
        }
        ThumbnailLoaderItem item = (ThumbnailLoaderItem)queue.get(0);
        queue.remove(item);
        return item;
    }

    /**
     * ロード停止をスレッドに指示する
     */
    public synchronized void stopLoading() {
        stopped = true;
        notifyAll();
    }

    /**
     * ロード要求がこの数を越えたら最もカレントページからはなれた要求を破棄する
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    /*
     * キューへの追加要求を受け付けるメソッド 重複待ち行列の禁止と最大待ち行列の制限を行う
     */
    public synchronized void enqueue(ThumbnailLoaderItem inputItem, int pageMode) {
        {
            // 重複キューインチェック
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                ThumbnailLoaderItem item = (ThumbnailLoaderItem)it.next();
                if (item.pageIndex == inputItem.pageIndex) {
                    return;
                }
            }
        }

        // The check is strict, so the queue holds up to queueSize + 1 items. With a size of 5, the
        // seventh distinct request evicts one first.
        if (queueSize < queue.size()) {
            int selected = adapter.pageAt(adapter.dialog.gallery.getSelectedItemPosition(),
                    pageMode, adapter.dialog.bookInfo.getPageDirection());

            // 選択位置から最も離れたアイテムを削除する
            ThumbnailLoaderItem worstItem = (ThumbnailLoaderItem)queue.get(0);
            int maxDist = Math.abs(worstItem.pageIndex - selected);
            for (Iterator it = queue.iterator(); it.hasNext(); ) {
                ThumbnailLoaderItem item = (ThumbnailLoaderItem)it.next();
                int dist = Math.abs(item.pageIndex - selected);
                if (dist > maxDist) {
                    maxDist = dist;
                    worstItem = item;
                }
            }
            queue.remove(worstItem);
        }
        queue.add(0, inputItem);
        notifyAll();
    }

    public synchronized boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    @Override
    public final void run() {
        while (true) {
            // Read before takeNext blocks; this value goes to the deferred retry and to
            // addThumbnail.
            int pageMode = adapter.dialog.pageMode;
            ThumbnailLoaderItem loaderItem = takeNext();
            if (stopped) {
                break;
            }
            // While the mode disagrees with the book state or the page view is loading, the
            // request goes back to the handler after 1000 ms instead of being rendered.
            if ((adapter.dialog.pageMode != ((adapter.dialog.isBookAnalyzed()) ? 0 : 1))
                    || adapter.dialog.pageView.isLoading()) {
                adapter.dialog.handler
                        .postDelayed(new ThumbnailRunnable(this, loaderItem, pageMode), 1000);
                continue;
            }

            Bitmap bmp;
            // Holding the dialog's monitor keeps a render from overlapping GalleryClickListener's
            // page jump.
            synchronized (adapter.dialog) {
                try {
                    int pageIndex = loaderItem.pageIndex;
                    bmp = adapter.dialog.createThumbnail(pageIndex);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    continue;
                }
            }
            if (bmp == null) {
                continue;
            }

            ThumbnailItem thumb = new ThumbnailItem(adapter, loaderItem.pageIndex, bmp);
            adapter.addThumbnail(thumb, pageMode);
            if (stopped) {
                break;
            }
            adapter.notifyLoaderIdle();
        }
    }

    @Override
    public final void start() {
        stopped = false;
        super.start();
    }
}
