/*
 * Callback the store list adapter invokes with the contents item of a row when that row is tapped.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

/**
 * 一覧の行が選択されたことを通知する
 */
interface StoreListViewAdapter$OnListSelectedListener {
    void onListSelected(MGOnlineContentsListItem item);
}
