/*
 * Single-method contract for widgets that accept a progress value.
 */
package com.talbeza.android.publis_for_android_tongli.store;

/**
 * StoreScreenProgressWidgetの進捗バー関連インタフェース
 */
interface StoreScreenBaseView$StoreScreenProgressWidgetInterface {
    void setProgress(int progress);
}
