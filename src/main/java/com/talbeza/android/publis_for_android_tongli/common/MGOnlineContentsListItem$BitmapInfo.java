/*
 * Carries a contents item to a cover renderer, which puts the loaded Bitmap in bitmap for
 * getCoverBitmap to read back.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.graphics.Bitmap;

/**
 * コンテンツとBitmapをもつクラス
 */
public class MGOnlineContentsListItem$BitmapInfo {
    public MGOnlineContentsListItem item = null;
    public Bitmap bitmap = null;
    
    MGOnlineContentsListItem$BitmapInfo(MGOnlineContentsListItem item) {
        this.item = item;
    }
}
