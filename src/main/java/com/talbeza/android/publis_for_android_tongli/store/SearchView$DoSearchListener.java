/*
 * SearchView's implementation only forwards each result list to SearchMainHandler, which updates
 * the screen.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;

/**
 * 検索用スレッドから検索結果を受け取る
 */
interface SearchView$DoSearchListener {
    void onIncrementalSearchResult(ArrayList results);
    void onSearchResult(SearchView$SearchType type, ArrayList results);
}
