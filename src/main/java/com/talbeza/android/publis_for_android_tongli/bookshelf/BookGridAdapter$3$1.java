/*
 * Runs on the adapter's handler at its scheduled time and binds a cached cover to the cell's
 * observer, provided the adapter is running and the line view still shows the same line.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;

class BookGridAdapter$3$1
    implements Runnable
{

    final BookGridAdapter$3 owner; 
	final Bitmap bitmap;
	BookGridAdapter$3$1(BookGridAdapter$3 o, Bitmap bm) {
		owner = o;
		bitmap = bm;
	}
	
    @Override
    public void run()
    {
        if(owner.adapter.isStopped())
            return;
		// When this returns false, nothing is bound.
		if(!BookGridAdapter.isLineStillBound(owner.adapter, owner.index, owner.lineView, owner.bookshelf)) {
		    // 表示対象から外れたので、加算した待ち時間を戻す
		    synchronized(owner.adapter) {
		        owner.adapter.lastPostTime -= 200L;
		    }
		} else {
	        // coverIndex carries the shelf flags value that getView computed as viewType.
	        owner.observer.bind(owner.item.contentsId, bitmap, BookshelfCoverViewRenderer$ViewType.GRID, owner.coverIndex);
		}
    }
}
