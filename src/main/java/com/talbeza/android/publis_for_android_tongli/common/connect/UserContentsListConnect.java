/*
 * Fetches the signed-in user's contents list on the caller's thread and passes the outcome to a
 * listener that must not be null. buildListRequest sends DID, credentials, app ID and version in a
 * single attempt, and turns an empty DID or a null response into local codes. On result -9 it asks
 * the account manager to re-authenticate, then retries or reports from a new low-priority thread,
 * limited by retryCount.
 */
package com.talbeza.android.publis_for_android_tongli.common.connect;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$GetContentsListConnectionListener;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class UserContentsListConnect {

	private static final String listPath = SLIM.buildUrl("user_contents/list");

    private final String did;
    private final MGAccountManager accountManager;

    /** 認証エラーが発生した時、再度認証を行った回数をカウントする */
    private volatile int retryCount = 0;

    public UserContentsListConnect(MGAccountManager accountManager, String did) {
        this.accountManager = accountManager;
        this.did = did;
    }

	/** 通信失敗時の応答を生成する */
	private static MGConnectionManager$MGResponse errorResponse(){
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        response.resultCode = "L08";
        return response;
	}

    /** user_contents/list にアクセスし取得する。HTTP通信なのでcallerはブロッキングIOが許されるスレッドで呼び出すこと。 */
    private static MGConnectionManager$MGResponse buildListRequest(String did, String aid, String aver, String email, String pin) {

        // PreConditionCheck

        MGConnectionManager$MGResponse response;
        // An empty DID skips the request and returns "100"; a null DID throws
        // NullPointerException.
        if (did.length() == 0) {
            response = new MGConnectionManager$MGResponse();
            response.resultCode = "100";
        } else {
            StringBuilder params;
            try {
                params = new StringBuilder();
                params.append("DID=");
                params.append(did);
                // Only email and pin are URL-encoded; DID, AID and AVER are appended as given.
                if (email != null) {
                    params.append("&EMAIL=");
                    params.append(StringUtils.urlEncode(email));
                }
                if (pin != null) {
                    params.append("&PIN=");
                    params.append(StringUtils.urlEncode(pin));
                }
                params.append("&AID=");
                params.append(aid);
                params.append("&AVER=");
                params.append(aver);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return errorResponse();
            }

            // A single attempt with no retries and no no-connection notification.
            final boolean notifyNoConnection = false;
            final int connectionRetryCount = 0;
            final long connectionRetryInterval = 0;
            response = MGConnectionManager.connectWithRetry(listPath, params.toString(),
                    notifyNoConnection, connectionRetryCount, connectionRetryInterval);
            // A null result from the connection manager becomes "L08", so fetchList always gets a
            // response object.
            if (null == response) {
                response = errorResponse();
            }
        }

        return response;
    }

	/**
	 * ユーザーのコンテンツ一覧を取得し、結果をlistenerに通知する。callerはブロッキングIOが許されるスレッドで呼び出すこと。
	 */
	public final void fetchList(final MGTaskManager$GetContentsListConnectionListener listener) {

        // Runs the request on the calling thread; the listener is called without null checks.
        MGConnectionManager$MGResponse response = buildListRequest(did, "APP_ID_PLACEHOLDER", "1.2.0",
                                               accountManager.getAccount(), accountManager.getPassword());

        int result = MGConnectionManager.parseResultCode(response.resultCode);
        switch(result) {
            case -9:
                // Starting from 0, the first four -9 results re-authenticate (count 1 to 4), and
                // the fifth reports -5 with "L06". The count stays above the limit until a 0 or 3
                // result resets it.
                if(retryCount > 3) {
                    listener.onContentsListResult(-5, null, "L06");
                } else {
                    ++retryCount;
                    accountManager.requestAuth(new MGAccountManager.AccountManagerAuthListener() {
                        @Override
                        public final void onAuthFinished(final boolean success2, final int resultCode2, final String message2) {
                            // 再認証の結果はバックグラウンドスレッドで処理する
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A successful re-authentication reruns fetchList on this new
                                    // thread, keeping the current retryCount.
                                    if(success2) {
                                        fetchList(listener);
                                    } else {
                                        int retryFailedCode;
                                        // An auth message of "010" maps to -17; any other failure
                                        // maps to -5, and the listener gets the message as its
                                        // result string.
                                        if(message2.equals("010")) {
                                            retryFailedCode = -17;
                                        } else {
                                            retryFailedCode = -5;
                                        }
                                        listener.onContentsListResult(retryFailedCode, null, message2);
                                    }
                                }
                            });

                            // Both the refetch and the failure report happen on this thread, not
                            // on the auth callback's thread.
                            thread.setPriority(Thread.MIN_PRIORITY);
                            thread.start();
                        }
                        @Override
                        public final boolean onAuthError(int resultCode, String resultString) {
                            // Always returns true to the account manager for auth errors.
                            return true;
                        }
                    });
                }
                break;

            case 0:
            case 3:
                // Success codes reset the counter and hand the body and raw result string to the
                // listener; every other code is reported as -1 with "L08".
                retryCount = 0;
                listener.onContentsListResult(result, response.body, response.resultCode);
                break;

            default:
                retryCount = 0;
                listener.onContentsListResult(-1, null, "L08");
                break;
        }
    }
}
