/*
 * Enumerates the three font-face choices an EPUB book can be shown with.
 */
package com.talbeza.android.nfbookreader.epub;

public enum BookEPUB$FontFace {
    AUTHOR, // 著者のフォント
    SERIF,
    SANS_SERIF,
}
