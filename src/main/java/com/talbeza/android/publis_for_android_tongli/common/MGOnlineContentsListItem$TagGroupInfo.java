/*
 * Immutable name and count of one tag; the sort-code comparators order items by this count.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * タグの情報を示すクラス
 */
public class MGOnlineContentsListItem$TagGroupInfo {
    /** タグ名 */
    public final String name;
    /** タグの値 */
    public final int    count;
    
    MGOnlineContentsListItem$TagGroupInfo(String name, int count) {
        this.name  = name;
        this.count = count;
    }
}
