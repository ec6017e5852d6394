/*
 * Orders items by the count stored on one tag of one tag group, largest count first. The other
 * sort-code comparators build on compareByTagCount and add their own tie-breaks only when it
 * returns 0.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

/**
 * クライアントから渡されたコンテンツリストの順序でソートするComparator。
 */
public final class MGOnlineContentsListItem$SortCodeComparator implements Comparator {
    private final SLIM_CONFIG.TagGroupType tagGroupType;
    private final String tagName;
    
    public MGOnlineContentsListItem$SortCodeComparator(SLIM_CONFIG.TagGroupType tagGroupType, String tagName) {
        this.tagGroupType = tagGroupType;
        this.tagName = tagName;
    }
    
    public int compareByTagCount(MGOnlineContentsListItem item1, MGOnlineContentsListItem item2) {
        int value1 = item1.getTagGroupCount(tagGroupType, tagName);
        int value2 = item2.getTagGroupCount(tagGroupType, tagName);
        // Higher counts sort first: counts 5 and 2 give -1, which puts item1 ahead.
        // getTagGroupCount reports a missing group or tag as 0.
        return (value1 == value2) ? 0 : (value1 < value2) ? 1 : -1;
    }
    
    public int compare(Object o1, Object o2) {
        return compareByTagCount((MGOnlineContentsListItem)o1, (MGOnlineContentsListItem)o2);
    }
};
