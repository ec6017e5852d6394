/*
 * Network observer registered by handleCheckOrderResult while a request waits for a retry. When a
 * network-connection notification reports that the connection is back, it moves the pending check
 * from its 10-second delay to run at once.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Observable;
import java.util.Observer;

/* package */class MGDownloadManager$10 implements Observer {
    final MGDownloadManager manager;

    MGDownloadManager$10(MGDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo notifyInfo = (ObserverNotificationInfo)data;
        if ((notifyInfo.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER)
                && (notifyInfo.networkConnectionInfo.notifyType
                        == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED)) {
            manager.scheduleCheck(0);
        }
    }
}
