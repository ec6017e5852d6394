/*
 * Declares an empty public class; it holds no fields or methods.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class MGConnectionManager$AuthCredential {
}
