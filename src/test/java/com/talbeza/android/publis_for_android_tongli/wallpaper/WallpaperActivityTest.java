/*
 * Opens the store, taps a link with the com-access-wallpapers scheme and starts WallpaperActivity
 * from the intent the store fired. The grid holds three bundled wallpapers. Choosing the second
 * shows the preview container, and the set button must produce the success toast and store a
 * bitmap on the shadow WallpaperManager as the system wallpaper.
 */
package com.talbeza.android.publis_for_android_tongli.wallpaper;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.openStore;
import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.store.StoreActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bundled wallpapers, opened by the com-access-wallpapers link: pick one, preview it, set it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    @Test
    public void bundledWallpaperIsPreviewedAndSetAsTheDeviceWallpaper() throws Exception {
        StoreActivity store = openStore();
        tapLink(store, "com-access-wallpapers://");
        Intent intent = shadowOf(store).getNextStartedActivity();
        WallpaperActivity wallpapers = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        GridView grid = wallpapers.findViewById(R.id.wallpaper_list);
        assertEquals(3, grid.getCount());
        // Position and id 1 pick the second wallpaper. The view argument is null because only the
        // item click listener matters.
        grid.performItemClick(null, 1, 1);
        // settle lets the chosen wallpaper's preview come up before its visibility is read.
        AppTestHost.settle();
        assertEquals(View.VISIBLE, wallpapers.findViewById(R.id.wallpaper_preview_container).getVisibility());
        wallpapers.findViewById(R.id.button_wallpaper_set).performClick();
        AppTestHost.settle();
        assertEquals(wallpapers.getString(R.string.wallpaper_set_succeeded), ShadowToast.getTextOfLatestToast());
        // The shadow keeps each bitmap by flag, and FLAG_SYSTEM is the home screen wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(wallpapers)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
