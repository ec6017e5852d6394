/*
 * Orders index rows by the tag-group count that each row's contents item reports for the row's own
 * tag raw text, largest count first.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.Comparator;

final class SearchView$IndexContentsItem$2
    implements Comparator<SearchView$IndexContentsItem>
{

    public final int compare(SearchView$IndexContentsItem item, SearchView$IndexContentsItem item1)
    {
        int i = item.getContentsItem().getTagGroupCount(SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS, item.tagSearchItem.getRawText());
        int j = item1.getContentsItem().getTagGroupCount(SLIM_CONFIG.TagGroupType.SEARCH_LIST_ITEMS, item1.tagSearchItem.getRawText());
        // The subtraction is reversed to give descending order: counts 3 and 7 return 4, so the
        // row with 7 comes first.
        return j - i;
    }

    SearchView$IndexContentsItem$2()
    {
    }
}
