/*
 * Decodes page thumbnails on a background thread from requests that getView enqueues. Requests sit
 * in a list used as a stack: enqueue inserts at the front and takeNext removes from the front, so
 * the newest request is served first, and a second request for a queued page is dropped. run
 * blocks in takeNext until work arrives, then reads and decrypts the page bytes through the
 * adapter. It decodes them at reduced size, stores the result with addThumbnail and asks for a
 * redraw. stopLoader sets the stop flag and wakes the thread so that run returns.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talbeza.android.util.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class ThumbnailLoaderThread extends Thread {
    final GalleryBitmapAdapter adapter;
    private final ArrayList<ThumbnailLoaderItem> queue;
    /**
     * Volatile because run reads it outside the lock after decoding.
     */
    private volatile boolean stopped;
    /**
     * Written by setMaxQueueSize without the lock and read inside enqueue.
     */
    private volatile int maxQueueSize;

    ThumbnailLoaderThread(GalleryBitmapAdapter adapter) {
        this.queue = new ArrayList<>();
        this.stopped = false;
        this.maxQueueSize = 5;
        this.adapter = adapter;
    }

    /**
     * Returns null only when woken with stopped set and the queue still empty. An interrupt is
     * swallowed and the wait resumes.
     */
    private synchronized ThumbnailLoaderItem takeNext() {
        ThumbnailLoaderItem item;
        while (this.queue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
            if (this.stopped) {
                item = null;
                return item;
            }
        }
        item = this.queue.get(0);
        this.queue.remove(item);
        return item;
    }

    public final synchronized void stopLoader() {
        this.stopped = true;
        notifyAll();
    }

    public final void setMaxQueueSize(int size) {
        this.maxQueueSize = size;
    }

    /**
     * i is the display mode, used to turn the gallery selection into a page index for eviction.
     */
    public final synchronized void enqueue(ThumbnailLoaderItem item, int i) {
        boolean exists = false;
        Iterator<ThumbnailLoaderItem> it = this.queue.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().page == item.page) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            // Queue full: drop the request farthest from the current selection
            if (this.maxQueueSize < this.queue.size()) {
                // Eviction happens only once the queue already holds more than maxQueueSize
                // entries. With the default 5, a sixth entry is kept, and each later insert first
                // drops the request farthest from the selected page, the earliest one on ties.
                int page = this.adapter.pageIndexFor(this.adapter.dialog.gallery.getSelectedItemPosition(), i);
                ThumbnailLoaderItem last = this.queue.get(0);
                int max = Math.abs(last.page - page);
                for (ThumbnailLoaderItem p : this.queue) {
                    if (Math.abs(p.page - page) > max) {
                        last = p;
                        max = Math.abs(p.page - page);
                    }
                }
                this.queue.remove(last);
            }
            this.queue.add(0, item);
            // Wakes takeNext if it is waiting on an empty queue.
            notifyAll();
        }
    }

    public final synchronized boolean isQueueEmpty() {
        return this.queue.isEmpty();
    }

    public final void run() {
        while (true) {
            // The mode is read before blocking, so the eviction in addThumbnail uses the mode as
            // of the start of this iteration.
            int mode = this.adapter.dialog.viewer.glSurface.nativeGetDisplayMode();
            ThumbnailLoaderItem item = takeNext();
            if (this.stopped) {
                return;
            }
            try {
                // A null result means the file check failed; the request is dropped without retry.
                byte[] encData = this.adapter.readThumbnailBytes(item.page);
                if (encData != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    // The first pass reads only the image bounds, so the sample size can be chosen
                    // before any pixels are decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new ByteArrayInputStream(encData), null, options);
                    // Same power-of-two formula as the adapter's placeholder: a 1200-pixel long
                    // side with thumbnailSize 150 gives 8, and BitmapFactory treats inSampleSize
                    // as a power of two.
                    int sampleSize = (int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) this.adapter.dialog.thumbnailSize) / ((double) Math.max(options.outHeight, options.outWidth))) / Math.log(0.5d))));
                    // A fresh stream is needed because the bounds pass consumed the first one.
                    ByteArrayInputStream dataStream = new ByteArrayInputStream(encData);
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = sampleSize;
                    options2.inScaled = false;
                    options2.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeStream(new BitmapUtils.PatchInputStream(dataStream), null, options2);
                    ThumbnailItem newThumb = new ThumbnailItem(this.adapter, item.page, bitmap);
                    this.adapter.addThumbnail(newThumb, mode);
                    // This stop check after storing avoids posting a redraw while the dialog is
                    // shutting down.
                    if (this.stopped) {
                        return;
                    }
                    this.adapter.refreshIfIdle();
                } else {
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the stop flag before starting. A Thread can be started only once, so each adapter
     * owns one loader.
     */
    public final void start() {
        this.stopped = false;
        super.start();
    }
}
