/*
 * Outcome of a shelf update: failure, success with books added, or success with nothing added.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public enum ShelfUtils$Result
{
	RESULT_NG,
	RESULT_OK,
	RESULT_OK_NOUPDATE;
}
