/*
 * Builds, in onCreate, a scrollable dialog with one radio button per label, then an OK button and
 * a cancel button. Each radio button's view id is its position in labels, so the id the OK handler
 * reads from radioGroup is the chosen index itself, while the cancel handler reports -1. Both
 * handlers call listener and then dismiss the dialog, so listener must be set before either button
 * is pressed. radioGroup is package-visible so that the OK handler can read it.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

class BillingDebugSelectionDialog extends Dialog {
    /**
     * Receives the result from BillingDebugSelectionDialog$1 (checked id) or
     * BillingDebugSelectionDialog$2 (-1).
     */
    BillingDebugSelectionDialog$OnSelectionFinished listener = null;
    private int                       checkedIndex;
    private String[]                  labels;
        RadioGroup                radioGroup;    
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            //スクロールバーの定義
            ScrollView scrollView = new ScrollView(getContext());
            // The scroll view fills the dialog, so a long label list scrolls instead of pushing
            // the buttons off screen.
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            //レイアウトの定義
            LinearLayout outerLayout = new LinearLayout(getContext());
            outerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            outerLayout.setOrientation(LinearLayout.VERTICAL);
            
            //ラジオボタンの生成
            radioGroup = new RadioGroup(getContext());
            outerLayout.addView(radioGroup, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // Ids start at 0 and rise by one per label, so three labels get ids 0, 1 and 2, and
            // these ids are the indexes reported to the listener.
            int viewIndex = 0;
            for(String label : labels) {
                RadioButton rd = new RadioButton(getContext());
                rd.setText(label);
                rd.setId(viewIndex++);
                radioGroup.addView(rd);
            }
            // Preselects the button whose id equals checkedIndex, which is the label at that
            // position.
            radioGroup.check(checkedIndex);
            
            //okボタンの定義
            Button okBtn = new Button(getContext());
            okBtn.setText("OK");
            okBtn.setOnClickListener(new BillingDebugSelectionDialog$1(this));
            outerLayout.addView(okBtn, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //未選択ボタンの追加
            Button notSelectBtn = new Button(getContext());
            notSelectBtn.setText("切断処理を中止");
            notSelectBtn.setOnClickListener(new BillingDebugSelectionDialog$2(this));
            outerLayout.addView(notSelectBtn, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //レイアウトにスクロールバーを追加
            scrollView.addView(outerLayout);
            //レイアウトの追加
            this.setContentView(scrollView);
            // The title asks at which point the flow should be cut, and it matches the stop labels
            // held in BillingDebug.
            this.setTitle("どのポイントで切断しますか？");
        }

        protected BillingDebugSelectionDialog() {
            super(null);
        }
}
