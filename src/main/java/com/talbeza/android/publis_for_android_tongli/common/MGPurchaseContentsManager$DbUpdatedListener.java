/*
 * Callback that receives the outcome of a database update as an UpdateDbResult.
 */
package com.talbeza.android.publis_for_android_tongli.common;

interface MGPurchaseContentsManager$DbUpdatedListener
{
	void onDbUpdated(MGContentsManager$UpdateDbResult updateDbResult);
}
