/*
 * Small string helpers: URL-encoding, a cover folder name check, and the index heading under which
 * a title is grouped.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    public static String urlEncode(String s) throws UnsupportedEncodingException {
        // Null passes through as null. Other input is form-encoded as UTF-8, so a space becomes a
        // plus sign.
        return (s == null) ? null : URLEncoder.encode(s, "UTF-8");
    }

    /**
     * 与えられた文字列がカバーのフォルダ名の命名規則に合うかどうかを調べる。
     */
    public static boolean isValidCoverName(String filename) {
        // 英数字4文字_英数字16文字_数字2桁 の命名規則にマッチすれば良いことにする
        String expectedFilenameRegexp = "\\p{Alnum}{4}_\\p{Alnum}{16}_\\p{Digit}{2}";
        // matches requires the whole name to fit: four letters or digits, an underscore, sixteen
        // more, an underscore, and two digits. filename must not be null.
        return filename.matches(expectedFilenameRegexp);
    }
    public static String getIndexCharacter(String title) {
        // かなは各行の先頭文字に、英字はそのまま、それ以外は # にまとめる．
        // あ行・や行・わ行は小文字始まりなので，この部分だけ例外処理する．
        final String String1StartSet[][] = {
            {"ぁ", "お"}, {"か", "ご"}, {"さ", "ぞ"}, {"た", "ど"},
            {"な", "の"}, {"は", "ぽ"}, {"ま", "も"}, {"ゃ", "よ"},
            {"ら", "ろ"}, {"ゎ", "ん"}
        };
        // 小文字始まりの行に対応する文字列
        final String String1StartSet_[][] = {
            {"ぁ", "あ"}, {"ゃ", "や"}, {"ゎ", "わ"}
        };
        // 検索タイトルのデフォルトは #
        String startCharacters = "#";
        // 検索タイトルを大文字化した上でひらがなに変換する．
        title = title.toUpperCase();
        title = com.talbeza.android.util.StringUtils.toHiragana(title);
        // An empty title stays empty, matches no range, and yields "#".
        title = title.substring(0, Math.min(1, title.length()));

        // Ranges compare the single character by code unit. Example: "あい" falls in ぁ..お, giving
        // "ぁ", which the second table maps to "あ"; "かめ" gives "か".
        for (String[] eachStartT : String1StartSet) {
            if (title.compareTo(eachStartT[0]) >= 0 && title.compareTo(eachStartT[1]) <= 0) {
                startCharacters = eachStartT[0];
                for (String[] eachStartS : String1StartSet_) {
                    if (startCharacters.equals(eachStartS[0])) {
                        startCharacters = eachStartS[1];
                        break;
                    }
                }
                break;
            }
        }
        if (title.compareTo("A") >= 0 && title.compareTo("Z") <= 0) {
            startCharacters = title;
        }
        return startCharacters;
    }
}
