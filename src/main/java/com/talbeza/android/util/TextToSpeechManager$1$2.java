/*
 * Older-platform completion listener that forwards each finished utterance id to the manager's
 * speak-completed broadcast while the manager is ready.
 */
package com.talbeza.android.util;

import android.speech.tts.TextToSpeech;

class TextToSpeechManager$1$2 implements TextToSpeech.OnUtteranceCompletedListener {
    final TextToSpeechManager$1 initListener;

    TextToSpeechManager$1$2(TextToSpeechManager$1 initListener) {
        this.initListener = initListener;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (initListener.manager.ready == false) {
            // 完全に初期化が完了していない場合は処理しない。
            return;
        }

        TextToSpeechManager.sendSpeakCompleted(initListener.manager, utteranceId);
    }
}
