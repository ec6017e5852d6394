/*
 * Holds one tag-search entry parsed from raw text. The text is split on "亠" into tag code,
 * priority and a group part, and the group part is split again on "_" into group code and flag.
 * Any part that is missing keeps its "-1" default.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.StringTokenizer;

    // 有料書籍一覧タブタグ検索用の項目情報
    class SearchView$TagSearchItem {

        String tagCode = "-1";
        Integer priority = -1;
        private String groupCode = "-1";
        String groupFlag = "-1";
        String rawText = "";

        SearchView$TagSearchItem(){}

        /**
         * For example, "T1亠5亠01_1" gives tagCode T1, priority 5, groupCode 01 and groupFlag 1.
         */
        SearchView$TagSearchItem(String item){
            this.rawText = item;
            // StringTokenizer skips empty tokens, so "T1亠亠01_1" moves "01_1" into the priority
            // slot. Priority then becomes -1, and the group fields keep their defaults.
            StringTokenizer st = new StringTokenizer(item, "亠");
            if(st.hasMoreTokens()){
                this.tagCode = st.nextToken();
            }

            if(st.hasMoreTokens()) {
                String tmpPriority = st.nextToken();
                try{
                    this.priority = Integer.valueOf(tmpPriority);
                  //不正文字が含まれていた場合例外が発生し-1を保持する
                }catch(NumberFormatException e){
                    this.priority = -1;
                }
            }

            if(st.hasMoreTokens()) {
                String groupcode_flag = st.nextToken();
                // If the group part has no "_", the whole token becomes the group code and the
                // flag stays "-1".
                st = new StringTokenizer(groupcode_flag, "_");
                if(st.hasMoreTokens())
                {
                    this.groupCode = st.nextToken();
                }
                if(st.hasMoreTokens())
                {
                    this.groupFlag = st.nextToken();
                }
            }
        }
        public final String getTagCode() {
            return tagCode;
        }
        public final void setPriority(Integer priority) {
            this.priority = priority;
        }
        public final void setTagCode(String tagCode) {
            this.tagCode = tagCode;
        }
        public final Integer getPriority() {
            return priority;
        }
        public final void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }
        public final String getGroupCode() {
            return groupCode;
        }

        public final void setGroupFlag(String groupFlag) {
            this.groupFlag = groupFlag;
        }
        public final String getGroupFlag() {
            return groupFlag;
        }
        public final void setRawText(String rawText) {
            this.rawText = rawText;
        }
        public final String getRawText() {
            return rawText;
        }
    }
