/*
 * Device orientation parsed from the exact strings "portrait", "landscape" or "both". Null or
 * anything else maps to UNDEFINED, which is declared last, so its ordinal is 3.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$DeviceOrientation
{
    LANDSCAPE,
    PORTRAIT,
    BOTH,
    UNDEFINED;

    public static SpreadLayoutSpec$DeviceOrientation parse(String s)
    {
        if(s != null)
            if("portrait".contentEquals(s))
                return PORTRAIT;
            else
            if("landscape".contentEquals(s))
                return LANDSCAPE;
            else
            if("both".contentEquals(s))
                return BOTH;
        return UNDEFINED;
    }
}
