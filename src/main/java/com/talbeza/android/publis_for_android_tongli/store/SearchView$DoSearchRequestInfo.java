/*
 * Bundles one search request (the query text, the kind of search, the comparator that orders its
 * results and the listener that receives them), each fixed at construction.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Comparator;

class SearchView$DoSearchRequestInfo {
    SearchView$DoSearchRequestInfo(String query,
                                   SearchView$SearchType type,
                                   Comparator comparator,
                                   SearchView$DoSearchListener listener) {
        this.query = query;
        searchType = type;
        this.comparator = comparator;
        this.listener = listener;
    }

    final String query;
    final SearchView$SearchType searchType;
    final Comparator comparator;
    final SearchView$DoSearchListener listener;

}
