/*
 * Entry point for links from outside the app. It forwards the incoming URI in a new task to
 * ToMainActivityAndOtherTranslatorActivity, then finishes itself on every resume.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class OutSideToMainActivityTranslatorActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        Intent newIntent = getIntent();

        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainActivityIntent.setComponent(new ComponentName(this, ToMainActivityAndOtherTranslatorActivity.class));

        Uri uri = newIntent.getData();
        if (uri != null) {
            String uristr = uri.toString();

            String uristrnew = uristr + (uristr.indexOf('?') < 0 ? "?" : "&") + "dummy" + "=" + System.currentTimeMillis();
            uri = Uri.parse(uristrnew);
        }
        mainActivityIntent.setData(uri);

        // NO_HISTORY keeps the forwarded activity out of the back stack.
        mainActivityIntent.setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mainActivityIntent);
        Log.i("PUBLIS", "ToMainActivityTranslatorActivityFromOutSide#onResume()");
        finish();
    }
}
