/*
 * Talks to the server's reading-state endpoints: one to pull stored state and one to push local
 * state. Both methods check deviceID first and then email. When either check fails they build a
 * response locally with a result code and make no network call. Otherwise they URL-encode the
 * email and PIN, plus LAST_SYNC or the JSON body, and hand the request to MGConnectionManager.
 * Pull appends its parameters to the URL as a query string. Push sends them as a separate
 * parameter string through the retrying connection call.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.contentsinfo;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * コンテンツの読書状態の情報を同期するためのサーバとのコネクションを実行するクラス
 */
class ContentsInfoSyncConnect {
    //プッシュ用URL
    private static final String pushUrl = SLIM.buildUrl("account_bookmark_info/push");
    //プル用URL
    private static final String pullUrl = SLIM.buildUrl("account_bookmark_info/pull");

    /**
     * Shared result for a missing email and for an encoding failure, so callers cannot tell the
     * two apart by result code.
     */
    private static MGConnectionManager$MGResponse errorResponse(){
        MGConnectionManager$MGResponse ret = new MGConnectionManager$MGResponse();
        ret.resultCode = "L08";
        return ret;
    }

    /**
     * JSON形式で、Pullを行う
     * @param deviceID   デバイスID(必須：空の場合はResultCode="100"で返る)
     * @param email      メールアドレス(必須：未指定の場合はResultCode="L08"で返る)
     * @param appID      appId (必須)
     * @param appVersion appバージョン (必須)
     * @param pin        PIN暗号化文字列　(必須)
     * @param lastSync   最後に同期したときの時刻 (jsdata 参考)
     * @return レスポンス
     */
    static MGConnectionManager$MGResponse pullBookmarkInfo(
            String deviceID
            , String email
            , String appID
            , String appVersion
            , String pin
            , String lastSync
    ) {
        MGConnectionManager$MGResponse ret;

        // length() is called directly, so deviceID must not be null. This check runs before the
        // email check, which means an empty device ID wins over a missing email.
        if(deviceID.length() == 0) {
            ret = new MGConnectionManager$MGResponse();
            ret.resultCode = "100";
            return ret;
        }

        if (email == null || email.length() == 0) {
            ret = errorResponse();
        } else {

            //HTTP通信
            StringBuilder paramSB;
            try {
                paramSB = new StringBuilder(pullUrl);
                // DID, AID and AVER are appended without encoding, so they must already be
                // URL-safe.
                paramSB.append("?DID=").append(deviceID);
                paramSB.append("&EMAIL=").append(StringUtils.urlEncode(email));
                paramSB.append("&PIN=").append(StringUtils.urlEncode(pin));
                paramSB.append("&AID=").append(appID);
                paramSB.append("&AVER=").append(appVersion);
                // LAST_SYNC is omitted entirely when null, rather than sent empty.
                if(lastSync != null) {
                    paramSB.append("&LAST_SYNC=").append(StringUtils.urlEncode(lastSync));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Returns at once, so no request is made with a partly built URL.
                return errorResponse();
            }

            ret = MGConnectionManager.requestWithTimeouts(paramSB.toString(), true, false, -1, -1);
        }

        return ret;
    }

    /**
     * @param deviceID   デバイスID(必須：空の場合はResultCode="100"で返る)
     * @param email      メールアドレス(必須：未指定の場合はResultCode="L08"で返る)
     * @param appID      appId (必須)
     * @param appVersion appバージョン（必須）
     * @param pin        PIN暗号化文字列　(必須)
     * @param jsData     プッシュ用jsonデータ
     * @param isFirstSync プッシュ用jsonデータを新規アカウントとして送信
     * @return レスポンス
     */
    static MGConnectionManager$MGResponse pushBookmarkInfo(
            String deviceID
            , String email
            , String appID
            , String appVersion
            , String pin
            , String jsData
            , boolean isFirstSync
    ) {
        MGConnectionManager$MGResponse ret;

        if(deviceID.length() == 0){
            ret = new MGConnectionManager$MGResponse();
            ret.resultCode = "100";
            return ret;
        }

        //HTTP通信
        StringBuilder paramSB;
        if (email == null || email.length() == 0) {
            ret = errorResponse();
        } else {
            try {
                // The string has no leading '?' because these parameters travel separately from
                // pushUrl.
                paramSB = new StringBuilder("DID=").append(deviceID);
                paramSB.append("&EMAIL=").append(StringUtils.urlEncode(email));
                paramSB.append("&PIN=").append(StringUtils.urlEncode(pin));
                paramSB.append("&AID=").append(appID);
                paramSB.append("&AVER=").append(appVersion);
                // Protocol version is fixed at "1" for every push.
                paramSB.append("&PVER=").append("1");
                if(isFirstSync){
                    // first_sync is only added when true. A normal push sends no such parameter at
                    // all.
                    paramSB.append("&first_sync=").append("true");
                }
                // The whole JSON payload is URL-encoded as one value and appended last.
                paramSB.append("&json=").append(StringUtils.urlEncode(jsData));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return errorResponse();
            }
            ret = MGConnectionManager.connectWithRetry(pushUrl, paramSB.toString(), false, 0, 5000L);

        }
        return ret;
    }
}
