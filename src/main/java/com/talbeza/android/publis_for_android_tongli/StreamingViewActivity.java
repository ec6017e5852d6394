/*
 * Plays one video URL from the launching Intent in a VideoView that fills the activity, with the
 * stock media controls, starting at once on create.
 */
package com.talbeza.android.publis_for_android_tongli;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * ストリーミング動画（extra "url"、HLSの.m3u8など）を再生する画面。
 */
public class StreamingViewActivity extends Activity {
    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity goes, so the stream does not keep running after
        // destroy.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
