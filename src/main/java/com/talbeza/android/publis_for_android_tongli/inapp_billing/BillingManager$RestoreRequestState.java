package com.talbeza.android.publis_for_android_tongli.inapp_billing;

/**
 * RestoreTransactionの要求状態を示すenum
 * NOTHING_TO_DO:処理なし
 * RESTORING:Restoreの要求中
 * RETRY_RESTORE:Restoreの要求を受けたが処理中のためペンディング中
 */
enum BillingManager$RestoreRequestState {NOTHING_TO_DO, RESTORING, RETRY_RESTORE}
