/*
 * Reports the grid's visible range, which the adapter uses to gate cover loads and to centre cache
 * eviction.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

interface BookGridStatusListener {

    /**
     * 指定されたライン番号のラインが画面上に表示されているかどうかを返す
     * @param line
     * @return
     */
    boolean isLineShown(int line);

    public int getFirstVisiblePosition();
    public int getVisibleCount();
}
