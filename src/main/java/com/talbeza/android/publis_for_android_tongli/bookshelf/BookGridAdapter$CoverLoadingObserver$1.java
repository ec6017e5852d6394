/*
 * Posted after a book item reports its cover. If the line view still shows the same line of the
 * same shelf, it builds a new load request and submits it; otherwise it does nothing.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class BookGridAdapter$CoverLoadingObserver$1
    implements Runnable
{

    final BookGridAdapter$CoverLoadingObserver owner;
	BookGridAdapter$CoverLoadingObserver$1(BookGridAdapter$CoverLoadingObserver o) {
		owner = o;
	}
	
    @Override
    public void run()
    {
        if(BookGridAdapter.isLineStillBound(owner.adapter, owner.index, owner.lineView, owner.bookshelf))
        {
            ShelfUtils$CoverLoadRequest request = owner.adapter.createCoverLoadRequest(owner.lineView, owner.observer, owner.index, owner.column, owner.item, owner.viewType);
            owner.adapter.requestCover(request);
        }
    }
}
