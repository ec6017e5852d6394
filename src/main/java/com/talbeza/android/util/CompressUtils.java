/*
 * Compresses and decompresses byte arrays with java.util.zip Deflater and Inflater, writing and
 * reading zlib-wrapped deflate data. Output is collected 128 bytes at a time into a
 * ByteArrayOutputStream, so input of any size works. decompress expects data in the format that
 * compress produces.
 */
package com.talbeza.android.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtils {

    private CompressUtils() {}

    public static byte[] compress(byte[] src) {
        // ZIP圧縮処理(完全なZIP圧縮処理ではありません。GZIPとも異なります)
        Deflater compressor = new Deflater();
        compressor.setLevel(Deflater.DEFAULT_COMPRESSION);
        compressor.setInput(src);
        // finish() marks the input as complete, so finished() becomes true once all output is
        // drained; without it the loop would never end.
        compressor.finish();
        ByteArrayOutputStream compressedData = new ByteArrayOutputStream();
        byte[] dest = new byte[128];
        int len = 0;
        while (!compressor.finished()) {
            len = compressor.deflate(dest);
            compressedData.write(dest, 0, len);
        }
        // Frees the native memory the deflater holds.
        compressor.end();
        return compressedData.toByteArray();
    }

    public static byte[] decompress(byte[] src) {
        try {
            byte[] ret = null;
            // Null input returns null.
            if (src != null) {
                byte[] dest = new byte[128];
                int len = 0;
                Inflater decompresser = new Inflater();
                decompresser.setInput(src);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                while (!decompresser.finished()) {
                    len = decompresser.inflate(dest);
                    // Inflating nothing while the inflater wants more input means the data is
                    // truncated, and a preset dictionary is not supplied. Both cases become a
                    // DataFormatException, so the loop cannot spin forever.
                    if (len == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                        throw new DataFormatException();
                    }
                    out.write(dest, 0, len);
                }
                decompresser.end();
                ret = out.toByteArray();
            }
            return ret;
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
