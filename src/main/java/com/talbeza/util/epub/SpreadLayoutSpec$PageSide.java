/*
 * Page side values. Unlike the other enums in this package, it has no parse method.
 */
package com.talbeza.util.epub;

public enum SpreadLayoutSpec$PageSide
{
    DEFAULT,
    LEFT,
    RIGHT,
    CENTER
}
