/*
 * Performs one cover load for a grid cell, as the Runnable packed into a request by
 * createCoverLoadRequest. It registers a fresh CoverLoadingObserver on the book item, replacing
 * any earlier one for the same content id. When no image is reported and no cover is cached, it
 * asks the item for its cover and leaves the observer to re-request later. With a cached cover, it
 * loads and scales it, stores it in the grid cache, and schedules BookGridAdapter$3$1 to bind it,
 * spacing binds 200 ms apart.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;
import com.talbeza.android.util.BitmapUtils;

class BookGridAdapter$3
    implements Runnable
{

    final Bookshelf bookshelf;
    final MGOnlineContentsListItem item;
    final BookGridLineView lineView;
    final int index;
    final BookItemObserver observer;
    final int column;
    final int coverIndex;
    final BookGridAdapter adapter;

    BookGridAdapter$3(BookGridAdapter adapter, BookGridLineView gridLineView, MGOnlineContentsListItem item, 
            int index, BookItemObserver bookItemObserver, int column, int coverIndex)
    {
        this.adapter = adapter;
        lineView = gridLineView;
        this.item = item;
        this.index = index;
        observer = bookItemObserver;
        this.column = column;
        this.coverIndex = coverIndex;
        bookshelf = adapter.bookshelf;
    }

    @Override
    public void run()
    {
        BookGridLineView lineView = this.lineView;
        if(adapter.isStopped())
            return;
        // Only one pending observer per content id is kept. An earlier one is unhooked from its
        // item first, so a completed load does not trigger a second re-request.
        BookGridAdapter$CoverLoadingObserver co = (BookGridAdapter$CoverLoadingObserver)adapter.getObserver(item.contentsId);
        if(co != null)
            co.item.removeCoverObserver(co);
        BookGridAdapter$CoverLoadingObserver coverLoadingObserver = new BookGridAdapter$CoverLoadingObserver(
			adapter, item, lineView, index, observer, column, coverIndex);
        boolean hasImage = item.addCoverObserver(coverLoadingObserver);
        // Mapped under the content id so the next run, or the observer itself on completion, can
        // find and remove it.
        adapter.putObserver(item.contentsId, coverLoadingObserver);
        // When addCoverObserver returns true, this run does nothing more and the observer stays
        // registered.
        if(!hasImage)
        {
            String contentsId = item.contentsId;
            MGFileManager fileManager = adapter.fileManager;
            // With no cached cover, getCoverBitmap(true) is called and the observer stays
            // registered, so its update can re-request the load.
            if(!CoverUtils.hasCachedCover(contentsId))
            {
                item.getCoverBitmap(true);
            } else
            {
                // The cached file is used directly, so the observer is unhooked from both the item
                // and the adapter map.
                item.removeCoverObserver(coverLoadingObserver);
                adapter.removeObserver(item.contentsId);
                String coverKey = item.getContentsId();
                MGFileManager coverFileManager = adapter.fileManager;
                Bitmap bm = null;
                bm = CoverUtils.loadScaledCover(coverKey);
                // If loading fails (null), nothing is bound and the cell keeps its current image.
                if(bm != null)
                {
                    // Scaled to the cover size computed in setBookshelf, so later getView calls
                    // can bind it straight from the cache.
                    final Bitmap scaledBitmap = BitmapUtils.scaleBitmap(
						BitmapUtils.ScaleType.SCALE_MATCH, bm,
						adapter.coverWidth, adapter.coverHeight);
                    // Stored with line and column so GridCoverCache can evict the cover farthest
                    // from the visible centre.
                    adapter.coverCache.putCover(item.getContentsId(), scaledBitmap, index, column);
                    // 画像のセットは200ms以上の間隔を空けて行う
                    synchronized(adapter)
                    {
                        // Example: with lastPostTime 1000 and uptime 1500, the step gives 1200,
                        // which has already passed, so it becomes 1700. A second call then gets
                        // 1900.
                        adapter.lastPostTime += 200L;
                        if(adapter.lastPostTime < SystemClock.uptimeMillis())
                            adapter.lastPostTime = SystemClock.uptimeMillis() + 200L;
                        // The lock keeps lastPostTime consistent with the 200 ms rollback in
                        // BookGridAdapter$3$1 and with the resets to 0.
                        adapter.handler.postAtTime(new BookGridAdapter$3$1(this, scaledBitmap), adapter.lastPostTime);
                    }
                }
            }
        }
    }

}
