/*
 * Callback that receives the options menu once updateOrientationItem has set the rotate item.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.view.Menu;

import java.util.EventListener;

public interface ReaderMenuGenerator$ReaderMenuListener extends EventListener {
    void onMenuPrepared(Menu menu);
}
