/*
 * Waits for a completed contents list from purchaseManager5, then detaches and posts a runnable to
 * hide the contents progress view.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$15 implements Observer {
    final ReaderActivity activity;

    ReaderActivity$15(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) obj;
        // A list-received notice that is not yet completed is ignored, and the observer stays
        // registered.
        if (observerNotificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && observerNotificationInfo.contentsListInfo.completed) {
            this.activity.purchaseManager5.deleteObserver(this);
            this.activity.uiHandler.post(new ReaderActivity$15$1(this));
        }
    }
}
