/*
 * Process-wide ad settings kept in static fields, plus helpers that read the host's package name
 * and screen orientation from a Context. The location field is written by the AdLocationListener
 * instance held here.
 */
package com.talbeza.netad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;

import java.util.GregorianCalendar;

public class AdManager {
	public static enum Gender {
		MALE, FEMALE
	};

	private static int timeout = 10000;
	private static GregorianCalendar birthday = null;
	private static Gender gender = null;
	private static String keyword = null;
	private static String urlKey = "url";
	private static String postalCode = null;
	private static String region = null;
	private static boolean testMode = true;
	private static String packageName = null;
	static Location location = null;
	private static boolean trackingEnabled = false;
	private static String[] keywords = null;
	private static String searchQuery = null;
	private static String publisherName = null;

	private static LocationListener locationListener = new AdLocationListener();

	public static String getPublisherName() {
		return publisherName;
	}

	public static void setPublisherName(String name) {
		publisherName = name;
	}

	/**
	 * The name is cached in a static field after the first successful lookup. A null context still
	 * returns null, even once the name is cached. The result is also null when the context has no
	 * ApplicationInfo, and then nothing is cached.
	 */
	public static String getPackageName(Context context) {
		String result = null;
		if (context != null) {
			if (packageName != null) {
				result = packageName;
			} else {
				ApplicationInfo applicationInfo = context.getApplicationInfo();
				if (applicationInfo != null) {
					packageName = applicationInfo.packageName;
					result = packageName;
					NetAd.isInitialized();
				}
			}
		}
		return result;
	}

	/**
	 * Only Configuration.ORIENTATION_LANDSCAPE gives "landscape"; every other value, square or
	 * undefined included, gives "portrait". The result is null when the context, its resources or
	 * its configuration is null.
	 */
	public static String getOrientation(Context context) {
		String result = null;
		if (context != null) {
			Resources resource = context.getResources();
			if (resource != null) {
				Configuration configuration = resource.getConfiguration();
				if (configuration != null) {
					if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						result = "landscape";
						NetAd.isInitialized();
					} else {
						result = "portrait";
						NetAd.isInitialized();
					}
				}
			}
		}
		return result;
	}
}
