/*
 * Loads every JSON as NORMAL whatever its "type", so an entry without line1 is rejected and create
 * returns null; name is ignored.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import android.content.Context;

import com.talbeza.netad.Ad;

/**
 * 更新情報の広告 JSON (標準広告の形式) を UpdateNotifInfoAd として作成する
 */
public class PublisUpdateNotifEnhancedCreateJsonAd implements Ad.EnhancedCreateJsonAd {
    @Override
    public Ad create(Context context, String name, String value) {
        PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd info = new PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd();
        return info.load(context, value, PublisEnhancedCreateJsonAd$JsonType.NORMAL) ? info : null;
    }
}
