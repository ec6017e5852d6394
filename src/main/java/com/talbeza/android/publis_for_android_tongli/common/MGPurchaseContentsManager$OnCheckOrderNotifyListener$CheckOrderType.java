/*
 * The two kinds of check-order result: PUBLIS_CHECK_ORDER and BILLING.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public enum MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType
{
	PUBLIS_CHECK_ORDER,
	BILLING;
}
