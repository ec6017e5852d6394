/*
 * Holds billing debug state: selectedIndex starts at -1, meaning nothing is chosen, and stopPoints
 * lists one stop label for each billing step.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.net.wifi.WifiManager;

//アプリ内課金デバッグ用クラス
public class BillingDebug {
    private static BillingDebug instance = null;
    BillingDebug(){
        
    }
    
    int          selectedIndex = -1;
    
    private WifiManager                wifiManager = null;
    
    private final String[] stopPoints = {
           "GenerateNonceで停止",
           "GetPurchaseInformationで停止",
           "Verifyで停止",
           "ConfirmNotificationで停止",
           "RestoreTransactionで停止",
     };
    
}
