/*
 * Selects which RSS cache list a news view shows: articles or the rest.
 */
package com.talbeza.android.publis_for_android_tongli.news;

public enum NewsPvListView$NewsPvListType {
    NEWS_LIST,
    PV_LIST
}
