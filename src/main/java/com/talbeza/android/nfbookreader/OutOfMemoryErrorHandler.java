/*
 * Declares one no-argument callback and nothing else; the implementer decides how to recover.
 */
package com.talbeza.android.nfbookreader;

/**
 * Told when the page view runs out of memory while rendering.
 */
public interface OutOfMemoryErrorHandler {
    void onOutOfMemory();
}
