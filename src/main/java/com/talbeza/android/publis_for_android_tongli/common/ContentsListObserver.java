/*
 * Observer that, on a contents-list-received notification, shows whether list.json is updating by
 * asking the debug window's contents manager, and colours the label red while updating and white
 * otherwise.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

/**
 * list.json の更新状況を表示する
 */
class ContentsListObserver implements Observer {
    TextView textView;
    DebugWindow debugWindow;
    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo nofitication = (ObserverNotificationInfo) data;
        if ( nofitication.type ==
                ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER ) {
            DebugWindow.setSyncStatusText(textView, "list.json:", debugWindow.contentsManager.isContentsListUpdating());
        }
    }
}
