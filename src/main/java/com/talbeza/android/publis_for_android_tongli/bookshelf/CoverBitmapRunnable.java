/*
 * Runs on the adapter's handler to put a loaded cover onto a row. It binds only if the shelf ID is
 * unchanged, the row view still shows the requested position and that position is visible;
 * otherwise nothing is bound, though the bitmap stays in the cover cache.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;

class CoverBitmapRunnable implements Runnable {
    final CoverLoadTask outerTask;
    final Bitmap bitmap;

    CoverBitmapRunnable(CoverLoadTask task, Bitmap bitmap) {
        this.outerTask = task;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        // 本棚が切り替わっておらず、Viewが同じ位置を表示していて、
        // その位置が表示中の場合のみ表紙を設定する
        if (outerTask.shelf.getId().equals(outerTask.adapter.shelf.getId())
                   && Integer.valueOf(outerTask.view.getTag().toString()) == outerTask.position
                   && outerTask.adapter.canLoadCover(outerTask.position)) {
            // getView sets the view's tag to its current position, so a view reused for position
            // 20 ignores a cover loaded for position 3.
            outerTask.observer.bind(outerTask.item.contentsId, bitmap,
                    BookshelfCoverViewRenderer$ViewType.LIST, outerTask.coverSlot);
        }
    }
}
