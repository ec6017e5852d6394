package com.talbeza.android.nfbookreader.epub;

/**
 * A set of RenderingParameter and PaginationType which might be queried soon.
 */
public interface RenderingController$HintedRenderingParameter {
    /**
     * Position in the hint list ranks it; earlier hints are given up last.
     */
    RenderingParameter getParameter();

    PaginationType getPaginationType();
}
