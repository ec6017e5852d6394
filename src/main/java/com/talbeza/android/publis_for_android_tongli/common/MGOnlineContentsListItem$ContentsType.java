/*
 * Lists the viewing formats an item can have. fromString maps a type name to a constant regardless
 * of letter case and gives none for null.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * コンテンツの閲覧形式を表す。
 */
public enum MGOnlineContentsListItem$ContentsType {
    /**
     * 不明な場合
     */
    none,
    
    /**
     * 壁紙
     */
    wallpaper,
    
    /**
     * 動画
     */
    video,
    
    /**
     * 音声(音楽)
     */
    sound,
    
    /**
     * 書籍(小説)
     */
    novel,
    
    /**
     * 書籍(コミック)
     */
    comic,
    
    /**
     * 書籍(文庫)
     */
    bunko,
    
    /**
     * 雑誌
     */
    magazine,
    
    bulk_buying;
    
    
    /**
     * 文字列からenumのContentsTypeを得る。nullの場合、ContentsType.noneを返す。
     * @param typeString
     * @return ContentsType
     */
    public static MGOnlineContentsListItem$ContentsType fromString(String typeString) {
        // The text is lowercased before valueOf, so "COMIC" yields comic. A name matching no
        // constant makes valueOf throw IllegalArgumentException, which parseContentsType catches.
        return ((typeString != null) ? valueOf(typeString.toLowerCase()) : none); 
    }
}
