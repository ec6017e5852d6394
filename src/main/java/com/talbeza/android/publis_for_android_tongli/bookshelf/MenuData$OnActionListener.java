/*
 * Menu item action; performItemAction returns its result.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public interface MenuData$OnActionListener {
    boolean onAction();
}
