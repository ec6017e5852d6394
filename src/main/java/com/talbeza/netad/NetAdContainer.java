/*
 * ViewFlipper that swaps ad views with a 500 ms fade combined with a slide: the incoming view
 * slides in from the right while the outgoing one slides out to the left. showView adds the new
 * child, flips to it and removes the previously shown one. currentView remembers which child to
 * remove next, and removeAllViews resets it.
 */
package com.talbeza.netad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * アニメーションの作業を担当するクラスです.
 */
class NetAdContainer extends ViewFlipper {

  /**
   * アニメーションの継続時間.
   */
  private final int animationDuration = 500;

  /**
   * フレームアニメーションの定義.
   * @param fromAlpha アニメーションのAlpha定義-初期値.
   * @param toAlpha アニメーションのAlpha定義-終了値.
   * @param ta1 水平方向のアニメーション定義-初期位置.
   * @param ta2 水平方向のアニメーション定義-終了位置.
   * @return AnimationSet.
   */
  private static AnimationSet createAnimationSet(float fromAlpha, float toAlpha,
      float ta1, float ta2) {
    // RELATIVE_TO_SELF makes the offsets fractions of the view's own width: 1.0 is one full width
    // to the right, -1.0 one width to the left.
    int type = Animation.RELATIVE_TO_SELF;

    // アニメーションの設定
    AnimationSet animationSet = new AnimationSet(true);
    AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
    alphaAnimation.setDuration(500L);
    animationSet.addAnimation(alphaAnimation);
    // Both vertical offsets are 0, so the movement is purely horizontal.
    TranslateAnimation translateAnimation = new TranslateAnimation(
        type, ta1,
        type, ta2,
        type, 0.0f,
        type, 0.0f);
    translateAnimation.setDuration(500L);
    animationSet.addAnimation(translateAnimation);
    return animationSet;
  }

  /**
   * 直前に表示しているViewです.
   */
  private View currentView = null;

  /**
   * Containerのコンストラクタです.
   * アニメーション設定のみ処理を行っています.
   * @param context コンテキスト.
   */
  public NetAdContainer(final Context context) {
    super(context);
    // 表示・非表示のアニメーションを定義
    Animation inAnimation = createAnimationSet(0.0f, 1.0f, 1.0f, 0.0f);
    // The out animation mirrors the in one: alpha goes from 1 to 0 while the view moves from 0 to
    // one width left.
    Animation outAnimaion = createAnimationSet(1.0f, 0.0f, 0.0f, -1.0f);
    this.setInAnimation(inAnimation);
    this.setOutAnimation(outAnimaion);
  }

  /**
   * ViewとViewのパラメータをセットします.
   * @param v セットするView.
   * @param l Viewの初期パラメータ.
   */
  public final void showView(final View v, final ViewGroup.LayoutParams l) {
    // The new child is added before showNext so there is a next child to flip to. On the first
    // call it is the only child, and showNext wraps back to it.
    this.addView(v, l);
    this.showNext();
    // Removing the previously shown view keeps the flipper from piling up children across calls.
    if (this.currentView != null) {
      this.removeView(this.currentView);
    }
    this.currentView = v;
  }

  /**
   * ウィンドウから外れる際の例外を処理します.
   */
  @Override
  protected void onDetachedFromWindow() {
    // If the superclass throws IllegalArgumentException while detaching, the exception is
    // swallowed and flipping is stopped instead.
    try {
      super.onDetachedFromWindow();
    } catch (IllegalArgumentException e) {
      // 例外発生時はフリップを止める
      this.stopFlipping();
    }
  }

  /**
   * Containerの中身をすべて削除します.
   */
  @Override
  public void removeAllViews() {
    // currentView is cleared so the next showView doesn't try to remove a view that is no longer a
    // child.
    super.removeAllViews();
    this.currentView = null;
  }
}
