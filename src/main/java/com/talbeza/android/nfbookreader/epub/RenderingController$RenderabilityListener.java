package com.talbeza.android.nfbookreader.epub;

import java.util.EventListener;

/**
 * Notifies when a document becomes renderable,
 * that is, it can be rendered without missing resources.
 */
public interface RenderingController$RenderabilityListener extends EventListener {
    /**
     * Called with the path of the document that became renderable.
     */
    void onRenderable(String path);
}
