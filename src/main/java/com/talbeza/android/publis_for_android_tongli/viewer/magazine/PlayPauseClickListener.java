/*
 * Toggles the control view's video between paused and playing on each click and switches the play
 * button icon to the action the next click will perform.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    MGVideoControlView controlView;

    @Override
    public void onClick(View button) {
        if (controlView.videoView.isPlaying()) {
            controlView.videoView.pause();
            controlView.playButton.setImageResource(
                android.R.drawable.ic_media_play);
        } else {
            controlView.videoView.start();
            controlView.playButton.setImageResource(
                android.R.drawable.ic_media_pause);
        }
    }
}
