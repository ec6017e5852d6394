/*
 * Backs the download target ListView with an in-memory list of items that addItem fills before the
 * adapter is attached. Each row view is built by the item itself and convertView is ignored, so no
 * row is reused. isEnabled defers to the item's isAvailable, so rows for storage that is not
 * present cannot be clicked.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class SettingDownloadTargetActivity$DownloadTargetItemListAdapter extends BaseAdapter {
    private final ArrayList items = new ArrayList();
    final SettingDownloadTargetActivity activity;

    public SettingDownloadTargetActivity$DownloadTargetItemListAdapter(SettingDownloadTargetActivity parentActivity) {
        super();
        this.activity = parentActivity;
    }

    public final void addItem(SettingDownloadTargetActivity$DownloadTargetItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (SettingDownloadTargetActivity$DownloadTargetItem) items.get(position);
    }

    /**
     * The position doubles as the id, so ids stay stable only while the list is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        SettingDownloadTargetActivity$DownloadTargetItem item =
            (SettingDownloadTargetActivity$DownloadTargetItem) items.get(position);
        return SettingDownloadTargetActivity$DownloadTargetItem.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingDownloadTargetActivity$DownloadTargetItem item =
            (SettingDownloadTargetActivity$DownloadTargetItem) items.get(position);

        return item.getView();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * ListView does not pass clicks on disabled rows to the activity's OnItemClickListener, so the
     * stored target cannot be switched to a storage that is currently missing.
     */
    @Override
    public boolean isEnabled(int position) {
        SettingDownloadTargetActivity$DownloadTargetItem item =
            (SettingDownloadTargetActivity$DownloadTargetItem) items.get(position);
        return item.isAvailable();
    }

}
