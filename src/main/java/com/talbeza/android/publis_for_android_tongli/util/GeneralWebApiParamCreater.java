/*
 * Builds the common query string for the store Web API from a bit mask, appending each selected
 * non-null value URL-encoded in a fixed order.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * ストアのWeb APIに共通で送るパラメータ（"k=v&k=v"、先頭に&なし）を作るクラス。
 * maskのビット: 0x1 DID, 0x2 MODEL, 0x4 AID, 0x8 AVER, 0x10 PIN, 0x20 EMAIL。値がnullのものは送らない。
 */
public class GeneralWebApiParamCreater {

    private GeneralWebApiParamCreater() {
    }

    public static String buildUrlParams(int mask, String aid, String aver, String did, String pin, String email) {
        StringBuilder sb = new StringBuilder();
        // The order is fixed whatever the mask: mask 0x5 with DID abc and AID x y gives
        // DID=abc&AID=x+y, and mask 0 gives an empty string.
        append(sb, mask & 0x1, "DID", did);
        append(sb, mask & 0x2, "MODEL", Build.MODEL);
        append(sb, mask & 0x4, "AID", aid);
        append(sb, mask & 0x8, "AVER", aver);
        append(sb, mask & 0x10, "PIN", pin);
        append(sb, mask & 0x20, "EMAIL", email);
        return sb.toString();
    }

    private static void append(StringBuilder sb, int bit, String key, String value) {
        if (bit == 0 || value == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
