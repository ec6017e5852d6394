/*
 * A vertical LinearLayout that hosts one NetAdContainer and fills it with a view built for each
 * received ad. A load runs a NetAdRestClient, given this view as its AdListener, on a new thread.
 * Replies come back through AdViewHandler, which is created on the constructing thread and passes
 * messages to the current client. A load is tried on each size change and each window visibility
 * change. It starts only when the view is enabled, its window is visible, it is at least 320 by
 * 48, and no load is pending.
 */
package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class AdView extends LinearLayout implements AdListener {
	private boolean windowFocused;
	private boolean enabled;
	private final Handler handler;
	protected Ad ad;
	private int width;
	private int height;
	private int refreshInterval;
	/**
	 * Window visibility, not the view's own. It starts at 0, which equals View.VISIBLE.
	 */
	private int visibility;
	/**
	 * Set when a load starts and cleared only by onAdDismissed; while it is set, loadAd does
	 * nothing.
	 */
	private boolean loading;
	protected NetAdContainer container;
	private int backgroundColor;
	private int textColor;
	private int linkColor;
	private final int defaultRefreshInterval;
	NetAdRestClient restClient;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultRefreshInterval = 60;
		refreshInterval = 60;
		ad = null;
		// ARGB ints: opaque black background, white text, green links.
		backgroundColor = -16777216;
		textColor = -1;
		linkColor = -16711936;
		enabled = true;
		loading = false;
		handler = new AdViewHandler(this);
		setOrientation(VERTICAL);
		container = new NetAdContainer(context);
		NetAd.getAdHeight(context);
		// The container starts 48 pixels tall, the minimum height loadAd requires.
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 48);
		addView(container, params);
	}

	/**
	 * A null ad is ignored. An ad of type NONE is stored but shows nothing. The colors set on this
	 * view go to the ad's view factory.
	 */
	public final void onAdReceived(Ad ad) {
		if (ad != null) {
			this.ad = ad;
			View view = null;
			if (this.ad.type == Ad.AdType.STANDARD) {
				view = ad.createStandardView(getContext(), backgroundColor, textColor, linkColor);
			} else if (this.ad.type == Ad.AdType.BANNER) {
				view = ad.createBannerView(getContext(), backgroundColor, textColor, linkColor);
			} else if (this.ad.type == Ad.AdType.HTML) {
				view = ad.createHtmlView(getContext(), backgroundColor, textColor, linkColor);
			} else {
				return;
			}
			LayoutParams localLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			container.showView(view, localLayoutParams);
		}
	}

	public final int getRefreshInterval() {
		return this.refreshInterval;
	}

	public final void onAdDismissed(Ad ad) {
		this.loading = false;
	}

	public final boolean loadAd() {
		boolean result = false;
		// Example: a 320x48 view that is enabled, visible and idle starts a load and returns true;
		// at 319 pixels wide it returns false.
		if ((!this.enabled) || (this.visibility != View.VISIBLE) || (this.width < 320 || this.height < 48)
				|| this.loading) {
		} else {
			this.loading = true;
			// A new client replaces any earlier one, so from then on the handler forwards messages
			// only to this client.
			this.restClient = new NetAdRestClient(getContext(), this.handler, this);
			Thread thread = new Thread(this.restClient);
			thread.start();
			result = true;
		}
		return result;
	}

	/**
	 * Overrides View.getVisibility to report the last window visibility recorded here, not the
	 * value set with setVisibility.
	 */
	public int getVisibility() {
		return this.visibility;
	}

	protected void onSizeChanged(int width, int height, int oldwidth,
			int oldheight) {
		this.width = width;
		this.height = height;
		loadAd();
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		this.windowFocused = hasWindowFocus;
	}

	protected void onWindowVisibilityChanged(int visibility) {
		this.visibility = visibility;
		loadAd();
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Kept in the shared Config under fixed keys, so it applies to every AdView. Config saves the
	 * whole table by serialization and a Bitmap is not Serializable, so the banner is kept as PNG
	 * bytes.
	 */
	public void setEmbeddedBannerAd(Bitmap banner, String bannerUrl) {
		Config config = Config.getInstance();
		// A null banner leaves any stored banner bytes in place, while the URL is stored even when
		// it is null.
		if (banner != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			banner.compress(Bitmap.CompressFormat.PNG, 100, png);
			config.store("EmbeddedBanner", png.toByteArray());
		}
		config.store("EmbeddedBannerURL", bannerUrl);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOutOfMemoryErrorListener(OutOfMemoryErrorListener listener) {
		// A null listener is stored as null, not wrapped.
		Config.getInstance().store("OutOfMemoryErrorListener", listener == null ? null : new TransientOutOfMemoryErrorListener(listener));
	}

	/**
	 * Holds the host's listener in the shared Config for this process only. The listener is
	 * transient, so saving the whole table does not fail on it; read back from the file, the
	 * holder has no listener and does nothing.
	 */
	static final class TransientOutOfMemoryErrorListener implements OutOfMemoryErrorListener, Serializable {
		private static final long serialVersionUID = 1L;
		private final transient OutOfMemoryErrorListener listener;

		TransientOutOfMemoryErrorListener(OutOfMemoryErrorListener listener) {
			this.listener = listener;
		}

		public void onOutOfMemoryError() {
			if (listener != null) {
				listener.onOutOfMemoryError();
			}
		}
	}

}
