/*
 * Sends shelf sync requests: pull appends its parameters to the URL query, and push puts them,
 * with a JSON string, in a form-encoded body. When the device id is empty, both return a response
 * with result code 100 without making a request. When URL encoding fails, they return one with
 * code L08.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class BookShelfSyncConnect {
    //プル・プッシュ (端末→サーバ)
    private static final String PULL_PATH = SLIM.buildUrl("account_shelf_info/pull");
    private static final String PUSH_PATH = SLIM.buildUrl("account_shelf_info/push");

    //ユーザーコンテンツ一覧のAPI
    private static final String USER_CONTENTS_LIST_PATH = SLIM.buildUrl("user_contents/list");
    /**
     * Returned when URL encoding of a parameter fails, so callers get a result code instead of an
     * exception.
     */
    private static MGConnectionManager$MGResponse createErrorResponse() {
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        response.resultCode = "L08";
        return response;
    }

    public static MGConnectionManager$MGResponse pullShelfInfo(String did, String email, String appId, String appVersion, String authId, String lastSync) {
        // A null did throws NullPointerException here, while an empty one returns code 100 at
        // once.
        if(did.length() == 0) {
            MGConnectionManager$MGResponse errorResponse = new MGConnectionManager$MGResponse();
            errorResponse.resultCode = "100";
            return errorResponse;
        } else {
            StringBuilder url;
            try {
                // did, appId and appVersion are appended as given, so they must already be
                // URL-safe; email, authId and lastSync are encoded.
                url = new StringBuilder(PULL_PATH);
                url.append("?");
                url.append("DID=");
                url.append(did);
                url.append("&EMAIL=");
                url.append(StringUtils.urlEncode(email));
                url.append("&PIN=");
                url.append(StringUtils.urlEncode(authId));
                url.append("&AID=");
                url.append(appId);
                url.append("&AVER=");
                url.append(appVersion);
                // LAST_SYNC is left out entirely when lastSync is null.
                if(lastSync != null) {
                    url.append("&LAST_SYNC=");
                    String encodedLastSync = StringUtils.urlEncode(lastSync);
                    url.append(encodedLastSync);
                }
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                return createErrorResponse();
            }
            return MGConnectionManager.requestWithTimeouts(url.toString(), true, false, -1,-1);

        }
    }

    public static MGConnectionManager$MGResponse pushShelfInfo(String did, String email, String appId, String appVersion, String authId,
                                    String json, boolean firstSync) {
        // Same empty-did rule as pullShelfInfo: no request is made and code 100 is returned.
        if(did.length() == 0) {
            MGConnectionManager$MGResponse errorResponse = new MGConnectionManager$MGResponse();
            errorResponse.resultCode = "100";
            return errorResponse;
        } else {
            StringBuilder postData;
            try {
                postData = new StringBuilder(128);
                // Parameter order and escaping match the pull request, with PVER, the optional
                // first_sync and json added after them.
                postData.append("DID=").append(did);
                postData.append("&EMAIL=").append(StringUtils.urlEncode(email));
                postData.append("&PIN=").append(StringUtils.urlEncode(authId));
                postData.append("&AID=").append(appId);
                postData.append("&AVER=").append(appVersion);
                //pushのプロトコルバージョン
                postData.append("&PVER=").append("1");
                //初回同期の時のみ付加
                if(firstSync) {
                    postData.append("&first_sync=").append("true");
                }
                // Encoded because the JSON text travels as a form value and may contain characters
                // such as & and =.
                postData.append("&json=").append(StringUtils.urlEncode(json));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                return createErrorResponse();
            }
            // Returns whatever response connectWithRetry gives; only the empty-did and
            // encoding-failure cases are answered locally.
            return MGConnectionManager.connectWithRetry(PUSH_PATH, postData.toString(), false, /*retryCount*/0, /*retryIntervalInMSec*/ 5000L);
        }
    }

}
