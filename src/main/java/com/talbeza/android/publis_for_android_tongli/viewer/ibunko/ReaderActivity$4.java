/*
 * Observer that acts only on a network-connected notification. When one arrives, it passes each
 * queued file name to getContentsByHttpGet and then empties the queue; all other notification
 * types are ignored.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$4 implements Observer {
    final ReaderActivity      activity;

    ReaderActivity$4(ReaderActivity readeractivity) {
        super();
        activity = readeractivity;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        // The cast assumes every notification from the observed object is an
        // ObserverNotificationInfo.
        ObserverNotificationInfo info = (ObserverNotificationInfo)obj;
        if (info.type == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
                && info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED)
        {
            // This shares its lock with the queueing code in ReaderActivity$5, so another thread
            // cannot add a name between the loop and the clear.
            synchronized (activity.pendingBookmarks)
            {
                for (String contentName : activity.pendingBookmarks)
                {
                    activity.getContentsByHttpGet(contentName);
                }
                activity.pendingBookmarks.clear();
            }
        }
    }
}
