/*
 * Used by PBAdView both for fetched ads and for local default JSON; it fixes the JsonType at
 * construction, ignores name, and yields null whenever load rejects the JSON.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import android.content.Context;

import com.talbeza.netad.Ad;

/**
 * netad の広告 JSON を PublisEnhancedCreateJsonAd$NetAdJsonInfo として作成する
 */
public class PublisEnhancedCreateJsonAd implements Ad.EnhancedCreateJsonAd {
    private final PublisEnhancedCreateJsonAd$JsonType jsonType;

    public PublisEnhancedCreateJsonAd(PublisEnhancedCreateJsonAd$JsonType jsonType) {
        this.jsonType = jsonType;
    }

    @Override
    public Ad create(Context context, String name, String value) {
        PublisEnhancedCreateJsonAd$NetAdJsonInfo info = new PublisEnhancedCreateJsonAd$NetAdJsonInfo();
        return info.load(context, value, jsonType) ? info : null;
    }
}
