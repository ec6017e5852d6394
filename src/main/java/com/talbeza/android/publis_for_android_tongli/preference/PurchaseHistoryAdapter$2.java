/*
 * Orders history entries so that each bundle's children sit directly after their parent, and whole
 * families are ordered by their parent's purchase date and title.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

import java.util.Comparator;

class PurchaseHistoryAdapter$2 implements Comparator {
    final PurchaseHistoryAdapter adapter;

    PurchaseHistoryAdapter$2(PurchaseHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(
        Object object1,
        Object object2) {
        PurchaseHistoryAdapter$HistoryItem h1 = (PurchaseHistoryAdapter$HistoryItem) object1;
        PurchaseHistoryAdapter$HistoryItem h2 = (PurchaseHistoryAdapter$HistoryItem) object2;
        // The family key is the entry's own id for a top-level entry and the parent's id for a
        // child, so a child ranks wherever its parent ranks.
        String p1ItemId = (h1.parentId.equals("PARENT_ID_NONE")) ? h1.itemId : h1.parentId;
        String p2ItemId = (h2.parentId.equals("PARENT_ID_NONE")) ? h2.itemId : h2.parentId;
        MGOnlineContentsListItem p1;
        MGOnlineContentsListItem p2;
        // Within one family the top-level entry comes first, and two children are ranked by their
        // own contents items. Example: for parent A with child A1 and a separate parent B,
        // comparing A1 with B compares A with B, so A1 stays beside A.
        if (p1ItemId.equals(p2ItemId)) {
            p1 = MGPurchaseContentsManager.getOnlineContentsItem(h1.itemId);
            p2 = MGPurchaseContentsManager.getOnlineContentsItem(h2.itemId);
            if (h1.parentId.equals("PARENT_ID_NONE")) {
                return -1;
            } else if (h2.parentId.equals("PARENT_ID_NONE")) {
                return 1;
            }
        } else {
            p1 = MGPurchaseContentsManager.getOnlineContentsItem(p1ItemId);
            p2 = MGPurchaseContentsManager.getOnlineContentsItem(p2ItemId);
        }
        return MGOnlineContentsListItem.purchaseDateTitleComparator.compare(p1, p2);
    }
}
