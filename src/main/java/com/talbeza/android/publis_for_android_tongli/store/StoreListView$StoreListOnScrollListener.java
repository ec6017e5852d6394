/*
 * Callback contract for StoreListView to report scroll position and scroll stop.
 */
package com.talbeza.android.publis_for_android_tongli.store;

public interface StoreListView$StoreListOnScrollListener {
    public void onScrolled(int inDisplayPosition);
    public void onScrollIdle();
}
