/*
 * Contract a tab host implements so tabs can be cleared or selected by id.
 */
package com.talbeza.android.publis_for_android_tongli.main;

interface ExternalMainAccessInterface$ExternalTabControlInterface {

    void clearTab();

    void selectTab(int tabId);


}
