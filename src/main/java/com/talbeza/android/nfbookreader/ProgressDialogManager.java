/*
 * Contract for a progress dialog shown during slow work: show takes a Situation saying whether a
 * book is being unpacked or the current or a neighbouring page is being drawn, and dismiss hides
 * the dialog.
 */
package com.talbeza.android.nfbookreader;

/**
 * 書籍の展開やページ描画など、一定以上の時間を要する処理に対応したプログレスダイアログ表示を担当する
 */
public interface ProgressDialogManager {
    /**
     * 状況に応じたプログレスダイアログ表示を開始する
     *
     * @param situation
     */
    public abstract void show(Situation situation);
    /**
     *
     * プログレスダイアログを非表示にする
     */
    public abstract void dismiss();
    /**
     * プログレスダイアログ表示を行う状況を表す
     */
    public enum Situation {
        BOOK_CREATION,      // 書籍の展開時
        DRAWING_CURRENT,    // 現在のページ描画時
        DRAWING_NEIGHBOR;   // めくり先のページ描画時
    }
}
