/*
 * Orders items by descending count of the chosen tag and breaks ties by ascending registration
 * date, with undated items placed last. compareSortCodeAndDate holds the logic and takes typed
 * arguments, so the title-breaking comparator can reuse the two-stage result before adding its own
 * tie-break.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

/**
 * クライアントから渡されたコンテンツリストの順序でソートし、
 * 同じ順序では登録日の昇順でのソートに使うComparator。
 */
public final class MGOnlineContentsListItem$SortCodeAndADateComparator implements Comparator {
    private final MGOnlineContentsListItem$SortCodeComparator sortCodeComparator;
    
    public MGOnlineContentsListItem$SortCodeAndADateComparator(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        sortCodeComparator = new MGOnlineContentsListItem$SortCodeComparator(tagGroupType, tagName);
    }
    
    public int compareSortCodeAndDate(MGOnlineContentsListItem item1, MGOnlineContentsListItem item2) {
        int result = sortCodeComparator.compareByTagCount(item1, item2);
        return result == 0 ? MGOnlineContentsListItem.dateAscComparator.compare(item1, item2) : result;
    }
    
    public int compare(Object o1, Object o2) {
        return compareSortCodeAndDate((MGOnlineContentsListItem)o1, (MGOnlineContentsListItem)o2);
    }
};
