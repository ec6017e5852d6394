/*
 * Loaded only through PublisUpdateNotifEnhancedCreateJsonAd, always as NORMAL, so a successful
 * load guarantees line1 is set.
 */
package com.talbeza.android.publis_for_android_tongli.promotion;

import java.io.Serializable;

/**
 * 更新情報の広告。前回の通知内容と比べるため履歴ファイルに保存される
 */
public class PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd extends PublisEnhancedCreateJsonAd$NetAdJsonInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd() {
    }

    // 保存用の複製
    PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd(PublisUpdateNotifEnhancedCreateJsonAd creater, PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd info) {
        type = info.type;
        context = info.context;
        url = info.url;
        applicationName = info.applicationName;
        imageUrl = info.imageUrl;
        line1 = info.line1;
        line2 = info.line2;
        contentId = info.contentId;
        publisher = info.publisher;
    }

    /**
     * 通知に表示する更新情報の文言 (1行目と2行目)
     */
    public final String computeHash() {
        // For example, line1 "Vol. 3" and line2 "out now" give "Vol. 3 out now"; with no line2 the
        // result is line1 alone.
        return line2 == null ? line1 : line1 + " " + line2;
    }
}
