/*
 * Empty class with no members.
 */
package com.talbeza.android.util;

public class NetUtil {
}
