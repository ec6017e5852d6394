/*
 * Tags each enquete menu entry with the kind of action its position triggers.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

public enum EndFunction$Enquete$EnquateDlgItem$ItemType
{
	ENQUETE,
	MAIL,
	TWITTER,
	CLOSE
}
