/*
 * Tests whether a content item's title, publisher, series name or subtitle contains a search
 * query, and extracts the matching title or publisher segments for display. The query is
 * lowercased, and for some checks converted to hiragana or katakana by the shared StringUtils. The
 * item's title and publisher are lowercased before comparison, while the series name and subtitle
 * are compared as returned. The kind flags select fields: 1 publisher, 2 title, 8 series name, 4
 * subtitle.
 */
package com.talbeza.android.publis_for_android_tongli.util;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索機能に関しての共通的なメソッドを収めたクラス
 */
public class SearchUtils {

    /** タイトルが入力キーワードに一致する場合は、マッチしたタイトルを返す(一致しない場合はnull) */
    public static SearchUtils$MatchedString findMatchedTitle(String query, MGOnlineContentsListItem info) {
        // The title check uses query exactly as given, while the series check uses its lowercased
        // hiragana form. getTitle must be non-null because it is lowercased unconditionally.
        if (!titleContains(info, query) && !sectionContains(info, com.talbeza.android.util.StringUtils.toHiragana(query).toLowerCase())) {
            return null;
        }
        return new SearchUtils$MatchedString(info.getTitle(), info.getTitle().toLowerCase());
    }

    private static String getNormalizedPath(MGOnlineContentsListItem item) {
        return (item.getPublisher() == null ? null : item.getPublisher().toLowerCase());
    }
    private static boolean titleContains(MGOnlineContentsListItem item, String query) {
        String title = item.getTitle().toLowerCase();
        return (title == null ? false : title.contains(query));
    }
    private static boolean sectionContains(MGOnlineContentsListItem item, String query) {
        String section = item.getSeriesName();
        return (section == null ? false : section.contains(query));
    }
    private static boolean keywordContains(MGOnlineContentsListItem item, String query) {
        String keywords = item.getSubtitle();
        return (keywords == null ? false : keywords.contains(query));
    }
    private static boolean pathContains(MGOnlineContentsListItem item, String query) {
        String path = getNormalizedPath(item);
        return (path == null ? false : path.contains(query));
    }
    /**
     * 与えられたキーワードが検索種別に対して一致するかどうかを判断します。
     * @param kind 検索種別(1:パス 2:タイトル 4:キーワード 8:セクション のフラグの組み合わせ)
     * @param query 入力キーワード
     * @param info コンテンツ情報
     * @return 与えられたキーワードが検索種別に対して一致する場合はtrue、しない場合はfalse
     */
    public static boolean matches(int kind, String query, MGOnlineContentsListItem info) {
        // Each field is tried with the katakana form first, then the hiragana form, and the first
        // hit returns true. Example: kind 10 (2 | 8) checks title and series name for both forms,
        // while kind 0 returns false.
        List<String> queries = new ArrayList<String>(2);
        queries.add(com.talbeza.android.util.StringUtils.toKatakana(query).toLowerCase());
        queries.add(com.talbeza.android.util.StringUtils.toHiragana(query).toLowerCase());

        for (String q: queries) {
            if ((kind & 1) != 0 && pathContains(info, q)) {
                return true;
            }
            if ((kind & 2) != 0 && titleContains(info, q)) {
                return true;
            }
            if ((kind & 8) != 0 && sectionContains(info, q)) {
                return true;
            }
            if ((kind & 4) != 0 && keywordContains(info, q)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same field tests and order as matches, but with no case or kana conversion of query.
     */
    public static boolean matchesFlags(int kindFlags, String query, MGOnlineContentsListItem info) {
        if ((kindFlags & 1) != 0 && pathContains(info, query)) {
            return true;
        }
        if ((kindFlags & 2) != 0 && titleContains(info, query)) {
            return true;
        }
        if ((kindFlags & 8) != 0 && sectionContains(info, query)) {
            return true;
        }
        if ((kindFlags & 4) != 0 && keywordContains(info, query)) {
            return true;
        }

        return false;
    }

    public static String toLower(String str) {
        return str.toLowerCase();
    }

    public static String normalize(String str) {
        return com.talbeza.android.util.StringUtils.toHiragana(str).toLowerCase();
    }

    /**
     * パスを"/"で区切った各要素のうち、入力文字列を含むものを返します。
     * @param query 入力された文字列
     * @param info コンテンツ情報
     * @return マッチした文字列リスト
     */

    public static List findMatchedParts(String query, MGOnlineContentsListItem info) {
        // Despite its name, katakanaQuery is only the lowercased query. It is compared against the
        // lowercased publisher segments, and the hiragana form against subtitle segments.
        String katakanaQuery = query.toLowerCase();
        String hiraganaQuery = com.talbeza.android.util.StringUtils.toHiragana(query).toLowerCase();

        List<SearchUtils$MatchedString> result = new ArrayList<SearchUtils$MatchedString>();

        String path = getNormalizedPath(info);
        String displayPath = info.getPublisher();
        if (displayPath == null || path == null) {
            return result;
        }
        String[] matchLevels = path.split("/");
        String[] parts = displayPath.split("/");
        String[] sections = null;
        if (info.getSubtitle() != null) {
            sections = info.getSubtitle().split("/");
        }

        // Only indexes present in every split array are visited. Example: publisher "a/b/c" with
        // subtitle "x/y" checks two segments. A match yields the publisher part for display, with
        // the subtitle part as match text, or the lowercased publisher part when there is no
        // subtitle.
        int length = Math.min(parts.length, matchLevels.length);
        if (sections != null){
            length = Math.min(length, sections.length);
        }
        for (int i = 0; i < length; i++) {
            if (matchLevels[i].contains(katakanaQuery) || (sections != null && sections[i].contains(hiraganaQuery))) {
                if (sections == null){
                    result.add(new SearchUtils$MatchedString(parts[i], matchLevels[i]));
                }else{
                    result.add(new SearchUtils$MatchedString(parts[i], sections[i]));
                }
            }
        }
        return result;
    }

}
