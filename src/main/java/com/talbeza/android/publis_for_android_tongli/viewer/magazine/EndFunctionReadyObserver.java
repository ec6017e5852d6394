/*
 * Holds back the end-of-content screen until the contents list has arrived. On the first
 * successful contents-list notification it unregisters from purchaseManager3 and posts an
 * EndFunctionReadyRunnable to the GL handler, which shows the screen with the handler's stored
 * dialog and enquete info.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

/**
 * 目次リストの受信を待ってからEndFunction画面を表示するためのオブザーバークラス。
 */
class EndFunctionReadyObserver implements Observer {
    final MgvGLSurfaceView$GLHandler handler;

    EndFunctionReadyObserver(MgvGLSurfaceView$GLHandler owner) {
        handler = owner;
    }

    @Override
    public void update(Observable observable, Object data) {
        // 目次リスト受信のイベントでなければ何もしない。
        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        if (info.type != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            return;
        }
        // Completed with status 0 counts as success. Anything else returns and keeps the observer
        // registered for the next notification.
        if (!(info.contentsListInfo.completed && info.contentsListInfo.status == 0)) {
            // 失敗したときのエラーメッセージの出力など行う場合はここに追加する
            return;
        }

        // 一度受信したらオブザーバの登録を解除する
        handler.view.viewerActivity.purchaseManager3.deleteObserver(this);

        // EndFunction画面を表示する。
        handler.view.glHandler.post(new EndFunctionReadyRunnable(this));
    }
}
