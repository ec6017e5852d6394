/*
 * addCover posts this to make the category adapter redraw its rows once the delay has passed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

class SearchView$SearchCategoryListAdapter$2 implements Runnable {
    final SearchView$SearchCategoryListAdapter adapter;

    SearchView$SearchCategoryListAdapter$2(SearchView$SearchCategoryListAdapter searchCategoryListAdapter) {
        super();
        adapter = searchCategoryListAdapter;
    }

    public void run() {
        adapter.notifyDataSetChanged();
    }
}
