/*
 * Kinds of setting rows, used as list view types so rows are recycled only between widgets of the
 * same kind.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

/*package*/ enum SettingViewerActivity$WidgetViewType
{
    PAGE,
    SLIDER,
    TOGGLES,
    SELECTOR,
    INITIALIZER,
    CHECKBOX,

    /**
     * Count sentinel with ordinal 6; typeOf never returns it.
     */
    VIEWTYPE_MAX;

    static SettingViewerActivity$WidgetViewType typeOf(SettingViewerActivity$SettingBaseWidget widget)
    {
        // Any widget not matched below, a SettingPage among them, counts as PAGE.
        SettingViewerActivity$WidgetViewType type = PAGE;

        if (widget instanceof SettingViewerActivity$SettingSlider)
            type = SLIDER;
        else if (widget instanceof SettingViewerActivity$SettingToggles)
            type = TOGGLES;
        else if (widget instanceof SettingViewerActivity$SettingSelector)
            type = SELECTOR;
        else if (widget instanceof SettingViewerActivity$SettingInitializer)
            type = INITIALIZER;
        else if (widget instanceof SettingViewerActivity$SettingCheckbox)
            type = CHECKBOX;

        return type;
    }
}
