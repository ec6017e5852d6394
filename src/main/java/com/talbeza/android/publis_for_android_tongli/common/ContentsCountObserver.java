/*
 * Observer that, on a contents-list-received notification, rewrites its text view with the content
 * count taken from MGContentsManager's cache size. Other notification types leave the view
 * unchanged.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

/**
 * コンテンツ数を表示する
 */
class ContentsCountObserver implements Observer {
    TextView textView;
    DebugWindow debugWindow;
    @Override
    public void update(Observable observable, Object data) {
        // Any data that is not an ObserverNotificationInfo makes this cast throw.
        ObserverNotificationInfo nofitication = (ObserverNotificationInfo) data;
        if ( nofitication.type ==
                ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER ) {
            ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo = nofitication.contentsListInfo;
            String text = "コンテンツ数:" + MGContentsManager.getCacheSize();
            textView.setText(text);
        }
    }
}
