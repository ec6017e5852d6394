/*
 * Fixed results: reset does nothing, the default index is -1 and the default value is null.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

class CustomPreferenceManager {
	static void reset(){
	}
	
	static int getDefaultIndex(){
		return -1;
	}
	
	static Object getDefaultValue(){
		return null;
	}
}
