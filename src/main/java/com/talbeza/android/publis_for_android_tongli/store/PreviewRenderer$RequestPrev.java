/*
 * Groups the preview images still awaited for one content id; it is dropped once its list is
 * empty.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.ArrayList;

class PreviewRenderer$RequestPrev {
    final String contentId;
    final ArrayList<PreviewRenderer$PrevImg> images;

    PreviewRenderer$RequestPrev(String contentId, ArrayList<PreviewRenderer$PrevImg> images) {
        this.contentId = contentId;
        this.images = images;
    }
}
