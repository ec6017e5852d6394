/*
 * Holds one queued rendering job: which document and layout to render, how to paginate it, and the
 * listener to attach to whichever controller ends up rendering it.
 */
package com.talbeza.android.nfbookreader.epub;

/** Represents a WebView rendering request. */
final class RenderingController$WebViewRequest {
    public final RenderingParameter parameter;
    public final PaginationType paginationType;
    public final WebViewController.RenderingListener listener;

    public RenderingController$WebViewRequest(RenderingParameter renderingParameter,
                                              PaginationType paginationType,
                                              WebViewController.RenderingListener renderingListener) {
        parameter = renderingParameter;
        this.paginationType = paginationType;
        listener = renderingListener;
    }
}
