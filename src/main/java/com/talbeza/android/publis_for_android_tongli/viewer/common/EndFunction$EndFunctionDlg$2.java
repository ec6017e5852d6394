/*
 * Click listener that closes the EndFunction reached through dialog, which must be set before any
 * click.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.view.View;

class EndFunction$EndFunctionDlg$2
	implements View.OnClickListener
{
	EndFunction$EndFunctionDlg dialog;

	@Override
	public void onClick(View view)
	{
		dialog.function.closeEndFunction();
	}
}
