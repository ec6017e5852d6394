/*
 * Carries a content id and product id between components; being Serializable lets it travel as an
 * intent extra, as the purchase activity reads it with getSerializableExtra.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

import java.io.Serializable;

/**
 * 課金リクエスト用のオブジェクト。クラスの中身はコンテンツID、雑誌記事ID
 */
public class BillingRequestId implements Serializable {

	/** シリアルUID */
	private static final long serialVersionUID = 7508394991413203859L;

	/** コンテンツID */
	public final String contentsId;

	/** プロダクトID */
	public final String pid;

	/**
	 * コンストラクタ
	 * @param item 作成元になるMGOnlineContentsListItemオブジェクト
	 */
	public BillingRequestId(MGOnlineContentsListItem item) {
		// item must not be null; both fields are read from it once and fixed.
		this.contentsId = item.contentsId;
		this.pid = item.getPid();
	}
}
