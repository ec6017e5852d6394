/*
 * Loads the cover for one row. It first removes any observer the adapter already holds for the
 * item. If a cached cover file exists and the item did not accept the new observer, it decodes the
 * cover, caches it with the row position and posts a CoverBitmapRunnable 100 ms later. Otherwise
 * the adapter keeps the observer, and if no file exists the item is asked to fetch the cover. The
 * observer later triggers a new request through CoverLoadObserverRunnable.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;
import android.view.View;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;

import java.util.Observer;

/**
 * 表紙の読み込みタスクです。
 */
class CoverLoadTask implements Runnable {
    final MGOnlineContentsListItem item;
    final View view;
    final BookItemObserver observer;
    final BookListAdapter adapter;
    final Bookshelf shelf;
    final int position, coverSlot;
    CoverLoadTask(BookListAdapter adapter,
            MGOnlineContentsListItem item,
            View view,
            BookItemObserver observer,
            int position,
            int coverSlot) {
        this.adapter = adapter;
        this.item = item;
        this.view = view;
        this.observer = observer;
        this.position = position;
        this.coverSlot = coverSlot;
        // Copying the shelf here lets CoverBitmapRunnable detect a shelf switch made after the
        // request.
        this.shelf = adapter.shelf;
    }
    @Override
    public void run() {
        // 当該アイテムのCoverLoadObserverが既に存在する場合は一旦取り除く
        Observer oldobs = adapter.getObserver(item.contentsId);
        // Clearing the earlier observer keeps one item from having two observers that would both
        // request the cover again.
        if ( oldobs != null ) {
            item.removeCoverObserver(oldobs);
        }
        adapter.removeObserver(item.contentsId);
        CoverLoadObserver newobs = new CoverLoadObserver(this);
        boolean coverObserved = item.addCoverObserver(newobs);
        String contentsId = item.contentsId;
        MGFileManager fileManager = adapter.fileManager;
        boolean isFileExists = CoverUtils.hasCachedCover(contentsId);
        // The result of addCoverObserver chooses the path: the cover is decoded here only when the
        // file exists and the item did not take the observer.
        if (isFileExists && !coverObserved) {
            // 表紙ファイルが存在し、オブザーバの登録結果がfalseの場合はここで表紙を読み込む
            // Observerは不要なので、ここでリストから取り除く
            item.removeCoverObserver(newobs);
            String coverPath = item.getContentsId();
            MGFileManager fmanager = adapter.fileManager;
            Bitmap bitmap = CoverUtils.loadScaledCover(coverPath);
            // If decoding returns null, nothing is cached or posted, and no observer remains for
            // this item.
            if (null != bitmap) {
                // Caching before the delayed bind lets a later getView find the cover even if
                // CoverBitmapRunnable skips binding.
                adapter.coverCache.cacheCover(item.getContentsId(), bitmap, position);
                // 100ミリ秒遅延させて表紙を表示させる
                adapter.handler.postDelayed(new CoverBitmapRunnable(this, bitmap), 100);
            }
        } else {
            // オブザーバを登録し、表紙ファイルが無ければ取得を要求する
            adapter.putObserver(item.contentsId, newobs);
            // If the file exists but the item accepted the observer, no fetch is started and the
            // observer waits for the item's notification.
            if (!isFileExists) {
                item.getCoverBitmap(true);
            }
        }
    }
}
