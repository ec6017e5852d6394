/*
 * Gathers the text to speak for read-aloud from the pages shown in a PublisPageView, cutting it at
 * punctuation so each spoken chunk starts and stops at a punctuation mark. getText returns the
 * current chunk plus a look-ahead chunk from the following page. It keeps pageIndex and charOffset
 * between calls, so a continuation call resumes where the previous look-ahead stopped. The static
 * helpers find the first or last punctuation match and join fragments.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.nfbookreader.publis.PublisPageView;

import java.util.Arrays;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextManagerForReadAloud {
    /**
     * Matches text starting with an ASCII letter or a letter from the two other listed ranges;
     * appendText pairs it with trailingLatinPattern.
     */
    private static final Pattern leadingLatinPattern = Pattern.compile("^[a-zA-Z\uff41-\uff5a\uff21-\uff3a]");
    /**
     * Matches any single listed punctuation or closing-bracket character; its matches are the cut
     * points.
     */
    private static final Pattern punctuationPattern = Pattern.compile("[\u3002.\uff0e\u3001,\uff0c\u300d\u2026\uff01!\uff1f\\?\uff5d\\}\u300f\u3011\u300d\uff63\uff09\\)\uff3d\\]\u226b\u300b\uff1e\u3009\u3015]");
    private static final Pattern trailingLatinPattern = Pattern.compile("[a-zA-Z\uff41-\uff5a\uff21-\uff3a]$");
    /**
     * Same set as punctuationPattern anchored at the end, so it tests whether text already ends on
     * a cut point.
     */
    private static final Pattern trailingPunctuationPattern = Pattern.compile("[\u3002.\uff0e\u3001,\uff0c\u300d\u2026\uff01!\uff1f\\?\uff5d\\}\u300f\u3011\u300d\uff63\uff09\\)\uff3d\\]\u226b\u300b\uff1e\u3009\u3015]$");
    /**
     * Must be set before getText, which dereferences it without a check.
     */
    PublisPageView pageView;
    /**
     * Page where a continuation read starts.
     */
    int pageIndex;
    /**
     * Offset in that page of the first character not yet returned.
     */
    int charOffset;

    /**
     * Returns the first match's start, or -1 for no match or a null argument; punctuation in
     * "ab,cd" gives 2.
     */
    private static int indexOfFirst(Pattern pattern, String input) {
        if (pattern == null || input == null) {
            return -1;
        }
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.toMatchResult().start();
        }
        return -1;
    }

    // inserts a space between two Latin words so they are not read as one
    private static void appendText(StringBuilder sb, String str) {
        if (sb == null || str == null) {
            return;
        }
        if (containsMatch(trailingLatinPattern, sb.toString()) && containsMatch(leadingLatinPattern, str)) {
            sb.append(" ");
        }
        sb.append(str);
    }

    /**
     * Walks to the final match and returns the index just past it, or -1; "a,b,c" gives 4.
     */
    private static int indexAfterLast(Pattern pattern, String input) {
        if (pattern == null || input == null) {
            return -1;
        }
        Matcher matcher = pattern.matcher(input);
        MatchResult matchResult = null;
        while (matcher.find()) {
            matchResult = matcher.toMatchResult();
        }
        if (matchResult != null) {
            return matchResult.end();
        }
        return -1;
    }

    private static boolean containsMatch(Pattern pattern, String str) {
        return pattern != null && str != null && pattern.matcher(str).find();
    }

    /**
     * Returns {text to speak now, look-ahead text}; both stay empty if pageIndexes stops matching
     * the view's current pages at any check. pageIndexes needs at least one entry. It is
     * synchronized, so concurrent calls cannot interleave their position updates.
     */
    public final synchronized String[] getText(int[] pageIndexes, boolean isContinuation) {
        int i = 0;
        if (!isContinuation) {
            this.pageIndex = 0;
            this.charOffset = 0;
        }
        String[] result = {"", ""};
        StringBuilder textBuilder = new StringBuilder();
        int firstPageIndexMinusOne = pageIndexes[0] - 1;
        // On a fresh read, the tail of the previous page after its last punctuation is prepended:
        // for "ab,cd" the index is 3, so "cd" is added. A page with no punctuation, or one ending
        // on punctuation, adds nothing.
        if (!isContinuation && this.pageView.hasPage(firstPageIndexMinusOne)) {
            if (Arrays.equals(pageIndexes, this.pageView.getCurrentPageNums())) {
                String previousPageText = this.pageView.getPageText(firstPageIndexMinusOne);
                if (previousPageText != null) {
                    int punctuationEndIndex = indexAfterLast(punctuationPattern, previousPageText);
                    if (punctuationEndIndex != -1 && previousPageText.length() > punctuationEndIndex) {
                        appendText(textBuilder, previousPageText.substring(punctuationEndIndex));
                    }
                }
            } else {
                return result;
            }
        }
        int length = pageIndexes.length;
        while (i < length) {
            int pageIndex = pageIndexes[i];
            // Re-checked before each page, so a page change mid-loop abandons the whole result.
            if (!Arrays.equals(pageIndexes, this.pageView.getCurrentPageNums())) {
                return result;
            }
            String pageText = this.pageView.getPageText(pageIndex);
            if (pageText != null) {
                // A saved offset applies only to the page it was recorded for. With pageIndex 5
                // and charOffset 3 saved, a continuation over {5} skips page 5's first 3
                // characters.
                if (pageIndex != this.pageIndex) {
                    this.charOffset = 0;
                }
                // An offset at or past the end adds nothing for this page.
                if (pageText.length() > this.charOffset) {
                    appendText(textBuilder, pageText.substring(this.charOffset));
                } else {
                    Log.e("PUBLIS", "TextManagerForReadAloud#getText length of the currentText is not enough");
                }
            }
            // After the loop, pageIndex is one past the last listed page and charOffset is 0.
            this.pageIndex = pageIndex + 1;
            this.charOffset = 0;
            i++;
        }
        if (Arrays.equals(pageIndexes, this.pageView.getCurrentPageNums())) {
            String nextPageText = this.pageView.getPageText(this.pageIndex);
            String currentText = textBuilder.toString();
            StringBuilder nextTextBuilder = new StringBuilder();
            // When the gathered text is non-empty but does not end on punctuation, the next page
            // is read up to and including its first punctuation: "xy,z" appends "xy," and sets
            // charOffset to 3.
            if (!(currentText.length() == 0 || indexOfFirst(trailingPunctuationPattern, currentText) >= 0 || nextPageText == null)) {
                int punctuationStartIndex = indexOfFirst(punctuationPattern, nextPageText);
                if (punctuationStartIndex >= 0) {
                    appendText(textBuilder, nextPageText.substring(0, punctuationStartIndex + 1));
                    this.charOffset = punctuationStartIndex + 1;
                }
            }
            if (nextPageText != null) {
                // The look-ahead spans from charOffset to just past the next page's last
                // punctuation. With "xy,z,w" and charOffset 3 it is "z,", and charOffset becomes
                // 5. With no punctuation, or none after charOffset, the look-ahead stays empty.
                int punctuationEndIndex2 = indexAfterLast(punctuationPattern, nextPageText);
                if (punctuationEndIndex2 == -1 || nextPageText.length() < punctuationEndIndex2 || this.charOffset >= punctuationEndIndex2) {
                    Log.e("PUBLIS", "TextManagerForReadAloud#getText nextText is not create endPos:" + punctuationEndIndex2 + " length:" + nextPageText.length() + " position:" + this.charOffset);
                } else {
                    appendText(nextTextBuilder, nextPageText.substring(this.charOffset, punctuationEndIndex2));
                    this.charOffset = punctuationEndIndex2;
                }
            }
            // The results are only filled while the pages still match, but pageIndex and
            // charOffset have already advanced either way.
            result[0] = textBuilder.toString();
            result[1] = nextTextBuilder.toString();
        }
        return result;
    }
}
