/*
 * Menu entry holding a title, a description, a checked flag that starts false and an optional
 * action listener, which MenuListAdapter.performItemAction runs.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.widget.Checkable;

public class MenuData implements Checkable {
    private String title;
    private String description;
    private boolean checked;
    private MenuData$OnActionListener actionListener;

    public MenuData(String title, String description, MenuData$OnActionListener listener) {
        this.title = title;
        this.description = description;
        actionListener = listener;
        checked = false;
    }

    public final String getTitle() {
        return title;
    }

    public final MenuData$OnActionListener getActionListener() {
        return actionListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

    }

    /**
     * Flips the flag through setChecked, so an override of setChecked also sees toggles.
     */
    public void toggle() {
        boolean flag = checked;
        setChecked(!flag);
    }
}
