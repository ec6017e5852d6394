/*
 * Orders items by descending count of one tag, then by ascending registration date, then by title,
 * consulting each stage only when the earlier ones tie. The tag group type and tag name given to
 * the constructor select which count is compared. The first two stages come from
 * SortCodeAndADateComparator.compareSortCodeAndDate, and titleComparator breaks the final tie.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

/**
 * クライアントから渡されたコンテンツリストの順序でソートし、
 * 同じ順序では登録日の昇順に並べ、
 * それでも同じ場合、タイトルの昇順に並べるComparator。
 */
public final class MGOnlineContentsListItem$SortCodeAndADateAndTitleComparator implements Comparator {
    private final MGOnlineContentsListItem$SortCodeAndADateComparator sortCodeAndDateComparator;
    
    public MGOnlineContentsListItem$SortCodeAndADateAndTitleComparator(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        sortCodeAndDateComparator = new MGOnlineContentsListItem$SortCodeAndADateComparator(tagGroupType, tagName);
    }
    
    public int compare(Object o1, Object o2) {
        MGOnlineContentsListItem item1 = (MGOnlineContentsListItem)o1;
        MGOnlineContentsListItem item2 = (MGOnlineContentsListItem)o2;
        int result = sortCodeAndDateComparator.compareSortCodeAndDate(item1, item2);
        return result == 0 ? MGOnlineContentsListItem.titleComparator.compare(item1, item2) : result;
    }
};
