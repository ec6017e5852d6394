/*
 * Kinds of entry in the end dialog's menu, each attached to one EndFunction$EndFunctionItem.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

public enum EndFunction$EndFunctionItem$ItemType
{
	NEXT,
	ENQUETE,
	CLOSE
}
