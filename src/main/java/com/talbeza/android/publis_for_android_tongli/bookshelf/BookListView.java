/*
 * A list view that reports its own visible range to a BookListAdapter. setAdapter registers the
 * view as that adapter's status listener. The adapter then uses the visible count and position
 * checks to size its cover cache, pick evictions and decide whether a finished cover is still
 * shown.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 *
 * ● ＢｏｏｋＬｉｓｔＶｉｅｗ ●
 * リスト表示専用ListViewです。
 *
 */
class BookListView extends DDListView implements BookListStatusListener {

    public BookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getVisibleCount() {
        // Last minus first visible position, one less than the number of rows on screen; rows 4
        // through 9 give 5.
        return getLastVisiblePosition() - getFirstVisiblePosition();
    }

    @Override
    public final boolean isPositionVisible(int position) {
        // Adapter positions exclude header views, so the header count is added first; with one
        // header, adapter position 3 is checked as list position 4. The upper bound first + count
        // equals the last visible position.
        position += this.getHeaderViewsCount();
        int firstVisiblePosition = getFirstVisiblePosition();
        int visibleCount = getVisibleCount();

        return firstVisiblePosition <= position
                && position <= firstVisiblePosition + visibleCount;
    }

    /* (非 Javadoc)
     * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a BookListAdapter is given this view as its listener; other adapters are set
        // without it.
        if (adapter instanceof BookListAdapter) {
            ((BookListAdapter)adapter).setStatusListener(this);
        }
    }
}
