/*
 * Sends an account request, either user creation or session creation, and returns the server
 * response. Common parameters come from GeneralWebApiParamCreater, chosen by a flag value that
 * depends on which credentials are present. An optional old DID adds a signed token, and the
 * request goes out through MGConnectionManager with retries. An empty DID returns a local "100"
 * response without any network call.
 */
package com.talbeza.android.publis_for_android_tongli.common.connect;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.NativeMethods;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.publis_for_android_tongli.util.GeneralWebApiParamCreater;
import com.talbeza.android.util.MDUtils;

public class AuthConnect {

    /**
     * 認証リクエストのパラメータを構築し、サーバーへ送信する
     * DIDが空の時は送信せず、結果コード"100"の応答を返す
     */
    public static MGConnectionManager$MGResponse buildAuthRequest(String requestType, String email, String pin, String aid, String aver, String did, String oldDid) {
        MGConnectionManager$MGResponse response;
        // A null did throws NullPointerException here rather than producing the "100" response.
        if (did.length() == 0) {
            response = new MGConnectionManager$MGResponse();
            response.resultCode = "100";
        } else {
            // The flag value grows with the inputs: no pin or email gives 463, a pin gives 479, an
            // email adds bit 0x20 (463 becomes 495), and both give 479|32 = 511.
            int paramType = 463;
            if (pin != null) {
                paramType = 479;
            }
            if (email != null) {
                paramType |= 0x20;
            }

            // generalParam
            StringBuilder params = new StringBuilder(GeneralWebApiParamCreater.buildUrlParams(paramType, aid, aver, did, pin, email));

            // specialParam
            if (oldDid != null) {
                // OLDDID is appended as given, without URL encoding, followed by the token
                // computed below.
                params.append("&OLDDID=");
                params.append(oldDid);
                params.append("&auth_token=");

                // The token is sha1Sign over the new DID followed by the old one, encoded in the
                // platform default charset and sent as hex.
                String old = did + oldDid;
                byte[] auth_token = NativeMethods.sha1Sign(old.getBytes());
                if (auth_token == null) {
                    Log.e("PUBLIS", "AuthConnect : connectAuth auth token is null");
                }
                params.append(MDUtils.toHexString(auth_token));
            }

            String sessionPath;
            // Only the exact string ADD selects user creation. Any other value, including
            // lowercase add, opens a session, and MTIME is added when it is non-null.
            if (requestType.equals("ADD")) {
                sessionPath = MGConnectionManager.USER_CREATE_URL;
            } else {
                sessionPath = MGConnectionManager.SESSION_CREATE_URL;
                String MTIME = SLIM_CONFIG.UNSET;
                if (MTIME != null) {
                    params.append("&MTIME=");
                    params.append(MTIME);
                }
            }
            // The request is allowed 3 retries, 2000 ms apart, with no-connection notification
            // enabled.
            final boolean notifyNoConnection = true;
            final int connectionRetryCount = 3;
            final long connectionRetryInterval = 2000; // 2秒
            response = MGConnectionManager.connectWithRetry(sessionPath, params.toString(),
                    notifyNoConnection, connectionRetryCount, connectionRetryInterval);
        }
        return response;
    }

}
