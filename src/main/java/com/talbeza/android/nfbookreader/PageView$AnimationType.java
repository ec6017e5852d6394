/*
 * Page-turn styles; NONE and SLIDE_WITHOUT_ANIMATION make slides take zero time.
 */
package com.talbeza.android.nfbookreader;

public enum PageView$AnimationType
{
	@Deprecated
	UNKNOWN, SLIDE_WITHOUT_ANIMATION, CURL, SLIDE, NONE;
}
