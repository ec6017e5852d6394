/*
 * Shows a fixed wallpaper set bundled in the app's assets. The asset paths for full images and for
 * thumbnails come from two string-array resources. The WallpaperView is told how many wallpapers
 * there are and opens each image by index through viewInterface.
 */
package com.talbeza.android.publis_for_android_tongli.wallpaper;

import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.wallpaper.WallpaperView.WallpaperViewInterface;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperActivity extends CustomActivity {

    /** 壁紙ビュー */
    private WallpaperView wallpaperView;
    /** 壁紙ファイルのパス */
    String[] pagePaths;
    /** サムネイルファイルのパス */
    String[] thumbnailPaths;

    /**
     * Both methods index the path arrays directly, so an index at or beyond an array's length
     * throws; an asset that cannot be opened is logged and yields null.
     */
    private final WallpaperViewInterface viewInterface = new WallpaperViewInterface() {

        @Override
        public InputStream openFullStream(int wallpaperIndex) {
            InputStream stream = null;
            try {
                stream = getAssets().open(pagePaths[wallpaperIndex]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stream;
        }

        @Override
        public InputStream openThumbStream(int wallpaperIndex) {
            InputStream stream = null;
            try {
                stream = getAssets().open(thumbnailPaths[wallpaperIndex]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stream;
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    //  ライフサイクル
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        wallpaperView = (WallpaperView)findViewById(R.id.wp_viewer);

        // The two arrays are matched by position; the count comes from pagePaths alone, so
        // thumbnailPaths must be at least as long.
        pagePaths = getResources().getStringArray(R.array.wp_page_paths);
        thumbnailPaths = getResources().getStringArray(R.array.wp_thumbnail_paths);

        // The view gets the callback and count only after both arrays are loaded, since the
        // callback reads them.
        wallpaperView.setWallpaperViewInterface(viewInterface);
        wallpaperView.setWallpaperCount(pagePaths.length);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 壁紙ビューが処理しなかったキー入力は通常の処理に回す
        if (wallpaperView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
