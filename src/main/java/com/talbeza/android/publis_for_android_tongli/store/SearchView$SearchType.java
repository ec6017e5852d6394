/*
 * Search kinds; they choose how index items are split, filtered and deduplicated.
 */
package com.talbeza.android.publis_for_android_tongli.store;

    // 検索種別
    public enum SearchView$SearchType {
        TITLE(),
        AUTHOR(),
        INCREMENTAL(),
        SEARCH_LIST_ITEMS_BY_SORTCODE(),
        SEARCH_LIST_ITEMS_BY_TITLE()
        }
