/*
 * Set through setStatusInterface; initialStatus treats only Boolean.TRUE from isAlreadyPurchased
 * as purchased, so null means not purchased.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * What a status asks of the item that owns it.
 */
public interface ContentsListStatus$ContentsListStatusInterface
{
    String getContentsId();

    Boolean isAlreadyPurchased();
}
