/*
 * Immutable record of a text position, given as a DOM node index plus an offset, with a caption
 * string.
 */
package com.talbeza.android.nflifebrowser.webkit;

public class BookmarkData {
    // 文章の座標(DOM)
    public final int nodeIndex;

    public final int offset;

    public final String caption;

    public BookmarkData(int nodeIndex, int offset, String caption) {
        this.nodeIndex = nodeIndex;
        this.offset = offset;
        this.caption = caption;
    }
}
