/*
 * Holds a pending search. It carries the query and the header title as the message object from
 * sendSearch to handleMessage.
 */
package com.talbeza.android.publis_for_android_tongli.main;

class MainActivity$MainHandler$RequestSearch {
    final MainActivity$MainHandler handler;
    final String title;
    final String query;

    MainActivity$MainHandler$RequestSearch(MainActivity$MainHandler handler, String query_, String title_) {
        this.handler = handler;
        query = query_;
        title = title_;
    }
}
