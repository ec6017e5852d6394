/*
 * Orders items by descending count of the tag chosen at construction and breaks ties by title,
 * comparing the subtitle where one exists. An item lacking the tag counts as 0, so it follows
 * every item whose count is positive.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

/**
 * クライアントから渡されたコンテンツリストの順序でソートし、
 * 同じ順序ならタイトルの昇順に並べるComparator。
 */
public final class MGOnlineContentsListItem$SortCodeAndTitleComparator implements Comparator {
    private final MGOnlineContentsListItem$SortCodeComparator sortCodeComparator;
    
    public MGOnlineContentsListItem$SortCodeAndTitleComparator(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        sortCodeComparator = new MGOnlineContentsListItem$SortCodeComparator(tagGroupType, tagName);
    }
    
    public int compare(Object o1, Object o2) {
        MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
        MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
        int result = sortCodeComparator.compareByTagCount(item1, item2);
        return result == 0 ? MGOnlineContentsListItem.titleComparator.compare(item1, item2) : result;
    }
};
