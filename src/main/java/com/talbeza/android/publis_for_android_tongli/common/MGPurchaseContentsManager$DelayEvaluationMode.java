/*
 * Lists three delay evaluation modes: NONE, DELAY_EVALUATION_PRE and DELAY_EVALUATION_FULL.
 */
package com.talbeza.android.publis_for_android_tongli.common;

enum MGPurchaseContentsManager$DelayEvaluationMode
{
	NONE,
	DELAY_EVALUATION_PRE,
	DELAY_EVALUATION_FULL;
}
