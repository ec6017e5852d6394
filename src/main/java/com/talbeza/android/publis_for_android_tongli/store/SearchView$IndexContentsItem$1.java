/*
 * Orders index rows by sortKey in String natural order and puts rows whose sortKey is null after
 * all others.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Comparator;

final class SearchView$IndexContentsItem$1
    implements Comparator<SearchView$IndexContentsItem>
{

    public final int compare(SearchView$IndexContentsItem item, SearchView$IndexContentsItem item1)
    {
        String s = item.sortKey;
        String s1 = item1.sortKey;
        // Two null keys tie, so keys "b", null, "a" sort as "a", "b", null.
        if(s == null && s1 == null)
            return 0;
        if(s == null)
            return 1;
        if(s1 == null)
            return -1;
        else
            return s.compareTo(s1);
    }

    SearchView$IndexContentsItem$1()
    {
    }
}
