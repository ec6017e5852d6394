/*
 * Android Service that binds to the market billing service and routes billing work between
 * requests and the app. Connection state, the request-id map and the list of live start ids are
 * all static, so every instance shares them; the two-argument constructor resets them and then
 * binds. requestPurchase runs its request directly. Other work is handed to the app's Handler
 * through sendMessage as nonce or purchase jobs that later call back. onStart dispatches incoming
 * intents by action and matches RESPONSE_CODE replies to their BillingRequest by request id.
 * respond posts a result and releases a start id, and the service stops itself once no start ids
 * remain.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;
import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class BillingService extends Service implements ServiceConnection {
    /**
     * Set only in onServiceConnected while null, and cleared by unbindMarketService; isReady
     * requires it to be non-null.
     */
    static IMarketBillingService marketBillingService;
    /**
     * Set by CheckBillingSupported after each connection; true only for a RESULT_OK answer.
     */
    static boolean billingSupported = false;
    static int pendingCount = 0;
    private final int retryCount = 3;
    /**
     * Last positive start id seen in onStart; it is passed to stopSelfResult, which stops the
     * service only if no newer start has arrived.
     */
    private static int lastStartId = -1;

    /**
     * The app's Handler; while it is null, sendMessage drops every message.
     */
    private static Handler responseHandler = null;
    private static LinkedList pendingRequests = new LinkedList();
    /**
     * Maps a Long request id to its BillingRequest. runRequest fills it, and a RESPONSE_CODE reply
     * or a disconnect empties it.
     */
    static HashMap requestsById = new HashMap();
    /**
     * Integer start ids not yet finished; removeStartId stops the service when this list becomes
     * empty.
     */
    private static LinkedList startIds = new LinkedList();

    public BillingService() {
        Log.trace();
    }

    public BillingService(Context ctx, BillingManager bm) {
        Log.trace();

        // A new manager starts from no binding and no pending requests.
        marketBillingService = null;
        billingSupported = false;
        requestsById.clear();
        startIds.clear();
        // Gives this instance a Context so that bindService and getPackageName work when the
        // system did not create it.
        this.attachBaseContext(ctx);
        bindMarketService();

        Log.trace();
    }

    /* package */void removeStartId(int startId) {
        String message = "(billing)IN removeStartId :" + Integer.toString(startId);
        Log.trace();

        // Requests not tied to a service start use -1, so nothing is removed and the service is
        // not stopped.
        if (startId == -1) {
            return;
        }
        // Boxing the id makes remove(Object) remove by value rather than call remove(int index).
        startIds.remove(new Integer(startId));
        message = "(billing)left : " + Integer.toString(startIds.size());
        Log.trace();
        // Example: with starts 3 and 5 recorded, removing 3 leaves one id; removing 5 then empties
        // the list and calls stopSelfResult(5).
        if (startIds.size() == 0) {
            this.stopSelfResult(lastStartId);
            message = "(billing)>>>> stop Service by:"
                    + Integer.toString(lastStartId);
            Log.trace();
        }

        Log.trace();
    }

    /* package */static void sendMessage(int what, Object obj) {
        if (responseHandler != null) {
            responseHandler.sendMessage(responseHandler.obtainMessage(what, obj));
        }
    }

    /**
     * レスポンスを返す
     */
    final void respond(int what, Object arg1, int startId) {
        Log.trace();

        String message = "(billing)response:" + Integer.toString(what);
        Log.trace();

        // レスポンスを返す
        BillingService.sendMessage(what, arg1);
        // startId削除
        this.removeStartId(startId);

        Log.trace();
    }

    /**
     * Handlerを設定する
     */
    public static void setResponseHandler(Handler mResHandler) {
        responseHandler = mResHandler;
    }

    /**
     * Market利用可能か
     */
    static final boolean isReady() {
        return BillingService.billingSupported
                && BillingService.marketBillingService != null;
    }

    /**
     * ビリング機能利用可能か
     */
    static final boolean isBillingSupported() {
        return BillingService.billingSupported;
    }

    /**
     * Market接続
     */
    final boolean bindMarketService() {
        // A true result only means bindService accepted the request; the interface arrives later
        // in onServiceConnected. A SecurityException is caught and gives false.
        Log.trace();

        try {
            // bindService
            BillingService billingService = this;
            Intent intent = new Intent(
                    "com.android.vending.billing.MarketBillingService.BIND");
            // Since Android 5.0 a service intent must name its package.
            intent.setPackage("com.android.vending");
            ServiceConnection connection = this;
            int flag = Context.BIND_AUTO_CREATE;
            boolean b = billingService.bindService(intent, connection,
                    flag);

            String msg = "(billing)bindResult - " + ((b) ? "true" : "false");
            Log.trace();

            if (b) {
                Log.trace();
                return true;
            } else {
                Log.error();
            }

        } catch (SecurityException e) {
            String message = "(billing)Security exception: " + e;
            Log.error();
        }

        Log.trace();
        return false;
    }

    /**
     * Market接続解除
     */
    final void unbindMarketService() {
        Log.trace();

        // Unbinds only while an interface is held. An IllegalArgumentException from unbindService
        // is logged, and the state is cleared anyway.
        if (BillingService.marketBillingService != null) {
            try {
                this.unbindService(this);

            } catch (IllegalArgumentException e) {
                String message = "(billing)" + e.getClass().getName() + ":"
                        + (e.getMessage() != null ? e.getMessage() : "");
                Log.error();

            }

            BillingService.marketBillingService = null;
            BillingService.billingSupported = false;
            Log.trace();
        }
    }

    /**
     * Marketに接続する
     */
    private boolean ensureConnected() {
        // サービスが起動しているかチェック
        boolean connected = true;
        // When not bound, this starts a bind, reports code 7 with no start id and returns false;
        // callers then send their own failure as well.
        if (BillingService.marketBillingService == null) {

            // サービスが起動していない場合は、BindServiceして、エラーを返す。
            this.bindMarketService();
            this.respond(7, null, -1);
            connected = false;
        }

        return connected;
    }

    /**
     * 購入履歴が無いか要求
     */
    public final boolean restoreTransactions() {
        // nonce発行を要求
        RestoreNonceJob rnJob = new RestoreNonceJob(this);
        // RestoreNonceJob goes to the app Handler as message 1, and its onNonceGenerated later
        // runs RestoreTransactions. This method returns true in every case.
        if (this.ensureConnected()) {
            BillingService.sendMessage(1, rnJob);
        } else {
            this.respond(107, null, -1);
        }

        return true;
    }

    /**
     * Returns execute's result. When not connected, it returns false after
     * RESULT_SERVICE_UNAVAILABLE has been mapped to 5 and sent with the contents id.
     */
    public final boolean requestPurchase(BillingRequestId billingRequestId) {
        RequestPurchase rp = new RequestPurchase(this, billingRequestId);

        boolean isOK = false;
        // 接続されているかのチェック
        if (this.ensureConnected()) {
            // 課金要求実行
            isOK = rp.execute();
        } else {
            // 未接続時にRequest要求された場合実行。この処理の中でrespond等実行する。
            rp.sendResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
        }

        return isOK;
    }

    /**
     * バインド（未使用）
     */
    @Override
    public final IBinder onBind(Intent intent) {
        // バインドなし
        return null;
    }

    /**
     * サービス接続完了
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.trace();

        // The null check keeps a repeated connect callback from repeating the notice and the
        // support check.
        if (BillingService.marketBillingService == null) {
            BillingService.marketBillingService = IMarketBillingService.Stub
                    .asInterface(service);

            // 接続完了を通知する。
            this.respond(10, null, -1);

            // 課金機能がサポートされているかチェックする
            BillingService.billingSupported = false;
            CheckBillingSupported bsrJob = new CheckBillingSupported(this);
            try {
                // sendRequest is called directly because execute needs isReady, and isReady needs
                // the billingSupported flag that this call sets.
                bsrJob.sendRequest();
            } catch (Exception e) {
                String message = e.toString();
                Log.exception();
            }

            Log.trace();

        }
    }

    /**
     * サービス切断
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.trace();

        Log.exception();

        // サーバーが落ちた場合の処理
        // billingSupportedを確認して状態が変だったらErrorを返す。
        if (BillingService.billingSupported == true) {
            this.respond(101, null,
                    BillingService.lastStartId);
            // 残っている要求すべてに失敗を返す。
            Iterator i = BillingService.requestsById.entrySet().iterator();
            while (i.hasNext()) {
                BillingRequest rb = (BillingRequest) ((Map.Entry) i.next())
                        .getValue();
                rb.onFailure();
                i.remove();
            }
            Log.exception();
        }

        // 再接続する
        unbindMarketService();
        bindMarketService();

        Log.trace();
    }

    /**
     * スタート
     * 
     * 受け取ったインテントのactionに応じて処理を振り分ける。
     */
    @Override
    public final void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        String message = "(billing)ThreadId : "
                + Long.toString(Thread.currentThread().getId());
        Log.trace();

        // The intent can be null; a null action matches no branch below.
        String action = (intent != null) ? intent.getAction() : null;
        message = "(billing)IN handleCommand() action: " + action;
        Log.trace();

        // 未接続なら接続する
        if (!isReady()) {
            this.bindMarketService();
        }

        // startId を追加
        message = "(billing)IN addStartId :" + Integer.toString(startId);
        Log.trace();

        // startIdを保存
        if (startId > 0) {
            startIds.add(new Integer(startId));
            lastStartId = startId;
        }
        Log.trace();

        if ("com.talbeza.android.publis_for_android_tongli.inapp_billing.CONFIRM_NOTIFICATION"
                .equals(action)) {
            // CONFIRM_NOTIFICATIONはここでは処理しない

        } else if ("com.talbeza.android.publis_for_android_tongli.inapp_billing.GET_PURCHASE_INFORMATION"
                .equals(action)) {

            // 通信部分、Jobクラスをつくる
            String notifyId = intent
                    .getStringExtra("notification_id");

            // The single notification id is wrapped in an array for PurchaseInformationNonceJob,
            // which goes to the app as message 1.
            String[] notifyIds = new String[1];
            notifyIds[0] = notifyId;

            // nonce発行を要求
            PurchaseInformationNonceJob pinJob = new PurchaseInformationNonceJob(
                    this, startId, notifyIds);

            // アプリで、リスンしているかを判断
            String mResHandlerDetail = (responseHandler == null) ? "null"
                    : "available";
            message = "(billing)mResHandler=" + mResHandlerDetail;
            Log.trace();

            BillingService.sendMessage(1, pinJob);

        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            // PurchaseStateChangedJob parses the notification ids from signedData in its
            // constructor and is posted as message 2.
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            // アプリ内購入の状態の変化を通知するための署名されたJSONトランザクション情報を含むこのインテントを受け取ります

            PurchaseStateChangedJob pscJob = new PurchaseStateChangedJob(this,
                    startId, signedData, signature);

            // 購入状態変更ジョブを送る
            BillingService.sendMessage(2,
                    pscJob);

        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // サーバー側からのレスポンスを処理
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing response_code defaults to RESULT_ERROR's ordinal. A missing request_id
            // reads as -1, which never matches because only ids of 0 or more are registered.
            ResponseCode responseCode = ResponseCode.fromOrdinal(intent.getIntExtra(
                    "response_code",
                    ResponseCode.RESULT_ERROR.ordinal()));

            // The long is boxed to a Long, matching the keys that runRequest puts.
            BillingRequest br = (BillingRequest) BillingService.requestsById
                    .get(requestId);
            if (br != null) {
                // レスポンスを引き渡す
                br.onResponse(responseCode);
                if (br != null) {
                    BillingService.requestsById
                            .remove(Long.valueOf(br.getRequestId()));
                }
            }
            // 完了しているので解除
            this.removeStartId(startId);

        }

        Log.trace();
    }
}
