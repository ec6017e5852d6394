/*
 * Callback for a check-order result that carries a result code, the check type and a contents hash
 * list, and returns a boolean.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;

public interface MGPurchaseContentsManager$OnCheckOrderNotifyListener
{
	boolean onCheckOrderResult(int resultcode, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType type, List contents_hash_lis);
}
