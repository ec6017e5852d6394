/*
 * Loads bitmaps from a raw resource, an asset or a file, reduced by a power-of-two sample size,
 * and scales them to a target size. Each loader opens the same source twice, because decodeSampled
 * uses one stream to read only the image bounds and decodes the pixels from the other.
 * decodeSampled closes both streams. PatchInputStream wraps the bounds stream so that skips run to
 * completion. scaleBitmap then resizes a decoded bitmap to exact or aspect-preserving dimensions.
 */
package com.talbeza.android.util;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

	/**
	 * Always decodes the img_auth_pb_qrcode drawable, with its longer side capped by maxSize (-1
	 * means 1024).
	 */
	public static Bitmap loadResourceBitmap(Context context, int maxSize) {
		return decodeSampled(
				context.getResources().openRawResource(R.drawable.img_auth_pb_qrcode),
				context.getResources().openRawResource(R.drawable.img_auth_pb_qrcode),
				maxSize);

	}

	/**
	 * Passes no cap, so decodeSampled uses 1024. Returns null if either open fails.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		InputStream patchIs = null;
		InputStream decodeIs = null;
		Bitmap bitmap = null;
		try {
			patchIs = context.getAssets().open(path);
			decodeIs = context.getAssets().open(path);
			bitmap = decodeSampled(patchIs, decodeIs, -1);
		} catch (IOException e) {
			e.printStackTrace();
			// Reached only when an open fails, before decodeSampled takes ownership of the
			// streams, so the first stream is closed here.
			if (patchIs != null) {
				try {
					patchIs.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns null if the file cannot be opened.
	 */
	public static Bitmap loadFileBitmap(String path, int maxSize) {
		InputStream patchIs = null;
		InputStream decodeIs = null;
		Bitmap bitmap = null;
		try {
			patchIs = new FileInputStream(path);
			decodeIs = new FileInputStream(path);
			bitmap = decodeSampled(patchIs, decodeIs, maxSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (patchIs != null) {
				try {
					patchIs.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bitmap;
	}


	public static Bitmap decodeSampled(InputStream patchIs, InputStream decodeIs, int maxSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// orgWH caps the longer side: -1 means 1024, and any other value is used as given.
		int orgWH = 0;
		if (maxSize == -1) {
			orgWH = 1024;
		} else {
			orgWH = maxSize;
		}

		InputStream is = new PatchInputStream(patchIs);

		// 画像の大きさだけを読み込む
		opt.inJustDecodeBounds = true;
		opt.inScaled = false;
		// Allocates no pixels; only outWidth and outHeight are filled in.
		BitmapFactory.decodeStream(is, null, opt);

		int sampleSize = 1;
		// The sample size is 2 raised to the rounded base-2 log of longest/orgWH. With cap 1024
		// and a 3000x2000 image: 1024/3000 ≈ 0.341, which gives an exponent of ≈ 1.55, rounded to
		// 2, so the sample is 4 and the result 750x500. Rounding can leave the result above the
		// cap: a 1400-pixel side gives ≈ 0.45, rounded to 0, so the sample is 1.
		if (opt.outHeight > orgWH || opt.outWidth > orgWH) {
			// スケールを計算
			sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(orgWH
					/ (double) Math.max(opt.outHeight,
							opt.outWidth)) / Math.log(0.5)));
		}

		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opt = new BitmapFactory.Options();

		opt.inSampleSize = sampleSize;
		opt.inScaled = false;
		// RGB_565 uses 2 bytes per pixel and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap bitmap = BitmapFactory.decodeStream(decodeIs, null, opt);

		try {
			// Closing the wrapper also closes patchIs.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			decodeIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap scaleBitmap(ScaleType scaleType, Bitmap bitmap, int width, int height) {

		switch (scaleType) {
		case SCALE_MATCH:

			// SCALE_MATCH shrinks one side so the result keeps the bitmap's aspect ratio within
			// width x height. For a 400x400 view and an 800x400 bitmap, aspect 1 <= 2, so height =
			// 400/800*400 = 200 and the result is 400x200.
			float viewAspect = (float)width / (float)height;
			float bitmapAspect = (float)bitmap.getWidth() / (float)bitmap.getHeight();
			if (viewAspect <= bitmapAspect) {
				height = (int) ((float)width / (float)bitmap.getWidth() * (float)bitmap.getHeight());
			} else {
				width = (int) ((float)height / (float)bitmap.getHeight() * (float)bitmap.getWidth());
			}
			break;

		case FIT_XY:
		{
			// FIT_XY keeps width and height as given, stretching the bitmap to fit them.
			break;
		}
		}

		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public enum FlipType {
		VERTICAL,
		HORIZONTAL
	}

	public static class PatchInputStream extends FilterInputStream {

		public PatchInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long byteCount) throws IOException {
			long totalSkipByte = 0;
			long skipByte = 0;
			while (totalSkipByte < byteCount) {
				skipByte = in.skip(byteCount - totalSkipByte);
				if (skipByte == 0) {
					break;
				}
				totalSkipByte += skipByte;
			}
			return totalSkipByte;
		}


	}

	public static class PlurkInputStream extends FilterInputStream {

	    protected PlurkInputStream() {
	        super(null);
	    }

	    @Override
	    public int read(byte[] buffer, int offset, int length) throws IOException {

	        int ret = super.read(buffer, offset, length);

	        // はじめの6バイトは無視
	        for (int i = 6; i < buffer.length - 4; i++) {
	            if (buffer[i] == 0x2c) {
	                // カンマの後続バイトが0x30以下で、その次が0の場合は0にする。
	                if (buffer[i + 2] == 0) {
	                    if (buffer[i + 1] > 0 && buffer[i + 1] <= 0x30) {
	                        buffer[i + 1] = 0;
	                    }
	                }
	                if (buffer[i + 4] == 0) {
	                    if (buffer[i + 3] > 0 && buffer[i + 3] <= 0x30) {
	                        buffer[i + 3] = 0;
	                    }
	                }
	            }
	        }
	        return ret;
	    }


	}

	public enum ScaleType {
		FIT_XY,
		SCALE_MATCH
	};

}
