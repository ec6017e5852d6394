package com.google.android.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), with the
 * one-letter member names the app overrides: a(Intent) gets a message, a(String) a new
 * registration id, b(String) a registration error. It handles the intents the host's GCM service
 * sends: REGISTRATION (registration_id or error) and RECEIVE.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    protected abstract void a(Intent intent);

    protected abstract void a(String registrationId);

    protected abstract void b(String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            if (registrationId != null) {
                GCMRegistrar.keep(this, registrationId);
                a(registrationId);
            } else {
                // Every reply without an id goes to b. The library's class instead reports
                // unregister replies separately and retries SERVICE_NOT_AVAILABLE with backoff.
                b(intent.getStringExtra("error"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            a(intent);
        }
    }
}
