package com.talbeza.android.publis_for_android_tongli.viewer.xmdf;

/**
 * Declares no members.
 */
public class XmdfUtils {
}
