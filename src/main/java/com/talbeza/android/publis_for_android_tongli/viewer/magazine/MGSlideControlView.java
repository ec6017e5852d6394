/*
 * Manages the magazine viewer's overlay panel, which holds a progress bar and a thumbnail button,
 * and shows or hides it with 500 ms alpha fades run on the button. Each listener field is non-null
 * only while its own fade runs, so it also serves as an "in progress" flag. A show or hide that
 * interrupts the other fade finishes that fade by calling its end handler directly. The hidden
 * flag turns true once showing completes and false when hiding starts, and isControlsVisible reads
 * it. A click on the button asks the activity's view menu to open the page switcher.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talbeza.android.publis_for_android_tongli.R;

public class MGSlideControlView implements View.OnClickListener {
    // サムネイル表示/非表示用UIのRootView
    final View rootView;
    // プログレスバー
    final ProgressBar progressBar;
    // サムネイルボタン
    final Button button;

    protected MGViewerActivity activity;
    boolean hidden = false;

    // アニメーションリスナー
    Animation.AnimationListener showListener = null;
    Animation.AnimationListener hideListener = null;

    /**
     * マガジンのサムネイル・シークバー等のUIを表すクラス
     *
     * @param context        コンテキスト
     * @param slideControlUi サムネイル・シークバー等のUI
     */
    public MGSlideControlView(Context context, View slideControlUi) {
        // The context must be the MGViewerActivity itself, or this cast throws ClassCastException;
        // the reference is kept to reach the view manager on clicks.
        activity = (MGViewerActivity) context;

        // コンテンツのUIを設定する
        rootView = slideControlUi;
        progressBar = (ProgressBar) rootView.findViewById(R.id.jump_progress);
        button = (Button) rootView.findViewById(R.id.svc_show_thumbnail_view);
        button.setOnClickListener(this);
        // Starts collapsed: if the panel is visible it is set GONE at once without a fade, and
        // hidden becomes false.
        hideControls(false);
    }

    /**
     * Every key except BACK is allowed; unlike handleKeyDown, MENU has no side effect here.
     */
    public static boolean isKeyAllowed(int keyCode) {
        return isNotBackKey(keyCode);
    }

    private static boolean isNotBackKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return true;
        }
    }

    /**
     * UIを表示する
     *
     */
    public final void showControls(boolean animationActive) {

        // Does nothing while a show fade is running or while hidden is true after a completed
        // show, so repeated calls don't restart the fade.
        if (showListener == null && !hidden) {
            if (hideListener != null) {
                // A running hide fade is cancelled and its end handler is run by hand, so the
                // views go GONE and hideListener is cleared before they are made visible again.
                button.clearAnimation();
                if (hideListener != null) {
                    hideListener.onAnimationEnd(null);
                }
            }
            rootView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);

            // アニメーションの設定
            if (animationActive) {
                Animation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                showListener = new Animation.AnimationListener() {

                    public void onAnimationEnd(Animation animation) {
                        // Set only when the fade ends, so a hideControls call during the fade
                        // still leaves hidden false after it.
                        hidden = true;
                        showListener = null;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                };
                anim.setAnimationListener(showListener);
                button.startAnimation(anim);
            } else {
                hidden = true;
            }
        }
    }

    /**
     * UIを非表示にする
     *
     */
    public final void hideControls(boolean animationActive) {

        // Skipped while a hide fade runs or when the panel isn't VISIBLE, so a second call can't
        // stack a new fade.
        if (hideListener == null && rootView.getVisibility() == View.VISIBLE) {
            // アニメーションの設定
            if (animationActive) {
                Animation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                hideListener = new Animation.AnimationListener() {

                    public void onAnimationEnd(Animation animation) {
                        rootView.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        // Only the animated path hides the progress bar; the immediate path below
                        // leaves its visibility as it is.
                        progressBar.setVisibility(View.GONE);
                        hideListener = null;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                };
                anim.setAnimationListener(hideListener);
                button.startAnimation(anim);
                if (showListener != null) {
                    // Ends an interrupted show fade so that showListener is cleared; the hidden =
                    // true it sets is overwritten just below.
                    showListener.onAnimationEnd(null);
                }
            } else {
                rootView.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
            }
            hidden = false;
        }
    }

    public final boolean isControlsVisible() {

        // True while the root view is on screen, or after a show has completed even if isShown
        // reports otherwise.
        return (rootView.isShown() || hidden);
    }

    public final View getRootView() {

        return rootView;
    }

    /**
     * MENU hides the panel with a fade and is consumed (true); BACK returns false; any other key
     * returns true.
     */
    public final boolean handleKeyDown(int keyCode) {

        boolean result = true;
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            this.hideControls(true);
        } else {
            result = isNotBackKey(keyCode);
        }
        return result;
    }

    public final void showProgress() {

        // The bar is shown only while the panel itself is VISIBLE.
        if (rootView.getVisibility() == View.VISIBLE && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {

        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * クリックリスナー
     */
    public void onClick(View v) {
        // Identity check: only clicks from the thumbnail button open the page switcher.
        if (button == v) {
            // サムネイル一覧表示
            this.activity.viewManager.getViewMenu().showPageSwitcher();
        }
    }
}
