/*
 * Callback invoked with the list item whose look-inside button was pressed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

interface StoreCommon$OnLookInsideButtonClickedListener {
    void onLookInsideButtonClicked(MGOnlineContentsListItem item);
}
