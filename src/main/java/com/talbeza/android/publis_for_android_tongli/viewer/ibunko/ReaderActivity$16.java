/*
 * Reacts to the first contents-list-received notice, detaching and posting PDF settings and a menu
 * refresh to the UI handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$16 implements Observer {
    final ReaderActivity activity;

    ReaderActivity$16(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        // Unlike ReaderActivity$15, this does not check contentsListInfo.completed; any
        // list-received notice triggers it.
        if (((ObserverNotificationInfo) obj).type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            this.activity.purchaseManager5.deleteObserver(this);
            this.activity.uiHandler.post(new ReaderActivity$16$1(this));
        }
    }
}
