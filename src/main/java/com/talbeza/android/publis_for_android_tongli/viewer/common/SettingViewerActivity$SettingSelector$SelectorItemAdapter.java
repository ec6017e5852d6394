/*
 * Adapter for a selector's choices, bound when the selector's page is opened. Each row shows the
 * item name, an optional icon and, for the row at the selector's selectedIndex, a check image.
 * Items keep the order in which the selector's constructor added them, and a row's position is
 * what the selector later turns into the saved value.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

import java.util.ArrayList;

class SettingViewerActivity$SettingSelector$SelectorItemAdapter extends BaseAdapter
{
    final SettingViewerActivity$SettingSelector selector;
    private final Context context;
    private final ArrayList items = new ArrayList();
    private final LayoutInflater inflater;

    public SettingViewerActivity$SettingSelector$SelectorItemAdapter(SettingViewerActivity$SettingSelector selector, Context context)
    {
        super();
        this.selector = selector;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public final void addItem(SettingViewerActivity$SettingSelector$SelectorItem item)
    {
        items.add(item);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The selected row has its own view type, so its recycled view, which carries the check
        // image, is reused only for the selected row and other rows never inherit the check.
        return (selector.selectedIndex == position ? 1 : 0);
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public  View getView(int position, View convertView, ViewGroup parent)
    {
        SettingViewerActivity$SettingSelector$SelectorItem item = (SettingViewerActivity$SettingSelector$SelectorItem) items.get(position);

        if (convertView == null)
        {
            int resId;
            // The selector tag's android:layout is used when set; otherwise rows use the page-row
            // layout.
            if (selector.layoutResId > 0)
                resId = selector.layoutResId;
            else
                resId = R.layout.setting_preference_page;

            convertView = inflater.inflate(resId, null);
            if (convertView == null)
                return null;
        }

        TextView titleView = (TextView) convertView.findViewById(android.R.id.title);
        if (titleView != null)
            titleView.setText(item.name);

        // Only items with a background resource get an icon; an ImageView already present as the
        // header's first child is reused instead of adding another.
        if (item.iconResId > 0)
        {
            LinearLayout header = (LinearLayout) convertView.findViewById(2131427781);
            if (header != null)
            {
                ImageView icon = null;
                if (header.getChildCount() > 0)
                {
                    View v = header.getChildAt(0);
                    if (v instanceof ImageView)
                        icon = (ImageView) v;
                }
                if (icon == null)
                {
                    icon = new ImageView(context);
                    // A new icon is 30 by 30 pixels, and every icon gets 5 pixels of left padding.
                    ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(30, 30);
                    header.addView(icon, lay);
                }
                icon.setBackgroundResource(item.iconResId);
                icon.setPadding(5, 0, 0, 0);
            }
        }

        LinearLayout childPageHeader = (LinearLayout) convertView.findViewById(R.id.setting_header);
        // The check image goes only into an empty header, so rebinding the selected row does not
        // stack a second image.
        if (selector.selectedIndex == position && childPageHeader.getChildCount() == 0)
        {
            ImageView ind = new ImageView(context);
            ind.setBackgroundResource(R.drawable.pref_check);
            childPageHeader.addView(ind);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int index)
    {
        return true;
    }
}
