/*
 * Runs the page switcher's deferred UI work on the handler's thread. Message code 1 refreshes the
 * gallery if the loader is idle, code 2 follows a page-mode change, and code 3 retries it.
 * scheduleMessage drops any pending message with the same code, so at most one of each is queued.
 * Codes 2 and 3 wait until the dialog's mode matches the book's analysis state and the page view
 * is not loading, re-posting 3 until then. applyPageChange then redraws the gallery, selects the
 * current page and resizes the window.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko.pdf;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.BookPdf;

class PageSwicherHandler extends Handler {
    final PageSwitcherDialog dialog;

    PageSwicherHandler(PageSwitcherDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 表示を更新し、現在のページを選択状態にする
     */
    private void applyPageChange() {
        // 表示の更新
        dialog.adapter.refresh(true);

        if (!dialog.singlePageMode) {
            // Inverse of pageAt, turning the current page into a gallery position. For example, a
            // loaded left-to-right spread on page index 3 gives pageNo 4 + 2 = 6 and position
            // ceil(6 / 2) - 1 = 2, which pageAt maps back to pages 3 and 4.
            int pageIndex = dialog.pageView.getCurrentPageNum()
                    - dialog.pageView.getPageNoManager().getFirstPageNo();

            PageDirection direction = dialog.bookInfo.getPageDirection();
            double pageNo = (direction == PageDirection.TO_RIGHT) ? dialog.adapter.getPageCount()
                    - pageIndex : pageIndex + 1;

            if (dialog.singlePageMode || !(dialog.pageMode != 0)) {
                pageIndex = (int)Math.ceil(pageNo);
            } else {
                if (((dialog.pageView.getBook() == null) || ((BookPdf)dialog.pageView.getBook())
                        .isLoaded()) && (direction == PageDirection.TO_LEFT)) {
                    if (pageIndex > 0) {
                        pageNo += 2;
                    }
                } else if (((dialog.pageView.getBook() == null) || ((BookPdf)dialog.pageView
                        .getBook()).isLoaded()) && (direction == PageDirection.TO_RIGHT)) {
                    if (pageIndex == 0) {
                        pageNo += 1;
                    }
                }
                pageIndex = (int)Math.ceil(pageNo / 2);
            }

            dialog.gallery.setSelection(pageIndex - 1);
        }

        // ウィンドウをリサイズ
        dialog.resizeWindow();
    }

    /**
     * 未処理のメッセージがあれば、取り消す
     */
    private void cancelMessage(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
    }

    /**
     * 更新・確認メッセージを取り消す
     */
    public final void cancelAll() {
        cancelMessage(1);
        cancelMessage(2);
        cancelMessage(3);
    }

    /**
     * メッセージを送信する(同じ種類の未処理メッセージは取り消す)
     */
    public final void scheduleMessage(int what) {
        cancelMessage(what);
        Message msg = new Message();
        msg.what = what;
        sendMessage(msg);
    }

    /**
     * 各種メッセージの処理
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                dialog.adapter.refresh(false);
                break;
            case 2:
                int newSelectedPosition = dialog.gallery.getSelectedItemPosition();
                // Code 2 records the gallery selection before checking whether the change can be
                // applied yet.
                dialog.selectedPosition = newSelectedPosition;

                if ((dialog.pageMode != ((dialog.isBookAnalyzed()) ? 0 : 1))
                        || dialog.pageView.isLoading()) {
                    scheduleMessage(3);
                } else {
                    applyPageChange();
                }
                break;
            case 3:
                if ((dialog.pageMode != ((dialog.isBookAnalyzed()) ? 0 : 1))
                        || dialog.pageView.isLoading()) {
                    scheduleMessage(3);
                } else {
                    applyPageChange();
                }
                break;
        }
    }
}
