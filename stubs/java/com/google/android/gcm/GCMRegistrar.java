package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), with the one-letter
 * member names the app calls. Google Cloud Messaging is a host service and is not rebuilt:
 * a(Context, String) sends the REGISTER intent to the host's GCM package, and the id that the host
 * answers with (a REGISTRATION intent, see GCMBaseIntentService) is kept in preferences. The device
 * and manifest checks accept any host.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    /** Checks the device. */
    public static void a(Context context) {
    }

    /** Checks the manifest. */
    public static void b(Context context) {
    }

    /** The kept registration id, or "" when there is none. */
    public static String e(Context context) {
        // The library's lookup also gives "" once the app's version differs from the one stored
        // with the id; no version is kept or checked here.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    /** Asks the host's GCM service for a registration id for the sender. */
    public static void a(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senderId);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // This host has no GCM service: no id comes back.
        }
    }

    static void keep(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
    }
}
