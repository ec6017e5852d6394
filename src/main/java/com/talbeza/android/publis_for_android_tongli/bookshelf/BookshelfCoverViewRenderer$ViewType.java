/*
 * The two layouts a cover can be drawn in, passed to BookshelfCoverViewRenderer.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public enum BookshelfCoverViewRenderer$ViewType {
    GRID,
    LIST
}
