/*
 * Static settings for the twitter package: the sign-in route in use, an app-type enum, and a raw
 * list of app-type and package-name pairs that is filled once at class load.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class TwitterConfig {

	public enum TwitterType {
		TWITTER4J,
		TWITTER_IN_DEVICE,
		NONE
	}

	public enum AppType {
		TWITTER,
		FACEBOOK,
		LINE,
		MAILER,
		NONE;
		
		public final String toString(){
			return this.name();
		}
	}

	public static final List twitterApps = new ArrayList();
	static {
		twitterApps.add(new Pair<AppType, String>(AppType.TWITTER, "com.twitter.android"));
		twitterApps.add(new Pair<AppType, String>(AppType.TWITTER, "jp.r246.twicca"));
	}
	
	/**
	 * TwitterStarter switches on this value and starts nothing when it is NONE.
	 */
	public static final TwitterType twitterType = TwitterType.TWITTER_IN_DEVICE;
}
