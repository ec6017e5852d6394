/*
 * View helpers. One walks a view tree depth-first, removing listeners, animations, drawables,
 * drawing cache and focus from each view before recursing into its children. Two others sum a
 * view's vertical or horizontal padding. Those two log an error and return 0 when the view is
 * null.
 */
package com.talbeza.android.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

/**
 * {@link android.view.View} 関連のユーティリティクラスです。<br>
 *
 */

public final class ViewUtil {

    /**
     * ビューのリスナ関係を全て解除します。<br>
     * 子ビューに対しても再帰的に処理されます。
     * @param v リスナ関係を解除する対象ビュー
     */
    public static void clearListeners(View v) {
        // A null v fails at v.setOnClickListener with NullPointerException. ListView is tested
        // before AdapterView because it is a subclass that also has a scroll listener. AdapterView
        // stays out of the setOnClickListener path because it throws a RuntimeException from that
        // method.
        if (v instanceof ListView) {
            ((ListView) v).setOnItemClickListener(null);
            ((ListView) v).setOnScrollListener(null);
        } else if (v instanceof AdapterView) {
            ((AdapterView) v).setOnItemClickListener(null);
        } else {
            v.setOnClickListener(null);
        }
        // These listeners exist on every View and are cleared whatever the view's type.
        v.setOnCreateContextMenuListener(null);
        v.setOnFocusChangeListener(null);
        v.setOnKeyListener(null);
        v.setOnLongClickListener(null);
        v.setOnTouchListener(null);

        // RadioButton also appears in the drawable chain below, so it loses both its editor action
        // listener and its button drawable.
        if (v instanceof EditText) {
            ((EditText) v).setOnEditorActionListener(null);
        } else if (v instanceof RadioGroup) {
            ((RadioGroup) v).setOnCheckedChangeListener(null);
            ((RadioGroup) v).setOnHierarchyChangeListener(null);
        } else if (v instanceof RadioButton) {
            ((RadioButton) v).setOnEditorActionListener(null);
        }

        // アニメーション関連の処理
        if (v.getAnimation() != null) {
            // Each of these steps calls getAnimation again, so they must run before
            // setAnimation(null), after which getAnimation returns null.
            v.getAnimation().reset();
            v.getAnimation().setAnimationListener(null);
            v.setAnimation(null);
        }
        // A ViewAnimator holds separate in and out animations that getAnimation does not return,
        // so each is cleared the same way.
        if (v instanceof ViewAnimator) {
            if (((ViewAnimator) v).getInAnimation() != null) {
                ((ViewAnimator) v).getInAnimation().reset();
                ((ViewAnimator) v).getInAnimation().setAnimationListener(null);
                ((ViewAnimator) v).setInAnimation(null);
            }
            if (((ViewAnimator) v).getOutAnimation() != null) {
                ((ViewAnimator) v).getOutAnimation().reset();
                ((ViewAnimator) v).getOutAnimation().setAnimationListener(null);
                ((ViewAnimator) v).setOutAnimation(null);
            }
        }

        // ドローアブルの処理
        if (v instanceof ImageButton) {
            ((ImageButton) v).setImageDrawable(null);
        } else if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        } else if (v instanceof SeekBar) {
            ((SeekBar) v).setProgressDrawable(null);
            ((SeekBar) v).setThumb(null);
        } else if (v instanceof RadioButton) {
            ((RadioButton) v).setButtonDrawable(null);
        }
        // Every view loses its background here, after the type-specific drawables above.
        // ImageButton is an ImageView, so the first two branches of that chain do the same work.
        v.setBackgroundDrawable(null);

        // 描画キャッシュ解放
        v.destroyDrawingCache();
        // フォーカスを解除
        v.clearFocus();

        // Children are handled after their parent, depth-first in index order.
        if (v instanceof ViewGroup) {
            // The count is read once, so the loop relies on clearing a child not adding or
            // removing siblings.
            int count = ((ViewGroup) v).getChildCount();
            for (int pos = 0; pos < count; ++pos) {
                //　子ビューを再帰的に解除してゆく
                clearListeners(((ViewGroup) v).getChildAt(pos));
            }
        }
    }

    /**
     * 引数のviewの上下のpaddingの合計を返します。
     *
     * @param view TextviewやImageviewなどの各種View
     * @return 引数のviewの上下のpaddingの合計
     */
    public static int getViewVerticalPadding(View view){
        int ret = 0;

        // A null view yields 0, the same value as a view with no padding, so callers cannot tell
        // the two apart by the result.
        if(view == null) {
            Log.e("PUBLIS",
                    "ViewUtil::getViewVerticalPadding error end because input view is null!!");
            return ret;
        }

        // For example, top padding 8 and bottom padding 12 give 20.
        ret += view.getPaddingTop() + view.getPaddingBottom();

        return ret;
    }

    /**
     * 引数のviewの左右のpaddingの合計を返します。
     *
     * @param view TextviewやImageviewなどの各種View
     * @return 引数のviewの左右のpaddingの合計
     */
    public static int getViewHorizontalPadding(View view){
        int ret = 0;
        // Same null handling as the vertical version: log an error and return 0.
        if(view == null) {
            Log.e("PUBLIS",
                    "ViewUtil::getViewHorizontalPadding error end because input view is null!!");
            return ret;
        }

        // Uses left and right padding; for example, 4 and 6 give 10.
        ret += view.getPaddingLeft() + view.getPaddingRight();

      return ret;
    }
}
