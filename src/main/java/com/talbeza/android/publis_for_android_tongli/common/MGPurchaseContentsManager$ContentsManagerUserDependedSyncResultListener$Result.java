/*
 * Five outcomes passed to onSyncResult together with the response.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result
{
    RESULT_OK, RESULT_OK_NOUPDATE, RESULT_NG, RESULT_NG_WITH_NETWORK, RESULT_NG_WITH_DATABASE
}
