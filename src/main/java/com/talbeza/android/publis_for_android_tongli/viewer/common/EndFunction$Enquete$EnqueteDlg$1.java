/*
 * Click listener that opens the enquete URL through the EndFunction$Enquete held by dialog, which
 * must be set first.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.view.View;

class EndFunction$Enquete$EnqueteDlg$1
	implements View.OnClickListener
{
	EndFunction$Enquete$EnqueteDlg dialog;

	@Override
	public void onClick(View view)
	{
		dialog.enquete.openEnquete();
	}
}
