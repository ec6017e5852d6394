/*
 * Callback through which a user-dependent sync reports its outcome and the
 * MGConnectionManager$MGResponse.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public interface MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener
{
    void onSyncResult(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result,
            MGConnectionManager$MGResponse response);
}
