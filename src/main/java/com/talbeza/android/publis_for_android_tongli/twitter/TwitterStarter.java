/*
 * Starts the tweet-composing activity chosen by TwitterConfig.twitterType, optionally passing text
 * as the "message" extra, and reports whether startActivity returned without a caught error.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

public class TwitterStarter {

	public static boolean startTwitter(Context context){
		return startTwitterWithMessage(context, null);
	}
	
	public static boolean startTwitterWithMessage(Context context, String message){
		
		boolean success = false;
		Intent intent = new Intent();
		
		// TWITTER_IN_DEVICE and TWITTER4J open the same TwitterClientActivity; any other value
		// leaves intent null, so false is returned.
		switch(TwitterConfig.twitterType){
		case TWITTER_IN_DEVICE:
			intent.setClass(context, TwitterClientActivity.class);
			break;
		case TWITTER4J:
			intent.setClass(context, TwitterClientActivity.class);
			break;
		default:
			intent = null;
			break;
		}
		
		if(intent != null){
			if(message != null){
				intent.putExtra("message", message);
			}
			
			// A failed start is printed and reported as false instead of being thrown.
			try{
				context.startActivity(intent);
				success = true;
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		return success;
	}
}
