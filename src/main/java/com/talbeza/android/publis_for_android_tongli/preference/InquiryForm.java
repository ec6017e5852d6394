/*
 * Shows the inquiry form, checks its three fields and passes a confirmed request to
 * InquirySendingHandler. onCreate wires up the views, a shared alert builder for validation errors
 * and the handler. onResume refills the email field from the account manager. Pressing send runs
 * the name, email and message checkers in that order and stops at the first error, showing its
 * message id in a dialog. Only when all three pass does createInquiryBody build the URL-encoded
 * body, which is wrapped with inquiryUrl in an InquiryMessage and posted to the handler as message
 * 0.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.common.SLIM;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class InquiryForm extends CustomActivity {

    EditText                nameField;
    EditText                emailField;
    EditText                messageField;
    Button                  sendButton;
    TextView                policyLink;
    /**
     * Runs the confirm, send and result steps; it is created in onCreate, so it exists before the
     * send button can be pressed.
     */
    Handler                 handler3;
    /**
     * Reused for every validation error: only its message changes between dialogs, and the close
     * button is set once in onCreate.
     */
    AlertDialog.Builder     alertBuilder;
    /**
     * Target URL for every inquiry, resolved once when the activity object is constructed.
     */
    String                  inquiryUrl = SLIM.viaSetting("https://store-server.example/inquiries/create_with_name_email");
    // 問い合わせ本文の編集欄の高さ（正の値が得られるまで算出する）
    int                     heightOffset = 0;

    /**
     * 問い合わせの送信データを生成して返す.
     */
    final String createInquiryBody(String name, String email, String message) {
        // Builds a form body joined with '&' whose keys are inquiry[subject], inquiry[message],
        // the optional inquiry[name] and inquiry[email], then inquiry[app_version] and
        // inquiry[system_version], with each value passed through StringUtils.urlEncode.
        StringBuilder body = new StringBuilder();
        StringBuilder systemVersion = new StringBuilder();
        // Stays "unknown" when the package lookup below fails.
        String appVersion = new String("unknown");
        String subjectFormat = getResources().getString(R.string.text_inquiry_input_subject);
        // Despite the names, this postfix resource is used as the format pattern, and the subject
        // resource is inserted into it by the String.format call below.
        String subject = getResources().getString(R.string.text_inquiry_input_subject_postfix);

        // A null pattern is rejected here with a clear message instead of failing inside
        // String.format.
        if (subject == null) {
            throw new RuntimeException("InquiryForm.createInquiryBody(): subject is null");
        }

        // アプリケーションバージョン
        try {
            PackageInfo pkg = this.getPackageManager().getPackageInfo(this.getPackageName(),
                                                                      PackageManager.GET_META_DATA);
            appVersion = pkg.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            // An exception may carry no message, so a fixed fallback text is logged in its place.
            String msg = e.getMessage();
            if(msg == null){
                msg = new String("Not found GET_META_DATA");
            }
            Log.e("InquiryForm", msg);
        }
        
        // システムバージョン
        systemVersion.append("Android").append(Build.VERSION.RELEASE.toString())
                                       .append("(").append(Build.MANUFACTURER)
                                       .append(" ").append(Build.MODEL).append(")");

        subject = String.format(subject, subjectFormat);

        try {
            // Example: release 13, manufacturer M and model X give the system_version value
            // "Android13(M X)" before encoding.
            body.append("inquiry[subject]")
                .append("=")
                .append(StringUtils.urlEncode(subject))
                .append("&")
                .append("inquiry[message]")
                .append("=")
                .append(StringUtils.urlEncode(message));

            // Name and email are appended only when non-null; from the send button they are always
            // non-null strings.
            if (null != name) {
                body.append("&")
                    .append("inquiry[name]")
                    .append("=")
                    .append(StringUtils.urlEncode(name));
            }
            
            if (null != email) {
                body.append("&")
                    .append("inquiry[email]")
                    .append("=")
                    .append(StringUtils.urlEncode(email));
            }

            body.append("&")
                .append("inquiry[app_version]")
                .append("=")
                .append(StringUtils.urlEncode(appVersion))
                .append("&")
                .append("inquiry[system_version]")
                .append("=")
                .append(StringUtils.urlEncode(systemVersion.toString()));
        } catch (UnsupportedEncodingException e) {
            // On this exception the failure is only logged, and the part of the body built so far
            // is still returned.
            Log.e("InquiryForm", e.getMessage() != null ? e.getMessage() :
                                                          "Specified unsupported encoding");
            e.printStackTrace();
        }

        return body.toString();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // アクティビティのビューを設定
        setContentView(R.layout.inquiry_form);
        
        // The platform title view may not exist in this layout or theme, so the title is set only
        // when it is found.
        TextView actionbarTitle = (TextView)findViewById(android.R.id.title);
        if(actionbarTitle != null) {
            actionbarTitle.setText(getResources().getString(R.string.text_inquiry_title));
        }

        // The activity is passed as both context and owner; the handler is created here on the
        // main thread, so its handleMessage runs there even when a worker thread posts to it.
        handler3 = new InquirySendingHandler(this, this);
        nameField = (EditText) findViewById(R.id.inquiry_name_normalmail_edit);
        emailField = (EditText) findViewById(R.id.inquiry_mail_edit);
        messageField = (EditText) findViewById(R.id.inquiry_form_edit);
        alertBuilder = new AlertDialog.Builder(this);
        // The dialog consumes keys for which shouldConsumeKey is true.
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return MGDialogManager.shouldConsumeKey(keyCode);
            }
        });
        // A null listener still closes the dialog when the button is pressed.
        alertBuilder.setPositiveButton(R.string.inquiry_close, null);

        sendButton = (Button) findViewById(R.id.inquiry_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                InquiryContentsChecker check;
                boolean isValid = true;

                // ユーザネームのチェック
                check = new InquiryUserNameChecker(nameField);
                // Each checker is built only if the previous one passed, so only the first failing
                // field's message is shown.
                if (check.getResult() == InquiryContentsChecker.Result.ERROR) {
                    alertBuilder.setMessage(check.getErrorId());
                    isValid = false;
                } else {

                    // メールアドレスのチェック
                    check = new InquiryEmailChecker(emailField);
                    if (check.getResult() == InquiryContentsChecker.Result.ERROR) {
                        alertBuilder.setMessage(check.getErrorId());
                        isValid = false;
                    } else {

                        // 問い合わせ本文のチェック
                        check = new InquirySentenceChecker(messageField);
                        if (check.getResult() == InquiryContentsChecker.Result.ERROR) {
                            alertBuilder.setMessage(check.getErrorId());
                            isValid = false;
                        }
                    }
                }

                if (!isValid) {
                    AlertDialog errorDialog = alertBuilder.show();
                    MGDialogManager.registerDialog(errorDialog, InquiryForm.this);
                } else {
                    // All three checks have passed here; message 0 asks the handler to confirm
                    // with the user before anything is sent.
                    String body = createInquiryBody(nameField.getText().toString(),
                                                    emailField.getText().toString(),
                                                    messageField.getText().toString());
                    InquiryMessage msg = new InquiryMessage(inquiryUrl, body);
                    handler3.sendMessage(handler3.obtainMessage(0, msg));
                }
            }
        });

        policyLink = (TextView) findViewById(R.id.inquiry_policy_link);
        policyLink.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                InquiryForm form = InquiryForm.this;

                // The listener is attached only to policyLink, so this check always matches.
                if (v.getId() == policyLink.getId()) {
                    // Touch listeners receive every touch event, not only taps; SINGLE_TOP keeps a
                    // settings web view that is already on top from being stacked again.
                    Intent i = new Intent();
                    i.setClass(form, SettingWebViewActivity.class);
                    i.putExtra("data",
                               getResources().getString(R.string.author_privacy_policy_url));
                    i.putExtra("title",
                               getResources().getString(R.string.privacy_policy_title));
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        /* キーボードは初期状態で非表示、表示時は画面をリサイズする */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an address typed earlier is replaced by the account's address,
        // or cleared when there is none.
        String email =
                ((PBApplication)getApplication()).getAccountManager().getAccount();
        if (email != null) {
            emailField.setText(email);
        } else {
            emailField.setText("");
        }
    }
    
    /**
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     * 問い合わせ本文の編集欄の高さを画面の状態に合わせて変更する。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        
        // 高さが算出済みであれば、その値を再利用する。
        if(0 < heightOffset) {
            // Once a positive height is cached it is reapplied on each focus change, so later
            // layout changes, such as the window resizing for the keyboard, do not alter it.
            messageField.setHeight(heightOffset);
            return; 
        }

        // Global visible rects put both views in window coordinates, so their tops can be
        // subtracted directly.
        Rect sendRect = new Rect();
        sendButton.getGlobalVisibleRect(sendRect);
        Rect messageRect = new Rect();
        messageField.getGlobalVisibleRect(messageRect);
        /** 
         * 送信ボタンの上端から15px空けた位置までを、本文欄の高さとする。
         */ 
        heightOffset = sendRect.top - 15 - messageRect.top;
        // Example: a send button top of 1200 and a message top of 400 give 1200 - 15 - 400 = 785
        // px; a result of zero or less is still applied but is recomputed on the next focus
        // change.
        messageField.setHeight(heightOffset);
    }

}
