/*
 * Cleans up after a cell container leaves the watched view group. The observer mapped to that view
 * is disposed, then removed from the adapter's map.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.view.View;
import android.view.ViewGroup;

class BookGridAdapter$1 implements ViewGroup.OnHierarchyChangeListener
{
    final BookGridAdapter adapter;

    BookGridAdapter$1(BookGridAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onChildViewAdded(View parent, View child)
    {
    }

    @Override
    public void onChildViewRemoved(View parent, View view)
    {
        BookItemObserver bookitemobserver = adapter.getItemObserver(view);
        // Views with no mapped observer, such as containers never bound, are ignored.
        if(bookitemobserver != null)
        {
            bookitemobserver.dispose();
            adapter.removeItemObserver(view);
        }
    }
}
