package com.talbeza.android.publis_for_android_tongli;

/**
 * Methods are looked up by name through reflection in UriAction.callExtension;
 * returning true marks the URI as handled.
 */
public interface UriAction$UriActionExtendInterface {

    /**
     * Method names must match the strings passed to callExtension, and parameter counts the number
     * of arguments passed there. Renaming either makes dispatch return false.
     */
    boolean openAccountAuthScreen(String uri);

    boolean openItunes(String uri);

    boolean openWebView(String webUri);

    boolean openBrowser(String browserUri);

    boolean openYoutube(String uri);

    boolean openMailer(String uri);

    boolean openStoreContent(String uri, String id);

    /**
     * id and page may be null when the view URI lacks a path or a page parameter.
     */
    boolean openViewer(String uri, String id, String page);

    /**
     * search and searchtitle may be null when the store URI lacks those parameters.
     */
    boolean openStoreSearch(String uri, String search, String searchtitle);

    boolean openStoreTag(String uri, String taggroupid, String tagid, String searchtitle);

    boolean openVideo(String videoUri);

    boolean openPvList(String pvUri);

    boolean openWallpaper(String wallpaperUri);

    boolean openGame(String gameUri, String gameHomeUrl);

    boolean openNetAd(String netAdUri, String spotId);


    boolean openDial(String dialUri);

    boolean openContentsList(String contentsUri);

    boolean openNews(String newsUri);

    /**
     * ブックリストを表示します
     */
    public boolean openBookShelf(String bookShelfUri);

    /**
     * 最終購読を表示します
     */
    public boolean openLastBook(String lastBookUri);

}
