/*
 * Non-instantiable class with no members beyond its private constructor.
 */
package com.talbeza.android.util;

public class ActivityManagerUtil {
	
	private ActivityManagerUtil() {}
}
