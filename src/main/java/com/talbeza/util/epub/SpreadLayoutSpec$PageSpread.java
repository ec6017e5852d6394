/*
 * Parses "full" or "double" exactly. Null or anything else falls back to AUTO rather than to an
 * undefined value.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$PageSpread
{
    AUTO,
    FULL,
    DOUBLE;

    public static SpreadLayoutSpec$PageSpread parse(String s)
    {
        if(s != null)
            if("full".contentEquals(s))
                return FULL;
            else
            if("double".contentEquals(s))
                return DOUBLE;
        return AUTO;
    }
}
