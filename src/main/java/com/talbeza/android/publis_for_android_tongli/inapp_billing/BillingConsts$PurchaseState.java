/*
 * fromInt maps a raw state to a constant by ordinal, so the declaration order must stay PURCHASED,
 * CANCELED, REFUNDED.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

/**
 * Market's purchaseState values: 0 purchased, 1 canceled, 2 refunded.
 */
public enum BillingConsts$PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    /**
     * Any other value, such as the -1 that carries no state, gives null.
     */
    public static BillingConsts$PurchaseState fromInt(int state) {
        BillingConsts$PurchaseState[] values = BillingConsts$PurchaseState.values();
        // For example 2 gives REFUNDED, while 3 or -1 give null, which callers must handle.
        if (state < 0 || state >= values.length) {
            return null;
        }
        return values[state];
    }
}
