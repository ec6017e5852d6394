/*
 * Orders contents so that the one with the given ID sorts after all others, and everything else
 * sorts by name.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

class MGContentsManagerPriorityComparator implements Comparator<ContentsInfo> {
    
    final MGContentsManager manager;
    
    final String contentsId;
    
    MGContentsManagerPriorityComparator(MGContentsManager manager, String contentsId) {
        this.manager   = manager;
        this.contentsId = contentsId;
    }

    /** 指定IDのコンテンツを後ろにして、それ以外はダウンロード名の順にソート */
    @Override
    public int compare(ContentsInfo lhs, ContentsInfo rhs) {
        // Only one side matching puts it last: with ID "B", comparing B to A gives 1. When both or
        // neither match, or the ID is null, the order falls to name.
        if (contentsId != null && contentsId.equals(lhs.contentsId) && !contentsId.equals(rhs.contentsId)) {
            return 1;
        }
        if (contentsId != null && contentsId.equals(rhs.contentsId) && !contentsId.equals(lhs.contentsId)) {
            return -1;
        }
        
        return lhs.name.compareTo(rhs.name);
    }
}
