/*
 * Implemented by the activity that owns a CustomEventReceiver, which returns an inquiry result
 * when a registered broadcast arrives.
 */
package com.talbeza.android.publis_for_android_tongli.content;

/**
 * Activity がこの Interface を実装し、問い合わせ結果を返す
 */
public interface CustomEventReceiver$CustomEventInterface {
	public CustomEventReceiver$InquiryResult getInquiryResult();
}
