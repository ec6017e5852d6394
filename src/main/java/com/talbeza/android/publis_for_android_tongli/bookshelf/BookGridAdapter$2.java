/*
 * Routes a tap on a grid cell. In selection mode, or when no outside listener is set, it toggles
 * the book's checked state and redraws. Otherwise it forwards the content id to the adapter's
 * listener.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

class BookGridAdapter$2
    implements BookGridLineView$OnItemClickListener
{

    final BookGridAdapter adapter;

    BookGridAdapter$2(BookGridAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(String contentsId)
    {
        // clearItemObservers only reports whether selectionMode is non-zero.
        boolean disableClickListener = adapter.clearItemObservers();
        if(disableClickListener || adapter.onItemClickListener == null)
        {
            // Books that the current mode does not allow are ignored, and state and view stay
            // unchanged.
            if(!ShelfUtils.isSelectable(contentsId, adapter.getSelectionMode()))
                return;
            adapter.bookshelf.toggleChecked(contentsId);
            adapter.notifyDataSetChanged();
        } else
        {
            adapter.onItemClickListener.onItemClick(contentsId);
        }
    }
}
