/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class MGSplashView {
}
