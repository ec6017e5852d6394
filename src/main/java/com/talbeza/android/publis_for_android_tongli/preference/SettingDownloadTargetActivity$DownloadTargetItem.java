/*
 * Represents one selectable download destination row, holding a title and a target id. It builds
 * its row view on demand and decides whether the row can be used. Both getView and isAvailable
 * call back into the owning activity: they read the stored target through its preference manager
 * and map the id to a StorageType with convertDownloadTargetToStorageType2. That StorageType is
 * then checked against MGFileManager.getAllStorageTypes().
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.StorageType;

import java.util.Arrays;
import java.util.List;

class SettingDownloadTargetActivity$DownloadTargetItem {

    private final int     reserved;
    private final Context context;
    private final String  title;
    private final int     targetId;
    final SettingDownloadTargetActivity activity;
    
    public SettingDownloadTargetActivity$DownloadTargetItem(SettingDownloadTargetActivity parentActivity, final Context context, final String title, final int targetId) {
        super();
        this.activity = parentActivity;
        this.reserved = 0;
        this.context = context;
        this.title = title;
        this.targetId = targetId;
    }
    
    /**
     * Always 0, which matches the single view type the list adapter reports.
     */
    public static int getViewType() {
        return 0;
    }
    
    public final int getTargetId() {
        return targetId;
    }
    
    /**
     * Inflates a new row on every call, with no view reuse. An unavailable target gets gray title
     * text, and the icon is shown only when this item's id equals the stored download target,
     * which marks the current choice.
     */
    public final View getView() {
        View view = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_list_item_1, null);
        
        String targetTitle = title;
        TextView textView;
        textView = (TextView) view.findViewById(android.R.id.title);
        if (textView != null) {
            if (targetTitle != null) {
                textView.setText(targetTitle);
            }
            if (! isAvailable()) {
                textView.setTextColor(activity.getResources().getColor(R.color.gray));
            }
        }
        
        //   現在設定されている保存先
        int defaultTargetId = (Integer)activity.preferenceManager.getPreferenceValue(2131231394);

        // 現在の保存先ならアイコンを表示
        if (targetId == defaultTargetId) {
            ImageView iconView = (ImageView) view.findViewById(R.id.setting_list_item_icon);
            iconView.setVisibility(View.VISIBLE);
        }
        
        return view;
    }
    
    /**
     * Returns true only when the mapped StorageType is among all storage types. The mapping throws
     * IllegalStateException for any id other than the default storage id, so this call throws for
     * such ids too.
     */
    public final boolean isAvailable() {
        StorageType targetStorage = activity.convertDownloadTargetToStorageType2(targetId);
        List<StorageType> StorageList = Arrays.asList(MGFileManager.getAllStorageTypes());
        if(!StorageList.contains(targetStorage)) {
            return false;
        } else {
            return true;
        }
    }
}
