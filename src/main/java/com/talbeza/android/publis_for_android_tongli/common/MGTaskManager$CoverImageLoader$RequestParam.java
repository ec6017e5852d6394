/*
 * One queued cover image request: the owning loader, the base URL, the cover id and the listener
 * to notify once the fetch ends.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGTaskManager$CoverImageLoader$RequestParam
{
	final MGTaskManager$CoverImageLoader loader;
	final String baseUrl;
	final String coverId;
	final MGTaskManager$GetCoverImageListener listener;

	MGTaskManager$CoverImageLoader$RequestParam(MGTaskManager$CoverImageLoader loader, String baseUrl, String coverId, MGTaskManager$GetCoverImageListener listener)
	{
		this.loader = loader;
		this.baseUrl = baseUrl;
		this.coverId = coverId;
		this.listener = listener;
	}
}
