/*
 * Runs a full search: it turns the item list it receives into index rows ordered by the given
 * comparator and passes them to the listener together with the search type.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SearchView$SearchSubHandler$2 implements MGContentsManager$ContentsListOperationRunner {

    SearchView$SearchSubHandler$2(SearchView$SearchSubHandler searchsubhandler, SearchView$DoSearchListener dosearchlistener, SearchView$SearchType searchtype, Comparator comparator) {
        super();
        handler = searchsubhandler;
        listener = dosearchlistener;
        searchType = searchtype;
        this.comparator = comparator;
    }

    public final int run(List itemList) {
        // A null item list is passed on as a null result instead of being converted into rows.
        if(itemList == null) {
            listener.onSearchResult(searchType, null);
        } else {
            ArrayList list = SearchView$SearchSubHandler.createIndexContentsItems(handler, searchType, itemList, comparator);
            listener.onSearchResult(searchType, list);
        }
        // Always returns 0; the outcome is delivered only through the listener.
        return 0;
    }

    final SearchView$SearchSubHandler handler;
    final SearchView$DoSearchListener listener;
    final SearchView$SearchType searchType;
    final Comparator comparator;
}
