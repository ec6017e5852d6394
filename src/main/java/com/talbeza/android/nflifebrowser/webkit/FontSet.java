package com.talbeza.android.nflifebrowser.webkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one Font element's data. Variant FontPath entries keep document order.
 */
class FontSet {
    String mFamily;
    FontPath mPath;
    String mOptionalFamily;
    List mVariantPath;

    FontSet() {
        mPath = new FontPath();
        mOptionalFamily = null;
        mVariantPath = new ArrayList();
    }
}
