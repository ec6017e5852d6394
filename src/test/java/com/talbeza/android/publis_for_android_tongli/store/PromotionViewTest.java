/*
 * Launches the app, follows a com-access-nedad link with spot=promotion_1 from the Store tab, and
 * checks the PromotionView that opens in the main content area. Each of the three header flippers
 * and each bottom banner must end in an ad image 320 pixels wide. The deleted ad config file must
 * be written again, and a touch on the first bottom banner must open a content's detail.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import static com.talbeza.android.publis_for_android_tongli.store.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionViewTest {
    @BeforeClass
    public static void server() {
        AppTestHost.server();
    }

    /** The image of an ad view, shown or not. */
    private static ImageView image(View view) {
        // Descends through first children until it meets an ImageView. If the first-child path has
        // no ImageView, it ends on a cast to ViewGroup or a call on a null child, and fails with
        // an exception.
        return view instanceof ImageView ? (ImageView) view : image(((android.view.ViewGroup) view).getChildAt(0));
    }

    /**
     * Collects every UnFocusedPBAdView depth first in child order, starting with view itself, and
     * keeps searching inside a banner that has already been added.
     */
    private static void collectBanners(View view, java.util.List<View> banners) {
        if (view instanceof PromotionView.UnFocusedPBAdView) {
            banners.add(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collectBanners(((android.view.ViewGroup) view).getChildAt(i), banners);
        }
    }

    /** A com-access-nedad link opens the promotion screen over the tabs; its banners show the ad server's images, kept in the app's own folder, and open what they name. */
    @Test
    public void promotionScreenShowsAdBanners() throws Exception {
        java.io.File saved = new java.io.File(SLIM.DATA_PATH, "adconfig.plist");
        // The file is deleted before launch, so the later length check proves it was written
        // during this run.
        saved.delete();
        MainActivity main = (MainActivity) AppTestHost.launchAndAgree();
        AppTestHost.settle();
        tapLink(store(main), "com-access-nedad://?spot=promotion_1");
        PromotionView promotion = find(main.findViewById(R.id.main_content), PromotionView.class);
        // Each header flipper holds a banner ad from the server (320 pixels wide) beside its default image.
        for (int id : new int[] {R.id.promotion_banner_0, R.id.promotion_banner_1, R.id.promotion_banner_2}) {
            AdViewFlipper flipper = promotion.findViewById(id);
            // The ad is the flipper's last child, after its default image.
            View ad = flipper.getChildAt(flipper.getChildCount() - 1);
            assertTrue(ad instanceof FlipperAdView);
            assertEquals(320, ((BitmapDrawable) image(ad).getDrawable()).getBitmap().getWidth());
        }
        // The bottom banners are the ad server's banner ads (no default view is left in them).
        java.util.List<View> bottom = new java.util.ArrayList<View>();
        collectBanners(promotion, bottom);
        assertEquals(4, bottom.size());
        for (View banner : bottom) {
            assertEquals("NetAdBannerAdView", ((android.view.ViewGroup) banner).getChildAt(0).getClass().getSimpleName());
            assertEquals(320, ((BitmapDrawable) image(banner).getDrawable()).getBitmap().getWidth());
        }
        assertTrue(saved.length() > 0);

        // A tap on a banner whose ad names a content opens that content's detail.
        touch(bottom.get(0));
        ContentsDetailView detail = find(main.findViewById(R.id.main_content), ContentsDetailView.class);
        assertEquals("Harbor Atlas May", ((android.widget.TextView) detail.findViewById(R.id.title)).getText().toString());
    }
}
