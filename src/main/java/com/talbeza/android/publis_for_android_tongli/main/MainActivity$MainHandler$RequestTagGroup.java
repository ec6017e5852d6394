/*
 * Holds a pending tag-group request. handleMessage turns tagType into a tag group type, and
 * tagValue and title feed the list builder.
 */
package com.talbeza.android.publis_for_android_tongli.main;

class MainActivity$MainHandler$RequestTagGroup {
    final MainActivity$MainHandler handler;
    final String tagType;
    final String tagValue;
    final String title;

    MainActivity$MainHandler$RequestTagGroup(MainActivity$MainHandler handler, String tagType_, String tagValue_, String title_) {
        this.handler = handler;
        tagType = tagType_;
        tagValue = tagValue_;
        title = title_;
    }
}
