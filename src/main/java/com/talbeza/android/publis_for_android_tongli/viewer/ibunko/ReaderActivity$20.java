/*
 * Waits for a completed contents list, then detaches and calls checkEndFunction.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$20 implements Observer {
    final ReaderActivity activity;

    ReaderActivity$20(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) obj;
        if (observerNotificationInfo.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && observerNotificationInfo.contentsListInfo.completed) {
            this.activity.purchaseManager5.deleteObserver(this);
            // The call runs directly inside update, on the notifying thread, not through
            // uiHandler.
            this.activity.checkEndFunction();
        }
    }
}
