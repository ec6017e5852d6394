/*
 * Keeps a seek bar, a time label and a play button in step with a VideoView while the controls are
 * shown. updateProgress refreshes them and posts message 1 one second later. Dragging the seek bar
 * removes pending refreshes, and releasing it seeks the video and schedules the next refresh.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

public class MGVideoControlView implements SeekBar.OnSeekBarChangeListener {

    /* Activities for videos */
    MGVideoActivity activity;

    VideoView videoView;

    ImageButton playButton;

    protected SeekBar seekBar;

    private TextView timeText;

    private View controlsView;

    private boolean keepVisible;

    private Handler handler;

    /**
     * Converts ms to "m:ss", or to "h:mm:ss" from one hour up. 3725000 gives "1:02:05" and 65000
     * gives "1:05". Minutes are not zero-padded without hours, and leftover ms below one second
     * are dropped.
     */
    private static String formatTime(int t) {
        StringBuilder b = new StringBuilder();
        int h = t / (60 * 60 * 1000);
        t -= h * (60 * 60 * 1000);
        int m = t / (60 * 1000);
        t -= m * (60 * 1000);
        int s = t / 1000;
        if (h > 0) {
            b.append(h);
            b.append(":");
            if (m < 10)
                b.append("0");
        }
        b.append(m);
        b.append(":");
        if (s < 10)
            b.append("0");
        b.append(s);
        return b.toString();
    }

    public final boolean isControlsShown() {
        // keepVisible makes the controls count as shown even when the view is hidden.
        return controlsView.isShown() || keepVisible;
    }

    public final void updateProgress() {
        if (videoView.isPlaying()) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            seekBar.setProgress(videoView.getCurrentPosition());
            // Buffered part in ms: a 120000 ms video that is 50 percent buffered gives 60000.
            seekBar.setSecondaryProgress((int) (videoView.getDuration() * videoView.getBufferPercentage() / 100.0));
            timeText.setText(formatTime(videoView.getCurrentPosition()));
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            seekBar.setProgress(videoView.getCurrentPosition());
        }
        // Reposts in both branches, so the refresh continues while the video is paused.
        handler.sendEmptyMessageDelayed(1, (long) 1000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromTouch) {
        timeText.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic refresh during a drag so it does not move the thumb under the finger.
        handler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only on release, then resumes the refresh after one second.
        videoView.seekTo(seekBar.getProgress());
        handler.sendEmptyMessageDelayed(1, 1000);
    }

}
