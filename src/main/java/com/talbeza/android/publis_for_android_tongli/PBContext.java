/*
 * Marker interface with no members, implemented by the application class.
 */
package com.talbeza.android.publis_for_android_tongli;

interface PBContext {

}
