/*
 * Handles a tap on a cell's click area. It reads the cell's listener and content id at tap time,
 * so a rebound cell reports the book it currently holds.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;

class BookGridLineView$BookItemView$1
    implements View.OnClickListener
{

    final BookGridLineView$BookItemView itemView;

    BookGridLineView$BookItemView$1(BookGridLineView$BookItemView bookitemview)
    {
        itemView = bookitemview;
    }

    @Override
    public void onClick(View view)
    {
        // Taps do nothing until both are set, and nothing after clearItems removes the listener.
        if(itemView.onItemClickListener != null && itemView.contentsId != null)
        {
            BookGridLineView$OnItemClickListener onitemclicklistener = itemView.onItemClickListener;
            String s = itemView.contentsId;
            BookGridLineView$BookItemView bookitemview = itemView;
            onitemclicklistener.onItemClick(s);
        }
    }
}
