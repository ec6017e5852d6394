package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

import android.view.View;
import android.widget.AdapterView;

class GalleryClickListener implements AdapterView.OnItemClickListener {
    final PageSwitcherDialog dialog;

    GalleryClickListener(PageSwitcherDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Gallery上のサムネイル画像がクリックされた際の処理.
     * 対象ページへジャンプして、ダイアログを閉じる
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A click is ignored if pageMode disagrees with the analysis state, the page view is
        // loading, or the selection is still settling.
        if ((dialog.pageMode != ((dialog.isBookAnalyzed()) ? 0 : 1)) || dialog.pageView.isLoading()
                || dialog.selectionPending) {
            return;
        }
        int pageMode = dialog.pageMode;
        int page = dialog.adapter.pageAt(position, pageMode, dialog.bookInfo.getPageDirection());

        int maxPage = dialog.adapter.getPageCount();
        // Clamps the target page to the range 1 to getPageCount().
        if (maxPage >= page) {
            page = (page > 0) ? page : 1;
        } else {
            page = maxPage;
        }
        // The loader holds this same monitor while rendering, so it is stopped and joined before
        // the monitor is taken, and the jump never overlaps a thumbnail render.
        dialog.adapter.stopLoader();
        synchronized (dialog) {
            dialog.pageView.jumpToPage(page);
        }
        dialog.dismiss();
    }
}
