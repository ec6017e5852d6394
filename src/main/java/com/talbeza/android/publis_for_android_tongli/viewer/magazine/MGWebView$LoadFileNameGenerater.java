/*
 * Turns a page base name into one candidate file name to try.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

interface MGWebView$LoadFileNameGenerater {
    String generateFileName(String fileName);
}
