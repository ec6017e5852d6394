/*
 * Progress listener attached on newer platform levels. It turns each finished utterance into a
 * speak-completed broadcast through the manager, which it reaches via the init listener. Start and
 * error events are ignored, so a failed utterance produces no broadcast.
 */
package com.talbeza.android.util;

import android.speech.tts.UtteranceProgressListener;

class TextToSpeechManager$1$1 extends UtteranceProgressListener {
    final TextToSpeechManager$1 initListener;

    TextToSpeechManager$1$1(TextToSpeechManager$1 initListener) {
        this.initListener = initListener;
    }

    @Override
    public void onStart(String utteranceId) {
        // 何もしない
    }

    @Override
    public void onDone(String utteranceId) {
        // Completions that arrive after shutdown, when ready is false, produce no broadcast.
        if (initListener.manager.ready) {
            TextToSpeechManager.sendSpeakCompleted(initListener.manager, utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId) {
        // 何もしない
    }
}
