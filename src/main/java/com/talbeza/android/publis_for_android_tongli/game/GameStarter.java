/*
 * Launches a game activity chosen by its position in the game_activities string array resource,
 * which holds fully qualified activity class names.
 */
package com.talbeza.android.publis_for_android_tongli.game;

import android.content.Context;
import android.content.Intent;

import com.talbeza.android.publis_for_android_tongli.R;

public class GameStarter {

	/**
	 * Loaded on the first call and then kept for the life of the process, so the resource is read
	 * only once.
	 */
	private static String[] activityClassNames = null;
	
	public static void startActivityByIndex(Context context,int index) {
		if (activityClassNames == null) {
			activityClassNames = context.getResources().getStringArray(R.array.game_activities);
		}
		
		// An index at or past the array length starts nothing; for example, with three names,
		// index 3 is ignored.
		if (activityClassNames.length > index ) {
			String activityClassName = activityClassNames[index];
			Intent intent = new Intent();
			intent.setClassName(context, activityClassName);
			context.startActivity(intent);
		}
	}
}
