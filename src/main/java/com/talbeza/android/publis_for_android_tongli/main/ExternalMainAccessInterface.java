/*
 * Static relay that forwards tab clear and select requests to whichever tab control was registered
 * last. Calls made before registration, or after null was passed, are dropped without effect.
 */
package com.talbeza.android.publis_for_android_tongli.main;

public class ExternalMainAccessInterface {

    private static ExternalMainAccessInterface$ExternalTabControlInterface tabControl     = null;

    public static void setTabControl(ExternalMainAccessInterface$ExternalTabControlInterface tabControlInterface) {
        tabControl = tabControlInterface;
    }

    public static void clearTab() {
        if (tabControl != null) {
            tabControl.clearTab();
        }
    }

    public static void selectTab(int tabId) {
        if (tabControl != null) {
            tabControl.selectTab(tabId);
        }
    }


}
