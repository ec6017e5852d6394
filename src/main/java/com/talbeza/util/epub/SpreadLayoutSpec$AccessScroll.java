/*
 * Scroll values parsed from the exact strings "horizontal", "vertical", "both" and "none". Null or
 * any other value gives UNDEFINED, which stays distinct from the explicit NONE.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$AccessScroll
{
    UNDEFINED,
    NONE,
    HORIZONTAL,
    VERTICAL,
    BOTH;

    public static SpreadLayoutSpec$AccessScroll parse(String s)
    {
        if(s != null)
            if("horizontal".contentEquals(s))
                return HORIZONTAL;
            else
            if("vertical".contentEquals(s))
                return VERTICAL;
            else
            if("both".contentEquals(s))
                return BOTH;
            else
            if("none".contentEquals(s))
                return NONE;
        return UNDEFINED;
    }
}
