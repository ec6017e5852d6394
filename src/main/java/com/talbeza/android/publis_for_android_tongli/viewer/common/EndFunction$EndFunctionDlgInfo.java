/*
 * Start data for the end dialog: the target id, plus a position and an index that are forwarded in
 * the next-content bundle.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

public class EndFunction$EndFunctionDlgInfo
{
	public String targetId = null;
	public int startPos = -1;
	public String startIndex = null;
}
