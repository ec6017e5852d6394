/*
 * Runs view animations: fades loaded from animation resources, and a horizontal slide that swaps
 * two views. Every public method builds an Animation, sets its duration through resolveDuration,
 * and passes it to prepareAnimation before calling startAnimation. prepareAnimation gives the view
 * a hardware layer for the run on API 11 and above, drops the layer when the animation ends, and
 * forwards events to an optional caller listener. transitionViews needs the outgoing view to be
 * laid out already, because it reads that view's width. resetAnimation cancels whatever a view is
 * running.
 */
package com.talbeza.android.util;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.talbeza.android.publis_for_android_tongli.R;

public final class AnimationUtils {
	
	private AnimationUtils() {
		
	}
	
	/**
	 * Maps the value -1 to 300 ms. Any other value, including 0 or a negative, passes through
	 * unchanged.
	 */
	private static int resolveDuration(int duration) {
		if (duration == -1) {
			return 300;
		}
		return duration;
	}
	
	public static void fadeIn(final View view) {
		// Always 600 ms. setDuration overrides any duration given in the fade_in_fast resource.
		int duration = resolveDuration(600);
		
		final Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in_fast);
		animation.setDuration(duration);
		
		prepareAnimation(view, animation, null);
		view.startAnimation(animation);
	}
	
	public static void fadeIn(final View view, int duration) {
		// Passing -1 selects the default: fadeIn(v, -1) runs fade_in for 300 ms.
		duration = resolveDuration(duration);
		
		final Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
		animation.setDuration(duration);
		
		prepareAnimation(view, animation, null);
		view.startAnimation(animation);
	}
	
	public static void fadeIn(final View view, AnimationListener listener) {
		// Runs fade_in_slow for 600 ms, and the caller's listener receives its events through
		// prepareAnimation.
		int duration = resolveDuration(600);
		
		final Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in_slow);
		animation.setDuration(duration);
		
		prepareAnimation(view, animation, listener);
		view.startAnimation(animation);
	}
	
	/**
	 * Replaces any listener already set on the animation, so a caller's listener must be passed in
	 * here rather than set beforehand.
	 */
	private static void prepareAnimation(final View view, Animation animation, final AnimationListener listener) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}
			public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onAnimationRepeat(animation);
				}
			}
			// The layer is released before the caller's onAnimationEnd runs, so the caller sees
			// the view back in normal drawing.
			public void onAnimationEnd(Animation animation) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					view.setLayerType(View.LAYER_TYPE_NONE, null);
				}
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}
		});
	}
	
	public static void transitionViews(final View outgoingView, final View incomingView) {
		// Default 300 ms slide. The outgoing view is hidden (GONE) once the incoming animation
		// ends, so it stops taking part in layout.
		transitionViews(outgoingView, incomingView, 300, new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了後非表示にする
				outgoingView.setVisibility(View.GONE);
			}
		});
	}
	
	public static void transitionViews(final View outgoingView, final View incomingView, int duration, AnimationListener listener) {
		duration = resolveDuration(duration);
		// outgoingView.getWidth()を使用するので、レイアウトが先に
		// 完了していることが前提。
		TranslateAnimation in = new TranslateAnimation(outgoingView.getWidth(), 0, 0, 0);
		// Both translations use the outgoing view's width. With a width of 480, the incoming view
		// moves from x+480 to 0 while the outgoing one moves from 0 to -480, so the pair slides
		// left together.
		TranslateAnimation out = new TranslateAnimation(0, -outgoingView.getWidth(), 0, 0);
		in.setDuration(duration);
		out.setDuration(duration);
		in.setAnimationListener(listener);
		
		// Only the incoming animation reports to the listener. The outgoing one gets null, so each
		// callback fires once.
		prepareAnimation(incomingView, in, listener);
		prepareAnimation(outgoingView, out, null);
		
		incomingView.startAnimation(in);
		outgoingView.startAnimation(out);
	}
	
	public static void resetAnimation(View view) {
		Animation outgoingAnim = view.getAnimation();
		// Does nothing when no animation is attached. Otherwise it resets the animation and
		// detaches it, so the view draws without it.
		if (outgoingAnim != null) {
			outgoingAnim.reset();
			view.clearAnimation();
		}
		
	}
}
