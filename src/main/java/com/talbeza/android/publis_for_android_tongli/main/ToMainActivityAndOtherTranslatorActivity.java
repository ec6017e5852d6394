/*
 * Relay into MainActivity. The static factories build a launcher intent aimed at this activity,
 * optionally carrying a URI and a service class name. On resume it turns away non-owner users with
 * a toast. Otherwise it stores any URI as the application's pending URL, brings MainActivity
 * forward, starts the named service with the same URI if one was given, and finishes.
 */
package com.talbeza.android.publis_for_android_tongli.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.util.MultipleUsersUtils;

public class ToMainActivityAndOtherTranslatorActivity extends Activity {

    public static final Intent createIntent(Context context) {
        return createIntentWithUri(context, null);
    }

    public static final Intent createIntentWithUri(Context context, String uriString) {
        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component sends this ACTION_MAIN intent to this relay rather than to any
        // launcher activity.
        mainActivityIntent.setComponent(new ComponentName(context, ToMainActivityAndOtherTranslatorActivity.class));

        Uri uri = null;
        // A null string leaves the intent without data, which onResume treats as no pending URL.
        if(uriString != null) {
            uri = Uri.parse(uriString);
            mainActivityIntent.setData(uri);
        }

        mainActivityIntent.setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

        return mainActivityIntent;
    }

    public static final Intent createIntentWithService(Context context, String uriString, String other) {
        Intent ret = createIntentWithUri(context, uriString);
        // The extra holds a class name that onResume hands to setClassName to start a service.
        ret.putExtra("OTHER_SERVICE", other);
        return ret;
    }

    @Override
    protected void onResume() {
        Log.i("PUBLIS", "ServiceToMainActivityTranslatorActivity#onResume()");
        super.onResume();

        if (!MultipleUsersUtils.isOwnerUser(this)) {
            Toast.makeText(this, R.string.mo_restore_resume_notify, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent newIntent = getIntent();

        Uri uri = newIntent.getData();
        if (uri != null) {
            String uriStr = uri.toString();
            PBApplication app = (PBApplication) getApplication();
            // The URI is parked on the application object instead of being put on MainActivity's
            // intent.
            app.setPendingUrl(uriStr);
        }

        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainActivityIntent.setComponent(new ComponentName(this, MainActivity.class));

        // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and delivers
        // the intent to it instead of creating a new one.
        mainActivityIntent.setFlags(
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                      | Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(mainActivityIntent);

        String otherService = newIntent.getStringExtra("OTHER_SERVICE");
        if(otherService != null) {
            Intent result = new Intent();
            result.setClassName(this, otherService);
            result.setData(uri);
            startService(result);
        }
        finish();
    }
}
