/*
 * Turns render-finished events from the WebView controllers and availability events from
 * ResourceAvailability into retries. A finished rendering that still lacks resources is parked in
 * pendingByPath under its document path, and its dependencies are registered; when they arrive,
 * the incomplete controllers are released and the parked request is submitted again. A complete
 * rendering has its summary cached and, if it had been parked, wakes the renderability listeners.
 */
package com.talbeza.android.nfbookreader.epub;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class RenderingController$ListenerImpl implements ResourceAvailability.AvailabilityListener,
                                                        WebViewController.RenderingListener {
    final RenderingController controller;
    /**
     * Parked retry requests keyed by document path; parking the same path again replaces the
     * entry, and it is removed once that path renders complete.
     */
    private final Map pendingByPath;

    private RenderingController$ListenerImpl(RenderingController controller2) {
        this.controller = controller2;
        pendingByPath = new HashMap();
    }

    RenderingController$ListenerImpl(RenderingController renderingController, byte b) {
        this(renderingController);
    }

    @Override
    public final void onRendered(WebViewController webViewController) {
        // Scheduled first, even on error, so the render thread moves on to the next queued
        // request.
        controller.scheduleProcess();
        if (!webViewController.hasError()) {
            Set set = null;
            if (!webViewController.isIdle()) {
                // A busy controller counts as incomplete: the empty, non-null set sends it to the
                // parking branch, and before markReady idle renderings are never checked.
                set = Collections.emptySet();
            } else {
                if (controller.ready) {
                    Set set2 = webViewController.getMissingResources();
                    if (!set2.isEmpty()) {
                        set = set2;
                    }
                }
            }
            if (set == null) {
                // The rendering resulted with no additional resource dependencies.
                if (pendingByPath.remove(webViewController.parameter.path) != null) {
                    // onRenderable fires only for a path that had been parked, so listeners hear
                    // when a waiting document turns complete, not on every rendering.
                    Iterator iterator = controller.renderabilityListeners.keySet()
                                                                         .iterator();
                    while (iterator.hasNext()) {
                        RenderingController$RenderabilityListener renderabilityListener =
                                (RenderingController$RenderabilityListener) iterator.next();
                        if (renderabilityListener != null) {
                            renderabilityListener.onRenderable(webViewController.parameter.path);
                        }
                    }
                }
                WebViewController.RenderingSummary wbviewSummary = webViewController.getSummary();
                controller.cache.putSummary(webViewController.parameter, wbviewSummary);
                return;
            }
            RenderingParameter parameter = webViewController.parameter;
            PaginationType paginationType = webViewController.getPaginationType();
            // The retry carries no reply listener because the original callers were already
            // answered; it only re-renders the document.
            pendingByPath.put(parameter.path,
                    new RenderingController$WebViewRequest(parameter,
                            paginationType, null
                    ));
            // Last, as it re-submits the entry at once when every resource is already available.
            controller.availability.addDependencies(parameter.path, set);
        }
    }

    @Override
    public final void onResourceAvailable(String path) {
        // Drops controllers holding the incomplete rendering of this path, so findController
        // cannot reuse them and the retry loads afresh.
        controller.releaseControllers(path);
        RenderingController$WebViewRequest  webViewRequest = (RenderingController$WebViewRequest) pendingByPath.get(path);
        controller.submit(webViewRequest);
    }
}
