package com.talbeza.android.publis_for_android_tongli.common;

import android.os.Environment;

public final class SLIM {
	/**
	 * Built from the data directory, for example "/data" +
	 * "/data/com.talbeza.android.publis_for_android_tongli/".
	 */
	public static final String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/com.talbeza.android.publis_for_android_tongli/";
	public static final int[] FAR_FUTURE_DATE = new int[] {2999, 12, 31, 23, 59, 59};
	public static final String FEED_RSS_PATH = getStoreUrl("articles/feed.rss");

	public static String getStoreUrl(final String path) {
		// The base ends in "/", so paths passed in must not start with one.
		final String baseUrl = "https://store.example/";
		final StringBuilder url = new StringBuilder(baseUrl);
		url.append(path);
		return url.toString();
	}

	public static String getStagingUrl(final String path) {
		final String baseUrl = "https://staging.example/";
		final StringBuilder url = new StringBuilder(baseUrl);
		url.append(path);
		return url.toString();
	}

	/**
	 * Any licence value not listed falls back to 0x10000, the same result as 3–6, 82 and 84.
	 */
	public static int toFlags(final int licencse) {
		switch (licencse) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 82:
			return 0x10000;
		case 23:
		case 66:
			return 0x1000A;
		case 84:
			return 0x10000;
		case 19:
			return 0x10026;
		case 20:
			return 0x10028;
		case 21:
			return 0x10025;
		case 22:
			return 0x10027;
		}
		return 0x10000;
	}
	
	public enum ContentFormat {
		epub_fixedlayout,
		epub_secured,
		epub_pdf,
		epub_omf,
		epub,
		epub_text_fixedlayout,
		
		pdf,
		jpg,
		ibunko,
		aozora,
		wallpaper,
		video,
		sound,
		xmdf,
		;
	}
}
