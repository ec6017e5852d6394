/*
 * Android service whose work all happens in onStart: it points the ad library's config at a file
 * in the data path, builds an ad query URL and starts a background fetch. Binding returns null,
 * and onCreate and onDestroy do nothing.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talbeza.android.publis_for_android_tongli.common.SLIM;

import com.talbeza.netad.Config;

import java.util.Timer;

/**
 * The Service that checks if an update information is distributed or not.
 *
 */
public class PublisBackgroundNotificationService extends Service{

    final Timer timer = new Timer();
    final String logTag = "PublisBackgroundNotificationService :";
    PublisBackgroundNotificationService$NetAdBase netAdBase = null;
    /**
     * The base URL already holds a query string, which is why onStart appends further parameters
     * with an ampersand.
     */
    String adUrl = SLIM.viaSetting("http://ads-staging.example/ads?f=json&v=1.0");
    final String historyPath = SLIM.DATA_PATH + "updatenotif.history";
    private final String adConfigPath = SLIM.DATA_PATH + "update_adconfig.plist";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Set on every start, before the ad client is created.
        Config.setFilePath(adConfigPath);

        String adParams = adUrl;
        StringBuilder builder = new StringBuilder(adParams);
        // For example, a base ending in ?f=json&v=1.0 becomes ?f=json&v=1.0&a=<first
        // string>&s=<second string>.
        builder.append("&a=").append(getResources().getString(2131231511));
        builder.append("&s=").append(getResources().getString(2131231512));
        adParams = builder.toString();

        PublisEnhancedCreateJsonAd$JsonType jsonType = PublisEnhancedCreateJsonAd$JsonType.NORMAL;
        // Each start builds a new instance, which reads the history file again, with this service
        // as both owner and context, and starts its fetch at once.
        netAdBase = new PublisBackgroundNotificationService$NetAdBase(this, this, adParams);
        netAdBase.startWorker();
    }
}
