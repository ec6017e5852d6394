/*
 * Two shelf kinds, mapped to and from the JSON type field.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

public enum BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType { MAIN, MY }
