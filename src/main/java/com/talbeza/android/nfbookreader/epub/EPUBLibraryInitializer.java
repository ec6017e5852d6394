package com.talbeza.android.nfbookreader.epub;

/**
 * Instances or subclasses must not be created.
 */
public final class EPUBLibraryInitializer {
    /**
     * Private so no instance can be created, even from within this package.
     */
    private EPUBLibraryInitializer() {
    }
}
