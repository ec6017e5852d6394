/*
 * One button of a toggle group: its label and the integer saved when that button is the selection.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

/*** トグルウィジェットの内部クラス定義 ***/
class SettingViewerActivity$SettingToggles$ToggleItem
{
    final SettingViewerActivity$SettingToggles toggles;
    String label;
    int value;

    public SettingViewerActivity$SettingToggles$ToggleItem(SettingViewerActivity$SettingToggles toggles, String label, int value)
    {
        this.toggles = toggles;
        this.label = label;
        this.value = value;
    }
}
