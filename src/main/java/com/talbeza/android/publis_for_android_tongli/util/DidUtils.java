/*
 * Derives the DID sent by the app: the Android ID, or a stored random UUID when that is absent,
 * turned into an MD5 hex string by getDeviceId.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.talbeza.android.util.MDUtils;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 端末ID（DID）を求めるクラス
 */
public class DidUtils {

    /** DIDの求め方 */
    public enum DidType {
        /** 端末固有IDをMD5で変換したもの */
        DID_BASE_UDID_PASS_FILTER
    }

    private DidUtils() {
    }

    /**
     * 端末固有ID。ANDROID_IDがない端末では、生成したUUIDを保存して使う。
     */
    public static String getDeviceUniqueId(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null || udid.length() == 0) {
            // The fallback UUID is created once and saved under UDID in the DidUtils preferences,
            // so later calls return the same ID.
            SharedPreferences preferences = context.getSharedPreferences("DidUtils", Context.MODE_PRIVATE);
            udid = preferences.getString("UDID", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                // commit writes synchronously, so the ID is stored before it is returned.
                preferences.edit().putString("UDID", udid).commit();
            }
        }
        return udid;
    }

    /**
     * DID（DidType.DID_BASE_UDID_PASS_FILTER）: 端末固有IDのMD5（16進）
     */
    public static String getDeviceId(Context context) {
        String udid = getDeviceUniqueId(context);
        try {
            return MDUtils.md5Hex(udid.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the unique ID is returned unhashed.
            return udid;
        }
    }
}
