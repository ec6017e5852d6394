/*
 * One choice of a selector, read from an item tag: the label from android:text, an optional icon
 * from android:background and flags from the tag's extras. A missing label throws
 * Resources.NotFoundException, which aborts building the selector.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

class SettingViewerActivity$SettingSelector$SelectorItem
{
    final SettingViewerActivity$SettingSelector selector;
    String name;
    int iconResId;
    int flags;

    public SettingViewerActivity$SettingSelector$SelectorItem(SettingViewerActivity$SettingSelector selector, AttributeSet attrs)
    {
        this.selector = selector;
        TypedArray attributes = selector.obtainAttributes(attrs,
                new int[] {android.R.attr.background, android.R.attr.text});
        Bundle bundle = selector.parseExtraBundle("item", attrs);

        // Index 1 is text and index 0 is background, following the order of the requested array.
        this.name = attributes.getString(1);
        this.iconResId = attributes.getResourceId(0, 0);

        if (name == null)
            throw new Resources.NotFoundException ("SettingSelector.addItem() \"itemname\" couldn't be found");

        this.flags = 0;

        if(bundle != null)
        {
            // loadImageFromOtherApp set to true makes a tap on this item open an image picker
            // instead of saving the row index.
            if (bundle.getBoolean("loadImageFromOtherApp", false))
                this.flags |= SettingViewerActivity$SettingSelector.FLAG_LOAD_IMAGE_FROM_OTHERAPP;
        }

        attributes.recycle();
    }
}
