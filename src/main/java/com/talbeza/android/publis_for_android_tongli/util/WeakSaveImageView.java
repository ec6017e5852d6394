/*
 * Maps list positions to ImageViews through weak references held in a SparseArray, with both
 * methods synchronized on the instance.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.util.SparseArray;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * リストの位置ごとにImageViewを弱参照で保持するクラス（Viewの解放を妨げない）。
 */
public class WeakSaveImageView {

    private final SparseArray<WeakReference<ImageView>> imageViews = new SparseArray<WeakReference<ImageView>>();

    public final synchronized void put(int position, ImageView imageView) {
        // A repeated position replaces the earlier entry for that position.
        imageViews.put(position, new WeakReference<ImageView>(imageView));
    }

    public final synchronized void clear() {
        imageViews.clear();
    }
}
