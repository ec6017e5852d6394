/*
 * Wraps native base64 decoding, RC4 decryption and SHA-1 signing, and returns null for null
 * inputs. Each call takes this class's lock, then acquires and releases MGNativeManager's shared
 * reference count around the native call. That also forces MGNativeManager's class initialization,
 * and with it the library load.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public class NativeMethods
{
    private static native byte[] nativeBase64Decode(byte[] input);
    private static native byte[] nativeRC4Decrypt(byte[] input, byte[] key);
    private static native byte[] nativeSHA1Sign(byte[] input);

    public static synchronized byte[] base64Decode(byte[] input)
    {
        if (input == null) {
            return null;
        }
        try {
            MGNativeManager.acquire();
            return nativeBase64Decode(input);
        } finally {
            MGNativeManager.release();
        }
    }

    public static synchronized byte[] rc4Decrypt(byte[] input, byte[] key)
    {
        // Either a null input or a null key returns null without initializing native code.
        if (input == null || key == null) {
            return null;
        }
        try {
            MGNativeManager.acquire();
            return nativeRC4Decrypt(input, key);
        } finally {
            MGNativeManager.release();
        }
    }

    public static synchronized byte[] sha1Sign(byte[] input)
    {
        if (input == null) {
            return null;
        }
        try {
            MGNativeManager.acquire();
            return nativeSHA1Sign(input);
        } finally {
            MGNativeManager.release();
        }
    }
}
