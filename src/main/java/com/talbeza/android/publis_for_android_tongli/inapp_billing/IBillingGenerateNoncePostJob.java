/*
 * Callback that receives a generated nonce; implementations treat -1 as failure.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

public interface IBillingGenerateNoncePostJob {
    void onNonceGenerated(long nonce);

}
