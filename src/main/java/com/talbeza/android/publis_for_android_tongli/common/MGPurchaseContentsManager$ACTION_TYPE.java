/*
 * Kinds of follow-up action that InnerCancelDownloading carries to access$700.
 */
package com.talbeza.android.publis_for_android_tongli.common;

enum MGPurchaseContentsManager$ACTION_TYPE
{
    REFUND, DELETE_CONTENTS, SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING
}
