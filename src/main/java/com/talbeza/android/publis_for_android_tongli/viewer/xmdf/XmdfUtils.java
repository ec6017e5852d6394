package com.talbeza.android.publis_for_android_tongli.viewer.xmdf;

/**
 * XMDF books. No XMDF renderer exists in this build, so no XMDF book can be shown.
 */
public class XmdfUtils {
    public static boolean isRendererAvailable() {
        return false;
    }
}
