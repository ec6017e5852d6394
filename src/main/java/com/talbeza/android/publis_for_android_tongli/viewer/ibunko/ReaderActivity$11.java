/*
 * Listens to the page view's analysis and reconciles the activity's page direction with the one
 * stored in the current BookInfo. The start and end callbacks do nothing; only the result matters.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookEPUBIBunko$ContentType;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView$AnalysisListener;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

class ReaderActivity$11 implements PageView$AnalysisListener {
    final ReaderActivity activity;

    ReaderActivity$11(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // com.talbeza.android.nfbookreader.PageView$AnalysisListener
    public final void onAnalysisStart() {
    }

    @Override // com.talbeza.android.nfbookreader.PageView$AnalysisListener
    public final void onAnalysisResult(boolean success) {
        // A missing BookInfo ends the activity whether or not the analysis succeeded.
        BookInfo bookInfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
        if (bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:onCreate bookInfo is null");
            this.activity.finish();
            return;
        }
        // A failed analysis is only logged, and the current pageDirection is kept.
        if (!success) {
            Log.w("PUBLIS", "ReaderActivity:onCreate onMinimalAnalysisFinished() failure");
        } else {
            BookInfo.PageDirection pageDirection = bookInfo.getPageDirection();
            if (pageDirection != this.activity.pageDirection) {
                BookEPUB$OMFPageViewType viewType = this.activity.getOMFPageViewType();
                // The book's direction is adopted except for OMF advanced content shown as a
                // single landscape page, where the activity keeps its own direction. Message 16
                // then makes the handler reapply the seek bar drawable for the new direction.
                if (ViewerUtil.getEpubContentType() != BookEPUBIBunko$ContentType.OMF_ADVANCED || viewType != BookEPUB$OMFPageViewType.LANDSCAPE_SINGLE) {
                    this.activity.pageDirection = pageDirection;
                    this.activity.uiHandler.sendEmptyMessage(16);
                }
            }
        }
    }

    @Override // com.talbeza.android.nfbookreader.PageView$AnalysisListener
    public final void onAnalysisEnd() {
    }
}
