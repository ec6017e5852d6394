/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public interface DDListView$RemoveListener {
}
