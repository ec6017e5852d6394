/*
 * Lists the locale choices available for the viewer's text-to-speech.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

/**
 * アプリ固有のビューア機能設定を行うクラスです
 * 
 */
public class ViewerConfig {
	
	public static enum TextToSpeechLocale {
		ja_JP,
		ja,
		en_US,
		en_GB,
		en,
	}
	
}
