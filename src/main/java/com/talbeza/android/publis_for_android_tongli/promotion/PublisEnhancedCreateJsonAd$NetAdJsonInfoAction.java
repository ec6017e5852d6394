/*
 * Immutable carrier of one contents id, built by PBAdView from the tapped ad and passed to
 * NetAdActionViewController.doAction.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

/**
 * 広告から作品を開く要求
 */
public class PublisEnhancedCreateJsonAd$NetAdJsonInfoAction {
    private final String contentsId;

    public PublisEnhancedCreateJsonAd$NetAdJsonInfoAction(String contentsId) {
        this.contentsId = contentsId;
    }

    public final String getContentsId() {
        return contentsId;
    }
}
