package com.talbeza.android.nflifebrowser.webkit;

import android.content.Context;

/**
 * Stand-in for the forked WebKit WebView the reader was built on, which is not in the project: the
 * platform WebView does the loading, scripting and drawing. It adds only the viewport data the
 * EPUB engine keeps in its rendering cache.
 */
public class WebView extends android.webkit.WebView {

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

    public WebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowContentAccess(true);
    }
}
