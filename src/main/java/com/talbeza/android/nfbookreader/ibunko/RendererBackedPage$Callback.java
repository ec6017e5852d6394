/*
 * Answers, for a page number, whether RendererBackedPage should treat that page as a spread.
 */
package com.talbeza.android.nfbookreader.ibunko;

public interface RendererBackedPage$Callback {

    public boolean isFirstPageAlone(int n);
}
