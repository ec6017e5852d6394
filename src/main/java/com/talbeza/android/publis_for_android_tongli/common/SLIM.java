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

	/** The app's own folder, where downloaded font archives are kept (DownloadFont). */
	public static final String basePath = DATA_PATH;

	public static String getStoreUrl(final String path) {
		// The base ends in "/", so paths passed in must not start with one. The system property
		// store.url (for example "http://127.0.0.1:8080/") points the app at another server.
		final String baseUrl = System.getProperty("store.url", "https://store.example/");
		final StringBuilder url = new StringBuilder(baseUrl);
		url.append(path);
		return url.toString();
	}

	public static String apiUrl(final String path) {
		return getStoreUrl(path);
	}

	public static String adUrl(final String path) {
		return getStoreUrl(path);
	}

	public static String buildUrl(final String path) {
		return getStoreUrl(path);
	}

	/**
	 * Unchanged while store.url is unset; otherwise the url's scheme://host[:port] becomes that
	 * setting's, keeping the path and query.
	 */
	public static String viaSetting(final String url) {
		final String base = System.getProperty("store.url");
		final int host = (url == null) ? -1 : url.indexOf("://");
		if (base == null || host < 0) {
			return url;
		}
		final int path = url.indexOf('/', host + 3);
		final String root = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		return root + ((path < 0) ? "/" : url.substring(path));
	}

	/**
	 * The values passed here are plain settings in this build; nothing is decoded.
	 */
	public static String decode(final String value) {
		return viaSetting(value);
	}

	public static String convert(final String value) {
		return viaSetting(value);
	}

	/** libmgv takes the platform's key codes. */
	public static int toNativeKeyCode(final int keyCode) {
		return keyCode;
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
