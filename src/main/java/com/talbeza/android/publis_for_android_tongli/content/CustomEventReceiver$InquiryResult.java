/*
 * A two-valued inquiry result, with a helper that turns it into a boolean for the receiver.
 */
package com.talbeza.android.publis_for_android_tongli.content;

/**
 * 問い合わせ結果
 */
public enum CustomEventReceiver$InquiryResult {
	RESULT_OK, RESULT_NG;
	
	/**
	 * Returns true only for RESULT_OK; RESULT_NG and any other value fall through to the initial
	 * false.
	 */
	static boolean isResultOk(CustomEventReceiver$InquiryResult result){
		boolean retVal = false;
		
		switch(result){
			case RESULT_OK:
				retVal = true;
				break;
			case RESULT_NG: //そのまま
			default:
				break;
		}
		
		return retVal;
	}
}
