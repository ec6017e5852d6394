/*
 * Two constants naming a kana conversion direction, to hiragana or to katakana.
 */
package com.talbeza.android.util;

public enum StringUtils$StrConvertType {
    /** ひらがな */
    CONVERT_TO_HIRAGANA,
    /** カタカナ */
    CONVERT_TO_KATAKANA
}
