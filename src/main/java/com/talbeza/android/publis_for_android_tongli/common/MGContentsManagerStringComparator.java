/*
 * Orders strings alphabetically without regard to case, so "abc" and "ABC" compare as equal and
 * "apple" sorts before "Banana".
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Comparator;

class MGContentsManagerStringComparator implements Comparator<String> {
    
    final MGContentsManager manager;
    
    MGContentsManagerStringComparator(MGContentsManager manager) {
        this.manager = manager;
    }
    
    @Override
    public int compare(String str1, String str2) {
        return str1.compareToIgnoreCase(str2);
    }
    
}
