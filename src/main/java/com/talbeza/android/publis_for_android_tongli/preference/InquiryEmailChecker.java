/*
 * Checks an inquiry email field during construction through the base class, which calls
 * checkContents and keeps the text only on OKAY. A non-empty string containing "@" passes. For
 * example, "a@" is OKAY, while "abc" gets the DPTV7003 error.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * お問い合わせ画面に必要なチェックのうちメールアドレスについて
 * チェックを行うクラスです。
 * コンストラクタでチェック処理を行い、成功/失敗の結果を保持します。
 * 失敗時は対象文字列を内部のフィールド変数に保持しません。
 */
class InquiryEmailChecker extends InquiryContentsChecker{

	/**
	 * 文字列のチェックを行います。
	 * コンストラクタ内で必ず行なわれるので#getResult()にはすぐ値が入っています。
	 * 
	 * @param inputVal 入力欄のTextView
	 */
	public InquiryEmailChecker(TextView inputVal){
		this(inputVal.getText().toString());
	}
	
	/**
	 * 文字列のチェックを行います。
	 * コンストラクタ内で必ず行なわれるので#getResult()にはすぐ値が入っています。
	 * 
	 * @param inputVal 検証する文字列
	 */
	private InquiryEmailChecker(String inputVal){
		super(inputVal);
	}
	
	/**
	 * 値の検証を行います。
	 * 
	 * @param inputVal メールアドレス
	 * @return 検証結果
	 */
	@Override
	protected final Result checkContents(String inputVal) {
		// Null and empty input share the empty-mail error. errorMessageId is written only when the
		// result is ERROR.
		Result result;
		if(inputVal == null){
			errorMessageId = R.string.DPTV7002_MAIL_EMPTY;
			result = Result.ERROR;
		}else if(inputVal.length() == 0){
			errorMessageId = R.string.DPTV7002_MAIL_EMPTY;
			result = Result.ERROR;
		}else if(!inputVal.contains("@")){
			errorMessageId = R.string.DPTV7003_MAIL_NG;
			result = Result.ERROR;
		}else{
			result = Result.OKAY;
		}
		
		return result;
	}
}
