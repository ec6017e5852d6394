/*
 * Supplies keitype Paint objects for three font families, each backed by a font file at a primary
 * or a fallback path, plus a plain platform Paint for SYSTEM. The static initializer loads the
 * native library and fixes the paths, while hasFontFiles and hasFontFile only check that files
 * exist. obtainPaint keeps one cached MPaint per family and passes the chosen file to the private
 * constructor through the static fontFilePath. When switching families, it copies the last
 * returned paint's attributes into the new one with set. All of this state is static and shared by
 * every caller.
 */
package com.talbeza.android.nfbookreader.aozora;

import com.talbeza.android.nfbookreader.StaticConfig;

import java.io.File;

import jp.co.dalvozo.keitype.Paint;

public class MPaint extends Paint {
    /**
     * フォントのタイプを表す enum。
     */
    public enum FontType {
        SYSTEM,
        MINCHO,
        GOTHIC,
        MIDASHI_MIN
    }

    /**
     * The constructor reads the static fontFilePath, so that field has to be set before each new
     * MPaint; obtainPaint does this just before constructing. prepare runs right after the
     * superclass constructor.
     */
    private MPaint() {
        super(new File(fontFilePath), 75012, 10480);
        prepare();
    }

    private static final String minchoPath;
    private static final String gothicPath;
    private static final String midashiMinPath;
    private static final String minchoFallbackPath;
    private static final String gothicFallbackPath;
    private static final String midashiMinFallbackPath;
    /**
     * Each family's paint is built on first request and then kept in these static fields for
     * reuse.
     */
    private static MPaint minchoPaint = null, gothicPaint = null, midashiMinPaint = null;
    /**
     * The family paint most recently returned by obtainPaint; its attributes seed the next
     * family's paint. SYSTEM requests do not change it.
     */
    private static MPaint currentPaint = null;
    private static String fontFilePath = null;
    /**
     * Starts as SYSTEM; obtainPaint records each newly requested type here.
     */
    private static FontType currentFontType = FontType.SYSTEM;

    static {
        // モリサワライブラリのロード
        System.loadLibrary("morisawa");

        // フォントファイルのパスを格納
        minchoPath = StaticConfig.rrLibPath;
        gothicPath = StaticConfig.sgrLibPath;
        midashiMinPath = StaticConfig.ma31LibPath;
        minchoFallbackPath = StaticConfig.rrDataPath;
        gothicFallbackPath = StaticConfig.sgrDataPath;
        midashiMinFallbackPath = StaticConfig.ma31DataPath;
    }

    /**
     * モリサワフォントファイルが一つでも置いてあればtrueを返す
     * @return モリサワフォントファイルが置いてあるかどうか
     */
    @SuppressWarnings("unused")
    public static boolean hasFontFiles() {
        boolean result = false;

        // For each family, either the primary or the fallback path counts.
        boolean hasMinchoFile = new File(minchoPath).exists() || new File(minchoFallbackPath).exists();
        boolean hasGothicFile = new File(gothicPath).exists() || new File(gothicFallbackPath).exists();
        boolean hasMidashiMinFile = new File(midashiMinPath).exists() || new File(midashiMinFallbackPath).exists();
        result = hasMinchoFile || hasGothicFile || hasMidashiMinFile;

        return result;
    }

    /**
     * SYSTEM reports false.
     */
    public static boolean hasFontFile(FontType type) {
        boolean result = false;
        switch (type) {
        case MINCHO:
            result = new File(minchoPath).exists() || new File(minchoFallbackPath).exists();
            break;
        case GOTHIC:
            result = new File(gothicPath).exists() || new File(gothicFallbackPath).exists();
            break;
        case MIDASHI_MIN:
            result = new File(midashiMinPath).exists() || new File(midashiMinFallbackPath).exists();
            break;
        default:
        }
        return result;
    }


    /**
     * 現在のPaintオブジェクトを消さずに別のフォントを動的にロードする
     * @param type ロードするフォントのタイプ
     * @return オブジェクト
     */
    public static android.graphics.Paint obtainPaint(FontType type) {
        // Same family as the last request and already cached: the paint is returned as it is, with
        // no attribute copy. SYSTEM always gets a fresh platform Paint and leaves currentPaint
        // untouched.
        if (type == currentFontType) {
            switch (type) {
            case MINCHO:
                if (minchoPaint != null) {
                    currentPaint = minchoPaint;
                    return minchoPaint;
                }
                break;
            case GOTHIC:
                if (gothicPaint != null) {
                    currentPaint = gothicPaint;
                    return gothicPaint;
                }
                break;
            case MIDASHI_MIN:
                if (midashiMinPaint != null) {
                    currentPaint = midashiMinPaint;
                    return midashiMinPaint;
                }
                break;
            case SYSTEM:
                return new android.graphics.Paint();
            default:
                break;
            }
        }
        // On a family change the type is recorded first; the family's paint is built on first use
        // and then overwritten with the previous paint's settings. E.g. MINCHO then GOTHIC: the
        // gothic paint receives the mincho paint's attributes before it is returned.
        currentFontType = type;
        switch (type) {
        case MINCHO:
            if (minchoPaint == null) {
                // The primary path wins over the fallback; if neither exists, fontFilePath keeps
                // its previous value.
                if (new File(minchoPath).exists()) {
                    fontFilePath = minchoPath;
                } else if(new File(minchoFallbackPath).exists()) {
                    fontFilePath = minchoFallbackPath;
                }
                minchoPaint = new MPaint();
            }
            // Skipped when no family paint has been returned yet, so the first one keeps its
            // constructed defaults.
            if (currentPaint != null)
                minchoPaint.set(currentPaint);
            currentPaint = minchoPaint;
            return minchoPaint;
        case GOTHIC:
            if (gothicPaint == null) {
                if (new File(gothicPath).exists()) {
                    fontFilePath = gothicPath;
                } else if (new File(gothicFallbackPath).exists()) {
                    fontFilePath = gothicFallbackPath;
                }
                gothicPaint = new MPaint();
            }
            if (currentPaint != null)
                gothicPaint.set(currentPaint);
            currentPaint = gothicPaint;
            return gothicPaint;
        case MIDASHI_MIN:
            if (midashiMinPaint == null) {
                if (new File(midashiMinPath).exists()) {
                    fontFilePath = midashiMinPath;
                } else if(new File(midashiMinFallbackPath).exists()) {
                    fontFilePath = midashiMinFallbackPath;
                }
                midashiMinPaint = new MPaint();
            }
            if (currentPaint != null)
                midashiMinPaint.set(currentPaint);
            currentPaint = midashiMinPaint;
            return midashiMinPaint;
        case SYSTEM:
            return new android.graphics.Paint();
        default:
            break;
        }
        return null;
    }
}
