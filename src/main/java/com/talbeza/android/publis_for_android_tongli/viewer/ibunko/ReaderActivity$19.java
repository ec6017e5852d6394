/*
 * Detaches once a completed contents list arrives and, if an end-function request was held back,
 * resends handler message 5.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$19 implements Observer {
    final ReaderActivity activity;

    ReaderActivity$19(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) obj;
        if (observerNotificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && observerNotificationInfo.contentsListInfo.completed) {
            this.activity.purchaseManager5.deleteObserver(this);
            // endFunctionRequested is set by message 5 while the end-function data is not
            // finished. Resending makes the handler run all of its checks again.
            if (this.activity.endFunctionRequested) {
                this.activity.uiHandler.sendEmptyMessage(5);
            }
        }
    }
}
