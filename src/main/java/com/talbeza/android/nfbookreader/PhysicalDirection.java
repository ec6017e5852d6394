/*
 * The four screen directions, with no reading-order meaning until PageProgressionDirection maps
 * them.
 */
package com.talbeza.android.nfbookreader;

/**
 * A direction on the screen.
 */
public enum PhysicalDirection {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
