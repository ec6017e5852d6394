/*
 * Builds one explicit Intent for DefaultWebActivity that carries the URL as its data and the
 * browser options in a Bundle under "extra", then starts it from any Context.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * アプリ内ブラウザ（DefaultWebActivity）を起動する。
 * extraはDefaultWebActivityへ"extra"として渡す（useExtInterface, fullscreen, screenOrientation）。
 */
public class BrowserStarter {

    private BrowserStarter() {
    }

    public static void startBrowser(Context context, String url, Bundle extra) {
        startBrowser(context, url, BrowserStarter$BrowserType.DEFAULT, extra);
    }

    public static void startBrowser(Context context, String url, BrowserStarter$BrowserType type, Bundle extra) {
        Intent intent = new Intent(context, DefaultWebActivity.class);
        intent.setData(Uri.parse(url));
        // A caller's Bundle is filled in place, so the withoutHeaderFooter key is also written
        // into the caller's own object.
        Bundle bundle = (extra == null) ? new Bundle() : extra;
        bundle.putBoolean("withoutHeaderFooter", type == BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER);
        intent.putExtra("extra", bundle);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
