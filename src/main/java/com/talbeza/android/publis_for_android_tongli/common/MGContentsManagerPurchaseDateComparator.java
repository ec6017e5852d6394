/*
 * Orders contents by the PURCHASED_DAY value read from the shelf database, compared as strings.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

class MGContentsManagerPurchaseDateComparator implements Comparator<ContentsInfo> {
    
    final MGContentsManager manager;
    
    MGContentsManagerPurchaseDateComparator(MGContentsManager manager) {
        this.manager    = manager;
    }

    @Override
    public int compare(ContentsInfo lhs, ContentsInfo rhs) {
        // Every comparison makes two database lookups, one per side.
        String lGetDate = manager.databaseManager.getShelfColumnValue(lhs.contentsId, "PURCHASED_DAY");
        String rGetDate = manager.databaseManager.getShelfColumnValue(rhs.contentsId, "PURCHASED_DAY");
        
        // Plain lexicographic order of the stored text; two equal strings give 0.
        return lGetDate.compareTo(rGetDate);
    }
}
