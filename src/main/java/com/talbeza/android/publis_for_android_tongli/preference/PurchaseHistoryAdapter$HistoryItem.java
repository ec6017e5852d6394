/*
 * Holds one history row: its contents id, and either its bundle's id or the PARENT_ID_NONE marker
 * for a top-level entry.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class PurchaseHistoryAdapter$HistoryItem {
    final String itemId;
    final String parentId;

    PurchaseHistoryAdapter$HistoryItem(String itemId, String parentId) {
        this.itemId = itemId;
        this.parentId = parentId;
    }
}
