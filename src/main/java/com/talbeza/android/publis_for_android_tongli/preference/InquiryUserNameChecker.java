/*
 * Checks the user name by reading the TextView's current text once at construction and passing it
 * to the base checker. checkContents returns ERROR with the username error id for null or empty
 * text; any other text, including spaces only, counts as OKAY.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * ユーザからのユーザネームテキストが入力されたTextViewのチェッカ.<br>
 * <li>nullはエラーを返します。
 * <li>空文字列はエラーを返します。
 * 
 */
class InquiryUserNameChecker extends InquiryContentsChecker {

    public InquiryUserNameChecker(TextView textCnt) {
        this(textCnt.getText().toString());
    }

    private InquiryUserNameChecker(String textData) {
        super(textData);
    }

    @Override
    protected final Result checkContents(String textData) {
        Result res = Result.OKAY;

        if (textData == null) {
            errorMessageId = R.string.inquiry_error_username;
            res = Result.ERROR;
        } else if (textData.length() == 0) {
            errorMessageId = R.string.inquiry_error_username;
            res = Result.ERROR;
        }
        return res;
    }
}
