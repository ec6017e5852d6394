/*
 * Holds only the nested ResponseCode enum, whose ordinals double as the wire codes.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

/**
 * Market課金(API 1)の定数クラスです。
 */
public class BillingConsts {

    /**
     * Market's RESPONSE_CODE values. The ordinals are the codes 0 to 6, in this order.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * A code outside 0 to 6 is read as RESULT_ERROR.
         */
        public static ResponseCode fromOrdinal(int ordinal) {
            ResponseCode[] values = ResponseCode.values();
            // Unlike BillingConsts$PurchaseState.fromInt this never yields null: 4 gives
            // RESULT_ITEM_UNAVAILABLE, while 7 or -1 give RESULT_ERROR.
            if (ordinal < 0 || ordinal >= values.length) {
                return RESULT_ERROR;
            }
            return values[ordinal];
        }
    }
}
