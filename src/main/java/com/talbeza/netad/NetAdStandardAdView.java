/*
 * Draws a text ad into an off-screen bitmap once, at construction: the background color, a title
 * and description each cut to 38 characters, and the default bitmap as a small icon on the left.
 * onSizeChanged makes a black bitmap the size of the view. onDraw copies the ad into that bitmap,
 * horizontally centered, and draws it to the screen, so onSizeChanged must run before the first
 * draw. A touch opens the ad's link.
 */
package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * 標準提供広告の画像メッセージを表示するViewです.
 */
class NetAdStandardAdView extends View {
  /**
   * 広告背景色のカラーコードです.
   */
  private int backgroundColor;

  /**
   * 広告の画像です.
   */
  private Bitmap imageBitmap;

  /**
   * ジャンプ先のURLです.
   */
  private String linkUrl;

  /**
   * View保持用のコンテキストです.
   */
  private Context context;

  /**
   * 広告の横幅を保持します.
   */
  private int adWidth;

  /**
   * 広告の高さを保持します.
   */
  private int adHeight;

  /**
   * 広告画像を配置するための矩形です.
   */
  private final Rect imageRect = new Rect(6, 6, 14 + 28, 14 + 28);

  /**
   * 広告描画用のキャッシュです.
   */
  private Bitmap cacheBitmap;

  /**
   * キャッシュ描画用のキャンバスです.
   */
  private Canvas cacheCanvas;

  /**
   * 画面表示用のビットマップです.
   */
  private Bitmap displayBitmap;

  /**
   * 画面表示用のキャンバスです.
   */
  private Canvas displayCanvas;

  /**
   * 文字列の最大文字数です.
   */
  private final int maxTextLength = 38;

  /**
   * 広告タイトルです.
   */
  private String title;

  /**
   * 広告説明です.
   */
  private String description;

  /**
   * View領域の横幅です.
   */
  private int viewWidth;

  /**
   * View領域の高さです.
   */
  private int viewHeight;

  /**
   * 文字列を最大文字数で切り詰めます.
   * @param str 文字列.
   * @return 修正された文字列.
   */
  private static String truncate(final String str) {
    // Keeps at most 38 characters: a 50-character string yields its first 38, shorter ones come
    // back whole, and null stays null.
    final int limit = 38;
    if (str == null) {
      return null;
    }
    int len = str.length();
    return str.substring(0, len <= limit ? len : limit);
  }

  /**
   * Viewのコンストラクタです.
   * 広告の内容をあらかじめキャッシュに描画します.
   * @param con コンテキスト.
   * @param ad 広告データ.
   */
  public NetAdStandardAdView(Context con, Ad ad) {
    super(con);

    this.context = con;
    this.backgroundColor = ad.backgroundColor;
    this.linkUrl = ad.url;
    this.title = truncate(ad.line1);
    this.description = truncate(ad.line2);

    // From NetAd: the width is 480 in portrait and 800 otherwise, and the height is always 48.
    this.adWidth = NetAd.getAdWidth(context);
    this.adHeight = NetAd.getAdHeight(context);

    this.cacheBitmap = Bitmap.createBitmap(NetAd.getAdWidth(context), NetAd.getAdHeight(context),
	Bitmap.Config.ARGB_8888);
    this.cacheCanvas = new Canvas(cacheBitmap);
    this.imageBitmap = ad.getDefaultBitmap();

    this.cacheCanvas.drawColor(this.backgroundColor);

    Paint p = new Paint();
    p.setStyle(Paint.Style.STROKE);
    p.setColor(0xffffffff);
    p.setAntiAlias(true);
    p.setTextSize(14);

    // The title's baseline is 7 minus the negative ascent, so the text top sits about 7 px from
    // the top. The text starts at x 49, right of the icon box that ends at 42.
    cacheCanvas.drawText(this.title, 49, 7 - p.getFontMetrics().ascent, p);
    // The description's baseline sits 7 px above the bottom, at 41 for the 48-px height.
    cacheCanvas.drawText(this.description, 49, adHeight - 7, p);

    if (this.imageBitmap != null) {
      int width = this.imageBitmap.getWidth();
      int height = this.imageBitmap.getHeight();
      // The whole source bitmap is scaled into imageRect, a 36 by 36 square from (6,6) to (42,42).
      cacheCanvas.drawBitmap(this.imageBitmap, new Rect(0, 0, width, height), this.imageRect, null);
    }
  }

  /**
   * 広告を画面上に描画します.
   * 広告はView領域の中央に配置されます.
   * @param canvas 描画先のキャンバス.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // Centers horizontally: a 720-px view with a 480-px ad gives 360 - 240 = 120. A view narrower
    // than the ad gives a negative offset, and both edges are cut off.
    int ml = (int) (this.viewWidth / 2 - this.adWidth / 2);

    // The ad is drawn at the same spot each time over the black fill from onSizeChanged, then the
    // whole buffer goes to the screen.
    this.displayCanvas.drawBitmap(this.cacheBitmap, ml, 0, null);
    canvas.drawBitmap(this.displayBitmap, 0, 0, null);
  }

  /**
   * View領域変更時の動作です.
   * @param w 横幅.
   * @param h 高さ.
   * @param oldw 変更前の横幅.
   * @param oldh 変更前の高さ.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    this.viewWidth = w;
    this.viewHeight = h;
    // Each size change replaces the display buffer with a fresh black one, so nothing drawn at an
    // older offset remains.
    this.displayBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
    this.displayCanvas = new Canvas(this.displayBitmap);
    this.displayCanvas.drawColor(0xff000000);
  }

  /**
   * ViewのtouchEventを処理します.
   * @param e MotionEvent.
   * @return tureは処理を終了, falseはイベントを伝搬させる.
   */
  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Only ACTION_DOWN opens the link; returning true for every event keeps the whole gesture in
    // this view.
    switch (e.getAction()) {
    case MotionEvent.ACTION_DOWN:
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
