/*
 * Callback that initializeShelves runs after saving a non-empty preset list.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public interface BookshelfDB$PresetShelfBuilder {
    void build();

}
