/*
 * Base for billing requests sent to the market billing service. A subclass builds its request
 * Bundle in sendRequest, and execute sends it once the service is ready. A request id of 0 or more
 * registers the instance in BillingService.requestsById, so a later RESPONSE_CODE intent can find
 * it and call onResponse. Subclasses fill responseCodes in initResponseCodes. sendResult and
 * mapResponseCode turn a ResponseCode into the code the app receives, which goes to
 * BillingService.respond along with startId.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.talbeza.android.publis_for_android_tongli.inapp_billing.BillingConsts.ResponseCode;

import java.util.HashMap;

/**
 * Market課金要求クラス抽象親
 */
/* package */abstract class BillingRequest {
    final BillingService service;
    protected long requestId;
    /**
     * Service start id that respond releases through removeStartId; -1 means there is no start to
     * release, because removeStartId returns at once for -1.
     */
    final int startId;
    /**
     * Maps each ResponseCode to the code the app receives; while the map is empty, sendResult
     * sends nothing and mapResponseCode returns its default.
     */
    protected HashMap responseCodes;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        // The map must exist before initResponseCodes runs, because subclass overrides are called
        // from this constructor before their own fields are assigned.
        this.responseCodes = new HashMap();
        this.startId = startId;
        this.initResponseCodes();
    }

    /**
     * Returns the market's request id, or -1 when there is nothing to track; runRequest treats -1
     * as a failed send.
     */
    protected abstract long sendRequest() throws RemoteException;

    /**
     * 実行処理
     * 
     * 要求を実行する
     * 
     * @return 要求を送信できたかどうか。
     */
    private boolean runRequest() {
        // Returns true only for a request id of 0 or more, which is registered for RESPONSE_CODE
        // routing. A RemoteException starts a rebind.
        Log.trace();

        // 接続確認をする。
        if (BillingService.isReady()) {

            try {
                // サービスにリクエストを投げる。
                this.requestId = this.sendRequest();
                // requestIdが-1だったら失敗している。
                boolean isSucceeded = (requestId >= 0);

                if (isSucceeded) {
                    // requestIdとこのinstの相関を登録する。
                    BillingService.requestsById.put(
                            Long.valueOf(this.getRequestId()), this);
                }

                Log.trace();
                return isSucceeded;

            } catch (RemoteException e) {

                // execute also rebinds when runRequest returns false, so a RemoteException leads
                // to a second bindMarketService call.
                Log.exception();

                // 再接続
                this.service.bindMarketService();
            }
        }

        Log.trace();
        return false;
    }

    /**
     * The default does nothing; subclasses report the outcome through service.respond.
     */
    protected void onResponse(ResponseCode responseCode) {

    }

    /**
     * The default is used only while the map is empty; otherwise the mapped code wins. For
     * example, ConfirmNotifications maps RESULT_BILLING_UNAVAILABLE to 110, so its default of 109
     * is ignored for that code.
     */
    protected final int mapResponseCode(ResponseCode response, int defualtCode) {
        Integer mappedResponseInt;
        int status = defualtCode;

        if (responseCodes.size() > 0) {
            mappedResponseInt = (Integer) responseCodes.get(response);
            status = mappedResponseInt.intValue();
        }

        return status;
    }

    public final long getRequestId() {
        return requestId;
    }

    /**
     * パケット作製
     * 
     * Returns a Bundle with the default params for each
     * request.
     * 
     * @return a Bundle with the default request params.
     */
    protected final Bundle createBundle(String requestType) {
        // These three keys go into every request; API_VERSION is fixed at 1.
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", requestType);
        request.putInt("API_VERSION",
                1);
        request.putString("PACKAGE_NAME",
                service.getPackageName());
        return request;
    }

    protected void initResponseCodes() {

    }

    /**
     * コンテンツのステータス変更をレスポンスする。
     * 
     * @param response
     */
    public void sendResult(ResponseCode response) {
        // With an empty map, nothing is sent and startId is not released.
        if (responseCodes.size() > 0) {
            Integer mappedResponseInt;
            mappedResponseInt = (Integer) responseCodes.get(response);
            int mappedResponse = mappedResponseInt.intValue();
            service.respond(mappedResponse, null, this.startId);
        }
    }

    /**
     * このリクエストの処理を開始します。
     * 
     * @return 要求が正常に送信された場合はtrue、そうでない場合はfalse
     */
    public final boolean execute() {
        Log.trace();
        // execute resets the shared pending counter to 0 each time it runs.
        BillingService.pendingCount = 0;

        boolean isOK = false;

        // requestの実行
        if (this.runRequest()) {
            // 要求処理成功
            isOK = true;

        } else {
            // 失敗時は再接続する。
            this.service.bindMarketService();

        }

        // onFailure runs both for a failed send and for a service that was not ready.
        if (!isOK) {
            this.onFailure();
        }

        Log.trace();
        return isOK;
    }

    protected void onFailure() {
        Log.trace();

        // isReady needs both the supported flag and a bound interface, so a lost binding is
        // reported as RESULT_BILLING_UNAVAILABLE.
        if (!BillingService.isReady()) {
            // 未接続
            this.sendResult(ResponseCode.RESULT_BILLING_UNAVAILABLE);

        } else {
            // 処理失敗
            this.sendResult(ResponseCode.RESULT_ERROR);
        }

        Log.trace();

    }

}
