/*
 * Tracks one in-flight GET: abortHttpGet finds it by key in the shared list, sets cancelled, then
 * aborts the request and shuts down the client's connections.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MGConnectionManager$HttpGettingInfo {
    DefaultHttpClient client;
    HttpGet request;
    boolean cancelled = false;
    final String key;
    MGConnectionManager$HttpGettingInfo(DefaultHttpClient client, final String key, HttpGet request) {
        this.client = client;
        this.key = key;
        this.request = request;
    }
}
