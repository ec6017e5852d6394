/*
 * The two directions in which pages advance, with no other values.
 */
package com.talbeza.util.epub;

/**
 * The spine's page-progression-direction ("ltr" or "rtl").
 */
public enum PageProgressionDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
