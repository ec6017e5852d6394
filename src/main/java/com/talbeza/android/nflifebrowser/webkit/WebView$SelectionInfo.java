/*
 * Holds one selection as start and end node indexes with their offsets, plus the selected text.
 * Values are set only in the constructor and read through accessor methods, so an instance does
 * not change after it is built.
 */
package com.talbeza.android.nflifebrowser.webkit;

    public class WebView$SelectionInfo {
        public WebView$SelectionInfo(int startNodeIndex, int startOffset, int endNodeIndex,
                int endOffset, String text) {
            mStartNodeIndex = startNodeIndex;
            mStartOffset = startOffset;
            mEndNodeIndex = endNodeIndex;
            mEndOffset = endOffset;
            mText = text;
        }

        public int endNodeIndex() {
            return mEndNodeIndex;
        }

        public int endOffset() {
            return mEndOffset;
        }

        public int startNodeIndex() {
            return mStartNodeIndex;
        }

        public int startOffset() {
            return mStartOffset;
        }

        public String text() {
            return mText;
        }

        private int mStartNodeIndex;
        private int mStartOffset;
        private int mEndNodeIndex;
        private int mEndOffset;
        private String mText;
    }
