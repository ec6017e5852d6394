/*
 * Draws a page-number label into a bitmap to use as a seek bar's thumb, and picks the bar's track
 * image from the reading direction. buildPageNumberThumb inflates the label only when none is
 * passed in, sets its text, and measures and lays it out off-screen. It then wraps the label's
 * drawing cache in a BitmapDrawable scaled to the display density. Callers pass the returned view
 * back on later calls to reuse it.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.R;

/**
 * Viewer画面で使われる共通処理をまとめたユーティリティークラスです
 */
public class ViewMenuUtils {

	/**
	 * ページ番号の表記形式を表す列拳型です
	 */
	public enum PageNumberForm {
		/** 分数  例：5/100 */
		FRACTION,
		/** パーセント 例：5% */
		PERCENT,
	}

	public static View buildPageNumberThumb(Context context, int pageNum, int totalPages, SeekBar sbSlide, View pageNumberLayout) {
		// Fixed to FRACTION, so for pageNum 5 and totalPages 100 the label reads "5/100".
		PageNumberForm pnForm = PageNumberForm.FRACTION;

		if (pageNumberLayout == null) {
			pageNumberLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.page_number_layout, null);
			pageNumberLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			// The drawing cache must be enabled for getDrawingCache below to return the rendered
			// label.
			pageNumberLayout.setDrawingCacheEnabled(true);
		}

		String text;
		TextView tv = (TextView) pageNumberLayout.findViewById(R.id.page_number_strings_textview);
		switch (pnForm) {
		case PERCENT:
			text = new String(Integer.toString(pageNum) + "%");
			break;
		case FRACTION:
		default:
			text = new String(Integer.toString(pageNum) + "/" + Integer.toString(totalPages));
			break;
		}
		tv.setText(text);

		// The view is not attached to a window, so it is measured and laid out here for the
		// drawing cache to reflect the new text.
		pageNumberLayout.measure(pageNumberLayout.getMeasuredWidth(), pageNumberLayout.getMeasuredHeight());
		pageNumberLayout.layout(0, 0, pageNumberLayout.getMeasuredWidth(), pageNumberLayout.getMeasuredHeight());
		pageNumberLayout.invalidate();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		BitmapDrawable bmpd = new BitmapDrawable(pageNumberLayout.getDrawingCache());
		// Scales the bitmap for the device density so the thumb is not drawn at the wrong size.
		bmpd.setTargetDensity(metrics);

		// When both numbers are -1 the thumb is still set but fully transparent, hiding the label.
		if ((pageNum == -1) && (totalPages == -1)) {
			bmpd.setAlpha(0);
		} else {
			bmpd.setAlpha(255);
		}
		sbSlide.setThumb(bmpd);

		int defaultOffsetDp = (context.getResources()).getDimensionPixelSize(R.dimen.slider_thumb_offset);
		// Resets the thumb offset to the dimension resource each time a new thumb is set.
		sbSlide.setThumbOffset(defaultOffsetDp);
		// 位置を一度ずらして戻し、サムを再レイアウトさせる
		sbSlide.layout(sbSlide.getLeft() - 1, sbSlide.getTop(), sbSlide.getRight(), sbSlide.getBottom());
		sbSlide.layout(sbSlide.getLeft() + 1, sbSlide.getTop(), sbSlide.getRight(), sbSlide.getBottom());

		return pageNumberLayout;
	}

	public static void applyProgressDrawable(Context context, SeekBar sbSlide,
			BookInfo.PageDirection dir) {
		// TO_LEFT gets the right-based track image; any other direction, including null, gets the
		// left-based one.
		if (dir == BookInfo.PageDirection.TO_LEFT) {
			sbSlide.setProgressDrawable(context.getResources().getDrawable(R.drawable.slidebar_base_right));
		} else {
			sbSlide.setProgressDrawable(context.getResources().getDrawable(R.drawable.slidebar_base_left));
		}
	}
}
