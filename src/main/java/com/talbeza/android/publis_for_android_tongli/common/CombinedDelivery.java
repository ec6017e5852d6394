/*
 * Holds single shared zero-length String and int arrays, created once when the class loads.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class CombinedDelivery {
    public static final String[] EMPTY_STRINGS ;
    public static final int[] EMPTY_INTS;
    static {
        EMPTY_STRINGS =  new String[0];
        EMPTY_INTS = new int[0];
    }
}
