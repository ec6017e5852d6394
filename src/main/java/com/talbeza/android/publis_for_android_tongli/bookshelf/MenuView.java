/*
 * Hosts the bookshelf menu list and forwards items, actions and checks to a MenuListAdapter.
 * setItems creates that adapter, so it must run before addItem, addKeyedItem, performItemAction
 * and setCheckedItem. Items added with a key can be fetched again by that key.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuView extends LinearLayout {
    private ListView listView;
    private MenuListAdapter adapter;

    /**
     * Holds only items added through addKeyedItem. Reusing a key replaces the stored item but
     * leaves the old one in the list.
     */
    private final HashMap itemsByKey = new HashMap();
    private Toast toast;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public final MenuData getMenuData(Object key) {
        return (MenuData)itemsByKey.get(key);
    }

    public final void addItem(MenuData menuData) {
        adapter.addItem(menuData);
    }

    public final void addKeyedItem(Object key, MenuData menuData) {
        adapter.addItem(menuData);
        itemsByKey.put(key, menuData);
    }
    public final void setItems(ArrayList items, AdapterView.OnItemClickListener itemClickListener) {
        listView = (ListView)findViewById(R.id.bookshelf_menu_list);
        adapter = new MenuListAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }


    public final boolean performItemAction(int position) {
        return adapter.performItemAction(position);
    }

    /**
     * 设置显示Toast
     */
    public final void showToast(int resId) {
        // Cancels the previous toast first, so quick repeated calls show only the newest message.
        if(toast != null)
            toast.cancel();
        toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 设置选中
     */
    public final void setCheckedItem(MenuData checkedItem) {
        adapter.setCheckedItem(checkedItem);
    }

}
