/*
 * Tells the owning category adapter that its data changed so that the list redraws; the Handler
 * runs it after the observer's delay.
 */
package com.talbeza.android.publis_for_android_tongli.store;

class SearchView$SearchCategoryListAdapter$1$1 implements Runnable {

    SearchView$SearchCategoryListAdapter$1$1(SearchView$SearchCategoryListAdapter$1 dataObserver) {
        super();
        observer = dataObserver;
    }

    public void run() {
        observer.adapter.notifyDataSetChanged();
    }

    final SearchView$SearchCategoryListAdapter$1 observer;
}
