/*
 * Posts and cancels notifications by id through the system NotificationManager. Both methods
 * return true whatever happens, so the result carries no information.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerWrapper {
    private final NotificationManager manager;

    public NotificationManagerWrapper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final boolean showNotification(int id, Notification notification) {
        manager.notify(id, notification);
        return true;
    }

    public final boolean cancelNotification(int id) {
        manager.cancel(id);
        return true;
    }
}
