package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Extracts speech texts for the given text offsets, then speaks them on the UI thread.
 */
class ReaderActivity$42 implements Runnable {
    final ReaderActivity      activity;
    final boolean             backward;
    final int                 offsets[];

    ReaderActivity$42(ReaderActivity readeractivity, int ai[], boolean flag) {
        super();
        activity = readeractivity;
        offsets = ai;
        backward = flag;
    }

    @Override
    public void run()
    {
        if (!activity.isFinishing() && activity.ttsEnabled)
        {
            // At least two texts are expected. [0] is spoken with the utterance id and [1] follows
            // without one.
            final String pages[] = activity.textExtractor.extractSpeechTexts(offsets, backward);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    if (!activity.isFinishing())
                    {
                        // Re-arms message 18 for one second ahead. Repeated runs push it back
                        // instead of stacking copies.
                        activity.handler.removeMessages(18);
                        activity.handler.sendEmptyMessageDelayed(18, 1000L);
                        ReaderActivity.updateReadingIndicator(activity);
                        // While speech is pending, a backward extraction is dropped and
                        // speechPending stays set.
                        if (activity.speechPending && backward)
                        {
                            return;
                        }
                        activity.speechPending = false;
                        // Speak only if the page shown is still the one the texts were extracted from
                        if (activity.ttsEnabled && Arrays.equals(offsets, activity.pageView.getVisibleTextOffsets()))
                        {
                            // The page signature and a millisecond time-based utterance id
                            // identify what is now being spoken.
                            activity.pageSignature = activity.pageView.getPageSignature();
                            activity.utteranceId = Long.toString(System.currentTimeMillis());
                            HashMap hashmap = new HashMap();
                            hashmap.put("utteranceId", activity.utteranceId);
                            activity.tts.speak(pages[0], hashmap);
                            activity.tts.speak(pages[1], null);
                            return;
                        }
                    }
                }

            });
        }
    }
}
