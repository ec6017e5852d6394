/*
 * Init callback that the manager hands to TextToSpeech. When the engine reports its status, the
 * callback either shuts the manager down or marks it ready and attaches the completion listener
 * that suits the platform level. In both cases it then broadcasts the status. It runs under the
 * manager's monitor, the same lock that the synchronized init method holds.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

class TextToSpeechManager$1 implements TextToSpeech.OnInitListener {
    /**
     * Must be assigned before the listener reaches TextToSpeech; a null manager here makes the
     * synchronized block throw NullPointerException.
     */
    TextToSpeechManager manager;

    TextToSpeechManager$1() {
    }

    @Override
    public void onInit(int status) {
        synchronized(manager) {
            // shutdownで破棄される前のコンテキストを通知に使う
            Context context = manager.context;
            // Any status other than SUCCESS releases the engine and clears tts, so a later init
            // call can start a new engine.
            if (status != TextToSpeech.SUCCESS) {
                manager.shutdown();
            } else {
                TextToSpeechManager.markInitialized(manager);
                // Levels from ICE_CREAM_SANDWICH_MR1 on get the UtteranceProgressListener, and
                // earlier levels get the older completed-only listener; each onInit sets just one
                // of them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    manager.tts.setOnUtteranceProgressListener(new TextToSpeechManager$1$1(this));
                } else {
                    manager.tts.setOnUtteranceCompletedListener(new TextToSpeechManager$1$2(this));
                }
            }

            // This broadcast is also sent after the failure path, so receivers learn the status
            // either way; a null captured context skips it.
            TextToSpeechManager.sendInitCompleted(context, status);
        }
    }
}
