/*
 * Pairs the text to display with the text the search compared against, as SearchUtils fills them
 * in.
 */
package com.talbeza.android.publis_for_android_tongli.util;

public class SearchUtils$MatchedString {
        public String displayText;
        public String matchText;

        public SearchUtils$MatchedString(String displayText, String matchText) {
            this.displayText = displayText;
            this.matchText = matchText;
        }
    }
