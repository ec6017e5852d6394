/*
 * Draws a tap-area highlight in its own overlay window. The constructor inflates indicator_view,
 * keeps one pair of bars according to wideLayout, and adds the hidden view to the WindowManager.
 * show makes the view visible, sizes the bars from ViewerUtil, fades the highlights in and posts
 * hideRunnable to run 7 s later; on timeout it either fades out or hides and removes the view.
 * When a fade ends the view is hidden, and if removeOnAnimationEnd is set it is also removed from
 * the window manager and nulled. After that, this instance cannot be shown again.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.util.AnimationUtils;

/**
 * タップエリア表示用クラス
 */
public class TapAreaIndicator implements AnimationListener {

    /**
     * インジケータを画面にただ載せるだけのためのレイアウトパラメーター
     */
    private final LayoutParams      params       = new LayoutParams();
    
    /**
     * The overlay window is added here in the constructor and stays until removeIndicatorView
     * runs.
     */
    private final WindowManager     windowManager;
    
    /**
     * indicator_view.xml のルートになっているView
     */
    private LinearLayout            indicatorView = null;
    
    /**
     * フェードさせる主ハイライト
     */
    private RelativeLayout          primaryHighlight = null;
    
    /**
     * Bars 1 and 2 are used when wideLayout is false and bars 3 and 4 when it is true; the other
     * pair stays GONE.
     */
    private View                    firstBar = null;
    private View                    secondBar = null;
    private View                    thirdBar = null;
    private View                    fourthBar = null;
    
    /**
     * 選択色のビューになっているView
     */
    private RelativeLayout          secondaryHighlight = null;
    
    /**
     * タイムアウト時にフェードアニメーションを行うか
     */
    boolean                          animateOnTimeout = false;
    
    /**
     * コンストラクタで指定されたwideLayoutの値を保持するフィールド。
     * wideLayout == true(default):画面を左右に2分割するようなタップエリアを設定したい場合
     * wideLayout == false:画面を上下に2分割するようなタップエリアを設定したい場合
     */
    private final boolean           wideLayout;
    
    /**
     * 一定時間後に隠すためのハンドラ
     */
    private final Handler           handler      = new Handler();
    
    /**
     * animateOnTimeout is read when the timer fires, not when it is posted, so show can set it
     * after posting.
     */
    private final Runnable          hideRunnable = new Runnable() {
        public void run() {
            if (animateOnTimeout) {
                startFadeAnimation();
            } else {
                hideAndRemove();
            }
        }
    };

    /**
     * アニメーションが終わった状態になったらそのインジケータをなくすようにするか
     */
    private boolean                 removeOnAnimationEnd = false;

    public TapAreaIndicator(Context context) {
        this(context, true);
    }

    /**
     * @param wideLayout
     *            true:画面を左右に2分割するようなタップエリアを設定したい場合
     *            false:画面を上下に2分割するようなタップエリアを設定したい場合
     */
    public TapAreaIndicator(Context context, boolean wideLayout) {
        
        this.wideLayout = wideLayout;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        params.alpha = 1.0f;
        // This is a full-screen, transparent, toast-type window. FLAG_NOT_TOUCHABLE lets every
        // touch pass to the window below, so the indicator never intercepts taps.
        params.type = LayoutParams.TYPE_TOAST;
        params.flags |=  
                LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_NOT_FOCUSABLE | 
                LayoutParams.FLAG_NOT_TOUCHABLE;
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;
        params.format = PixelFormat.TRANSPARENT;

        indicatorView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.indicator_view, null);
        
        primaryHighlight = (RelativeLayout) indicatorView.findViewById(R.id
                .indicator_primary_highlight);
        
        firstBar = (View) indicatorView.findViewById(R.id.primary_highlight_bar_1);
        secondBar = (View) indicatorView.findViewById(R.id.primary_highlight_bar_2);
        thirdBar = (View) indicatorView.findViewById(R.id.primary_highlight_bar_3);
        fourthBar = (View) indicatorView.findViewById(R.id.primary_highlight_bar_4);
        
        if (this.wideLayout) {
            // 3.4番目のビューを表示
            firstBar.setVisibility(View.GONE);
            secondBar.setVisibility(View.GONE);
        } else {
            // 1.2番目のビューを表示
            thirdBar.setVisibility(View.GONE);
            fourthBar.setVisibility(View.GONE);
        }
        
        secondaryHighlight = ((RelativeLayout) indicatorView.findViewById(R.id.indicator_secondary_highlight));
        secondaryHighlight.setVisibility(View.GONE);

        // The view starts GONE but is added right away, so each instance holds a window until it
        // is removed.
        indicatorView.setVisibility(View.GONE);
        windowManager.addView(indicatorView, params);
    }

    /**
     * インジケーターを非表示にするためのメソッド
     */
    private void removeIndicatorView() {
        
        // Nulling the field makes a second call do nothing, and it makes every later showIndicator
        // skip its work.
        if (indicatorView != null) {
            windowManager.removeView(indicatorView);
            indicatorView = null;
        }
    }
    
    /**
     * ハイライトのフェードアウトアニメーションを開始する。
     */
    final void startFadeAnimation() {
        
        // The secondary highlight fades only if the primary one started as well. Both animations
        // report to onAnimationEnd, which can therefore run twice for one fade.
        if (canStartPrimaryFade()) {
            AlphaAnimation animation = new AlphaAnimation(0.6f, 0.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(this);
            
            primaryHighlight.startAnimation(animation);
            
            if (canStartSecondaryFade()) {
                animation = new AlphaAnimation(0.9f, 0.0f);
                animation.setDuration(1000);
                animation.setAnimationListener(this);
                
                secondaryHighlight.startAnimation(animation);
            }
        }
    }
    
    /**
     * 主ハイライトでフェードを開始できるか
     * 
     * @return boolean 主ハイライトでフェードを開始できる場合のみtrue、それ以外はfalse
     */
    private boolean canStartPrimaryFade() {
        boolean ret = false;
        
        // An animation that has started counts as busy until onAnimationEnd clears it, so a fade
        // already running is not restarted.
        if (indicatorView != null && indicatorView.getVisibility() == View.VISIBLE
                && primaryHighlight != null) {
            Animation tapAnimation = primaryHighlight.getAnimation();
            
            if (tapAnimation == null || !tapAnimation.hasStarted()) {
                ret = true;
            }
        }
        
        return ret;
    }

    /**
     * 選択色のビューでフェードを開始できるか
     * 
     * @return boolean 選択色のビューでフェードを開始できる場合のみtrue、それ以外はfalse
     */
    private boolean canStartSecondaryFade() {
        boolean ret = false;
        
        // This also requires the secondary highlight to be VISIBLE, and show is the only method
        // that sets it so.
        if (indicatorView != null && indicatorView.getVisibility() == View.VISIBLE &&
                secondaryHighlight != null && secondaryHighlight.getVisibility() == View.VISIBLE) {
            Animation tapAnimation = secondaryHighlight.getAnimation();
            
            if (tapAnimation == null || !tapAnimation.hasStarted()) {
                ret = true;
            }
        }
        
        return ret;
    }
    
    /**
     * インジケーターを非表示の状態に設定する (アニメーション終了時以外の呼び出し)
     */
    private void hideIndicator() {
        
        // Both highlights' animations are reset and the pending timeout is cancelled before
        // hiding, so no later fade or timeout acts on the hidden view.
        if (primaryHighlight != null) {
            AnimationUtils.resetAnimation(primaryHighlight);
        }
        
        if (secondaryHighlight != null) {
            AnimationUtils.resetAnimation(secondaryHighlight);
        }
        
        handler.removeCallbacks(hideRunnable);
        
        if (indicatorView != null) {
            indicatorView.setVisibility(View.GONE);
        }
    }
    
    /**
     * インジケーターを非表示にして取り除く
     */
    public final void hideAndRemove() {
        hideIndicator();
        removeIndicatorView();
    }
    
    /**
     * 画面のサイズに合わせてインジケータのサイズを設定する。
     * 
     * @param context コンテキスト
     */
    public final void resize(Context context) {
        
        // This returns early if any bar was not found in the layout.
        if (firstBar == null || secondBar == null || thirdBar == null || fourthBar == null) {
            return;
        }
        
        if (wideLayout) {
            // 3.4番目のビューのサイズを設定
            int tapAreaWidth = ViewerUtil.getTapAreaWidth(context);
            int menuHeight = ViewerUtil.getAvailableMenuHeight(context);
            
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    thirdBar.getLayoutParams();
            
            // Bars 3 and 4 get the tap-area width and the available menu height.
            layoutParams.width = tapAreaWidth;
            layoutParams.height = menuHeight;
            thirdBar.setLayoutParams(layoutParams);
            
            layoutParams = (RelativeLayout.LayoutParams)fourthBar.getLayoutParams();
            layoutParams.width = tapAreaWidth;
            layoutParams.height = menuHeight;
            fourthBar.setLayoutParams(layoutParams);
            
        } else {
            // In this layout the value from getTapAreaWidth is used as the height of bars 1 and 2,
            // and their widths are not changed.
            int tapAreaHeight = ViewerUtil.getTapAreaWidth(context);
            RelativeLayout.LayoutParams rlp;
            
            rlp = (RelativeLayout.LayoutParams)firstBar.getLayoutParams();
            rlp.height = tapAreaHeight;
            firstBar.setLayoutParams(rlp);
            
            rlp = (RelativeLayout.LayoutParams)secondBar.getLayoutParams();
            rlp.height = tapAreaHeight;
            secondBar.setLayoutParams(rlp);
        }

    }
    
    /**
     * フェード処理を再開する
     */
    public final void restartFade() {
        // Cancelling first stops the timeout from starting a second fade after this one.
        handler.removeCallbacks(hideRunnable);
        startFadeAnimation();
    }
    
    /**
     * インジケーターの表示を開始する
     * 
     * @param context コンテキスト
     */
    public final void show(Context context) {
        
        // Only a hidden or removed indicator starts a new 7 s timeout, so calling show while
        // visible does not extend it.
        if (indicatorView == null || indicatorView.getVisibility() != View.VISIBLE) {
            secondaryHighlight.setVisibility(View.VISIBLE);
            // showIndicator cancels any pending timeout, which is why postDelayed comes after it.
            showIndicator(context);
            
            handler.postDelayed(hideRunnable, 7 * 1000);
        }

        if (canStartPrimaryFade()) {
            AnimationUtils.fadeIn(primaryHighlight, 1000);
            if (canStartSecondaryFade()) {
                AnimationUtils.fadeIn(secondaryHighlight, 1000);
            }
        }
        
        // From here on, a timeout fades the view out and the end of that fade removes it from the
        // window.
        removeOnAnimationEnd = true;
        animateOnTimeout = true;
    }
    
    /**
     * フェードアウトを開始し、終了後もインジケータを取り除かないようにする
     */
    public final void stopFade() {
        // The end callback arrives after this method returns, so this fade hides the view but
        // leaves it attached for a later show.
        startFadeAnimation();
        removeOnAnimationEnd = false;
    }

    /**
     * インジケーターを表示状態にする
     * @param context
     */
    public final void showIndicator(Context context) {
        
        // Nothing happens once the view has been removed.
        if (indicatorView != null && primaryHighlight != null) {
            hideIndicator();
            resize(context);
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    
    /**
     * Clearing the finished animation lets canStartPrimaryFade or canStartSecondaryFade return
     * true again on the next show.
     */
    public void onAnimationEnd(Animation animation) {
        
        if (primaryHighlight.getAnimation() == animation) {
            primaryHighlight.clearAnimation();
        } else if (secondaryHighlight.getAnimation() == animation) {
            secondaryHighlight.clearAnimation();
        }
        
        if (indicatorView != null) {
            indicatorView.setVisibility(View.GONE);
        }
        
        // Because show sets removeOnAnimationEnd, a fade after show removes the view for good
        // unless stopFade has cleared the flag.
        if (removeOnAnimationEnd) {
            removeIndicatorView();
        }
    }
    
    public void onAnimationRepeat(Animation animation) {
        // 処理なし
    }
    
    public void onAnimationStart(Animation animation) {
        // 処理なし
    }
}
