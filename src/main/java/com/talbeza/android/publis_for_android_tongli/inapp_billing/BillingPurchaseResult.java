package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import java.util.ArrayList;

/**
 * 購入クラス
 */
public class BillingPurchaseResult {

	/**
	 * Pairs a product ID with its purchase state.
	 */
	public static class PurchasedData {
		public final String productId;
		public final int state;
		public PurchasedData(String productId,  int state) {
			this.productId =productId;
			this.state = state;
		}
	}


    /** 呼び出し元種類 */
	public final int type;
    /** コード */
    public final int code;
    /** 追加情報 */
    public ArrayList items;
    /**
     * コンストラクタ
     * @param type 呼び出し元種類
     * @param code コード
     * @param items 追加情報
     */
    public BillingPurchaseResult(int type, int code, ArrayList items) {
        this.type = type;
        this.code = code;
        // items is an untyped list and not final, so it can be replaced later.
        this.items = items;
    }


}
