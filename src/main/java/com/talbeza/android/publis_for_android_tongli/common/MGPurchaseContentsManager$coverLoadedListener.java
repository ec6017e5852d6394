/*
 * One argument-free method, so a listener learns only that the whole pass ended, never which
 * covers arrived.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * Told when every cover in the register has been fetched.
 */
interface MGPurchaseContentsManager$coverLoadedListener
{
    void onFinish();
}
