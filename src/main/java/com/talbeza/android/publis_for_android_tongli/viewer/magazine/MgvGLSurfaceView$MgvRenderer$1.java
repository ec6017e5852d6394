/*
 * Posted from the renderer to show the tap area on the viewer activity, then store false under the
 * comic_show_tap_page_move_area_indicator config key.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import com.talbeza.android.ibunko.Config;

class MgvGLSurfaceView$MgvRenderer$1
implements Runnable {
    final MgvGLSurfaceView$MgvRenderer renderer;

    MgvGLSurfaceView$MgvRenderer$1(MgvGLSurfaceView$MgvRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        this.renderer.view.viewerActivity.showTapArea();
        // The flag is written only after showTapArea returns.
        Config.getInstance().setBoolean("comic_show_tap_page_move_area_indicator", Boolean.valueOf(false));
    }
}
