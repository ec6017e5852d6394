/*
 * Lists a page's widgets in the order they were added and lets each widget build its own row. View
 * types come from WidgetViewType, so the list hands a recycled row only to a widget of the same
 * kind, and each row's clickability comes from its widget's isSelectable.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talbeza.android.publis_for_android_tongli.widget.TempCustomListView;

import java.util.ArrayList;

/*** 設定ページ部品の内部クラス定義 ***/
class SettingViewerActivity$SettingPage$SettingViewListAdapter extends BaseAdapter
{
    final SettingViewerActivity$SettingPage page;
    private final ArrayList widgets;

    public SettingViewerActivity$SettingPage$SettingViewListAdapter(SettingViewerActivity$SettingPage page)
    {
        this.page = page;
        widgets = new ArrayList();
    }

    public final void addWidget(SettingViewerActivity$SettingBaseWidget widget)
    {
        widgets.add(widget);
    }

    /**
     * false makes the list ask isEnabled for each row.
     */
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public int getCount()
    {
        return widgets.size();
    }

    public Object getItem(int position)
    {
        return widgets.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public int getItemViewType(int position)
    {
        SettingViewerActivity$SettingBaseWidget widget = (SettingViewerActivity$SettingBaseWidget) widgets.get(position);
        // Ordinal of the widget's kind, 0..5, within the range given by getViewTypeCount.
        return SettingViewerActivity$WidgetViewType.typeOf(widget).ordinal();
    }

    public View getView(int position, View convertView, ViewGroup parend)
    {
        SettingViewerActivity$SettingBaseWidget widget = (SettingViewerActivity$SettingBaseWidget) widgets.get(position);
        if (widget instanceof SettingViewerActivity$SettingSlider)
        {
            SettingViewerActivity$SettingSlider slider = (SettingViewerActivity$SettingSlider) widget;
            // A slider receives the list before building its row, so its touch handler can lock
            // scrolling; the parent must be a TempCustomListView.
            slider.setParentList((TempCustomListView) parend);
        }
        return widget.createView(convertView);
    }

    public int getViewTypeCount()
    {
        // VIEWTYPE_MAX's ordinal is 6, the number of real kinds declared before it.
        return SettingViewerActivity$WidgetViewType.VIEWTYPE_MAX.ordinal();
    }

    public boolean isEnabled(int position)
    {
        SettingViewerActivity$SettingBaseWidget widget = (SettingViewerActivity$SettingBaseWidget) widgets.get(position);
        return widget.isSelectable();
    }

}
