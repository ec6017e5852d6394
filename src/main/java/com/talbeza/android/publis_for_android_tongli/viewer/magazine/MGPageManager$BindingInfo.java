package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 電子ブックの実ページから表示ページを設定・変換する綴じ方バインディングの基本となるインターフェース。
 *
 */
interface MGPageManager$BindingInfo {
    /**
     * 表示ページ・実ページ・綴じ方・表紙タイプを現在の状態から取得します。
     * @param beforOrAfter 0:表示ページ->実ページ 1:実ページ->表示ページ
     * @param loadPage 実ページ or 表示ページ
     * @return 実ページ or 表示ページ
     */
    public abstract int getConvertRealPage (int permisCoverType, int beforOrAfter, int loadPage);

    /**
     * 引数の表示ページが論理的な最後側のページであるかを
     * 取得します
     * @param permisCoverType 表紙タイプ
     * @param loadPage 表示ページ
     * @param bindinType 綴じ方向
     * @return true:表示ページが(論理的な)最後のページ
     * 		   false:表示ページが(論理的な)最後のページではないページ
     */
    public abstract boolean isLogicalTailPage (int permisCoverType, int loadPage, int bindinType);

    /**
     * 設定表紙タイプから論理ページ数を取得します
     * @param permisCoverType 表紙タイプ
     * @return 表示用の提供ページ数(論理ページ数)
     */
    public abstract int getLogicalTotalPageNum (int permisCoverType);

    /**
     * 表紙タイプから
     * ロジカル最後側のページを取得します
     * @param permisCoverType 表紙タイプ
     * @return ロジカル最後のページ
     */
    public abstract int getLogicalTailPage (int permisCoverType);

    /**
     * 引数の実ページが無効ページかを取得します
     * @param permisCoverType 表紙タイプ
     * @param realPageNum 実ページ
     * @return true:無効 false:有効
     */
    public abstract boolean isDisablePage (int permisCoverType, int realPageNum);

    /**
     * 引数の表示ページが論理的な最初側のページであるかを
     * 取得します
     * @param permisCoverType 表紙タイプ
     * @param loadPage 表示ページ
     * @param bindinType 綴じ方
     * @return true:表示ページが(論理的な)最初のページ
     * 		   false:表示ページが(論理的な)最初のページではないページ
     */
    public abstract boolean isLogicalHeadPage (int permisCoverType, int loadPage, int bindinType);

    /**
     * 表示ページ・実ページ・綴じ方・表紙タイプ
     * 現在の状態から取得します。
     * 表紙裏表紙の場合用に変換します。
     * @param beforOrAfter 変換方向
     * @param loadPage 実ページ or 表示ページ
     * @return 変換後のページ
     */
    public abstract int getConvertDisplayIncludeHeadAndTailPage (
            int permisCoverType, int beforOrAfter, int loadPage);

    /**
     * 実ページを割込みページに変換するメソッド
     * @param realPage 実ページ
     * @return 割込みページ
     */
    public abstract int convertLookInsideLoadPage (int permisCoverType, int realPage, int startPage, int pageCount, int lookInsidePageIndex);

    /**
     * 割込みページを実ページに変換するメソッド
     * @param loadPage 割り込みページ
     * @return 実ページ
     */
    public abstract int convertLookInsideRealPage (int permisCoverType, int beforOrAfter, int loadPage, int lookInsidePageIndex);

    /**
     * 許可ページ数と割込み挿入範囲から割込み挿入ページを取得するメソッド
     * @return 割込み挿入ページ
     */
    public abstract int convertRealPage (int permisCoverType, int totalPermisNum, int startPage, int pageCount);

    /**
     * 割込み挿入情報に基づいて割込み更新時に表示する擬似総ページ数を取得するメソッド
     * @return 割込み用の擬似総ページ数
     */
    public abstract int getLookInsideReplaceTotalPageNum (int permisCoverType, int totalPermisNum, int startPage, int pageCount);

    /**
     * 設定表紙タイプ・割込み挿入ページから割込み用の論理ページ数を取得します
     * @param lookInsidePageIndex 割込み挿入ページ
     * @return 表示用の提供ページ数(論理ページ数)
     */
    public abstract int getLookInsideTotalPageNum (int permisCoverType, int lookInsidePageIndex);

    /**
     * 引数の表示ページが無効ページかを取得します(割り込み表示中用)
     * @param totalPageNum 実ページ
     * @return true:無効 false:有効
     */
    public abstract boolean isLookInsideDisablePage (int permisCoverType, int totalPageNum, int lookInsidePageIndex);

}
