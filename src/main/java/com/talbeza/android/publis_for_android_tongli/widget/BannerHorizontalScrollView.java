/*
 * Scrolls a row of banner images sideways without user input. The first child must be a
 * LinearLayout, and once the window is visible onWindowVisibilityChanged fills it with one
 * ImageView per entry of images. Each image is sized to half the decor width and 12% of its
 * height. startScroll posts scrollRunnable after scrollInterval, and the runnable moves the row 6
 * px every 30 ms until the next image boundary, then advances currentIndex, wrapping after the
 * last image, and calls startScroll again. While it is moving, locked is true and both onClick and
 * setImage do nothing. Hiding the window resets the position and cancels the posted runnable.
 */
package com.talbeza.android.publis_for_android_tongli.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * バナー画像を自動で横スクロールさせるBannerHorizontalScrollView
 * 
 */
public class BannerHorizontalScrollView extends HorizontalScrollView 
                                        implements OnClickListener{

    /**
     * The constructor reads these attributes without a namespace, and their values must parse as
     * integers.
     */
    private final String scrollIntervalAttr = "scrollInterval";
 
    private final String scrollDeltaAttr = "scrollDelta";
    
    /** スクロールする幅 */
    private final int scrollStep = 6;
    
    /**
     * This must be an Activity, because onWindowVisibilityChanged casts it to read the decor view
     * size.
     */
    Context context;

    Handler handler = null;

    /** イメージスクロールのインターバル */
    private int   scrollInterval = 0;
    
    /** スクロールのオフセット **/
    int scrollOffset = 0;
    
    /** 要求された画像情報 **/
    ArrayList images = null;
    
    /** スクロールさせる画像の幅 **/
    int imageWidth  = 0;
    
    /** スクロールさせる画像の高さ **/
    int imageHeight = 60;
    
    /** スクロール時にロックするか */
    boolean locked = false;
    
    /** どこの画像に居るか **/
    int currentIndex = 0;

    /** 追加した画像の数 **/
    int imageCount = 0;
    /**
     * 画像のスクロールを行う{@link Runnable}
     */
    final Runnable scrollRunnable = new Runnable() {

        // On the first tick after the row was filled, its child count equals images.size(), so a
        // second ImageView is appended for every entry. With two images the row becomes four
        // views, which is the layout setImage expects when its count is above 2. Later ticks see
        // 2n children and skip this step.
        public void run() {
            // 画像を読み込む
            if(((LinearLayout)getChildAt(0)).getChildCount() == images.size()){
                
                LinearLayout childView = (LinearLayout)getChildAt(0);
                for (Iterator iterator = images.iterator(); iterator.hasNext();) {
                    RequestImage imageInfo = (RequestImage) iterator.next();
                    
                    if(imageInfo.bitmap !=null){
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(imageInfo.bitmap);
                        imageView.setOnClickListener(BannerHorizontalScrollView.this);
                        imageView.setScaleType(ScaleType.FIT_XY);
                        childView.addView(imageView,new FrameLayout.LayoutParams(imageWidth, imageHeight));
                        imageCount++;
                    }else{
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(imageInfo.resourceId);
                        imageView.setOnClickListener(BannerHorizontalScrollView.this);
                        imageView.setScaleType(ScaleType.FIT_XY);
                        childView.addView(imageView,new FrameLayout.LayoutParams(imageWidth, imageHeight));
                        imageCount++;
                   }
                }
            }
            
            // For example, with imageWidth 360 and currentIndex 0 the offset goes 6, 12 … 360, one
            // step per 30 ms, which takes about 1.8 s. At 366 the else branch runs, and the 6 px
            // overshoot carries over as the start of the next image.
            scrollOffset += scrollStep;
            
            if(scrollOffset <= (imageWidth * (currentIndex + 1))){
                if(locked == false){ 
                    locked = true;
                }
                scrollTo(scrollOffset, getScrollY());
                // スクロール実行
                handler.postDelayed(scrollRunnable, 30);
            }else{
                locked = false;
                currentIndex = currentIndex + 1;
                // The wrap is checked against images.size(), not the doubled child count, so only
                // the first copy of the row is scrolled through before jumping back to 0.
                if(currentIndex == images.size()){
                    scrollTo(0, 0);
                    currentIndex = 0;
                    scrollOffset = 0;
                }
                // This pauses for scrollInterval before the next image starts moving.
                startScroll();
            }
        }
    };
    
    /** 表示する画像の情報 */
    static class RequestImage{
        /**
         * A non-null bitmap is shown; otherwise resourceId is used as a drawable resource.
         */
        Bitmap bitmap;
        int resourceId;
        GetScrollViewCliskListener listener;
    }

    /**
     * クリック時のリスナ
     */
    public interface GetScrollViewCliskListener{
        void onClicked();
    }
    
    /**
     * クリックした時の位置
     */
    public enum Position{LEFT,RIGHT};
    
    /**
     * atts must be non-null. scrollDelta sets the starting scrollOffset, and a non-numeric value
     * in either attribute makes Integer.valueOf throw NumberFormatException. The imageWidth of 160
     * only lasts until the window becomes visible.
     */
    public BannerHorizontalScrollView(Context context,AttributeSet atts) {
        super(context,atts);
        
        setSmoothScrollingEnabled(true);
        
        this.context = context;
        handler = new Handler();
        String attrName = atts.getAttributeValue(null, scrollIntervalAttr);
	        if(attrName != null){
	            scrollInterval = Integer.valueOf(attrName);
	        }
	        
	        attrName = atts.getAttributeValue(null, scrollDeltaAttr);
	        if(attrName != null){
	            scrollOffset = Integer.valueOf(attrName);
	        }
    	imageWidth = 160;// 1つ1つの画像の幅
    }
    
   
    /**
     * The listener is chosen by comparing the clicked image's screen x with half this view's
     * width, together with currentIndex. At index 0, left gives images[0] and right gives
     * images[1]; any other index swaps them. This needs at least two images and a non-null
     * listener on the chosen entry, otherwise get(1) or onClicked throws.
     */
    @Override
    public void onClick(View view) {
        if(locked == false){
	            
	            int[] pos ={0,0};
	            view.getLocationOnScreen(pos);
	            GetScrollViewCliskListener listener = null;
	            if(pos[0]<(getWidth()/2)){
	                if(currentIndex != 0){
	                    listener = ((RequestImage)images.get(1)).listener;
	                }else{
	                    listener = ((RequestImage)images.get(0)).listener;
	                }
	            }else{
	                // 右側
	                if(currentIndex == 0){
	                    listener = ((RequestImage)images.get(1)).listener;
	                }else{
	                    listener = ((RequestImage)images.get(0)).listener;
	                }
	            }
	            listener.onClicked();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Returning false stops the scroll view from handling drags itself, while the child image
     * views still get their clicks because touches reach them first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        
        // 表示されたらイメージを描画し、スクロールをスタートさせる
        if(visibility == View.VISIBLE){
        	// 表示領域から再計算しておく
            imageWidth = (int) (((Activity)context).getWindow().getDecorView().getWidth()*0.5);
            imageHeight = (int) (((Activity)context).getWindow().getDecorView().getHeight()*0.12);
	        // The row is filled only while it is empty, so becoming visible again adds no
	        // duplicates. images must be non-null here.
	        if(((LinearLayout)getChildAt(0)).getChildCount() == 0){
	        for (Iterator iterator = images.iterator(); iterator
	                .hasNext();) {
	            RequestImage imageInfo = (RequestImage) iterator.next();
	            ImageView imageView = new ImageView(context);
	            if(imageInfo.bitmap != null){
	            	imageView.setImageBitmap(imageInfo.bitmap);
	            }else{
	            	imageView.setImageResource(imageInfo.resourceId);
	            }
	            imageView.setOnClickListener(this);
	            imageView.setScaleType(ScaleType.FIT_XY);
	            ((LinearLayout)getChildAt(0)).addView(imageView,new FrameLayout.LayoutParams(imageWidth, imageHeight));
	            imageCount++;
	        }
	        }
	        
	       startScroll();

	    }else{
	    	// 非表示になったらスクロールを止める
            currentIndex = 0;   // 最初の画像に
            scrollOffset = 0; 
            scrollTo(0, 0);
            locked = false;
            // Dropping the pending tick stops scrolling while hidden, and the next VISIBLE event
            // starts again from image 0.
            handler.removeCallbacks(scrollRunnable);
	    }
    }

/**
     * 遅れたイメージが追加された場合に呼ばれる
     * @param bitmap
     */
     public void setImage(Bitmap bitmap,Position set){
    	 
    	 // データセットしイメージが追加された場合に呼ばれる
    	 if(locked == false){
		    // This replaces one side's bitmap: LEFT sets views 0 and 2, and RIGHT sets views 1 and
		    // 3, which needs at least two views. With two or fewer views it also stores the bitmap
		    // in the RequestImage picked by the same index rule as onClick, so the runnable's
		    // duplicate pass shows it. The whole method is skipped while locked, so a bitmap
		    // arriving mid-scroll is dropped.
		    LinearLayout childView = (LinearLayout)getChildAt(0);
		    int count = childView.getChildCount();
		    if(count != 0){
		        ImageView[] tmp = new ImageView[count];
			    // 子ビューを取り出す
			    for (int i = 0; i < count; i++) {
			    	tmp[i] = (ImageView)childView.getChildAt(i);
					}
			    // ポジション分設定
			    if(set == BannerHorizontalScrollView.Position.LEFT){
			    	// 各ビューにセットする
			    	tmp[0].setImageBitmap(bitmap);
			    	if(count > 2){
			    		tmp[2].setImageBitmap(bitmap);
			    	}else{
			    		// 画像情報にbitmapを設定
				        if(currentIndex != 0){
				         	((RequestImage)images.get(1)).bitmap = bitmap;
				         }else{
				           	 ((RequestImage)images.get(0)).bitmap = bitmap;
				         }
			    	}
			    }else{
			    	tmp[1].setImageBitmap(bitmap);
			    	if(count > 2){
			    		tmp[3].setImageBitmap(bitmap);
			    	}else{
				         // 右側なので
				    	if(currentIndex == 0){
				    		((RequestImage)images.get(1)).bitmap = bitmap;
				    	}else{
				    		((RequestImage)images.get(0)).bitmap = bitmap;
				    	}
			    	}
			    }
			    // 全部設定してから書き込み処理
			    childView.removeAllViews();
			    
			    // ビューを追加し直す
			    for (int i = 0; i < tmp.length; i++) {
	                // Every view is removed and re-added with the current imageWidth and
	                // imageHeight, so the whole row takes the latest size.
	                tmp[i].setOnClickListener(BannerHorizontalScrollView.this);
	                tmp[i].setScaleType(ScaleType.FIT_XY);
			    	childView.addView(tmp[i],new FrameLayout.LayoutParams(imageWidth, imageHeight));
					}
		    }
	    }
     }

    /**
     * Without a scrollInterval attribute the delay is 0, so the next image starts moving at once.
     */
    final void startScroll() {
		handler.postDelayed(scrollRunnable, scrollInterval);
	}
}
