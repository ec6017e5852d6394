/*
 * Plays a local or URI video named in the intent, with optional subtitles, and finishes when
 * playback or preparation ends. Files that need preparation go through MGViewerUtil.prepareFile on
 * a background AsyncTask. Message 1 on handler10 starts playback only once checkTask is null, so
 * playback waits for that task. Message 2 drives MGVideoSubtitleController, which reschedules
 * itself at the next subtitle boundary. finishWithResult stops playback and the subtitle loop and
 * releases both file names before finishing; onPause calls it unless a preparation task is still
 * running.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MGVideoActivity extends CustomActivity {

    /* View for the movie */
    VideoView videoView;

    /* Progress indicator spinner */
    ProgressBar progressBar;

    /* Subtitle Controller */
    MGVideoActivity.MGVideoSubtitleController subtitleController;

    /* MGContentsManager */
    MGContentsManager contentsManager;

    /* MGFileManager */
    MGFileManager fileManager;

    /* Device Id */
    String contentId;

    /*  Processing of time-consuming to implement the item in the AsyncTask */
    AsyncTask checkTask = null;

    /* Absolute path of the file */
    String fileName;

    /* Subtitle file name */
    String subtitleFileName;

    /* Check for content */
    ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;

    /**
     * Dark backdrop at alpha 160 of 255, set behind the subtitle text only while a subtitle is
     * shown; TRANSPARENT_COLOR replaces it when the text is cleared.
     */
    static final int SUBTITLE_BACKGROUND_COLOR = Color.argb(160, 0, 0, 0);
    static final int TRANSPARENT_COLOR = Color.argb(0, 0, 0, 0);

    /**
     * Subtitle handler
     */
    class MGVideoSubtitleController {
        /**
         * Index into subtitleItems of the item being shown or awaited; it only moves forward,
         * except for the reset to 0 when the position goes backward.
         */
        private int currentIndex;
        /**
         * Playback position in ms seen by the previous updateSubtitle call, compared with the new
         * one to detect a seek back or a repeat from the start.
         */
        private int lastPosition;
        /**
         * Holds SubtitleItem objects, sorted by startTime at the end of loadSubtitles;
         * updateSubtitle relies on that order.
         */
        private ArrayList subtitleItems;

        // Inner class for handling subtitle data items
        class SubtitleItem {
            /**
             * Both times are milliseconds from the start of the video, as produced by parseTime.
             */
            int startTime;
            int endTime;
            String text;

            SubtitleItem(int st, int ed, String t) {
                startTime = st;
                endTime = ed;
                text = t;
            }
        }

        public MGVideoSubtitleController() {
            currentIndex = 0;
            lastPosition = 0;
            subtitleItems = new ArrayList();
        }

        /* Time String to millisec */
        private int parseTime(String t) {
            // Splits on ':' or ',', so "01:02:03,456" gives 1*3600000 + 2*60000 + 3*1000 + 456 =
            // 3723456 ms. Fewer than four fields or a non-numeric field throws, and loadSubtitles
            // catches that and stops reading.
            String[] s = t.split(":|,");
            int r = Integer.parseInt(s[0]) * 60 * 60 * 1000
                + Integer.parseInt(s[1]) * 60 * 1000
                + Integer.parseInt(s[2]) * 1000
                + Integer.parseInt(s[3]);
            return r;
        }

        /* Subtitle Process */
        public final void updateSubtitle() {
            // Shows or hides the subtitle for the current position and schedules the next call as
            // message 2 for the time the display must next change. The first call comes from
            // updateIfLoaded, so the list is never empty when get(currentIndex) runs.
            int pos = videoView.getCurrentPosition();
            // The index only advances below, so after a backward move the scan must restart at the
            // first item.
            if (pos < lastPosition) {
                currentIndex = 0;
            }
            SubtitleItem item = (SubtitleItem) subtitleItems.get(currentIndex);
            boolean hide = false;
            // Milliseconds until the current item starts; a negative value means it has already
            // started.
            int sleep = item.startTime - pos;
            // With items A (1000-3000) and B (5000-7000) at pos 2000: A has started and B is 3000
            // away, but A is still showing, so sleep becomes 1000 to wake when A ends, and A is
            // shown. At pos 3100: B is 1900 away and A has ended, so sleep is 1900 and A is hidden
            // until B starts.
            while (sleep < 0 && currentIndex < subtitleItems.size() - 1) {
                SubtitleItem nextItem = (SubtitleItem) subtitleItems.get(currentIndex + 1);
                sleep = nextItem.startTime - pos;
                if (sleep > 0 && pos < item.endTime) {
                    /* Wait Later the current item */
                    sleep = item.endTime - pos;
                }
                if (sleep >= 0) {
                    /* Waiting for the next item */
                    break;
                }
                /* Waiting over, move to next item */
                currentIndex++;
                item = nextItem;
            }
            // A negative sleep here means the last item has started, since the loop only stops
            // early with sleep at 0 or more.
            if (sleep < 0) {
                // Past the last item's end the text is hidden and sleep stays negative, so polling
                // continues once a second below.
                if (pos < item.endTime) {
                    /* During display of a current item */
                    sleep = item.endTime - pos;
                } else {
                    /* Current items missed, hide it */
                    hide = true;
                }
            } else {
                // Reached by breaking out of the loop with the next item still ahead. The current
                // item is hidden if it has not started yet or has already ended.
                if (pos < item.startTime || pos > item.endTime) {
                    /* First display timing */
                    hide = true;
                }
            }
            lastPosition = pos;
            Log.v("PUBLIS", String.format("pos=%d idx=%d sleep=%d",
                        pos, currentIndex, sleep));
            if (hide) {
                subtitleView.setText("");
                subtitleView.setBackgroundColor(TRANSPARENT_COLOR);
            } else {
                subtitleView.setText(item.text);
                subtitleView.setBackgroundColor(SUBTITLE_BACKGROUND_COLOR);
            }
            // A paused video does not advance, so the computed delay would not match the next
            // change; polling once a second picks up resumed playback or a seek.
            if (sleep < 0 || !videoView.isPlaying()) {
                /* If failed at seek or the video has stopped, go ahead with a 1 sec */
                sleep = 1000;
            }
            // handler10 answers message 2 by calling updateSubtitle again, forming a loop that
            // only stop() ends by removing the pending message.
            handler10.sendEmptyMessageDelayed(2, sleep);
        }

        /* Reading the subtitle file specified by filename */
        public final void loadSubtitles(String filename) {
            // Reads blocks made of an unused first line, a timing line with two times separated by
            // "->", and one or more text lines ended by an empty line or the end of the file.
            String[] line = new String[3];
            // A missing or unreadable file keeps whatever items were read before the failure; with
            // none, updateIfLoaded never starts the subtitle loop.
            try {
                FileReader fr = new FileReader(filename);
                BufferedReader br = new BufferedReader(fr);
                while (true) {
                    int i;
                    // i ends below 3 when the file ends before a full block header, which stops
                    // reading.
                    for (i = 0; i < 3; i++) {
                        if ((line[i] = br.readLine()) == null)
                            break;
                    }
                    if (i >= 3) {
                        /* line[0] is unused. Display timing and content is required */
                        String sub = line[2];
                        String morestr;
                        // Also consumes the empty line that ends the block; morestr is null only
                        // when the file ended inside the text.
                        for (morestr = br.readLine(); morestr != null && morestr.length() > 0;
                                morestr = br.readLine()) {
                            sub = sub + "\n" + morestr;
                        }
                        try {
                            // A timing line without "->" leaves times with one element, so
                            // times[1] throws and reading stops at that block.
                            String times[] = line[1].split("\\Q->\\E");
                            int t1 = parseTime(times[0].trim());
                            int t2 = parseTime(times[1].trim());
                            SubtitleItem item = new SubtitleItem(t1, t2, sub);
                            subtitleItems.add(item);
                            /* keep reading unless EOF was reached */
                            if (morestr != null) continue;
                        } catch (Exception e) {}
                    }
                    /* stop at EOF or at the first entry that cannot be parsed */
                    fr.close();
                    // Reached at the end of the file, after a short block header, or after an
                    // entry whose timing cannot be parsed.
                    break;
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }

            /* Sort the subtitle items by start time */
            Collections.sort(subtitleItems, new Comparator() {
                // Ascending by startTime; Collections.sort is stable, so items with equal starts
                // keep their file order.
                public int compare(Object o1, Object o2) {
                    SubtitleItem s1 = (SubtitleItem) o1;
                    SubtitleItem s2 = (SubtitleItem) o2;
                    return s1.startTime == s2.startTime ? 0 :
                        (s1.startTime < s2.startTime ? -1 : 1);
                }
            });
        }

        /**
         * Guards updateSubtitle, which reads subtitleItems.get(currentIndex) and would throw on an
         * empty list.
         */
        public final void updateIfLoaded() {
            if (subtitleItems.size() > 0) {
                updateSubtitle();
            }
        }

        public final void stop() {
            // Removing the pending message 2 ends the update loop, so no subtitle update runs
            // after the activity finishes.
            handler10.removeMessages(2);
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Progress bar handling
     */
    Handler handler10 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 starts playback and message 2 advances the subtitles; other codes are
            // ignored.
            switch (msg.what) {
            case 1:
                // Message 1 is sent from onPrepared and from the task's success path. While
                // checkTask is non-null, preparation has not succeeded, so the message is ignored;
                // the success path sends it again after clearing checkTask.
                if (checkTask == null) {
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                    // Starts the subtitle loop only when subtitles were loaded.
                    subtitleController.updateIfLoaded();
                }
                break;
            case 2:
                subtitleController.updateSubtitle();
                break;
            default:
                break;
            }
        }

    };

    /* Subtitle view */
    TextView subtitleView;

    /**
     * Shared exit path for completion, the finish button, failed preparation, the content check
     * and onPause. Stopping the subtitle loop before finishing keeps a pending message 2 from
     * touching the views afterwards. Both names go to MGViewerUtil.releaseFile; for the video this
     * is the name without its last extension when preparation stripped it.
     */
    final void finishWithResult(int result) {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        subtitleController.stop();
        if (fileName != null) {
            MGViewerUtil.releaseFile(fileName);
        }
        if (subtitleFileName != null) {
            MGViewerUtil.releaseFile(subtitleFileName);
        }
        setResult(result);
        finish();
    }

    final void finishWithFailure() {
        // Gives the same result code as finishWithResult(RESULT_OK); both end-of-play and failure
        // paths call it.
        finishWithResult(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mg_video);

        /* Initialization of FileManager */
        PBApplication application = (PBApplication) getApplication();
        fileManager = application.getFileManager();

        /* Initialize MGContentsManager */
        contentsManager = application.getPurchaseContentsManager();

        /* Initialize Device Id */
        contentId =  application.getDeviceIdString();

        // Without current contents, the activity finishes before any view is set up, leaving
        // videoView, subtitleController and checkTask unset.
        if (contentsManager.getCurrentContents() == null) {
            finish();
        } else {
            /* Initialization of ContentCheckUtil */
            contentCheckUtil = new ContentCheckUtil.ContentCheckUtilForViewer(this, fileManager, contentsManager,
                            contentsManager.getCurrentContents().contentsId);
            // When the content check reports that it has finished, the player ends with result
            // code 3.
            contentCheckUtil.setListener(new ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener() {
                @Override
                public final void onFinished() {
                    /* Discard the video/audio player and finish */
                    finishWithResult(3);
                }
            });

            /* If possible, displays in full-screen */
            WindowUtil.setFullScreen(getWindow(), true);

            videoView = (VideoView) findViewById(R.id.mgvideo);
            MediaController vc = new MediaController(this);
            // Attaches the platform's standard media controls to the video.
            videoView.setMediaController(vc);

            progressBar = (ProgressBar) findViewById(R.id.mgvideo_progress);
            subtitleView = (TextView) findViewById(R.id.mgvideo_sub);

            getSystemService(LAYOUT_INFLATER_SERVICE);

            /* Subtitle controller */
            subtitleController = new MGVideoActivity.MGVideoSubtitleController();

            // Removing message 1 before sending keeps only one start request queued; the 200 ms
            // delay runs it on the handler after preparation completes.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    /* Hide the spinner and start playback shortly after preparation */
                    handler10.removeMessages(1);
                    handler10.sendEmptyMessageDelayed(1, 200L);
                }

            });

            // Defaults to 1 (play once) when the intent has no "playmode" extra.
            final int playmode = getIntent().getIntExtra("playmode", 1);

            /* On completion */
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A position of -1 is treated as a failed playback and ends the activity; the
                    // play-mode check below still runs afterwards.
                    if (mp.getCurrentPosition() == -1) {
                        finishWithFailure();
                    }
                    // Mode 1 ends after one play, mode 2 rewinds and restarts, and any other value
                    // leaves the video stopped at its end.
                    if (1 == playmode) {
                        /* Playback mode: Play once*/
                        finishWithFailure();
                    } else if (2 == playmode) {
                        /* Playback Mode: Repeat */
                        mp.seekTo(0);
                        mp.start();
                    }
                }

            });

            // Keeps the display awake while the video view is shown.
            videoView.setKeepScreenOn(true);

            /* Absolute path of the file for playback */
            subtitleFileName = getIntent().getStringExtra("subtitle_fname");
            fileName = getIntent().getStringExtra("fname");

            // Without an "fname" extra there is nothing to play, so the activity ends at once;
            // subtitleFileName is read first, so finishWithResult also releases it.
            if (fileName == null) {
                finishWithResult(RESULT_OK);
                return;
            }

            // A name containing "://" is played as a URI and never prepared; its subtitles still
            // go through the inline path below.
            if (fileName.indexOf("://") != -1) {
                videoView.setVideoURI(Uri.parse(fileName));
            } else {
                if (MGViewerUtil.needsPreparation(fileName, fileManager)) {
                    int pos = fileName.lastIndexOf(".");
                    // Drops the last extension, so "/a/movie.mp4.enc" becomes "/a/movie.mp4". This
                    // name is used for preparation, playback and release.
                    fileName = fileName.substring(0, pos);
                    // The subtitle file is prepared before the video on the same background
                    // thread, and its result is ignored; only the video's result reaches
                    // onPostExecute.
                    checkTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] args) {
                            if (subtitleFileName != null) {
                                MGViewerUtil.prepareFile(
                                    subtitleFileName, fileManager,
                                    contentsManager, contentCheckUtil, contentId);
                            }
                            return MGViewerUtil.prepareFile(
                                    fileName, fileManager, contentsManager,
                                    contentCheckUtil, contentId);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            Integer r = ((Integer) result);
                            // On success the subtitles are loaded and the stripped path is set.
                            // Clearing checkTask then lets message 1 start playback when it
                            // arrives.
                            if (r == MGViewerUtil.RESULT_SUCCESS && !isCancelled()) {

                                if (subtitleFileName != null) {
                                    subtitleController.loadSubtitles(subtitleFileName);
                                }

                                videoView.setVideoPath(fileName);
                                checkTask = null;

                                /* Loading has completed: hide the spinner and start playing */
                                handler10.removeMessages(1);
                                handler10.sendEmptyMessageDelayed(1, 200L);
                            } else {
                                // A pending result leaves checkTask set and the activity open, so
                                // no start message takes effect; any other failure ends the
                                // activity.
                                if (r != MGViewerUtil.RESULT_PENDING) {
                                    checkTask = null;
                                    MGVideoActivity.this.finishWithFailure();
                                }
                            }
                        }

                        @Override
                        protected void onCancelled() {
                            // After cancel(false) in onPause, AsyncTask calls this instead of
                            // onPostExecute once doInBackground returns, so the activity still
                            // finishes.
                            checkTask = null;
                            MGVideoActivity.this.finishWithFailure();
                        }
                    };
                    // Returning here leaves subtitle handling to the task, so the inline subtitle
                    // path below is skipped.
                    checkTask.execute((Void)null);
                    return;
                } else {
                    videoView.setVideoPath(fileName);
                }
            }
            // Subtitles for a video that needed no preparation are prepared here on the main
            // thread when needed; a pending result leaves them unloaded while the video still
            // plays.
            if (subtitleFileName != null) {
                int r = MGViewerUtil.RESULT_SUCCESS;
                if (MGViewerUtil.needsPreparation(subtitleFileName, fileManager)) {
                    r = MGViewerUtil.prepareFile(subtitleFileName, fileManager, contentsManager,
                            contentCheckUtil, contentId);
                }
                if (r == MGViewerUtil.RESULT_SUCCESS) {
                    subtitleController.loadSubtitles(subtitleFileName);
                }
                // Any result other than success or pending ends the activity.
                if (r != MGViewerUtil.RESULT_SUCCESS && r != MGViewerUtil.RESULT_PENDING) {
                    finishWithResult(RESULT_OK);
                    return;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        boolean cancelTask = false;
        // Only a task still in RUNNING status is cancelled, and the activity then stays open so
        // that onCancelled can finish it. Otherwise, including after a successful preparation has
        // cleared checkTask, onPause ends the activity.
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(false);
            cancelTask = true;
        }
        if (cancelTask) {
            // Both branches call setMuted(this, false), the counterpart of the toggleMute call in
            // onResume.
            ViewerUtil.setMuted(this, false);
            // do not finish
        } else {
            finishWithResult(RESULT_OK);
            ViewerUtil.setMuted(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewerUtil.toggleMute(this);
    }
}
