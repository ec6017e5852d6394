package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.rendering.ScaleSetting;

import java.util.ArrayList;

/**
 * Subclasses supply the page operations. width, height and twoPage change only through setSize,
 * and only when both dimensions are positive.
 */
public abstract class Renderer {
    /**
     * このクラスの操作に使われるロックオブジェクトです。
     */
    protected final Object lock = this;
    /**
     * コンテンツの位置情報を保持する Index クラスのリストです。
     */
    public ArrayList indexes = null;
    /**
     * 描画を行う描画領域の幅です。setSize で設定されます。
     */
    public int width;
    /**
     * 描画を行う描画領域の高さです。setSize で設定されます。
     */
    public int height;
    /**
     * 書籍が 2 ページ表示なら true、そうでないなら false。setSize で設定されます。
     */
    protected boolean twoPage;

    public enum Align {
        LEFT, CENTER, RIGHT
    }

    public enum PageSideType {
        // 見開きの左側ページを表す。
        LEFT,
        // 見開きの右側ページを表す。
        RIGHT,
        // 見開きの両ページを同時に表す。
        BOTH
    }

    public enum PageType {
        // ページを進める動きの一環として表示されるページを表す。
        FORWARD,
        // ページを戻す動きの一環として表示されるページを表す。
        BACKWARD,
        // 見開きのページを表す。
        SPREAD,
        // ページの種類が不明な状態を表す。
        UNKNOWN
    }

    /**
     * 文字列の検索結果を表すインターフェースです。
     *
     */
    public interface SearchResult {};

    /**
     * コンテンツが更新されたときに利用されるコールバックです。
     */
    public static interface ContentUpdateListener {}
    /**
     * レンダラが現在描画しているページを示します。既定では -1 を返します。
     */
    public int getCurrentIndex() {
        // -1 means no current page. Subclasses that track a page override this.
        return -1;
    }

    /**
     * レンダラが現在描画しているページの矩形を示します。既定では null を返します。
     *
     * @return
     */
    public static Rect[] getPageRects() {
        // These getters are static, so a subclass can only hide them, not override them. Calls
        // made through Renderer always get null.
        return null;
    }

    /**
     * レンダラが現在描画しているページの文字列とインデックスを示します。既定では null を返します。
     *
     * @return
     */
    public static TextAndIndex getTextAndIndex() {
        return null;
    }

    /**
     * レンダラが現在選択している範囲の輪郭を示します。既定では null を返します。
     *
     * @return
     */
    public static Path getSelectionPath() {
        return null;
    }

    /**
     * レンダラの現在の表示倍率を示します。既定では null を返します。
     *
     * @return
     */
    public static ScaleSetting getScaleSetting() {
        return null;
    }

    /**
     * 描画処理前に呼ばれます。
     */
    public void onPrepare() {

    }

    /**
     * 書籍が展開された直後に呼ばれます。
     */
    public void onUpdate() {
    }

    /**
     * 書籍を閉じる直前に呼ばれます。
     */
    public void onRelease() {
    }

    /**
     * setSize で設定された幅、2ページ表示かどうかを元に描画領域のオフセットを返します。
     * @param side
     * @param region
     * @return
     */
    protected final float getSideOffset(final PageSideType side, final RectF region) {
        // Only the right page in single-page mode is shifted. In two-page mode, or for LEFT and
        // BOTH, the offset is 0.
        if (!twoPage && side == PageSideType.RIGHT) {
            // With width 600 and no region, the offset is 600. With a region 400 wide, it is 600 *
            // 2 - 400 = 800.
            return (region == null) ? width : width * 2 - region.width();
        } else {
            return 0;
        }
    }

    /**
     * 指定位置のリンク先を返します。既定では null を返します。
     *
     * @param index
     *            本文の位置。
     * @param x
     *            X 座標。
     * @param y
     *            Y 座標。
     * @param side
     *            2 ページ表示の場合のページの位置。
     * @param hAlign
     *            水平方向の位置合わせ。
     * @return リンク先。
     */
    public LinkTarget getLinkTarget(int index, float x, float y, PageSideType side, Align hAlign) {
        return null;
    }

    /**
     * インデックスのリストを初期化します。
     */
    protected final void initIndexes() {
        // Replaces any existing list, so all earlier entries are dropped.
        indexes = new ArrayList();
    }

    /**
     * 描画領域のサイズを変更します。
     *
     * @param width
     *            描画領域の幅。
     * @param height
     *            描画領域の高さ。
     * @param twoPage
     *            書籍が 2 ページ表示なら true、そうでないなら false。
     * @return サイズの変更が正常に成功したかどうか。
     */
    public boolean setSize(int width, int height, boolean twoPage) {
        // Zero or negative sizes are rejected, and the previous width, height and twoPage stay
        // unchanged.
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
            this.twoPage = twoPage;
            return true;
        }
        return false;
    }

    /**
     * 指定位置のページを描画します。
     *
     * @param buffer
     *            描画を行うバッファ領域を含んだ PageBitmap。
     * @param index
     *            描画を行いたい本文の位置。
     * @param side
     *            2 ページ表示の場合に描画を行う位置。 ページの両側に同時に描画を行いたい場合は {@link PageSideType#BOTH}
     *            を指定します。
     * @param scale
     *            描画を行う縮尺。拡大率を倍率で指定します。
     * @param region
     *            描画を行う範囲を指定します。
     * @param hAlign
     *            水平方向の位置合わせを指定します。左寄せ、中央寄せ、右寄せが指定可能です。
     * @return 描画確認
     */
    public abstract boolean drawPage(PageBitmap buffer, int index, PageSideType side,
            float scale, RectF region, Align hAlign);

    /**
     * 指定ページの描画サイズを取得します。
     *
     * @param index
     *            指定ページの本文の位置。
     * @return 指定ページの Size.
     */
    public abstract Size2D getPageSize(int index);

    /**
     * 指定ページが存在するかどうかを確認します。
     *
     * @param index
     *            判断を行いたい本文の位置。
     * @return ページが存在しているかどうか。
     */
    public abstract boolean hasPage(int index);

    /**
     * レンダラーが準備済みかどうかを確認します。
     *
     * @return レンダラーが準備済みかどうか。
     */
    public abstract boolean isReady();

    /**
     * 指定ページの描画ページを返します。
     *
     * @param index
     *            指定ページの本文の位置。
     * @return 指定ページを表すオブジェクト。
     */
    public abstract Object getPage(int index);

    /**
     * ページ数を返します
     *
     * @return ページ数
     */
    public int getCount() {
        // Before initIndexes, the count is 0 rather than an error.
        return indexes == null ? 0 : indexes.size();
    }

    /**
     * コンテンツの位置情報を返します。
     *
     * @param index
     *            インデックスを取得したい本文の位置。
     * @return 指定位置の Index クラスです。
     */
    public final Index getIndex(int index) {
        // Returns null before initIndexes. After it, an index outside 0..getCount()-1 throws
        // IndexOutOfBoundsException from ArrayList.
        return indexes == null ? null : (Index) indexes.get(index);
    }

    /**
     * 2 ページ表示かどうかを返します。
     *
     * @return 2 ページ表示の場合は true。 2 ページ表示でない場合は false。
     */
    public boolean isTwoPage() {
        return twoPage;
    }

    /**
     * 描画領域の幅を取得します。
     * @return 幅
     */
    public final int getWidth() {
        return width;
    }

    /**
     * 描画領域の高さを取得します。
     * @return 高さ
     */
    public final int getHeight() {
        return height;
    }

    public static void clearCache() {
    }

    public static void releaseAll() {
    }
}
