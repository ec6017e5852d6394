/*
 * Layout parsed from the exact strings "pre-paginated" and "reflowable". Null or anything else
 * gives UNDEFINED, not the REFLOWABLE used by the default spec.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$RenditionLayout
{
    UNDEFINED,
    REFLOWABLE,
    PREPAGINATED;

    public static SpreadLayoutSpec$RenditionLayout parse(String s)
    {
        if(s != null)
            if("pre-paginated".contentEquals(s))
                return PREPAGINATED;
            else
            if("reflowable".contentEquals(s))
                return REFLOWABLE;
        return UNDEFINED;
    }
}
