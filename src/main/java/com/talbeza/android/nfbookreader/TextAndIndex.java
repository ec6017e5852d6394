package com.talbeza.android.nfbookreader;

/**
 * A text found on a page together with its position in the book. No renderer fills one yet: the
 * pages answer null.
 */
public class TextAndIndex {
}
