/*
 * Converts Japanese kana between scripts and rewrites plus signs. toHiragana works in two passes.
 * First it widens half-width katakana through the ordered pair table, joining a base letter and a
 * following voiced or semi-voiced mark into one full-width letter. Then it shifts full-width
 * katakana down into the hiragana block. toKatakana shifts the hiragana block up by the same
 * distance. Both leave every character outside the handled ranges unchanged.
 */
package com.talbeza.android.util;

import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {}

    /**
     * カタカナからひらがなに変換します。
     * @param str 変換する文字列
     * @return 変換後の文字列
     */
    public static String toHiragana(String str) {
        // A null str throws NullPointerException at the first str.length() call.
        StringBuffer hiraStr = new StringBuffer();
        Character tmpChar;

        // 文字列が全角か半角かを判別して、半角なら全角に変換
        for (int mojiPos = 0; mojiPos < str.length(); mojiPos++) {
            tmpChar = new Character(str.charAt(mojiPos));
            // Only characters from U+FF61 to U+FF9F, the half-width katakana and punctuation
            // block, go to the table lookup; everything else, including full-width kana and ASCII,
            // is copied unchanged.
            if ((tmpChar.compareTo(new Character('｡')) < 0)
                    || (tmpChar.compareTo(new Character('ﾟ')) > 0)) {
                hiraStr.append(tmpChar);
                continue;
            }
            // 濁点付加文字の場合、半角カナを対照表を用いて２文字で対応させる
            int hankakuPos;
            // The table is scanned top to bottom and the first prefix match wins. The
            // two-character voiced pairs are listed first, so "ｶﾞ" becomes "ガ" rather than "カ"
            // followed by a stray mark.
            for (hankakuPos = 0;
                    hankakuPos < HALFWIDTH_KANA_PAIRS.length; hankakuPos++) {
                // The length test keeps the final pair, whose key has no characters, from matching
                // at every position, since startsWith with an empty prefix is always true.
                if (HALFWIDTH_KANA_PAIRS[hankakuPos][0].length() > 0
                        && str.substring(mojiPos).startsWith(
                                HALFWIDTH_KANA_PAIRS[hankakuPos][0])) {
                    hiraStr.append(HALFWIDTH_KANA_PAIRS[hankakuPos][1]);
                    // This skips the extra characters of a multi-character key, and the loop's own
                    // increment supplies the last step. For example, a two-character match
                    // advances mojiPos by two in total.
                    mojiPos += HALFWIDTH_KANA_PAIRS[hankakuPos][0].length() - 1;
                    break;
                }
            }
            // Reaching the end of the table means no key matched. For example, a lone half-width
            // sound mark ﾞ or ﾟ is copied as is.
            if (hankakuPos >= HALFWIDTH_KANA_PAIRS.length) {
                hiraStr.append(tmpChar);
            }
        }

        // The second pass converts the widened text to hiragana; for example, "ｶﾞｯｺｳ" became
        // "ガッコウ" above and becomes "がっこう" here.
        str = hiraStr.toString();
        StringBuilder result = new StringBuilder(str);

        // カタカナをひらがなに変更
        int pos = 0;
        int code;

        while (pos < result.length()) {
            code = result.charAt(pos);
            // Full-width katakana U+30A1 to U+30F3 sit exactly 0x60 above the matching hiragana;
            // for example, カ U+30AB minus 0x60 gives か U+304B. The prolonged sound mark ー, U+30FC,
            // is outside the range and stays as it is.
            if (0x30a1 <= code && code <= 0x30f3) {
                // カタカナ -> ひらがな
                code -= 0x60;
                result.setCharAt(pos, (char) code);
            } else if (0x30f5 == code) {
                // ヵ -> か
                result.setCharAt(pos, 'か');
            } else if (0x30f6 == code) {
                // ヶ -> け
                result.setCharAt(pos, 'け');
            } else if (0x30f4 == code) {
                // ヴを「う」に変換
                result.setCharAt(pos, 'う');
                // 濁点を追加
                result.insert(pos + 1, '゛');
                // insertした分だけposを進める
                ++pos;
            }
            // ヴ grows into two characters, so the extra increment in its branch plus this one step
            // past both the replaced letter and the inserted ゛.
            ++pos;
        }
        return result.toString();
    }

    /**
     * ひらがなからカタカナに変換します。
     * @param str 変換する文字列
     * @return 変換後の文字列
     */
    public static String toKatakana(String str) {
        // A null str throws NullPointerException when the StringBuilder is built from it.
        StringBuilder result = new StringBuilder(str);

        for (int pos = 0; pos < result.length(); ) {
            int code = result.charAt(pos); // 現在位置の文字コードをひとつ取得
            // ひらがなコードの範囲内なら文字を置き換え
            if (code >= 0x3041 && code <= 0x3093) {
                // Hiragana U+3041 to U+3093 map by offset onto U+30A1 onward; for example, あ
                // U+3042 gives ア U+30A2. The voiced mark ゛ lies outside the range, so converting
                // the "う゛" that toHiragana makes from ヴ gives ウ followed by ゛, not ヴ.
                code -= 0x3041;
                result.setCharAt(pos, (char) (0x30a1 + code));
            }
            ++pos; // 次の位置へ
        }
        return result.toString();
    }

    /**
     * 半角カタカナを全角カタカナに置き換えるための対照表。
     * {半角カナ,全角カナ}っていう文字の対照表ペア。
     */
    private static final String[][] HALFWIDTH_KANA_PAIRS = {
        {"ｶﾞ", "ガ"},
        {"ｷﾞ", "ギ"},
        {"ｸﾞ", "グ"},
        {"ｹﾞ", "ゲ"},
        {"ｺﾞ", "ゴ"},
        {"ｻﾞ", "ザ"},
        {"ｼﾞ", "ジ"},
        {"ｽﾞ", "ズ"},
        {"ｾﾞ", "ゼ"},
        {"ｿﾞ", "ゾ"},
        {"ﾀﾞ", "ダ"},
        {"ﾁﾞ", "ヂ"},
        {"ﾂﾞ", "ヅ"},
        {"ﾃﾞ", "デ"},
        {"ﾄﾞ", "ド"},
        {"ﾊﾞ", "バ"},
        {"ﾋﾞ", "ビ"},
        {"ﾌﾞ", "ブ"},
        {"ﾍﾞ", "ベ"},
        {"ﾎﾞ", "ボ"},
        {"ﾊﾟ", "パ"},
        {"ﾋﾟ", "ピ"},
        {"ﾌﾟ", "プ"},
        {"ﾍﾟ", "ペ"},
        {"ﾎﾟ", "ポ"},
        {"ｳﾞ","ヴ"},
        {"ｱ", "ア"},
        {"ｲ", "イ"},
        {"ｳ", "ウ"},
        {"ｴ", "エ"},
        {"ｵ", "オ"},
        {"ｶ", "カ"},
        {"ｷ", "キ"},
        {"ｸ", "ク"},
        {"ｹ", "ケ"},
        {"ｺ", "コ"},
        {"ｻ", "サ"},
        {"ｼ", "シ"},
        {"ｽ", "ス"},
        {"ｾ", "セ"},
        {"ｿ", "ソ"},
        {"ﾀ", "タ"},
        {"ﾁ", "チ"},
        {"ﾂ", "ツ"},
        {"ﾃ", "テ"},
        {"ﾄ", "ト"},
        {"ﾅ", "ナ"},
        {"ﾆ", "ニ"},
        {"ﾇ", "ヌ"},
        {"ﾈ", "ネ"},
        {"ﾉ", "ノ"},
        {"ﾊ", "ハ"},
        {"ﾋ", "ヒ"},
        {"ﾌ", "フ"},
        {"ﾍ", "ヘ"},
        {"ﾎ", "ホ"},
        {"ﾏ", "マ"},
        {"ﾐ", "ミ"},
        {"ﾑ", "ム"},
        {"ﾒ", "メ"},
        {"ﾓ", "モ"},
        {"ﾔ", "ヤ"},
        {"ﾕ", "ユ"},
        {"ﾖ", "ヨ"},
        {"ﾗ", "ラ"},
        {"ﾘ", "リ"},
        {"ﾙ", "ル"},
        {"ﾚ", "レ"},
        {"ﾛ", "ロ"},
        {"ﾜ", "ワ"},
        {"ｦ", "ヲ"},
        {"ﾝ", "ン"},
        {"ｧ", "ァ"},
        {"ｨ", "ィ"},
        {"ｩ", "ゥ"},
        {"ｪ", "ェ"},
        {"ｫ", "ォ"},
        {"ｬ", "ャ"},
        {"ｭ", "ュ"},
        {"ｮ", "ョ"},
        {"ｯ", "ッ"},
        {"｡", "。"},
        {"｢", "「"},
        {"｣", "」"},
        {"､", "、"},
        {"･", "・"},
        {"ｰ", "ー"},
        {"", ""}
    };

   private static final Pattern UNICODE_ESCAPE_PATTERN =
            Pattern.compile("\\\\u[0-9a-fA-F]{4}");

    /**
     * Uppercase hexadecimal digits in value order, so the entry at index i is the digit for the
     * value i, from 0 to 15.
     */
    private static final char[] HEX_DIGITS =
            { '0', '1', '2', '3', '4', '5', '6', '7',
              '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * 文字列の'+'を'%20'に置き換えます。
     * @param orgStr 置き換えを行う文字列
     * @return 置き換え後の文字列
     */
    public static String plusToPercent20(String orgStr) {
        // String.replace with a CharSequence replaces every literal "+" without using regex; for
        // example, "a+b+c" becomes "a%20b%20c". A null orgStr throws NullPointerException.
        return orgStr.replace("+", "%20");
    }
}
