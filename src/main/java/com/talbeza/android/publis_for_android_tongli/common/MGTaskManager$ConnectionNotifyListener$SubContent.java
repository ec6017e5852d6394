/*
 * Immutable pair holding a content id and a content name. Both fields are final and set once in
 * the constructor.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class MGTaskManager$ConnectionNotifyListener$SubContent {

    public final String contentId;
    public final String contentName;

    public MGTaskManager$ConnectionNotifyListener$SubContent(String contentId, String contentName)
    {
        this.contentId = contentId;
        this.contentName = contentName;
    }
}
