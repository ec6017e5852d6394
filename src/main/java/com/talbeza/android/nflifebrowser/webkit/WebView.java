/*
 * Wraps one platform android.webkit.WebView behind the main looper's queue: code on any thread
 * hands work to post, and each Call later runs there with the wrapped view. The view is created
 * lazily inside the first posted task, so constructing this object touches no view and may happen
 * off the main thread. ViewportData is a separate immutable record of the viewport values.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the forked WebKit WebView the reader was built on, which is not in the project: the
 * platform WebView does the loading, scripting and drawing. The forked engine ran on the reader's
 * render thread, but the platform WebView must be made and used on the main thread: this holds
 * one that is made there on first use, and runs each call there, in order. It adds only the
 * viewport data the EPUB engine keeps in its rendering cache.
 */
public class WebView {

    /**
     * A page's viewport meta values; -1 (width, height, densityDpi) or 0 (scales) when not given.
     */
    public static class ViewportData {
        public final int width;
        public final int height;
        public final int initialScale;
        public final int minimumScale;
        public final int maximumScale;
        public final boolean userScalable;
        public final int densityDpi;

        public ViewportData(int width, int height, int initialScale, int minimumScale,
                int maximumScale, boolean userScalable, int densityDpi) {
            this.width = width;
            this.height = height;
            this.initialScale = initialScale;
            this.minimumScale = minimumScale;
            this.maximumScale = maximumScale;
            this.userScalable = userScalable;
            this.densityDpi = densityDpi;
        }
    }

    /** A call on the platform WebView, run on the main thread. */
    public interface Call {
        void run(android.webkit.WebView view);
    }

    private final Context context;
    /**
     * Handler on the main looper; its message queue runs posted tasks in the order they were
     * posted, which keeps the calls in sequence.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside tasks running on the main thread, so it needs no locking; stays
     * null until the first posted call runs.
     */
    private android.webkit.WebView view;

    public WebView(Context context) {
        this.context = context;
    }

    /** Runs the call on the main thread, after the calls posted before it. */
    public void post(Call call) {
        main.post(() -> {
            if (view == null) {
                // Made with the constructor's context, and JavaScript and content access are
                // switched on before any Call sees the view.
                view = new android.webkit.WebView(context);
                view.getSettings().setJavaScriptEnabled(true);
                view.getSettings().setAllowContentAccess(true);
            }
            call.run(view);
        });
    }
}
