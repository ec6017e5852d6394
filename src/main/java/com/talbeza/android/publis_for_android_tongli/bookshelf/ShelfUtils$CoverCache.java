/*
 * Keeps a small map from book-id keys to cover bitmaps, with reads and writes synchronized on the
 * cache. Before a new key is stored in a full map (10 entries by default), put calls the
 * subclass's evictOldest to make room.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class ShelfUtils$CoverCache
{
    private final HashMap bitmaps = new HashMap();
    private int maxSize;

    {
        maxSize = 10;
    }

    protected abstract void evictOldest();

    public final synchronized Bitmap getBitmap(String bookId)
    {
        Bitmap bitmap = (Bitmap) bitmaps.get(bookId);
        if (bitmap != null)
        {
            return bitmap;
        }
        return null;
    }

    public final void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public final synchronized void put(String key, Bitmap bitmap)
    {
        // Replacing an existing key never evicts.
        if (bitmaps.size() >= maxSize  &&  !bitmaps.containsKey(key))
        {
            evictOldest();
        }

        bitmaps.put(key, bitmap);
    }

    public final synchronized void clear()
    {
        bitmaps.clear();
    }

    public final synchronized void remove(String key)
    {
        bitmaps.remove(key);
    }
}
