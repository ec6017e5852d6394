/*
 * Enumerates the sort orders a shelf can use and maps each to and from its position in values();
 * fromIndex(3) is SERIES, while -1 or 5 give NONE.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public enum Bookshelf$SortType {
    NONE,
    LAST_OPEN_DATE,
    PURCHASED_DATE,
    SERIES,
    GENRE;
    
    public static int indexOf(Bookshelf$SortType st) {
        int idx = 0;
        for (Bookshelf$SortType t : Bookshelf$SortType.values()) {
            if (st.equals(t)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }
    
    public static Bookshelf$SortType fromIndex(int index) {
        Bookshelf$SortType s[] = Bookshelf$SortType.values();
        return (0 <= index && s.length > index) ? s[index] : NONE;
    }
}
