/*
 * Reads the JSON permission string carried by an MGLicense to decide which kind of limited-access
 * permission applies and to pull out its values. decidePermissionType2 chooses a permission type
 * from the keys present and the license's content format. getEpubIndex and getIndex go through
 * getPermissionValue and parseLicenseMap, which hides every ":0" behind a placeholder while JSONIC
 * decodes the string and restores it only in the index and epub_index values. getEpubLastPage and
 * getPageRange decode the raw string directly and turn numbers or numeric strings into int pairs.
 * Permission type names from the enum's toString serve as the JSON keys throughout.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGLicense;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGLicensePermissionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class ContentPermissionUtil {
    public static MGContentsManager$MGLicensePermissionType decidePermissionType2(MGContentsManager$MGLicense license) {
        MGContentsManager$MGLicensePermissionType permType = MGContentsManager$MGLicensePermissionType.unknown;

        int fileFormat = license.contentFormat;
        String strPermissions = license.permission;

        if (strPermissions != null) {
            // A warning-only check made by substring search on the raw text, not on parsed keys,
            // for formats 6, 9 and 11 that carry page but not epub_last_page; it does not change
            // the result.
            if (!strPermissions.contains(MGContentsManager$MGLicensePermissionType.epub_last_page.toString())
                    && strPermissions.contains(MGContentsManager$MGLicensePermissionType.page.toString())
                    && (fileFormat == 6
                        || fileFormat == 9
                        || fileFormat == 11)) {
                Log.w("PUBLIS", "ContentPermissionUtil:decidePermissionType() epub_comic cannot perform page specification");
            }
        }

        // A missing permission string gives none, which differs from unknown, the result when
        // permissions exist but hold no key that fits the format.
        if (strPermissions == null) {
            return MGContentsManager$MGLicensePermissionType.none;
        }

        Map<String, Object> permissions = parseLicenseMap(strPermissions);

        // Format 1 needs page and format 0 needs index, while formats 5, 6, 8, 9 and 11 prefer
        // epub_last_page over epub_index; for example, format 6 with keys page and epub_index
        // gives epub_index, and any other format gives unknown.
        switch (fileFormat) {
        case 1:
            if (permissions.containsKey(MGContentsManager$MGLicensePermissionType.page.toString())) {
                permType = MGContentsManager$MGLicensePermissionType.page;
            } else {
                permType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        case 0:
            if (permissions.containsKey(MGContentsManager$MGLicensePermissionType.index.toString())) {
                permType = MGContentsManager$MGLicensePermissionType.index;
            } else {
                permType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        // EPUB 系の形式
        case 9:
        case 11:
            if (permissions.containsKey(MGContentsManager$MGLicensePermissionType.epub_last_page.toString())) {
                permType = MGContentsManager$MGLicensePermissionType.epub_last_page;
            } else if (permissions.containsKey(MGContentsManager$MGLicensePermissionType.epub_index.toString())) {
                permType = MGContentsManager$MGLicensePermissionType.epub_index;
            } else {
                permType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        case 5:
        case 6:
        case 8:
            if (permissions.containsKey(MGContentsManager$MGLicensePermissionType.epub_last_page.toString())) {
                permType = MGContentsManager$MGLicensePermissionType.epub_last_page;
            } else if (permissions.containsKey(MGContentsManager$MGLicensePermissionType.epub_index.toString())) {
                permType = MGContentsManager$MGLicensePermissionType.epub_index;
            } else {
                permType = MGContentsManager$MGLicensePermissionType.unknown;
            }
            break;

        default:
            permType = MGContentsManager$MGLicensePermissionType.unknown;
        }

        return permType;
    }

    /**
     * ライセンスから指定したパーミッションの値を取得する
     * @param license ライセンス
     * @param perm 取得するパーミッション
     * @return パーミッションの値、ない場合は null
     */
    private static String getPermissionValue(MGContentsManager$MGLicense license, MGContentsManager$MGLicensePermissionType perm) {
        String strPermissions = license.permission;
        String value = null;

        // The substring test only skips decoding when the name appears nowhere; since "index" is
        // part of "epub_index", a license holding only epub_index still gets decoded for index,
        // and containsKey then decides.
        if (strPermissions == null || !strPermissions.contains(perm.toString())) {
            return value;
        }

        Map<String, Object> permissions = parseLicenseMap(strPermissions);

        if (permissions.containsKey(perm.toString())) {
            // The value must decode as a JSON string, because the cast is unchecked until run
            // time.
            value = (String) permissions.get(perm.toString());
        }

        return value;
    }

    private static Map<String, Object> parseLicenseMap(String strPermissions) {
        /*
         * ":0" を一時的に別の文字列に置き換えてから解析し、
         * index 系の値は元に戻す。
         */
        String strFame = strPermissions.replace(":0", ":koronzerohadame");

        // Every ":0" in the raw text, in any value, is replaced with the placeholder before
        // decoding, so {"index":"1:0"} decodes to a value holding the placeholder that the steps
        // below turn back into "1:0"; values under other keys keep the placeholder.
        Map<String, Object> ret = (Map<String, Object>)JSON.decode(strFame);
        String strIndex;
        String strReplaceValue;

        // Both restore steps cast to String, so index and epub_index must be JSON strings.
        if (ret.containsKey(MGContentsManager$MGLicensePermissionType.epub_index.toString())) {
            strIndex = (String) ret.get(MGContentsManager$MGLicensePermissionType.epub_index.toString());
            strReplaceValue = strIndex.replace("koronzerohadame", "0");
            ret.put(MGContentsManager$MGLicensePermissionType.epub_index.toString(), strReplaceValue);
        }

        if (ret.containsKey(MGContentsManager$MGLicensePermissionType.index.toString())) {
            strIndex = (String) ret.get(MGContentsManager$MGLicensePermissionType.index.toString());
            strReplaceValue = strIndex.replace("koronzerohadame", "0");
            ret.put(MGContentsManager$MGLicensePermissionType.index.toString(), strReplaceValue);
        }

        return ret;
    }

    /**
     * decide last page
     * @param license license
     * @return last page
     */
    public static int[] getEpubLastPage(MGContentsManager$MGLicense license) {
        String permStr = license.permission;
        int[] pError = null;
        // Unlike getPermissionValue, this decodes the raw string without the placeholder step and
        // returns null when epub_last_page is absent.
        Map<String, Object> permMap = (Map<String, Object>)JSON.decode(permStr);
        if (permMap.containsKey(MGContentsManager$MGLicensePermissionType.epub_last_page.toString())) {
            Object lastpage = permMap.get(MGContentsManager$MGLicensePermissionType.epub_last_page.toString());
            int[] pLastpage = new int[2];
            // The first element is always 1; the second is the last page, taken from a BigDecimal
            // number or a numeric string, for example "12" gives {1, 12}, and any other value type
            // gives 1.
            pLastpage[0] = 1;
            if (lastpage instanceof BigDecimal) {
                pLastpage[1] = ((BigDecimal)lastpage).intValue();
            } else if (lastpage instanceof String) {
                pLastpage[1] = Integer.valueOf(lastpage.toString()).intValue();
            }
            else {
                pLastpage[1] = 1;
            }
            pError = pLastpage;
        }
        return pError;
    }

    /**
     * get start/end page
     * @param license license
     * @return start and end page, or null
     */
    public static int[] getPageRange(MGContentsManager$MGLicense license) {
        String permStr = license.permission;
        int[] pError = null;
        // The substring test also matches "page" inside "epub_last_page", so a license holding
        // only epub_last_page returns the default {1, 1} instead of null.
        if (permStr != null && permStr.contains(MGContentsManager$MGLicensePermissionType.page.toString())) {
            Map<String, Object> permMap = (Map<String, Object>)JSON.decode(permStr);
            int[] pLastpage = new int[2];
            // 初期値を設定しておく
            pLastpage[0] = 1;
            pLastpage[1] = 1;
            pError = pLastpage;
            if (permMap.containsKey(MGContentsManager$MGLicensePermissionType.page.toString())) {
                ArrayList permPage = (ArrayList)permMap.get(MGContentsManager$MGLicensePermissionType.page.toString());
                // リストの数が2個でない場合は null を返す
                if (permPage.size() != 2) {
                    return null;
                }

                Object start = permPage.get(0);
                if (start instanceof BigDecimal) {
                    pLastpage[0] = ((BigDecimal)start).intValue();
                } else if (start instanceof String) {
                    pLastpage[0] = Integer.valueOf(start.toString()).intValue();
                }

                Object end = permPage.get(1);
                if (end instanceof BigDecimal) {
                    pLastpage[1] = ((BigDecimal)end).intValue();
                } else if (end instanceof String) {
                    pLastpage[1] = Integer.valueOf(end.toString()).intValue();
                }
            }
        }
        return pError;
    }

    /**
     * get epub_index
     * @param license license
     * @return permission index value
     */
    public static String getEpubIndex(MGContentsManager$MGLicense license) {
        // Returns null when the license has no permission string or no epub_index key.
        return getPermissionValue(license, MGContentsManager$MGLicensePermissionType.epub_index);
    }

    /**
     * get index
     * @param license license
     * @return permission index value
     */
    public static String getIndex(MGContentsManager$MGLicense license) {
        return getPermissionValue(license, MGContentsManager$MGLicensePermissionType.index);
    }
}
