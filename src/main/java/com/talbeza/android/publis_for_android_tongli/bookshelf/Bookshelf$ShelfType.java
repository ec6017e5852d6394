/*
 * Enumerates the shelf kinds and maps each to and from its position in values(). indexOf returns
 * 0, the NONE slot, when nothing matches, and a null argument throws NullPointerException at
 * st.equals; fromIndex returns NONE outside 0 to 4.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public enum Bookshelf$ShelfType {
    NONE,
    ALL_SHELF,
    MY_SHELF,
    SERIES_SHELF,
    EACH_SERIES_SHELF;
    
    public static int indexOf(Bookshelf$ShelfType st) {
        int idx = 0;
        for (Bookshelf$ShelfType t : Bookshelf$ShelfType.values()) {
            if (st.equals(t)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }
    
    public static Bookshelf$ShelfType fromIndex(int index) {
        Bookshelf$ShelfType s[] = Bookshelf$ShelfType.values();
        return (0 <= index && s.length > index) ? s[index] : NONE;
    }    
}
