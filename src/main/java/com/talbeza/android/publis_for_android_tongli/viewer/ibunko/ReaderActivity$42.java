/*
 * One read-aloud step. It gets the texts for the given page offsets, then on the UI thread pushes
 * message 18 one second ahead and speaks the two texts through ttsManager. Speech is skipped when
 * the activity is finishing, when read-aloud is off, when the page has changed since the texts
 * were taken, or when a backward step arrives while suspended.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import java.util.Arrays;
import java.util.HashMap;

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
        if (!activity.isFinishing() && activity.readAloudOn)
        {
            // Text extraction runs on whichever thread runs this Runnable; only the handling that
            // follows is moved to the UI thread.
            final String pages[] = activity.readAloudTextManager.getText(offsets, backward);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    if (!activity.isFinishing())
                    {
                        // Removing before sending leaves only one pending message 18, now due one
                        // second from this step.
                        activity.uiHandler.removeMessages(18);
                        activity.uiHandler.sendEmptyMessageDelayed(18, 1000L);
                        activity.readAloudPageReady = false;
                        // A backward request made while suspended returns here and leaves
                        // suspended true; any other request clears it.
                        if (activity.suspended && backward)
                        {
                            return;
                        }
                        activity.suspended = false;
                        // Speak only if the page shown is still the one the texts were extracted from
                        if (activity.readAloudOn && Arrays.equals(offsets, activity.pageView.getCurrentPageNums()))
                        {
                            activity.lastRenderedPage = activity.pageView.getCurrentPageNum();
                            activity.utteranceId = Long.toString(System.currentTimeMillis());
                            HashMap hashmap = new HashMap();
                            // Only the first text is tagged with the timestamp utteranceId; the
                            // second is queued with no parameters.
                            hashmap.put("utteranceId", activity.utteranceId);
                            activity.ttsManager.speak(pages[0], hashmap);
                            activity.ttsManager.speak(pages[1], null);
                            return;
                        }
                    }
                }

            });
        }
    }
}
