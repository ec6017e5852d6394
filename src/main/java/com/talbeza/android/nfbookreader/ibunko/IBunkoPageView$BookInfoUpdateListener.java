/*
 * Callback that IBunkoPageView fires after each layout change.
 */
package com.talbeza.android.nfbookreader.ibunko;

public interface IBunkoPageView$BookInfoUpdateListener {
    public void onBookInfoUpdated();
}
