/*
 * Contract for one URI route: UriAction calls canHandle first and then calls handle only on a
 * match.
 */
package com.talbeza.android.publis_for_android_tongli;

interface UriAction$UriActionListener {

    boolean canHandle(String uri);

    boolean handle(String uri);
}
