package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm): it hands
 * each GCM intent to the app's intent service, whose class name a(Context) gives.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, a(context));
        // The library's receiver also takes a wake lock before it starts the service; none is
        // taken here.
        context.startService(intent);
    }

    protected abstract String a(Context context);
}
