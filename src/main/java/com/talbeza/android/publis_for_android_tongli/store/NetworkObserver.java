/*
 * Reloads the view's contents when a notification reports that the network became connected.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;

import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

/** ネットワーク接続の通知を受けてコンテンツを再読み込みする。 */
class NetworkObserver implements Observer {
    final StoreWebView webView;

    NetworkObserver(final StoreWebView webView) {
        this.webView = webView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an ObserverNotificationInfo or the cast throws.
        ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;

        // Other notification types, and network notifications other than NETWORK_CONNECTED such as
        // disconnects, are ignored; with this type, networkConnectionInfo must be non-null.
        if (notificationInfo.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
            // ネットワーク接続が行われた場合のみ復帰処理を実行する
            if (notificationInfo.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED) {
                webView.reloadContents();
            }
        }
    }
}
