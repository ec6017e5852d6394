/*
 * Two constant dialog kinds, NO_NEXT and WITH_NEXT, which carry no behaviour of their own.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

enum EndFunction$DialogType
{
	NO_NEXT,
	WITH_NEXT
}
