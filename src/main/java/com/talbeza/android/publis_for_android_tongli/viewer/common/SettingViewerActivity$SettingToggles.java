/*
 * A row of equal-width toggle buttons that act as one exclusive choice for a preference. The
 * constructor reads its item tags from the parser up to the closing SettingToggles tag. createView
 * makes one ToggleButton per item, tags each with its item's value and checks the one matching the
 * stored value; onCheckedChanged keeps a single button selected, and commitValue saves the
 * selected button's value only after a user click.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.talbeza.android.publis_for_android_tongli.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// トグル
/*package*/ class SettingViewerActivity$SettingToggles extends SettingViewerActivity$SettingBaseWidget implements CompoundButton.OnCheckedChangeListener
{
    final SettingViewerActivity viewerActivity;
    /**
     * Set only by a button click, so checks made while building the view never count as a change.
     */
    boolean changed = false;

    /**
     * The selected button, held weakly; it refers to nothing until some button is checked.
     */
    WeakReference selectedButtonRef = new WeakReference<ToggleButton>(null);

    ArrayList toggleItems = null;

    public SettingViewerActivity$SettingToggles(SettingViewerActivity activity, Context context, XmlResourceParser parser)
    {
        super(activity, context, Xml.asAttributeSet(parser));
        this.viewerActivity = activity;

        this.toggleItems = new ArrayList();
        if (toggleItems == null)
            throw new RuntimeException("Couldn't create ArrayList<ToggleItem>");

        // この段階ではまだリスナーを登録しない

        try {

            while (true)
            {
                String tag;
                int eventType;

                eventType = parser.getEventType();
                tag = parser.getName();

                // Like the selector, this loop consumes the whole tag and ends on its end tag,
                // where the loader continues.
                if (tag.equals("SettingToggles"))
                {
                    if (eventType == XmlPullParser.END_TAG)
                        break;
                }
                else if (tag.equals("item"))
                {
                    AttributeSet atr = Xml.asAttributeSet(parser);

                    ArrayList targetItems = toggleItems;

                    final TypedArray item = context.obtainStyledAttributes(atr,
                            new int[] {android.R.attr.value, android.R.attr.text});
                    String label = item.getString(1);
                    if (label == null) label = "";
                    int value;

                    // When the extras parse, the value comes from their "integer" entry,
                    // defaulting to the item's position, so the third item gets 2; only if parsing
                    // throws does android:value's resource id, with the same default, apply.
                    Bundle bundle = parseExtraBundle("item", atr);
                    if (bundle != null)
                        value = bundle.getInt("integer", targetItems.size());
                    else
                        value = item.getResourceId(0, targetItems.size());

                    targetItems.add(new SettingViewerActivity$SettingToggles$ToggleItem(this, label, value));
                    item.recycle();
                    // Skips the item's end tag before the loop's own next.
                    parser.next();
                }
                parser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            Log.e("PUBLIS", "XmlPullParserException :" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("PUBLIS", "XmlPullParserException :" + e.getMessage());
        }

    }

    @Override
    public final View createView(View view)
    {
        boolean requireRebuild = false;
        LinearLayout linear = null;

        // A recycled LinearLayout whose child count differs from the number of items is rebuilt
        // instead of reused.
        if (view instanceof LinearLayout
                && ((LinearLayout) view).getChildCount() != toggleItems.size())
            requireRebuild = true;

        if (view == null || requireRebuild)
        {
            view = inflateLayout(R.layout.setting_preference_toggles);
            linear = (LinearLayout) view.findViewById(R.id.setting_settingtoggles);
            if (linear != null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i=0; i<toggleItems.size(); i++)
                {
                    ToggleButton toggle = (ToggleButton) inflater.inflate(R.layout.setting_preference_toggle_item, null);
                    // Match-parent size with weight 1 makes every button share the row evenly.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    linear.addView(toggle, lp);
                }
            }
        }
        else
            linear = (LinearLayout) view.findViewById(R.id.setting_settingtoggles);

        int value = this.loadPreferenceValue();

        // XMDFビューワではルビ設定値を置き換える
        if (preferenceId == R.string.preference_ruby_key &&
                viewerActivity.viewerType == R.xml.setting_viewer_novel_xmdf)
        {
            // For the ruby key in the XMDF viewer, the first listed value keeps itself and every
            // other stored value, listed or not, is shown as the third listed value.
            switch(value){
                case 2131427714:
                    value = 2131427714;
                    break;
                case 2131427715:
                    value = 2131427716;
                    break;
                case 2131427716:
                    value = 2131427716;
                    break;
                default:
                    value = 2131427716;
                    break;
            }
        }
        for (int i=0; i<toggleItems.size(); i++)
        {
            final SettingViewerActivity$SettingToggles$ToggleItem item = (SettingViewerActivity$SettingToggles$ToggleItem) toggleItems.get(i);
            ToggleButton button = (ToggleButton) linear.getChildAt(i);
            button.setOnCheckedChangeListener(this);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    // Marks a real user choice so commitValue will save it.
                    changed = true;
                }
            });
            button.setTextOff(item.label);
            button.setTextOn(item.label);
            button.setText(item.label);
            // The item value travels on the button itself, so commitValue can read it back from
            // the selected button.
            button.setTag(R.id.setting_widget_tag_value, item.value);

            // Checking a button fires onCheckedChanged, which records it as the selection; if no
            // item value matches, no button is checked.
            if (item.value == value)
                button.setChecked(true);
        }

        if (selectedButtonRef == null)
            ((ToggleButton) linear.getChildAt(0)).setChecked(true);

        return view;
    }

    @Override
    public final void commitValue()
    {
        ToggleButton selectedButton = (ToggleButton) selectedButtonRef.get();
        if (selectedButton != null &&
                changed == true)
        {
            // Saves the Integer tag of the button selected last.
            savePreference(selectedButton.getTag(R.id.setting_widget_tag_value));
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        ToggleButton selectedButton = (ToggleButton) selectedButtonRef.get();
        // 前回選択されていたボタンの選択解除
        if (selectedButton != null)
        {
            // Unchecking the previous button re-enters this method for it; the inner call leaves
            // it unclickable, and the next line here makes it clickable again, so the previous
            // button ends clickable and the new one does not.
            selectedButton.setChecked(false);
            selectedButton.setClickable(true);
        }
        // The checked button cannot be clicked, so tapping it again cannot uncheck it and leave
        // the group empty.
        buttonView.setClickable(false);

        selectedButtonRef.clear();
        selectedButtonRef = new WeakReference((ToggleButton) buttonView);
    }
}
