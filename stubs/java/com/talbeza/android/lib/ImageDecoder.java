package com.talbeza.android.lib;

/**
 * Stand-in for the native image decoder library (com.talbeza.android.lib.ImageDecoder), which is
 * not in the project. The reader starts and stops it around reading; the platform's BitmapFactory
 * decodes the images, so there is nothing to start.
 */
public final class ImageDecoder {
    private ImageDecoder() {
    }

    public static void initLib() {
    }

    public static void releaseLib() {
    }
}
