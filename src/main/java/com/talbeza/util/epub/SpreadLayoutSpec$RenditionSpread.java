/*
 * Spread setting parsed from the exact strings "none", "portrait", "landscape", "both" or "auto".
 * Null or other text gives UNDEFINED. AUTO is returned only for the literal "auto", though the
 * default layout spec uses AUTO directly.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$RenditionSpread
{
    UNDEFINED,
    NONE,
    PORTRAIT,
    LANDSCAPE,
    BOTH,
    AUTO;

    public static SpreadLayoutSpec$RenditionSpread parse(String s)
    {
        if(s != null)
            if("none".contentEquals(s))
                return NONE;
            else
            if("portrait".contentEquals(s))
                return PORTRAIT;
            else
            if("landscape".contentEquals(s))
                return LANDSCAPE;
            else
            if("both".contentEquals(s))
                return BOTH;
            else
            if("auto".contentEquals(s))
                return AUTO;
        return UNDEFINED;
    }
}
