/*
 * Tracks one in-flight POST so abortHttpPost can find it by key, mark it cancelled and abort it;
 * executeHttpClientPost then checks cancelled to report "L04" rather than null.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
* HttpPostに必要な情報を持つクラスです。<br/>
* キャンセルするのために必要です。
*/
public class MGConnectionManager$HttpPosttingInfo {
    DefaultHttpClient client;
    HttpPost request;
    boolean cancelled = false;
    final String key;
    MGConnectionManager$HttpPosttingInfo(DefaultHttpClient client, final String key, HttpPost request) {
        this.client = client;
        this.key = key;
        this.request = request;
    }
}
