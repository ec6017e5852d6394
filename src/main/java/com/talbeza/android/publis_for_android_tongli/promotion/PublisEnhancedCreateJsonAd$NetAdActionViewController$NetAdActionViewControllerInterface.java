/*
 * Receives each request that NetAdActionViewController.doAction accepts, once per call.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

public interface PublisEnhancedCreateJsonAd$NetAdActionViewController$NetAdActionViewControllerInterface {
    void onAction(PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action);
}
