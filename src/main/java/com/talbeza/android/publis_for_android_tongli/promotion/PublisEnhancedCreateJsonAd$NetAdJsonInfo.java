/*
 * Filled in place by load, which PublisEnhancedCreateJsonAd and
 * PublisUpdateNotifEnhancedCreateJsonAd call on a fresh instance; a false result makes them
 * discard that instance.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import android.content.Context;

import com.talbeza.netad.Ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パブリス向けの広告 JSON から作成する広告。"content_id" があればその作品を開く広告になる
 */
public class PublisEnhancedCreateJsonAd$NetAdJsonInfo extends Ad {
    private static final long serialVersionUID = 1L;

    /**
     * JSON を読み込む。url と application、バナーは image_url、標準広告は line1 が必須で、欠けていれば false
     */
    final boolean load(Context context, String value, PublisEnhancedCreateJsonAd$JsonType jsonType) {
        try {
            JSONObject json = new JSONObject(value);
            // TOP_BANNER and NORMAL override the JSON; with AUTO a missing "type" counts as
            // "standard", and if parse throws IllegalArgumentException the catch below returns
            // false.
            type = jsonType == PublisEnhancedCreateJsonAd$JsonType.TOP_BANNER ? Ad.AdType.BANNER
                    : jsonType == PublisEnhancedCreateJsonAd$JsonType.NORMAL ? Ad.AdType.STANDARD
                    : Ad.AdType.parse(json.optString("type", "standard"));
            this.context = context;
            url = json.getString("url");
            applicationName = json.getString("application");
            imageUrl = json.optString("image_url", null);
            line1 = json.optString("line1", null);
            line2 = json.optString("line2", null);
            contentId = json.optString("content_id", null);
            publisher = json.optString("publisher", null);
        } catch (JSONException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        // 画像のキャッシュファイルは画像 URL ごとに分ける
        if (imageUrl != null) {
            setCacheKey(imageUrl);
        }
        // For example, a STANDARD ad without line1 gives false, a BANNER needs image_url, and any
        // other type such as HTML passes once url and application were read.
        return type == Ad.AdType.BANNER ? imageUrl != null : type != Ad.AdType.STANDARD || line1 != null;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    // 画像付き広告は画像がキャッシュ済みの場合のみ表示できる
    public final boolean isValid() {
        return imageUrl == null || isCached();
    }
}
