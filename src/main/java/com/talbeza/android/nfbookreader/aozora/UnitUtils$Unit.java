package com.talbeza.android.nfbookreader.aozora;

/**
 * 長さに対して設定可能な単位一覧
 */
public enum UnitUtils$Unit {
    // pixel
    PIXEL,
    // centimeter
    CM,
    // inch
    INCH,
    // point 1/72 inch 単位
    POINT,
    // DPI非依存の単位
    DIP,
    // iPhoneのpixel, 163 px/inch
    IPHONE_PIXEL,
}
