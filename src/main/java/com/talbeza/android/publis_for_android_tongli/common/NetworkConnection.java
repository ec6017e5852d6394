/*
 * Runs a connect, authenticate and update cycle for the contents list, and reports each stage to
 * Observers as a NETWORK_CONNECTION_OBSERVER ObserverNotificationInfo. startNetworkConnection
 * registers a connectivity receiver and asks the account manager for auth. onAuthFinished then
 * either requests a contents update or schedules retries on the handler. Replies arrive through
 * onReply or onContentsListResult, which pass through notifyContentsResult. The paths share
 * networkStarting, connecting and cached, plus replyBlocked and holdConnection, which are guarded
 * by lock. init must run before startNetworkConnection, which dereferences both managers.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.news.RSSItemCache;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * It is the reply target for single-contents connections through onReply and for contents-list
 * updates through onContentsListResult, because requestContentsUpdate passes this to the purchase
 * manager.
 */
public class NetworkConnection extends Observable implements MGPurchaseContentsManager$GetConnectionReply, MGTaskManager$GetContentsListConnectionListener {
    /**
     * When a network appears while cache (offline) mode is on, it schedules one reconnect two
     * seconds later and reloads the RSS feed. When the network is lost, it turns cache mode on and
     * sends NETWORK_DISCONNECTED.
     */
    private class ConnectivityActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkAvailable(context)) {
                if (MGConnectionManager.isCacheEnabled()) {
                    // connecting keeps repeated broadcasts from queuing more reconnects until a
                    // disconnect, an auth error or a contents result clears it.
                    if (!connecting) {
                        connecting = true;
                        // Removing first leaves at most one pending retry, even if scheduleRetry
                        // had already posted one.
                        handler.removeCallbacks(retryRunnable);
                        handler.postDelayed(retryRunnable, 2000);
                        RSSItemCache.load(feedUrl);
                    }
                }
            } else {
                // Clearing connecting lets the next broadcast with a network start a new attempt.
                connecting = false;
                // The cache-mode check sends the disconnect notice once per loss of network, not
                // on every broadcast.
                if (!MGConnectionManager.isCacheEnabled()) {
                    MGConnectionManager.setCacheEnabled(true);
                    ObserverNotificationInfo observerNotifyData = new ObserverNotificationInfo();
                    observerNotifyData.type = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
                    observerNotifyData.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
                    observerNotifyData.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_DISCONNECTED;
                    NetworkConnection.this.setChanged();
                    NetworkConnection.this.notifyObservers(observerNotifyData);
                }
            }
        }
    }

    /**
     * Handles message 1, which setCached(true) posts with a delay, by clearing the cached flag.
     */
    public class NetworkHandler extends Handler {
        public NetworkHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                NetworkConnection.this.setCached(false);
            }
        }
    }

    private static enum NetConStatus {
        CONNECTION_CHECKED, CONTENTS_UPDATED;
    }

    private final boolean disabled;
    /**
     * While true, requestContentsUpdate starts nothing.
     */
    private boolean cached;
    private final NetworkHandler networkHandler;
    /**
     * True from the auth request until onAuthFinished, blockReply or resetNetworkStarting clears
     * it; while set, startNetworkConnection returns at once.
     */
    volatile boolean networkStarting;
    MGPurchaseContentsManager purchaseContentsManager;
    private ConnectivityActionReceiver connectivityReceiver;
    private boolean receiverRegistered;
    /**
     * Counts failed auths that were retried. It returns to 0 on success or on the sixth failure in
     * a row.
     */
    int retryCount;
    private boolean replyBlocked;
    private boolean holdConnection;
    private final Object lock;
    final String feedUrl;
    boolean connecting;
    final Context context;
    private MGAccountManager accountManager;
    final Handler handler;
    /**
     * Status from the last onAuthFinished, sent to observers in the AUTH_RESULT notice.
     */
    int authResultCode;
    volatile boolean updateSucceeded;
    /**
     * One shared Runnable, so removeCallbacks can cancel a pending retry before another is posted.
     */
    final Runnable retryRunnable;

    public NetworkConnection(Context context, String feedUrl) {
        disabled = false;
        cached = false;
        networkHandler = new NetworkHandler();
        networkStarting = false;
        receiverRegistered = false;
        retryCount = 0;
        replyBlocked = false;
        holdConnection = false;
        connecting = false;
        // Both handlers bind to the looper of the thread that builds this object, so retries and
        // the cache timeout run on that thread.
        handler = new Handler();
        lock = new Object();
        updateSucceeded = false;
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                NetworkConnection.this.startNetworkConnection();
            }
        };
        this.context = context;
        this.feedUrl = feedUrl;
    }

    public final void init(MGAccountManager accountManager, MGPurchaseContentsManager purchaseContentsManager) {
        this.accountManager = accountManager;
        this.purchaseContentsManager = purchaseContentsManager;
    }

    public final boolean isCached() {
        return cached;
    }

    /**
     * Any pending reset message is removed first. A repeated true therefore restarts the countdown
     * instead of stacking timers, and false cancels it.
     */
    public final void setCached(boolean cached) {
        this.cached = cached;
        if (networkHandler.hasMessages(1)) {
            networkHandler.removeMessages(1);
        }
        if (cached) {
            // Clear the cached state again after ten minutes
            networkHandler.sendMessageDelayed(networkHandler.obtainMessage(1), 600000);
        }
    }

    public final boolean isUpdateSucceeded() {
        return updateSucceeded;
    }

    private void notifyNetworkEvent(ObserverNotificationInfo$NetworkConnectionInfo$NotifyType notifyType) {
        ObserverNotificationInfo observerNotifyData = new ObserverNotificationInfo();
        observerNotifyData.type = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
        observerNotifyData.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
        observerNotifyData.networkConnectionInfo.notifyType = notifyType;
        // java.util.Observable sends nothing unless setChanged is called before notifyObservers.
        setChanged();
        notifyObservers(observerNotifyData);
    }

    /**
     * Runs after every auth, whether it passed or failed. If the contents list is ready, it resets
     * and reloads the list. On success it waits to call requestContentsUpdate until the reload
     * reports completed with status 7. If the list is not ready, it requests the update at once.
     * In both cases it then sends AUTH_RESULT.
     */
    private void onAuthResult(boolean authError, String msg) {
        if (authError) {
            connecting = false;
        }
        if (MGPurchaseContentsManager.isContentsListReady()) {
            if (!authError) {
                // The observer removes itself on its first matching notice, so later reloads do
                // not start another update.
                purchaseContentsManager.addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                        if (info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                            ObserverNotificationInfo$ContentsListReceivedInfo receivedInfo = info.contentsListInfo;
                            if (receivedInfo.completed && receivedInfo.status == 7) {
                                purchaseContentsManager.deleteObserver(this);
                                // Posting moves the update out of the purchase manager's notify
                                // call and onto the handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestContentsUpdate();
                                    }
                                });
                            }
                        }
                    }
                });
            }
            // The observer is registered before reloadContentsList starts, so a completion notice
            // sent during the reload still reaches it.
            MGPurchaseContentsManager.resetContentsListState();
            purchaseContentsManager.reloadContentsList();
        } else {
            // This runs even after an auth error; the flag checks in requestContentsUpdate decide
            // whether anything is sent.
            requestContentsUpdate();
        }
        int status = authResultCode;
        ObserverNotificationInfo observerNotifyData = new ObserverNotificationInfo();
        observerNotifyData.type = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
        observerNotifyData.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
        observerNotifyData.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT;
        observerNotifyData.networkConnectionInfo.authError = authError;
        observerNotifyData.networkConnectionInfo.resultCode = status;
        observerNotifyData.networkConnectionInfo.message = msg;
        setChanged();
        notifyObservers(observerNotifyData);
    }

    private void scheduleRetry(int delay) {
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, delay);
    }

    private boolean isWifiConnected() {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        // A zero IP address counts as not connected, even when Wi-Fi is enabled.
        return wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
                && wifiManager.getConnectionInfo().getIpAddress() != 0;
    }

    private boolean isMobileDataConnected() {
        // 2 is TelephonyManager.DATA_CONNECTED.
        return ((TelephonyManager) context.getSystemService("phone")).getDataState() == 2;
    }

    /**
     * Also runs from retryRunnable, and from onContentsListResult when the result is -5. It skips
     * while an auth is in flight or the list is updating. Otherwise it registers the receiver
     * once, sets networkStarting and requests auth.
     */
    final void startNetworkConnection() {
        if (networkStarting || purchaseContentsManager.isContentsListUpdating()) {
            Log.i("PUBLIS", "NetworkManager#startNetworkConnection() Now doing onAuth or receiving list.json. Skip startNetworkConnection");
            return;
        }
        MGConnectionManager.setCookies((HashMap) null);
        if (!receiverRegistered) {
            connectivityReceiver = new ConnectivityActionReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // It is registered on the application context, so it stays until unRegisterReceiver,
            // whichever screen started it.
            context.getApplicationContext().registerReceiver(connectivityReceiver, filter);
            receiverRegistered = true;
        }
        // This is set before requestAuth, so a repeated call during the auth takes the early
        // return.
        networkStarting = true;
        this.accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {
            @Override
            public final boolean onAuthError(int status, String msg) {
                return false;
            }

            @Override
            public final void onAuthFinished(boolean result, int status, String msg) {
                NetworkConnection.this.authResultCode = status;
                if (result) {
                    // Success leaves cache mode. NETWORK_CONNECTED is sent only when the
                    // connectivity receiver started this attempt, because that is the only place
                    // connecting becomes true.
                    MGConnectionManager.setCacheEnabled(false);
                    if (connecting) {
                        notifyNetworkEvent(ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED);
                    }
                    networkStarting = false;
                    onAuthResult(false, msg);
                    if (retryCount != 0) {
                        retryCount = 0;
                    }
                    return;
                }
                NetworkConnection.this.updateSucceeded = false;
                // Examples: -4 turns cache mode on and counts as an auth error. -17 and -24 are
                // auth errors too, but never retry and set cached. Any other failing status is
                // passed on as a non-error and leaves cache mode off.
                boolean denied = -17 == status;
                boolean offline = -4 == status;
                boolean blocked = -24 == status;
                MGConnectionManager.setCacheEnabled(offline);
                networkStarting = false;
                onAuthResult(offline || denied || blocked, msg);
                // Retries happen only while Wi-Fi or mobile data is up. Failures 1 to 5 are
                // rescheduled 5000 ms apart; the sixth resets the count and stops.
                if ((isWifiConnected() || isMobileDataConnected()) && !denied && !blocked) {
                    retryCount++;
                    if (retryCount <= 5) {
                        Log.i("PUBLIS", "## NetworkConnection::OnAuth send request network connection retry cnt=" + retryCount);
                        scheduleRetry(5000);
                    } else {
                        retryCount = 0;
                    }
                }
                if (denied || blocked) {
                    setCached(true);
                }
            }
        });
    }

    /**
     * Sends UPDATE_CONTENTS_RESULT and ends the connecting phase. Success, or status 3 even with
     * result false, sets cached and updateSucceeded, which holds off requestContentsUpdate until
     * cached clears.
     */
    private void notifyContentsResult(boolean result, int status, String msg) {
        ObserverNotificationInfo observerNotifyData = new ObserverNotificationInfo();
        observerNotifyData.type = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
        observerNotifyData.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
        observerNotifyData.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT;
        observerNotifyData.networkConnectionInfo.updateResult = result;
        observerNotifyData.networkConnectionInfo.resultCode = status;
        observerNotifyData.networkConnectionInfo.message = msg;
        setChanged();
        notifyObservers(observerNotifyData);
        connecting = false;
        if (result || status == 3) {
            setCached(true);
            updateSucceeded = true;
            return;
        }
        updateSucceeded = false;
    }

    @Override
    public final void onReply(MGConnectionManager$MGResponse response, boolean result) {
        // -4 is the default when there is no response or result code. A null response therefore
        // falls to the final else and reports failure with a null message.
        int retCode = -4;
        String resultMessage = null;
        if (!(response == null || response.resultCode == null)) {
            retCode = MGConnectionManager.parseResultCode(response.resultCode);
        }
        // The code is parsed first. While blocked, the reply is dropped with no notice and no
        // change to any flag.
        synchronized (lock) {
            if (replyBlocked) {
                return;
            }
        }
        if (retCode == 0) {
            // A 0 code with result false sends nothing.
            if (result) {
                notifyContentsResult(true, retCode, response.resultCode);
            }
        } else if (retCode == 3 || retCode == 11) {
            // 11 is an unchanged page (304), as 3 is an unchanged list.
            notifyContentsResult(true, retCode, response.resultCode);
        } else if (retCode == -17 || retCode == -24) {
            // These are the same codes that onAuthFinished treats as denied or blocked.
            notifyContentsResult(false, retCode, response.resultCode);
        } else if (!(retCode == 7 || retCode == 8)) {
            if (retCode == -8 || retCode == -15 || retCode == -1) {
                notifyContentsResult(false, retCode, response == null ? null : response.resultCode);
            } else {
                if (retCode == -9) {
                    resultMessage = context.getString(2131231470);
                } else {
                    resultMessage = context.getString(2131230814);
                }
                new StringBuilder(resultMessage).append(":").append(response == null ? "null" : response.resultCode);
                notifyContentsResult(false, retCode, response == null ? null : response.resultCode);
            }
        }
    }

    /**
     * Callback for the split-order update started by requestContentsUpdate. 0 and 3 count as
     * success, and -5 re-runs the whole auth cycle instead of reporting. Every other code reports
     * failure, with errorSkuList as the message.
     */
    @Override
    public final void onContentsListResult(int resultCode, byte[] bytes, String errorSkuList) {
        connecting = false;
        String resultMessage = null;
        if (resultCode == 0 || 3 == resultCode) {
            notifyContentsResult(true, resultCode, errorSkuList);
        } else if (-5 == resultCode) {
            startNetworkConnection();
        } else if (resultCode == -9) {
            resultMessage = context.getString(2131231470) + ":" + String.valueOf(resultCode);
            notifyContentsResult(false, resultCode, errorSkuList);
        } else {
            resultMessage = context.getString(2131230814) + ":" + String.valueOf(resultCode);
            notifyContentsResult(false, resultCode, errorSkuList);
        }
    }

    /**
     * Also clears networkStarting, so a later startNetworkConnection is not skipped.
     */
    public final void blockReply() {
        synchronized (lock) {
            replyBlocked = true;
        }
        networkStarting = false;
    }

    public final void unblockReply() {
        synchronized (lock) {
            replyBlocked = false;
        }
    }

    /**
     * Once the flag is cleared, further calls do nothing; startNetworkConnection or
     * startMonitoring then registers a new receiver.
     */
    public final void unRegisterReceiver() {
        if (receiverRegistered) {
            context.getApplicationContext().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        // Returns false when there is no active network.
        return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isConnected() : false;
    }

    /** Listens for connectivity changes without starting an authentication. */
    public final void startMonitoring() {
        // Shares receiverRegistered with startNetworkConnection, so whichever runs first registers
        // the receiver and the other skips it.
        if (!receiverRegistered) {
            connectivityReceiver = new ConnectivityActionReceiver();
            context.getApplicationContext().registerReceiver(connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            receiverRegistered = true;
        }
    }

    /** Offline is the connection manager's cache mode (see ConnectivityActionReceiver). */
    public final boolean isOffline() {
        return MGConnectionManager.isCacheEnabled();
    }

    /**
     * Lets the next startNetworkConnection go ahead even if an auth never reported back.
     */
    public final void resetNetworkStarting() {
        networkStarting = false;
    }

    public final void restartNetworkConnection() {
        startNetworkConnection();
    }

    public final boolean isNetworkStarting() {
        return networkStarting;
    }

    /**
     * Starts an update only when holdConnection, replyBlocked, cached and cache mode are all off.
     * The check and the start happen under lock, so lockConnection and blockReply cannot change
     * the flags in between.
     */
    public final void requestContentsUpdate() {
        synchronized (lock) {
            if (!holdConnection && !replyBlocked && !cached && !MGConnectionManager.isCacheEnabled()) {
                purchaseContentsManager.startUpdateContentsListBySplitOrder(this);
            }
        }
    }

    public final void lockConnection() {
        synchronized (lock) {
            holdConnection = true;
        }
    }

    public final void unlockConnection() {
        synchronized (lock) {
            holdConnection = false;
        }
    }
}
