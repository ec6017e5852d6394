/*
 * Chosen through PBAdView.setUrl and applied when NetAdJsonInfo.load sets the ad type.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

/**
 * 広告 JSON の種別。AUTO は JSON の "type" に従い、TOP_BANNER はバナー、NORMAL は標準広告として扱う
 */
public enum PublisEnhancedCreateJsonAd$JsonType {
    AUTO,
    TOP_BANNER,
    NORMAL
}
