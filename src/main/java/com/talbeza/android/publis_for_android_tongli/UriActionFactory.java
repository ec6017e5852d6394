/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talbeza.android.publis_for_android_tongli;

class UriActionFactory {
}
