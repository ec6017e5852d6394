/*
 * Click listener that closes the EndFunction$Enquete held by dialog, which must be set before any
 * click.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.view.View;

class EndFunction$Enquete$EnqueteDlg$4
	implements View.OnClickListener
{
	EndFunction$Enquete$EnqueteDlg dialog;

	@Override
	public void onClick(View view)
	{
		dialog.enquete.close();
	}
}
