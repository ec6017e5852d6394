/*
 * Robolectric shadow whose sandbox-activity check answers false for every intent, so activity
 * starts made inside the tab host take the ordinary start path.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host plumbing for Robolectric: the tab host (MainActivity, an ActivityGroup) starts its tabs through
 * LocalActivityManager, whose ActivityThread asks whether the intent is an SDK sandbox activity. Robolectric's
 * ActivityThread has no system context and its package manager cannot answer, so this shadow answers as a
 * device without an SDK sandbox does: no.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Static like the shadowed method; both arguments are ignored, so the answer never depends on
     * which intent is started.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
