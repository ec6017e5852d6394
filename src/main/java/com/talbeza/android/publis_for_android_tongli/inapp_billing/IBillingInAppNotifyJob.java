/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

public interface IBillingInAppNotifyJob {

}
