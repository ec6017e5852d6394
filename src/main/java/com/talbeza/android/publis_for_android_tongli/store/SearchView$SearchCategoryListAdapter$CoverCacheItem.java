/*
 * Pairs a decoded cover bitmap with its lookup key. The cover decoder creates one for each
 * finished request and hands it to the adapter's cover cache.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.graphics.Bitmap;

class SearchView$SearchCategoryListAdapter$CoverCacheItem {
    final SearchView$SearchCategoryListAdapter adapter;
    private final String key;
    private final Bitmap cover;

    public SearchView$SearchCategoryListAdapter$CoverCacheItem(SearchView$SearchCategoryListAdapter searchCategoryListAdapter, String key, Bitmap cover) {
        adapter = searchCategoryListAdapter;
        this.key = key;
        this.cover = cover;
    }
}
