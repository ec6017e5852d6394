/*
 * Adds no members of its own; all of its behaviour comes from CustomActivity.
 */
package com.talbeza.android.publis_for_android_tongli.game;

import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;

public class GameActivity extends CustomActivity {
}
