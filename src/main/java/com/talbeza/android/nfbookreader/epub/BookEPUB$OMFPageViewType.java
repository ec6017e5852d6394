/*
 * Combines page orientation and single or double spread into four constants, each carrying both
 * flags. of() maps any flag pair back to its constant.
 */
package com.talbeza.android.nfbookreader.epub;

public enum BookEPUB$OMFPageViewType {
    PORTRAIT_SINGLE(true, false), // 縦・単ページ
    PORTRAIT_DOUBLE(true, true), // 縦・見開き
    LANDSCAPE_SINGLE(false, false), // 横・単ページ
    LANDSCAPE_DOUBLE(false, true), // 横・見開き
    ;
    public final boolean portrait, doublePage;

    BookEPUB$OMFPageViewType(boolean portrait, boolean doublePage) {
        this.portrait = portrait;
        this.doublePage = doublePage;
    }

    public static BookEPUB$OMFPageViewType of(boolean portrait, boolean doublePage) {
        if (portrait) {
            return doublePage ? PORTRAIT_DOUBLE : PORTRAIT_SINGLE;
        }
        return doublePage ? LANDSCAPE_DOUBLE : LANDSCAPE_SINGLE;
    }

    public final BookEPUB$OMFPageViewType withPortrait(boolean portrait) {
        // A change of orientation also flips doublePage, so PORTRAIT_SINGLE.withPortrait(false)
        // yields LANDSCAPE_DOUBLE; the same orientation returns this.
        return (portrait == this.portrait) ? this : of(portrait, !doublePage);
    }

    public final boolean isDoublePageMatchingPortrait() {
        // True only for PORTRAIT_DOUBLE and LANDSCAPE_SINGLE.
        return portrait == doublePage;
    }
}
