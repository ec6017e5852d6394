/*
 * Fetches an update notice through an ad REST client on a worker thread and shows it as a
 * status-bar notification unless it matches the one shown last. The constructor reads the previous
 * notice from a serialized history file in the data path. It also builds the client with a
 * handler, and the handler's messages come back through handleMessage to the client. startWorker,
 * also reached through loadAd, runs one thread at a time, and onAdReceived and onAdDismissed clear
 * it so a later call can start another. A new notice is shown, kept in memory and written back to
 * the history file, so the next instance compares against it.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.publis_for_android_tongli.util.NotificationManagerWrapper;
import com.talbeza.netad.Ad;
import com.talbeza.netad.AdListener;
import com.talbeza.netad.AdManager;
import com.talbeza.netad.NetAdRestClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// A class to load ad
class PublisBackgroundNotificationService$NetAdBase implements AdListener, Handler.Callback {
    /**
     * Built with this object as its callback, so posted messages arrive at handleMessage on the
     * looper of the thread that ran the constructor.
     */
    private final Handler handler;
    private final NetAdRestClient restClient;
    private final String adParams;
    private final Context context;
    /**
     * The notice last shown, or null when no history could be read; onAdReceived compares against
     * it and replaces it after showing a notification.
     */
    private PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd lastInfo;
    /**
     * Non-null from the start of a fetch until a result or dismissal clears it; startWorker uses
     * it to avoid a second thread.
     */
    private Thread worker;
    private final int retryCount = 0;
    final PublisBackgroundNotificationService service;

    public PublisBackgroundNotificationService$NetAdBase(PublisBackgroundNotificationService publisBackgroundNotificationService, Context context, String adParams) {
        this.service = publisBackgroundNotificationService;
        this.handler = new Handler(this);
        this.adParams = adParams;
        this.context = context;
        // May be null, because loadLastInfo returns null on any failure, including a missing
        // history file on first run.
        this.lastInfo = PublisBackgroundNotificationService$NetAdBase.loadLastInfo();

        AdManager.setPublisherName(this.adParams);
        // The client receives the handler for its messages and this object as the listener whose
        // onAdReceived gets the result.
        this.restClient = new NetAdRestClient(this.context, this.handler, this, new PublisUpdateNotifEnhancedCreateJsonAd());
    }

    /**
     * Reads back the single object that onAdReceived writes; every exception, including a missing
     * file or a wrong class, is logged and gives null.
     */
    private static PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd loadLastInfo(){
        ObjectInputStream ois = null;
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(SLIM.DATA_PATH + "updatenotif.history");
            ois = new ObjectInputStream(inStream);
            return (PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd) ois.readObject();
        } catch (Exception e) {
            Log.e("PUBLIS", "PublisBackgroundNotificationService :" + e.getClass().toString() + " : " + ((e.getMessage() != null) ? e.getMessage() : ""));
        } finally {
            // Closing the object stream also closes the file under it; the second close covers an
            // ObjectInputStream constructor that threw and left ois null.
            if(ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }

            if(inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Does nothing while worker is set, so a request made during a running fetch is dropped, not
     * queued.
     */
    public final void startWorker(){
        if (worker == null){
            worker = new Thread(restClient);
            worker.start();
        }
    }

    @Override
    public final void onAdReceived(Ad ad) {
        if(ad instanceof PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd){
            PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd info = (PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd) ad;
            NotificationManagerWrapper notificationManager;
            Notification notification;
            PendingIntent click;
            // The same id is passed for every notification this class shows.
            int currentnotificationId = 0xFF;

            if((lastInfo != null) && lastInfo.isSameAs(info)){
                // If the update information is same as previous one,
                // no notification is needed.
                Log.w("PUBLIS", "PublisBackgroundNotificationService :" + "Got update info, but same as previous info.");
                return;

            }else{
                // Register the Notification and set the activity to open when notification is clicked.
                notificationManager = new NotificationManagerWrapper(context);
                // The hash text is used as the ticker here and as the body text of the custom view
                // below.
                notification = new Notification(2130837676, info.computeHash(), System.currentTimeMillis());
                Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(service, "com-access-store://");
                // A tap opens the main activity with the given URI, and FLAG_AUTO_CANCEL removes
                // the notification once it is tapped.
                click = PendingIntent.getActivity(context, 0, intent, 0);
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                RemoteViews contentView = new RemoteViews(context.getPackageName(), 2130903166);
                contentView.setTextViewText(R.id.ComposableNotificiation, info.computeHash());
                notification.contentView = contentView;
                notification.contentIntent = click;

                try {
                    // Looks up the app's label resource for the title; if the lookup fails the
                    // notification is still shown, only without that title text.
                    PackageManager manager = context.getPackageManager();
                    PackageInfo pinfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    int app_label = pinfo.applicationInfo.labelRes;
                    contentView.setTextViewText(R.id.Title, context.getResources().getString(app_label)); //app name
                }catch(PackageManager.NameNotFoundException nnfe) {
                    nnfe.printStackTrace();
                }

                notificationManager.showNotification(currentnotificationId, notification);

                // Generate NetAdUpdateNotifJsonInfo instance
                ObjectOutputStream oos = null;
                FileOutputStream outStream = null;
                // Updated in memory before the file write, so the duplicate check still works in
                // this run if saving fails.
                lastInfo = new PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd(new PublisUpdateNotifEnhancedCreateJsonAd(), info);

                try {
                    // Save the received info as history
                    outStream = new FileOutputStream(SLIM.DATA_PATH + "updatenotif.history");
                    oos = new ObjectOutputStream(outStream);
                    // This is the object loadLastInfo reads when a new instance is built.
                    oos.writeObject(info);
                    oos.flush();

                } catch (Exception e) {
                    Log.e("PUBLIS", "PublisBackgroundNotificationService :" + e.getClass().toString() + " : " + ((e.getMessage() != null) ? e.getMessage() : ""));
                } finally {
                    if(oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                        }
                    }

                    if(outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Clearing worker lets the next loadAd or startWorker call start a new thread.
                worker = null;
            }

        }else{
            Log.w("PUBLIS","PublisBackgroundNotificationService :" + "Ad type is not \"NetAdUpdateNotifJsonInfo\" type");
        }
    }

    @Override
    public final void onAdDismissed(Ad ad) {
        // A dismissed ad also frees the slot so a later fetch can start.
        worker = null;
    }
    @Override
    public final int getRefreshInterval() {
        // Gives 1800, thirty times sixty, as the refresh interval reported to the ad library.
        return 30 * 60;
    }
    @Override
    public final boolean loadAd() {
        startWorker();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        restClient.handleMessage(msg);
        return true;
    }
}
