/*
 * Callback that gets a connection response and a flag telling whether the call ran asynchronously.
 */
package com.talbeza.android.publis_for_android_tongli.common;

interface MGPurchaseContentsManager$GetConnectionReply {
  void onReply(MGConnectionManager$MGResponse response, boolean mIsAsyncCall);
}
