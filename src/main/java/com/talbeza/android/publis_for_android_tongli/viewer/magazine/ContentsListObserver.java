/*
 * Observer on the activity's purchaseManager3. It reacts only to contents-list notifications, and
 * on the first successful one it unregisters itself and refreshes the purchase button in the view
 * menu.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

/**
 * 目次リスト受信の通知を受けるオブザーバクラス。
 *  受信に成功した時のみ、登録を解除して目次リストを読み込む。
 */
class ContentsListObserver implements Observer {
    final MgvGLSurfaceView view;

    ContentsListObserver(MgvGLSurfaceView owner) {
        view = owner;
    }

    @Override
    public void update(Observable observable, Object data) {
        // 目次リスト受信のイベントでなければ何もしない。
        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        // data is cast without a type check, so every notification sent through this observable
        // must be an ObserverNotificationInfo.
        if (info.type != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            return;
        }
        // Success needs both completed set and status 0. Any other result returns with the
        // observer still registered, so a later notification can still trigger the refresh.
        if (!(info.contentsListInfo.completed && info.contentsListInfo.status == 0)) {
            // 失敗したときのエラーメッセージの出力など行う場合はここに追加する
            return;
        }

        // 一度受信したらオブザーバの登録を解除する
        view.viewerActivity.purchaseManager3.deleteObserver(this);

        view.viewerActivity.viewManager.getViewMenu().updatePurchaseButton();
    }
}
