/*
 * Holds one row of a search result list, which is either a section header or a matched entry, with
 * the text to show and the key used for sorting. The two shared comparators order rows either by
 * that key or by tag-group count.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.Comparator;

class SearchView$IndexContentsItem {
    /**
     * Sorts rows by sortKey and places null keys last.
     */
    static final Comparator titleComparator = new SearchView$IndexContentsItem$1();
    /**
     * Sorts rows by tag-group count, highest first.
     */
    static final Comparator tagOrderComparator = new SearchView$IndexContentsItem$2();
    final boolean isHeader;//TRUE:見出し FALSE:本文
    final String sectionName;
    /**
     * The search runners pass null here for header rows.
     */
    final MGOnlineContentsListItem contentsItem;
    final SearchView$SearchType searchType;
    final String matchedText;//検索語にマッチした文字列
    /**
     * The runners set this from the match text for entries and from the query for headers.
     * titleComparator reads it.
     */
    final String sortKey;
    /**
     * Supplies the raw text whose tag-group count tagOrderComparator compares.
     */
    final SearchView$TagSearchItem tagSearchItem;

    SearchView$IndexContentsItem(boolean isHeader,
                                 String sectionName,
                                 MGOnlineContentsListItem contentsItem,
                                 SearchView$SearchType searchType,
                                 String matchedText,
                                 String sortKey,
                                 SearchView$TagSearchItem tagSearchItem) {
        this.isHeader = isHeader;
        this.sectionName = sectionName;
        this.contentsItem = contentsItem;
        this.searchType = searchType;
        this.matchedText = matchedText;
        this.sortKey = sortKey;
        this.tagSearchItem = tagSearchItem;
    }

    final MGOnlineContentsListItem getContentsItem() {
        return contentsItem;
    }
}
