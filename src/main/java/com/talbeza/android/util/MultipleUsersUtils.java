/*
 * Reports whether the calling process runs as the device's owner user. On API 17 and above it asks
 * UserManager for the current user's serial number.
 */
package com.talbeza.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public final class MultipleUsersUtils {
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isOwnerUser(Context context) {
		// Below API 17 there is no multi-user API, so the caller is always treated as the owner.
		if (Build.VERSION.SDK_INT >= 17) {
			UserManager userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
			long serialNumber = userManager.getSerialNumberForUser(android.os.Process.myUserHandle());
			// シリアル番号が0のユーザーをオーナーとする
			return (serialNumber == 0);
		} else {
			return true;
		}
	}
}
