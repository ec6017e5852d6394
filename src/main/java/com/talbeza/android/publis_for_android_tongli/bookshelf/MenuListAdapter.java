/*
 * Adapts a list of MenuData to rows showing each title and a check mark. It keeps the caller's
 * list object, so addItem also changes that list. setCheckedItem unchecks the previous choice
 * before checking the new one.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    private MenuData checkedItem;
    private int itemLayoutId;

    public MenuListAdapter(Context context, ArrayList items) {
        itemLayoutId = R.layout.bookshelf_menu_item;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void addItem(MenuData menuData) {
        items.add(menuData);
    }

    /**
     * Runs the item's action and returns its result. An out-of-range position, or an item with no
     * action, returns true.
     */
    public final boolean performItemAction(int position) {
        if(position >= 0 && position < items.size()) {
            MenuData$OnActionListener listener = ((MenuData)items.get(position)).getActionListener();
            if(listener != null)
                return listener.onAction();
        }
        return true;
    }

    /**
     * Items not in the list are ignored with no redraw. Otherwise the earlier checked item is
     * unchecked and the list is redrawn.
     */
    public final void setCheckedItem(MenuData item) {
        if(items.indexOf(item) != -1) {
            if(checkedItem != null)
                checkedItem.setChecked(false);
            if(item != null)
                item.setChecked(true);
            checkedItem = item;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return items.size();
    }
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given. The check view is GONE (8) unless the item is checked,
     * when it becomes VISIBLE (0).
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = inflater.inflate(itemLayoutId, null);
        TextView titleView = (TextView) convertView.findViewById(R.id.bookshelf_menu_item_title);
        View checkView = convertView.findViewById(R.id.bookshelf_menu_item_check);
        titleView.setText(((MenuData)items.get(position)).getTitle());
        int visibility = 8;
        if(((MenuData)items.get(position)).isChecked())
            visibility = 0;
        checkView.setVisibility(visibility);
        return convertView;
    }

}
