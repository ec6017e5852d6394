/*
 * Checks the free-text inquiry message by reading the TextView's current text once at construction
 * and passing it to the base checker. checkContents returns ERROR with the sentence error id for
 * null or empty text; any other text, including spaces only, is OKAY.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * ユーザからの自由入力テキストが入力されたTextViewのチェッカ.<br>
 * <li>nullはエラーを返します。
 * <li>空文字列はエラーを返します。
 * 
 */
class InquirySentenceChecker extends InquiryContentsChecker {

    public InquirySentenceChecker(TextView textCnt) {
        this(textCnt.getText().toString());
    }

    private InquirySentenceChecker(String textData) {
        super(textData);
    }

    @Override
    protected final Result checkContents(String textData) {
        Result res = Result.OKAY;

        if (textData == null) {
            errorMessageId = R.string.inquiry_error_sentence;
            res = Result.ERROR;
        } else if (textData.length() == 0) {
            errorMessageId = R.string.inquiry_error_sentence;
            res = Result.ERROR;
        }
        return res;
    }
}
