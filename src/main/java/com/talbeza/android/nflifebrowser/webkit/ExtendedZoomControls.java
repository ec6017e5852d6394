/*
 * A frame that holds plus/minus zoom buttons inflated from the zoom_magnify layout, with its
 * magnify view hidden. show and hide fade the whole frame, and the click listeners are handed on
 * to the inner ZoomControls.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

class ExtendedZoomControls extends FrameLayout {

	public ExtendedZoomControls(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(DynamicR.layout.zoom_magnify, this, true);

		mPlusMinusZoomControls = (ZoomControls) findViewById(DynamicR.id.zoomControls);
		findViewById(DynamicR.id.zoomMagnify).setVisibility(View.GONE);
	}

	@Override
	public boolean hasFocus() {
		// Only the inner buttons count as focus, which the hide timer checks before hiding the
		// controls.
		return mPlusMinusZoomControls.hasFocus();
	}

	public void show(boolean showZoom, boolean canZoomOut) {
		// showZoom controls only the inner buttons; the frame itself always fades in.
		mPlusMinusZoomControls.setVisibility(showZoom ? View.VISIBLE
				: View.GONE);
		fade(View.VISIBLE, 0.0f, 1.0f);
	}

	public void hide() {
		fade(View.GONE, 1.0f, 0.0f);
	}

	private void fade(int visibility, float startAlpha, float endAlpha) {
		// Alpha goes from 0 to 1 when showing and from 1 to 0 when hiding, over 500 ms.
		AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setDuration(500);
		startAnimation(anim);
		setVisibility(visibility);
	}

	public void setOnZoomInClickListener(OnClickListener listener) {
		mPlusMinusZoomControls.setOnZoomInClickListener(listener);
	}

	public void setOnZoomOutClickListener(OnClickListener listener) {
		mPlusMinusZoomControls.setOnZoomOutClickListener(listener);
	}

	ZoomControls mPlusMinusZoomControls;
}
