/*
 * Orientation values parsed from the exact, case-sensitive strings "landscape", "portrait" and
 * "both". Null or any other text yields UNDEFINED.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$AccessOrientation
{
    UNDEFINED,
    BOTH,
    LANDSCAPE,
    PORTRAIT;

    public static SpreadLayoutSpec$AccessOrientation parse(String s)
    {
        if(s != null)
            if("landscape".contentEquals(s))
                return LANDSCAPE;
            else
            if("portrait".contentEquals(s))
                return PORTRAIT;
            else
            if("both".contentEquals(s))
                return BOTH;
        return UNDEFINED;
    }
}
