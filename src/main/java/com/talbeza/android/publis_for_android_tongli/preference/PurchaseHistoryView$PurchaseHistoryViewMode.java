package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * Two list modes: normal browsing and delete selection, switched through setViewMode.
 */
enum PurchaseHistoryView$PurchaseHistoryViewMode
{ VIEW_MODE_NORMAL, VIEW_MODE_DELETE, }
