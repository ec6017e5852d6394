/*
 * Stacks a Gallery above a row of non-clickable radio-button dots and keeps the two in step.
 * Selecting a gallery item checks the dot whose id equals its position. A DataSetObserver
 * registered in setAdapter adds or removes dots so their count follows adapter.getCount(). Touches
 * on the gallery go to the listener given to setOnTouchListener. Detaching unregisters the
 * observer and drops the adapter.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.util.ViewUtil;

public class PreviewView extends LinearLayout{

    private static class PreviewGallery extends Gallery {

        public PreviewGallery(Context context) {
            super(context);
        }

        /**
         * Only the sign of velocityX is kept: -3500 becomes -900, while 0 or any positive value
         * becomes 900.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            
            // フリングの速度を固定値にする
            velocityX = velocityX < 0 ? -900 : 900;
            return super.onFling(e1, e2, velocityX, velocityY);
       }
        
    }
    
    /**
     * ページインジケーター機能
     */
    private static class DotIndicator extends RadioGroup {

        /**
         * Neither the group nor its buttons take focus or clicks, so the checked dot changes only
         * through check(id).
         */
        public DotIndicator(Context context) {
            super(context);
            // フォーカス・クリックを受け付けないようにする
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            setOrientation(LinearLayout.HORIZONTAL);
        }
        
        /**
         * 新しいインジケーターポジション用ボタンを追加する
         * インジケーターはIDをポジション情報として持つ
         */
        public final void addDot(int position){
            // The dot's id is set to its position, which is what check(position) relies on.
            RadioButton button = new RadioButton(getContext());
            button.setFocusable(false);
            button.setFocusableInTouchMode(false);
            
            // 自身のイベントとさせないことでステイトを変更させないようにする
            // なのでRadioButtonの単純なインジケーター表示機になる
            button.setClickable(false);
            
            // それぞれのデザインはここで決める
            button.setGravity(Gravity.CENTER);
            button.setButtonDrawable(R.drawable.indicator);
            button.setBackgroundDrawable(null);
            button.setPadding(0, 0, 0, 0);
            
            // 左右に余白を持たせる
            int width = getContext().getResources().getDrawable(R.drawable.indicator).getMinimumWidth() + 12;
            // Each dot is as wide as the indicator drawable's minimum width plus 12 px, with the
            // drawable centred by gravity.
            button.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            
            // IDにポジションを設定する
            button.setId(position);
            this.addView(button);
        }
    }

    View.OnTouchListener touchListener;
    
    PreviewGallery gallery;
    DotIndicator dotIndicator = null;
    
    /** タッチイベントの取得 */
    @Override
    public void setOnTouchListener(OnTouchListener touch){
        // The listener is not attached to this layout; it is only stored for the gallery's
        // forwarding listener to call.
        this.touchListener = touch;
    }
    
    /**
     * ギャラリーにアタッチするアダプター 
     */
    SpinnerAdapter adapter;

    private DataSetObserver dataSetObserver;

    public final int getSelectedPosition(){
        return gallery.getSelectedItemPosition();
    }
    
    /**
     * The adapter link is released before super.onDetachedFromWindow. After reattaching,
     * setAdapter must be called again for the dots to track data changes.
     */
    @Override
    public void onDetachedFromWindow() {
        if(adapter != null){
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        dataSetObserver = null;
        adapter = null;
        ViewUtil.clearListeners(this);
        super.onDetachedFromWindow();
    }
    
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gallery = new PreviewGallery(getContext());
        gallery.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With no listener this returns false, so the gallery still handles the touch
                // itself.
                return touchListener == null ?  false : touchListener.onTouch(view, event);
            }
        });
        gallery.setSpacing(20);
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // dotIndicator is assigned further down, but this listener only reads it when a
                // selection happens, after the constructor has finished.
                dotIndicator.check(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setUnselectedAlpha(1.2f);
        
        // ページインジケーターを初期化
        dotIndicator = new DotIndicator(getContext());
        dotIndicator.setGravity(Gravity.CENTER);
        dotIndicator.setBackgroundDrawable(null);
        dotIndicator.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // 縦方向に並べる
        setOrientation(LinearLayout.VERTICAL);
        this.addView(gallery);
        this.addView(dotIndicator);
    }

    /**
     * セットされたアダプタのポジションを元に指定位置のGalleryを表示する
     * @param position
     */
    public void setSelection(int position) {
        gallery.setSelection(position);
    }

    /**
     * アダプタを利用して viewを描画する
     * @param adapter
     */
    public void setAdapter(SpinnerAdapter adapter) {
        // this.adapter must be non-null below, because the new observer is registered on it.
        gallery.setAdapter(adapter);
        
        if(this.adapter != null){
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        
        // The dots are cleared and the new observer starts at lastCount 0, so no dots appear until
        // the adapter reports its first change.
        this.adapter = adapter;
        
        // 登録する
        dotIndicator.removeAllViews();
        
        this.adapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
            // 現在の保持数
            int lastCount = 0; 
            
            @Override
            public void onChanged() {

                // For example, shrinking from 5 to 3 removes the first dot twice and renumbers the
                // rest to ids 0..n-1 after each removal, so ids still match positions.
                if(lastCount > PreviewView.this.adapter.getCount()){
                    // 差分分削除
                    while(lastCount > PreviewView.this.adapter.getCount()){
                        // 一つずつ削除
                        dotIndicator.removeViewAt(0);
                        // 振りなおし
                        for (int i = 0; i < dotIndicator.getChildCount(); i++) {
                            dotIndicator.getChildAt(i).setId(i);
                        }
                        --lastCount;
                    }
                }else if(lastCount < PreviewView.this.adapter.getCount()){
                    // 追加
                    while(lastCount < PreviewView.this.adapter.getCount()){
                        // For example, growing from 3 to 5 adds dots with ids 3 and 4, then checks
                        // the gallery's current selection, because new buttons start unchecked.
                        dotIndicator.addDot(lastCount++);
                    }
                    dotIndicator.check(gallery.getSelectedItemPosition());
                }
                // This resyncs lastCount even when the count is unchanged.
                lastCount = PreviewView.this.adapter.getCount();
            }
        });
    }
}
