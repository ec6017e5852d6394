package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talbeza.android.nfbookreader.rendering.HorizontalThreePatch;
import com.talbeza.android.nfbookreader.rendering.ResizableDrawable;
import com.talbeza.android.nfbookreader.rendering.VerticalThreePatch;

/**
 * Holds a set of created 'drop shadow' objects.
 * These drop shadows are only to be drawn outside the content area.
 *
 * @see DropShadow
 */
final class DropShadowSet {
    public final DropShadow noShadow;          // [ ][ ][ ]
    public final DropShadow singlePageShadow;  // [/][-][\]
    public final DropShadow doubleLeftShadow;  //      \[ ][ ]
    public final DropShadow doubleRightShadow; //        [ ][/]

    public DropShadowSet(final Context globalContext) {
        // Load the edge images at their original pixel size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Edge bitmaps keep their pixel size instead of being scaled for screen density, so the
        // insets match the image files.
        opt.inScaled = false;

        DropShadow.Builder b = new DropShadow.Builder();
        // All edges are cleared so noShadow is built entirely from transparent edges.
        b.leftDrawable = b.topDrawable = b.rightDrawable = b.bottomDrawable = null;
        this.noShadow = b.build();

        // Left and right edges are vertical three-patches; top and bottom edges are horizontal
        // ones.
        b.leftDrawable   = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_single_left",   opt, false);
        b.topDrawable    = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_single_top",    opt, true);
        b.rightDrawable  = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_single_right",  opt, false);
        b.bottomDrawable = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_single_bottom", opt, true);
        this.singlePageShadow = b.build();

        b.leftDrawable   = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_double_leftleft",   opt, false);
        b.topDrawable    = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_double_lefttop",    opt, true);
        // The left page of a double spread has no right edge, so nothing is drawn where it meets
        // the right page.
        b.rightDrawable  = null;
        b.bottomDrawable = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_double_leftbottom", opt, true);
        this.doubleLeftShadow = b.build();

        // Likewise the right page has no left edge.
        b.leftDrawable   = null;
        b.topDrawable    = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_double_righttop",    opt, true);
        b.rightDrawable  = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_double_rightright",  opt, false);
        b.bottomDrawable = loadShadowDrawable(globalContext, "nfbr_omf_dropshadow_double_rightbottom", opt, true);
        this.doubleRightShadow = b.build();
    }

    /**
     * Loads a three-patched drawable from a named resource.
     * @param globalContext the context of the application
     * @param shadowDrawableName the name of the drawable resource
     * @param opt options passed to BitmapFactory
     * @param isHorizontal a horizontal three-patch is created if this value is true,
     *                     a vertical one otherwise.
     * @return the created drawable, or null if the drawable couldn't be loaded from the resource.
     */
    private static ResizableDrawable loadShadowDrawable(final Context globalContext, final String shadowDrawableName,
                                                        final BitmapFactory.Options opt, boolean isHorizontal) {
        final String packageName = globalContext.getPackageName();
        final Resources resources = globalContext.getResources();

        ResizableDrawable result = null;
        // getIdentifier returns 0 for an unknown name. The null result then becomes a transparent
        // edge in DropShadow.
        int id = resources.getIdentifier(shadowDrawableName, "drawable", packageName);
        if (id != 0) {
            Bitmap image = BitmapFactory.decodeResource(resources, id, opt);
            if (image != null) {
                result = isHorizontal ? new HorizontalThreePatch(image) : new VerticalThreePatch(image);
            }
        }
        return result;
    }
}
