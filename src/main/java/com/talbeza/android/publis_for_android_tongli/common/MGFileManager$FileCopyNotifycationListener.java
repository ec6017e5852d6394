/*
 * Callback that receives a percentage while archive entries are extracted.
 */
package com.talbeza.android.publis_for_android_tongli.common;

interface MGFileManager$FileCopyNotifycationListener {

    void onProgress(int percentage);
}
