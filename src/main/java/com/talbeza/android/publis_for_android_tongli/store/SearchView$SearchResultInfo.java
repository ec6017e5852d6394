/*
 * Pairs a search type with the result rows produced for it. The main handler receives it as a
 * message object.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;

class SearchView$SearchResultInfo {
    final SearchView$SearchType type;
    final ArrayList results;

    SearchView$SearchResultInfo(SearchView$SearchType searchType, ArrayList searchResults) {
        type = searchType;
        results = searchResults;
    }
}
