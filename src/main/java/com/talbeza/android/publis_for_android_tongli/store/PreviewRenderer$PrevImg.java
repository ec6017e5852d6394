/*
 * One awaited preview image: its tmp file name, its view, and whether its download has ended.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.widget.ImageView;

class PreviewRenderer$PrevImg {
    final String fileName;
    final ImageView imageView;
    boolean loaded;

    PreviewRenderer$PrevImg(String fileName, ImageView imageView) {
        this.fileName = fileName;
        this.imageView = imageView;
        this.loaded = false;
    }
}
