/*
 * Holds a bookmark's title, memo and page position; a new instance starts with null text and
 * position -1.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

class BookMark {
    private String memo;
    private int pagePosition;
    private String title;

    private BookMark(byte unused) {
        this.title = null;
        this.memo = null;
        this.pagePosition = -1;
    }

    public BookMark() {
        this((byte) 0);
    }
}
