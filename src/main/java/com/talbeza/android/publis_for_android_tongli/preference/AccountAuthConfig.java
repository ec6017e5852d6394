/*
 * Declares an empty final class with no fields or methods.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

public final class AccountAuthConfig {

}
