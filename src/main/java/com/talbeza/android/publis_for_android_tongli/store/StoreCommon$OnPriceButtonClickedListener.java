/*
 * Callback invoked with the list item whose price button was pressed.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

interface StoreCommon$OnPriceButtonClickedListener {
    void onPriceButtonClicked(MGOnlineContentsListItem item);
}
