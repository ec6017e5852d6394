/*
 * Package-private interface that declares no methods.
 */
package com.talbeza.android.publis_for_android_tongli.common;

interface MGConnectionManager$DownloadStreamNotificationListener {
}
