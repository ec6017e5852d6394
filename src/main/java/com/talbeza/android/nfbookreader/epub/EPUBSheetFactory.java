/*
 * Records on each page whether it shares its sheet with another page, then passes sheet creation
 * to the wrapped factory, so EPUBPage can later choose between single and double drop shadows.
 * Every page passed in is cast to EPUBPage.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory;

/**
 * EPUBPageに見開きの相手ページの有無を設定したうえで、シートの作成を別のSheetFactoryに委譲する
 */
final class EPUBSheetFactory extends SheetFactory {

    /**
     * Receives every createSheet call after the pairing flags are set.
     */
    private final SheetFactory delegate;

    /**
     * コンストラクタ
     *
     * @param browsingController シートの作成を委譲するSheetFactory
     */
    public EPUBSheetFactory(SheetFactory browsingController) {
        this.delegate = browsingController;
    }

    @Override
    public final Sheet createSheet(Page page) {
        ((EPUBPage)page).setHasPairedPage(false);
        return this.delegate.createSheet(page);
    }

    @Override
    public final Sheet createSheet(Page leftPage, Page rightPage) {
        EPUBPage leftEPUBPage = (EPUBPage)leftPage;
        EPUBPage rightEPUBPage = (EPUBPage)rightPage;
        // A page counts as paired only when the other side is present; e.g. a left page with a
        // null right page is marked unpaired, and a null side is skipped.
        if (leftEPUBPage != null) {
            leftEPUBPage.setHasPairedPage(rightEPUBPage != null);
        }
        if (rightEPUBPage != null) {
            rightEPUBPage.setHasPairedPage(leftEPUBPage != null);
        }

        return this.delegate.createSheet(leftPage, rightPage);
    }
}
