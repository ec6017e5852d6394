/*
 * A button row that, when pressed, calls refreshPreference on each preference id listed in its XML
 * tag through the attributes initialize1, initialize2 and so on. For the novel and comic tap-area
 * keys among them it also shows the tap-area indicator, creating it on first use. Presses do
 * nothing while the activity shows its loading dialog.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.publis_for_android_tongli.widget.TapAreaIndicator;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

// イニシャライザ
/*package*/ class SettingViewerActivity$SettingInitializer extends SettingViewerActivity$SettingBaseWidget
{
    final SettingViewerActivity viewerActivity;
    /**
     * Resource ids read from the initializeN attributes, kept in N order.
     */
    ArrayList itemResIds = null;
    Button button = null;

    public SettingViewerActivity$SettingInitializer(SettingViewerActivity activity, Context context, XmlPullParser parser)
    {
        super(activity, context, Xml.asAttributeSet(parser));
        this.viewerActivity = activity;
        itemResIds = new ArrayList();
        AttributeSet atr = Xml.asAttributeSet(parser);

        int count = 0;
        // Numbering must have no gaps: with initialize1 and initialize2 present and initialize3
        // absent, the loop stores two ids and stops, even if initialize4 exists.
        for (;;)
        {
            final int resId = atr.getAttributeResourceValue(null, "initialize" + Integer.toString(count + 1), -1);
            if (resId == -1)
                break;
            itemResIds.add(resId);
            count++;
        }

        // The title is resolved here from the android:title resource id and replaces what the base
        // constructor read whenever the attribute is a resource reference.
        final int titleResId = atr.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android",
                "title",
                -1);
        if (titleResId != -1)
            this.title = activity.getString(titleResId);
    }

    @Override
    public final View createView(View view)
    {
        if (view == null)
            view = inflateLayout(R.layout.setting_preference_button);

        button = (Button) view.findViewById(R.id.setting_preferenc_pushbutton);
        if (button != null)
        {
            if (title != null)
                button.setText(title);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // dialogManager is non-null only while the broadcast receiver's loading dialog
                    // is shown, so presses during loading are ignored.
                    if (viewerActivity.dialogManager == null)
                    {
                        for (int i=0; i<itemResIds.size(); i++)
                        {
                            int resId = (Integer) itemResIds.get(i);
                            viewerActivity.preferenceManager.refreshPreference(resId);

                            if (resId == R.string.preference_novel_tap_page_move_area_key ||
                                resId == R.string.preference_comic_tap_page_move_area_key)
                            {
                                if (viewerActivity.tapAreaIndicator == null)
                                {
                                    // The indicator's right-side animation is turned off when the
                                    // source reader is not in portrait layout.
                                    boolean isRightAnimEnabled = true;

                                    // 右→左フリック方向が無効化されている場合
                                    if (SettingViewerActivity.sourceActivity instanceof ReaderActivity &&
                                            !((ReaderActivity) SettingViewerActivity.sourceActivity).isPortraitLayout())
                                    {
                                        isRightAnimEnabled = false;
                                    }
                                    viewerActivity.tapAreaIndicator = new TapAreaIndicator(viewerActivity, isRightAnimEnabled);
                                }
                                // The indicator is shown and stopFade is called right after, the
                                // same pair the slider uses when a drag ends.
                                viewerActivity.tapAreaIndicator.showIndicator(context);
                                viewerActivity.tapAreaIndicator.stopFade();
                            }
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public final boolean isSelectable()
    {
        // false routes presses through the button only, never as list item clicks.
        return false;
    }
}
