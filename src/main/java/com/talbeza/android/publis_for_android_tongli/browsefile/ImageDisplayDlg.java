/*
 * Shows the image at the given path as one decoded bitmap in a full-screen dialog with no title; a
 * touch outside the dialog closes it. The dialog registers itself with MGDialogManager when it is
 * constructed.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

/**
 * ファイルが画像ファイルだったときに画像を表示するダイアログ
 */
class ImageDisplayDlg extends Dialog {
    ImageView imageView;
    Bitmap bitmap;
    String imagePath;

    public ImageDisplayDlg(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
        MGDialogManager.registerDialog(this, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // テーマ設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.ibunko_image_display_dlg);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        imageView = (ImageView) findViewById(R.id.ibunko_image_display);
        // decodeFile returns null for a file it cannot decode, and the view then stays empty; the
        // image is decoded at full size.
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);
        // ダイアログが領域外をタッチしたら閉じられるように設定
        setCanceledOnTouchOutside(true);
    }
}
