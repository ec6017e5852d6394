/*
 * Renderer base that precomputes, for each page, whether it is a forward page, a backward page or
 * a spread, so page placement can be answered without rendering. Subclasses set pageCount and then
 * call calculatePageTypes. resolvePageType derives each page's type from the previous one, driven
 * by the page layout and direction in the Config BookInfo. Until that has run, getPageTypeAt
 * reports UNKNOWN.
 */
package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.BookInfo.PageLayout;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.Renderer;
import com.talbeza.android.nfbookreader.Renderer.PageType;

/**
 * 各ページのレイアウトの種類を事前に算出するレンダラー。
 */
public abstract class PreanalyzingRenderer extends Renderer {

    /**
     * 総ページ数。
     */
    protected int pageCount = -1;
    /**
     * 各ページのレイアウトの種類。
     */
    protected Renderer.PageType[] pageTypes = null;

    public final int getPageCount() {
        return pageCount;
    }

    // pastPageTypeは先頭ページでは評価されない
    public Renderer.PageType resolvePageType(int elementIndex, Renderer.PageType pastPageType) {
        boolean isEvenLayout;
        boolean isRightToLeft;

        BookInfo bi = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bi != null) {
            isEvenLayout = (bi.getPageLayout() == BookInfo.PageLayout.EVEN);         // true:偶数枚
            isRightToLeft = (bi.getPageDirection() != BookInfo.PageDirection.TO_LEFT);
        }
        else {
            isEvenLayout = true;     // 偶数枚
            isRightToLeft = false;   // 左開き
        }

        if (elementIndex == 0) { // 表表紙
            // The cover's type depends on whether layout and direction agree: the defaults (even
            // layout, left-to-right) disagree, giving FORWARD, while even layout with
            // right-to-left agrees, giving BACKWARD.
            if (isRightToLeft == isEvenLayout)
                return Renderer.PageType.BACKWARD;
            else
                return Renderer.PageType.FORWARD;
        }
        else if (elementIndex == 1 && pastPageType == Renderer.PageType.SPREAD) {
            // 先頭が見開きの場合、次のページはレイアウトで決まる
            if (isEvenLayout)
                return Renderer.PageType.BACKWARD;
            else
                return Renderer.PageType.FORWARD;
        }
        else if (pastPageType == Renderer.PageType.FORWARD || pastPageType == Renderer.PageType.SPREAD) { // 順ページの次は逆ページ
            return Renderer.PageType.BACKWARD;
        }
        else { // 逆ページの次は順ページ
            return Renderer.PageType.FORWARD;
        }
    }

    /**
     * ページのレイアウトの種類を取得します。
     * @param spreadNo 1始まりのページ番号。
     * @param twoPage trueの場合、範囲内のページに対して常にSPREADを返す。
     * @return レイアウトの種類。未算出または範囲外の場合はUNKNOWN。
     */
    public Renderer.PageType getPageTypeAt(int spreadNo, boolean twoPage) {
        if (pageTypes == null)
            return Renderer.PageType.UNKNOWN;
        // Converts the 1-based number to an array index; 0, negative numbers and numbers past
        // pageCount give UNKNOWN.
        int id = spreadNo - 1;
        if (id < 0 || id >= pageCount)
            return Renderer.PageType.UNKNOWN;

        // twoPage is applied only after the range check, so out-of-range numbers stay UNKNOWN even
        // when it is true.
        return twoPage ? Renderer.PageType.SPREAD : pageTypes[id];
    }

    protected final Renderer.PageType[] calculatePageTypes(Renderer.PageType lastPageTypeOfPreviousContent) {
        // pageCount must be positive: with 0 the write to pageTypes[0] throws, and with the
        // initial -1 the array creation throws.
        pageTypes = new Renderer.PageType[pageCount];
        Renderer.PageType myType = resolvePageType(0, lastPageTypeOfPreviousContent);
        pageTypes[0] = myType;

        // Each page uses its predecessor's stored type, so the array must be filled strictly in
        // order.
        for (int id = 1; id < pageCount; ++id) {
            myType = resolvePageType(id, pageTypes[id - 1]);
            pageTypes[id] = myType;
        }
        return pageTypes;
    }
}
