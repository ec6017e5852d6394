/*
 * Stand-in for libmgv, the app's native library (magazine renderer, content and licence
 * decryption, small crypto helpers). No renderer is rebuilt here: the drawing and pane calls
 * draw nothing and report 0/false, and licence and content decryption always refuse (NULL or
 * false), so protected content never opens. base64 decoding, RC4 and SHA-1 do the standard
 * algorithms, as the app's callers expect of them.
 * Functions that ignore their arguments are declared without a parameter list.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define NOTHING(name) JNIEXPORT void JNICALL name() {}
#define ZERO(type, name) JNIEXPORT type JNICALL name() { return 0; }
#define NONE(type, name) JNIEXPORT type JNICALL name() { return NULL; }

#define CLASS(name) Java_com_talbeza_android_publis_1for_1android_1tongli_common_##name

static jbyteArray toArray(JNIEnv *env, const unsigned char *data, jsize length) {
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) data);
    }
    return result;
}

/* Standard base64 (RFC 4648 alphabet); characters outside it, such as line breaks, are skipped. */
JNIEXPORT jbyteArray JNICALL CLASS(NativeMethods_nativeBase64Decode)(JNIEnv *env, jclass cls, jbyteArray input) {
    jsize length = (*env)->GetArrayLength(env, input);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    unsigned char *out = malloc(length * 3 / 4 + 3);
    unsigned int bits = 0;
    int count = 0;
    jsize size = 0;
    for (jsize i = 0; i < length; i++) {
        int c = (unsigned char) in[i], v;
        if (c >= 'A' && c <= 'Z') v = c - 'A';
        else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
        else if (c >= '0' && c <= '9') v = c - '0' + 52;
        else if (c == '+') v = 62;
        else if (c == '/') v = 63;
        else if (c == '=') break;
        else continue;
        bits = (bits << 6) | v;
        if (++count == 4) {
            out[size++] = bits >> 16;
            out[size++] = bits >> 8;
            out[size++] = bits;
            bits = 0;
            count = 0;
        }
    }
    if (count == 2) {
        out[size++] = bits >> 4;
    } else if (count == 3) {
        out[size++] = bits >> 10;
        out[size++] = bits >> 2;
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    jbyteArray result = toArray(env, out, size);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL CLASS(NativeMethods_nativeRC4Decrypt)(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray key) {
    jsize length = (*env)->GetArrayLength(env, input);
    jsize keyLength = (*env)->GetArrayLength(env, key);
    if (keyLength == 0) {
        return NULL;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    unsigned char s[256], t;
    unsigned char *out = malloc(length > 0 ? length : 1);
    int i, j = 0;
    for (i = 0; i < 256; i++) {
        s[i] = i;
    }
    for (i = 0; i < 256; i++) {
        j = (j + s[i] + (unsigned char) k[i % keyLength]) & 0xff;
        t = s[i]; s[i] = s[j]; s[j] = t;
    }
    i = j = 0;
    for (jsize n = 0; n < length; n++) {
        i = (i + 1) & 0xff;
        j = (j + s[i]) & 0xff;
        t = s[i]; s[i] = s[j]; s[j] = t;
        out[n] = (unsigned char) in[n] ^ s[(s[i] + s[j]) & 0xff];
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    jbyteArray result = toArray(env, out, length);
    free(out);
    return result;
}

#define ROL(x, n) (((x) << (n)) | ((x) >> (32 - (n))))

static void sha1Block(uint32_t h[5], const unsigned char *p) {
    uint32_t w[80], a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f, k, t;
    for (int i = 0; i < 16; i++) {
        w[i] = (uint32_t) p[i * 4] << 24 | p[i * 4 + 1] << 16 | p[i * 4 + 2] << 8 | p[i * 4 + 3];
    }
    for (int i = 16; i < 80; i++) {
        w[i] = ROL(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
    }
    for (int i = 0; i < 80; i++) {
        if (i < 20) { f = (b & c) | (~b & d); k = 0x5A827999; }
        else if (i < 40) { f = b ^ c ^ d; k = 0x6ED9EBA1; }
        else if (i < 60) { f = (b & c) | (b & d) | (c & d); k = 0x8F1BBCDC; }
        else { f = b ^ c ^ d; k = 0xCA62C1D6; }
        t = ROL(a, 5) + f + e + k + w[i];
        e = d; d = c; c = ROL(b, 30); b = a; a = t;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d; h[4] += e;
}

/* The SHA-1 digest (FIPS 180-4) of the input, 20 bytes. */
JNIEXPORT jbyteArray JNICALL CLASS(NativeMethods_nativeSHA1Sign)(JNIEnv *env, jclass cls, jbyteArray input) {
    jsize length = (*env)->GetArrayLength(env, input);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    uint32_t h[5] = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
    unsigned char block[64], digest[20];
    jsize n = 0;
    for (; n + 64 <= length; n += 64) {
        sha1Block(h, (const unsigned char *) in + n);
    }
    jsize rest = length - n;
    memset(block, 0, 64);
    memcpy(block, in + n, rest);
    block[rest] = 0x80;
    if (rest >= 56) {
        sha1Block(h, block);
        memset(block, 0, 64);
    }
    uint64_t bitLength = (uint64_t) length * 8;
    for (int i = 0; i < 8; i++) {
        block[63 - i] = bitLength >> (i * 8);
    }
    sha1Block(h, block);
    for (int i = 0; i < 20; i++) {
        digest[i] = h[i / 4] >> (24 - (i % 4) * 8);
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    return toArray(env, digest, 20);
}

/* Licences are never decrypted here. */
NONE(jbyteArray, CLASS(MGContentsManager_nativeDecryptLicense))

/* MGNativeManager and the magazine view: no renderer, no decryption. */
NONE(jbyteArray, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeDecryptContentData___3B)
NONE(jbyteArray, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeDecryptContentData___3B_3B_3B)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeDecryptContentData___3B_3BLjava_lang_String_2Ljava_lang_String_2)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetCurrentPage)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetWidePaneMinScale)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetWidePaneScale)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeMGVFinalize)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeMGVInitialize)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeNotifyUpdateWidePane)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetCurrentPage)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetCommonPane)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetCommonPaneEncrypted)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetSlidePaneEncrypted)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetSimplePaneEncrypted)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetViewMode)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetWidePane)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetWidePaneEncrypted)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetWidePaneScaling)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeStartWidePaneScaling)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeFinishWidePaneScaling)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeInitGLHatch)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeInitGLStamp)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeIsAvailableLayerOnload)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeIsDoMotionX)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeIsLoadingCommonPane)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeIsLoadingIndexTitlePane)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeLayerViewClearLayerItems)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeLayerViewFinishShowIcon)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeLayerViewWakeUp)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeLayerViewSetLayerItems)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeNotifyLowMemory)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeReceiveRequestIndexView)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeReceiveRequestSimpleView)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeReceiveRequestSlideView)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeReceiveRequestWideView)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetIndexPaneEncrypted)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetIndexTitlePaneEncrypted)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetSlideContent)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeWaitPaneEncryptedFinished)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetEventTargetPage)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeTransformXCoordinateNative2Display)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeTransformYCoordinateNative2Display)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeTransformWHCoordinateNative2Display)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeTransformXCoordinateDisplay2Native)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeTransformYCoordinateDisplay2Native)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetSimpleViewWidth)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetSimpleViewHeight)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSimpleViewScrollRight)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSimpleViewScrollLeft)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetViewMode)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetRequestIndexView)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeGetRequestSlideView)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeCleanUpAllPane)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetRawContents)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetGLHatch)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetGLStamp)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetKeyEvent)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_common_MGNativeManager_nativeSetPreference)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeGLInitialize)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeGLResize)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeGetRequestSimpleView)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeGetRequestWideView)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeLoop)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeSetContent__IIIIIII_3B_3B)
ZERO(jboolean, Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeSetContent___3IIIIIIII_3B_3B)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeSetMouseEvent)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeWindowFinalize)
NOTHING(Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeWindowInitialize)
ZERO(jint, Java_com_talbeza_android_publis_1for_1android_1tongli_viewer_magazine_MgvGLSurfaceView_nativeGetDisplayMode)
