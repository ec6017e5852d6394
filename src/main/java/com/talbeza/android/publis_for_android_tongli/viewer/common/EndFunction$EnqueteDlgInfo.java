/*
 * Optional enquete, mail and Twitter URLs; a null URL hides its entry in the enquete menu, and the
 * end dialog shows its enquete entry when any one is set.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

public class EndFunction$EnqueteDlgInfo
{
	public String enqueteUrl = null;
	public String mailUrl = null;
	public String twitterUrl = null;
}
