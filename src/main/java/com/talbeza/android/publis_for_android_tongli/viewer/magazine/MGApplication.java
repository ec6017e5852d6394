/*
 * Declares an Application subclass that adds no behavior of its own.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.app.Application;

public class MGApplication extends Application {
}
