/*
 * Holds what a code 1 handler message needs to open the viewer later: the item, whether it is a
 * look-inside opening, and whether the streaming entry point is used. It is built in StoreCommon
 * and read once in handleMessage.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

class StoreCommon$ScHandler$ViewerStartInfo {
    final boolean lookInside;
    final MGOnlineContentsListItem item;
    final boolean streaming;
    final StoreCommon$ScHandler handler;

    StoreCommon$ScHandler$ViewerStartInfo(StoreCommon$ScHandler handler, MGOnlineContentsListItem item, boolean lookInside, boolean streaming) {
        this.handler = handler;
        this.item = item;
        this.lookInside = lookInside;
        this.streaming = streaming;
    }
}
