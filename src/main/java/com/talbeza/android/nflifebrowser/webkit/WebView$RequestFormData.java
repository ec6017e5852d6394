/*
 * Looks up stored form entries for a field name and URL. When there are any, it delivers an
 * autocomplete adapter built from them through a caller-supplied Message; with no entries, nothing
 * is sent.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.os.Message;

import java.util.ArrayList;

    class WebView$RequestFormData implements Runnable {

        public WebView$RequestFormData(WebView webView, String name, String url, Message updateMessage) {
            this.webView = webView;
            mName = name;
            mUrl = url;
            mUpdateMessage = updateMessage;
        }

        public void run() {
            ArrayList<String> pastEntries = webView.mDatabase.
                getFormData(mUrl, mName);
            if (pastEntries.size() > 0) {
                WebTextView.AutoCompleteAdapter adapter = new
                    WebTextView.AutoCompleteAdapter(webView.mContext, pastEntries);
                // Hand the adapter back through the update message
                mUpdateMessage.obj = adapter;
                mUpdateMessage.sendToTarget();
            }
        }

        private String mName;
        private String mUrl;
        private Message mUpdateMessage;

        final WebView webView;
    }
