/*
 * Declares a public class with no members.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

public class ReaderUtils {
}
