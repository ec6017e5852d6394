/*
 * Observer that, on a network-connection notification, labels the state offline when
 * MGConnectionManager's cache is enabled and online otherwise. Online is coloured white and
 * offline red.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

/**
 * ネットワークのオンライン・オフライン状態を表示する
 */
class NetworkStateObserver implements Observer {
    TextView textView;
    DebugWindow debugWindow;
    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo nofitication = (ObserverNotificationInfo) data;
        if ( nofitication.type ==
                ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER ) {
            String text = "ネットワーク:"
                    + (MGConnectionManager.isCacheEnabled() ? "オフライン" : "オンライン");
            textView.setText(text);
            // Online counts as the waiting state here, hence the negated cache flag.
            debugWindow.setStatusColor(textView, !MGConnectionManager.isCacheEnabled());
        }
    }
}
