/*
 * Dialog created on the EndFunction's context that keeps a back reference, so that its click
 * listeners can reach the EndFunction.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Dialog;

final class EndFunction$EndFunctionDlg
	extends Dialog
{
	EndFunction function;

	protected EndFunction$EndFunctionDlg(EndFunction function)
	{
		super(function.context);
		this.function = function;
	}
}
