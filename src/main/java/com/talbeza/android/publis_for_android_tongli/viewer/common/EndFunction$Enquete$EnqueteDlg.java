/*
 * Dialog holding a back reference to its EndFunction$Enquete for the numbered click listeners.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Dialog;

class EndFunction$Enquete$EnqueteDlg
	extends Dialog
{
	EndFunction$Enquete enquete;

	protected EndFunction$Enquete$EnqueteDlg()
	{
		super(null);
	}
}
