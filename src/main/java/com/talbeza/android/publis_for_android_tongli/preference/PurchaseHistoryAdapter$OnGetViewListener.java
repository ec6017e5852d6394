/*
 * Lets a caller adjust each row view after the adapter has filled it.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.view.View;

public interface PurchaseHistoryAdapter$OnGetViewListener {
    void onGetView(int position, View view);
}
