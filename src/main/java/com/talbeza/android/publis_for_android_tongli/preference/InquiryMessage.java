/*
 * Pairs the request URL with its encoded body for the sending handler.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class InquiryMessage {

    String body;
    String url;

    public InquiryMessage(String url, String body) {
        this.body = body;
        this.url = url;
    }

}
