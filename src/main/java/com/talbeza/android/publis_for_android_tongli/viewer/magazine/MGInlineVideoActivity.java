/*
 * Places the video view from MGVideoActivity at a fixed spot and size taken from the intent, after
 * the base onCreate has built it.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * ページ上の指定の位置と大きさで動画を再生する。extras inline, x_pos, y_pos, width, height,
 * controllable の他は MGVideoActivity と同じ。
 */
public class MGInlineVideoActivity extends MGVideoActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the layout when the base class produced no videoView or is already finishing.
        if (videoView == null || isFinishing()) {
            return;
        }
        // A missing width or height becomes -1, which is MATCH_PARENT, so the video fills its
        // container in that direction.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getIntent().getIntExtra("width", -1), getIntent().getIntExtra("height", -1));
        params.leftMargin = getIntent().getIntExtra("x_pos", 0);
        params.topMargin = getIntent().getIntExtra("y_pos", 0);
        videoView.setLayoutParams(params);
        // controllable defaults to true; only an explicit false removes the media controller.
        if (!getIntent().getBooleanExtra("controllable", true)) {
            videoView.setMediaController(null);
        }
    }
}
