/*
 * Runs the next-volume lookup from its base class and, on the UI thread, chains into the purchase
 * check. A result of 0 hands nextContentId to a new EndFunction$EndFunctionPrepareTask, while 1
 * and every other value post different status texts through the handler.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

/**
 * 次巻チェック用Task
 */
class EndFunction$NextContentTask
	extends EndFunction$NextContentTaskBase
{
	final EndFunction function;

	public EndFunction$NextContentTask(EndFunction function,
			Context context, MGPurchaseContentsManager manager, String targetId)
	{
		super(context, manager, targetId);
		this.function = function;
	}

	@Override
	protected void onPostExecute(final Long result)
	{
		if (result.intValue() == 0) {
			// 次巻ありを確認：購入可否を確認する
			new EndFunction$EndFunctionPrepareTask(function).execute(nextContentId);
		} else if (result.intValue() == 1) {
			// サーバーに次巻なし
			function.handler.sendStatusText(context.getString(2131231352));
		} else {
			function.handler.sendStatusText(context.getString(2131231344));
		}
	}
}
