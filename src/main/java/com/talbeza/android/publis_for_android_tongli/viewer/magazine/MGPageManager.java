/*
 * Converts page numbers for the current book. Each query fetches the current contents from
 * activity.purchaseManager3 and passes its cover type to the MGPageManager$BindingInfo strategy
 * chosen by setBindingInfo. When there are no current contents, the query logs and answers -1 for
 * page numbers and false for checks. For look-inside mode, updateLookInsideTotals reads the insert
 * range from the purchase manager and derives from it an insert page, a second strategy and a
 * pseudo total page count; the look-inside queries then read that stored state. So setBindingInfo
 * must run before any query, and updateLookInsideTotals before the look-inside ones; the state
 * fields are volatile, so a write on one thread is seen by the others.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;

/**
 * 電子ブックの実ページから表示ページを設定・変換する本体クラス
 *
 */
class MGPageManager {
    /**
     * Supplies purchaseManager3, which every method reads for the current contents and the insert
     * range.
     */
    private final MGViewerActivity activity;

    /** 現在の表紙・最終ページ・割込みの設定をまとめた変換処理 */
    private volatile MGPageManager$BindingInfo bindingInfo = null;

    /** 現在の割込み用の設定をまとめた変換処理 */
    private volatile MGPageManager$BindingInfo lookInsideBindingInfo = null;

    /** コンテンツの保存情報 */
    private volatile ContentsInfo contentsInfo = null;

    /** 割込み挿入ページ */
    private volatile int lookInsidePageIndex = 0;

    /** 割込み挿入情報（擬似総ページ数） */
    private volatile int lookInsideTotalPageNum = 0;

    /** 割込み挿入情報（ページ数） */
    private volatile int pageCount = 0;

    /** 割込み挿入情報（割り込み挿入範囲開始ページ） */
    private volatile int startPage = 0;

    /**
     * The context must be an MGViewerActivity, otherwise the cast throws ClassCastException.
     */
    public MGPageManager (Context context) {
        activity = (MGViewerActivity) context;
    }

    /**
     * 実ページを割込みページに変換するメソッド
     * @param realPage 実ページ
     * @return 割込みページ
     */
    final int convertToLookInsidePage (int realPage) {
        // Returns -1 when there are no current contents or the stored range is negative; the range
        // and insert page are the values last stored by applyLookInsideDummyCoverType, and all are
        // 0 before that.
        int retPage = -1;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#convertLookInsideLoadPage ContentsInfo is null");
        } else if (startPage < 0 || pageCount < 0) {
            Log.e ("PUBLIS", "MGPageManager#convertLookInsideLoadPage cannot specified page");
        } else {
            retPage = bindingInfo.convertLookInsideLoadPage (contentsInfo.coverType,
                      realPage, startPage, pageCount, lookInsidePageIndex);
        }
        return retPage;
    }

    /**
     * 割込み更新情報（更新対象ページ数・開始ページ）をセットするメソッド
     * @return 設定できた場合 true
     */
    final boolean updateLookInsideTotals () {
        // success reports only whether the look-inside strategy was built. If the contents are
        // missing or the range is negative after that, it is still true and lookInsideTotalPageNum
        // keeps its previous value.
        boolean success = false;
        int totalPermisNum = activity.purchaseManager3.getPageCountValue ();
        if (totalPermisNum <= 0) {
            Log.e ("PUBLIS", "MGPageManager#replaceLookInsideTotalPageAndCoverType totalPermisNum smaller than 0");
        } else {
            applyLookInsideDummyCoverType (totalPermisNum);
            if (applyLookInsideDummyCoverType (totalPermisNum)) {
                ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
                if (contentsInfo == null) {
                    Log.e ("PUBLIS", "MGPageManager#setLookInsideReplaceTotalPageNum ContentsInfo is null");
                } else if (startPage < 0 || pageCount < 0) {
                    Log.e ("PUBLIS", "MGPageManager#setLookInsideReplaceTotalPageNum cannot specified page");
                } else {
                    // Uses the range just stored by applyLookInsideDummyCoverType, not a fresh
                    // read.
                    lookInsideTotalPageNum = bindingInfo.getLookInsideReplaceTotalPageNum (contentsInfo.coverType, totalPermisNum, startPage, pageCount);
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * 割込み用の変換情報に更新するメソッドから呼び出される（対象ページの取得・表紙タイプの更新）
     * @param totalPermisNum 許可ページ数
     * @return 割込み用の変換情報を設定できた場合 true
     */
    private boolean applyLookInsideDummyCoverType (int totalPermisNum) {
        // Stores startPage and pageCount from the purchase manager, computes the insert page
        // through the main strategy and builds a second strategy from it; the stored range is kept
        // even when it is rejected as negative.
        boolean success = false;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#setLookInsideDummyCoverType ContentsInfo is null");
        } else {
            startPage = activity.purchaseManager3.getStartPage();
            pageCount = activity.purchaseManager3.getPageCountValue();
            if (startPage < 0 || pageCount < 0) {
                Log.e ("PUBLIS", "MGPageManager#setLookInsideDummyCoverType cannot specified page");
            } else {
                // bindingInfo must already have been set by setBindingInfo at this point.
                lookInsidePageIndex = bindingInfo.convertRealPage (contentsInfo.coverType,totalPermisNum, startPage, pageCount);
                // The scroll mode comes from the contents field stored by setBindingInfo, not from
                // the contents fetched above, so setBindingInfo must have run with the same book.
                lookInsideBindingInfo = createBindingInfo (lookInsidePageIndex, this.contentsInfo.scrollMode);
                if (null != lookInsideBindingInfo) {
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * 割込み挿入情報に基づいて割込み更新時に表示する擬似総ページ数を取得するメソッド
     * @return 割込み用の擬似総ページ数
     */
    final int getLookInsideReplaceTotalPageNum () {
        return lookInsideTotalPageNum;
    }

    /**
     * With null contents nothing changes and false is returned. When no strategy matches,
     * bindingInfo becomes null but the contents are still stored, and false is returned.
     */
    public final boolean setBindingInfo(ContentsInfo contentsInfo) {
        boolean retVal = false;
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#setBindingInfo ContentsInfo is null ");
        } else {
            // 現在のコンテンツの確定を行う
            bindingInfo = createBindingInfo (contentsInfo.coverType, contentsInfo.scrollMode);
            this.contentsInfo = contentsInfo;
            if (bindingInfo == null) {
                Log.e ("PUBLIS", "MGPageManager#setBindingInfo BindingInfo is null ");
            } else {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Tries the eight strategies in a fixed order and returns the first whose matchesBinding
     * accepts the pair, so the earlier one wins if two would match; it returns null when none
     * does. The second argument receives the contents' scroll mode.
     */
    private static MGPageManager$BindingInfo createBindingInfo (int coverType, int bindingType) {
        MGPageManager$BindingInfo info = null;
        if (MGBindingTypeRightBoth.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeRightBoth ();
        } else if (MGBindingTypeLeftBoth.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeLeftBoth ();
        } else if (MGBindingTypeRightFront.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeRightFront ();
        } else if (MGBindingTypeLeftFront.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeLeftFront ();
        } else if (MGBindingTypeRightNone.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeRightNone ();
        } else if (MGBindingTypeLeftNone.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeLeftNone ();
        } else if (MGBindingTypeRightBack.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeRightBack ();
        } else if (MGBindingTypeLeftBack.matchesBinding (coverType, bindingType)) {
            info = new MGBindingTypeLeftBack ();
        } else {
            Log.e ("PUBLIS", "MGPageManager#setBindingInfo Unknown cover type ");
        }
        return info;
    }

    /**
     * 表示ページ・実ページ・綴じ方・表紙タイプを現在の状態から取得します。
     * @param beforOrAfter 0:表示ページ->実ページ 1:実ページ->表示ページ
     * @param loadPage 実ページ or 表示ページ
     * @return 実ページ or 表示ページ
     */
    final int getConvertRealPage (int beforOrAfter, int loadPage) {
        // The initial 1 is always replaced: by -1 without current contents, otherwise by the
        // strategy's answer, where beforOrAfter 0 maps a display page to a real page and 1 maps
        // back.
        int retVal = 1;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#getConvertRealPage ContentsInfo is null");
            retVal = -1;
        } else {
            retVal = bindingInfo.getConvertRealPage (
                    contentsInfo.coverType, beforOrAfter, loadPage);
        }
        return retVal;
    }

    /**
     * 設定表紙タイプから論理ページ数を取得します
     * @return 表示用の提供ページ数(論理ページ数)
     */
    final int getLogicalTotalPageNum () {
        // The same pattern: -1 without contents, otherwise the strategy's logical page count for
        // the current cover type.
        int retVal = 1;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#getLogicalTotalPageNum ContentsInfo is null");
            retVal = -1;
        } else {
            retVal = bindingInfo.getLogicalTotalPageNum (contentsInfo.coverType);
        }
        return retVal;
    }

    /**
     * 引数の表示ページが論理的な最後側のページであるかを
     * 取得します
     * @param logicalPageNum 表示ページ
     * @param bindType 綴じ方向
     * @return true:表示ページが(論理的な)最後のページ
     * 		   false:表示ページが(論理的な)最後のページではないページ
     */
    final boolean isLogicalTailPage (int logicalPageNum, int bindType) {
        // The starting true is overwritten in both branches; missing contents yield false.
        boolean retVal = true;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#isLogicalTailPage ContentsInfo is null");
            retVal = false;
        } else {
            retVal = bindingInfo.isLogicalTailPage (contentsInfo.coverType, logicalPageNum, bindType);
        }
        return retVal;
    }

    /**
     * 引数の表示ページが論理的な最初側のページであるかを
     * 取得します
     * @param logicalPageNum 表示ページ
     * @param bindType 綴じ方向
     * @return true:表示ページが(論理的な)最初のページ
     * 		   false:表示ページが(論理的な)最初のページではないページ
     */
    final boolean isLogicalHeadPage (int logicalPageNum, int bindType) {
        // Mirrors isLogicalTailPage for the head side, including false when contents are missing.
        boolean retVal = true;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#isLogicalHeadPage ContentsInfo is null");
            retVal = false;
        } else {
            retVal = bindingInfo.isLogicalHeadPage (contentsInfo.coverType, logicalPageNum, bindType);
        }
        return retVal;
    }

    /**
     * 引数の実ページが無効ページかを取得します
     * @param realPageNum 実ページ
     * @return true:無効 false:有効
     */
    final boolean isDisablePage (int realPageNum) {
        // Missing contents are reported as an enabled page, false.
        boolean retval = false;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#isDisablePage ContentsInfo is null");
            retval = false;
        } else {
            retval = bindingInfo.isDisablePage (contentsInfo.coverType, realPageNum);
        }
        return retval;
    }

    /**
     * 表示ページ・実ページ・綴じ方・表紙タイプ・割込み
     * 現在の状態から割込み用に実ページを変換します。
     * 綴じ方の設定・割込み情報の設定が必須です。
     * @param beforOrAfter 0:表示ページ->実ページ 1:実ページ->表示ページ
     * @param loadPage 表示ページ or 実ページ
     * @return 実ページ or 表示ページ
     */
    final int getLookInsideConvertRealPage (int beforOrAfter, int loadPage) {
        // Converts with the main strategy plus the stored insert page, which is 0 until
        // updateLookInsideTotals has run.
        int retVal = 1;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#getLookInsideConvertRealPage ContentsInfo is null");
            retVal = -1;
        } else {
            retVal = bindingInfo.convertLookInsideRealPage (
                    contentsInfo.coverType, beforOrAfter, loadPage, lookInsidePageIndex);
        }
        return retVal;
    }

    /**
     * 設定表紙タイプ・割込み挿入ページから割込み用の論理ページ数を取得します
     * @return 表示用の提供ページ数(論理ページ数)
     */
    final int getLookInsideTotalPageNum () {
        // The look-inside page count from the cover type and the stored insert page; -1 without
        // contents.
        int retVal = 1;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#getLookInsideTotalPageNum ContentsInfo is null");
            retVal = -1;
        } else {
            retVal = bindingInfo.getLookInsideTotalPageNum (contentsInfo.coverType, lookInsidePageIndex);
        }
        return retVal;
    }

    /**
     * 引数の実ページが無効ページかを取得します(割り込み表示中)
     * @param totalPageNum 実ページ
     * @return true:無効 false:有効
     */
    final boolean isLookInsideDisablePage (int totalPageNum) {
        // Checks a look-inside page against the stored insert page; false when there are no
        // current contents.
        boolean retVal = false;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#isLookInsideDisablePage ContentsInfo is null");
            retVal = false;
        } else {
            retVal = bindingInfo.isLookInsideDisablePage (contentsInfo.coverType, totalPageNum, lookInsidePageIndex);
        }
        return retVal;
    }

    /**
     * 割込み情報を設定した上で実行してください
     * 引数の表示ページが論理的な最後側のページであるかを
     * 取得します
     * @param logicalPageNum 表示ページ
     * @param bindType 綴じ方向
     * @return true:表示ページが(論理的な)最後のページ
     * 		   false:表示ページが(論理的な)最後のページではないページ
     */
    final boolean isLookInsideTailPage (int logicalPageNum, int bindType) {
        boolean isLookInsideTailPage = false;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#isLogicalTailPage ContentsInfo is null");
            isLookInsideTailPage = false;
        } else {
            // Unlike the other queries, this one uses the look-inside strategy and passes
            // lookInsideTotalPageNum as the first argument where the others pass a cover type.
            // That strategy exists only after an applyLookInsideDummyCoverType run succeeded.
            isLookInsideTailPage = lookInsideBindingInfo.isLogicalTailPage (lookInsideTotalPageNum, logicalPageNum, bindType);
        }
        return isLookInsideTailPage;
    }

    /**
     * The insert page from the last applyLookInsideDummyCoverType run, or 0 if there was none.
     */
    final int getLookInsidePageIndex() {
        return lookInsidePageIndex;
    }

    /**
     * 表示ページ・実ページ・綴じ方・表紙タイプ
     * 現在の状態から取得します。
     *
     * @param beforOrAfter 変換方向
     * @param loadPage 実ページ or 表示ページ
     * @return 変換後のページ
     */
    final int getConvertDisplayIncludeHeadAndTailPage (int beforOrAfter, int loadPage) {
        // The conversion that counts the front and back covers as display pages; -1 without
        // contents.
        int retVal = 1;
        ContentsInfo contentsInfo = activity.purchaseManager3.getCurrentContents();
        if (contentsInfo == null) {
            Log.e ("PUBLIS", "MGPageManager#getConvertDisplayIncludeHeadAndTailPage ContentsInfo is null");
            retVal = -1;
        } else {
            retVal = bindingInfo.getConvertDisplayIncludeHeadAndTailPage (
                    contentsInfo.coverType, beforOrAfter, loadPage);
        }
        return retVal;
    }

    /**
     * 表紙タイプから
     * ロジカル最後のページを取得します
     * @return ロジカル最後のページ
     */
    final int getLogicalTailPage () {
        // The current contents are held in a local named num; the result is -1 when they are
        // absent, otherwise the strategy's last logical page.
        int retVal = 0;
        ContentsInfo num = activity.purchaseManager3.getCurrentContents();
        if (num == null) {
            Log.e ("PUBLIS", "MGPageManager#getLogicalTailPage ContentsInfo is null");
            retVal = -1;
        } else {
            retVal = bindingInfo.getLogicalTailPage (num.coverType);
        }
        return retVal;
    }
}
