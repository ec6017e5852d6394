/*
 * Waits for a cover notification from an online content item. When the notified contents ID
 * matches its task's item, it unregisters itself and posts a CoverLoadObserverRunnable to the
 * adapter's handler, which makes a new load request. Notifications for other IDs are ignored, and
 * param must be a String.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.Observable;
import java.util.Observer;

/**
 * 表紙の読み込みが終わったかを監視するためのオブザーバです。
 */
class CoverLoadObserver implements Observer {

    final CoverLoadTask outerTask;

    CoverLoadObserver(CoverLoadTask outerTask) {
        this.outerTask = outerTask;
    }

    @Override
    public void update(Observable o, Object param) {
        // 表紙データの取得が完了したイベントを受け取った
        if ( ((String)param).equals(outerTask.item.getContentsId())) {
            // Unregistering before posting means later notifications for this item do not post
            // another request from this observer.
            outerTask.item.removeCoverObserver(this);
            outerTask.adapter.handler.post(new CoverLoadObserverRunnable(this));
        }
    }
}
