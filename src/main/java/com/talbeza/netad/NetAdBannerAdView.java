/*
 * Full-size view that shows an ad's default bitmap centered over the ad's background color.
 * Touching it opens the ad's link with an ACTION_VIEW intent.
 */
package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * バナー広告画像を表示するViewです.
 */
class NetAdBannerAdView extends FrameLayout {

  /**
   * 広告の背景色カラーコードです.
   */
  private int backgroundColor;

  /**
   * 広告のリンク先URLです.
   */
  private String linkUrl;

  /**
   * Viewが保持するcontextです.
   */
  private Context context;

  /**
   * 広告のバナーを表示するImageViewです.
   */
  private ImageView imageView;
  
  /**
   * Viewのコンストラクタです.
   * @param con コンテキスト.
   * @param ad 広告オブジェクト.
   */
  public NetAdBannerAdView(final Context con, final Ad ad) {
    super(con);
    this.context = con;
    this.backgroundColor = ad.backgroundColor;
    this.linkUrl = ad.url;
    this.setBackgroundColor(this.backgroundColor);
    // The frame and the image view both fill their parent; FIT_CENTER then scales the bitmap to
    // fit inside while keeping its aspect ratio.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    this.setLayoutParams(params);
    this.imageView = new ImageView(con);
    Bitmap bitmap = ad.getDefaultBitmap();
    this.imageView.setImageBitmap(bitmap);
    this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    this.addView(this.imageView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
  }

  /**
   * ViewのtouchEventを処理します.
   * @param e MotionEvent.
   * @return tureは処理を終了, falseはイベントを伝搬させる.
   */
  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Only ACTION_DOWN opens the link. Every event, including moves and ups, returns true, so this
    // view consumes the whole gesture.
    switch (e.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // A null link makes the tap do nothing.
      if (this.linkUrl != null) {
        Uri uri = Uri.parse(this.linkUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
      }
      break;
    }
    return true;
  }
}
