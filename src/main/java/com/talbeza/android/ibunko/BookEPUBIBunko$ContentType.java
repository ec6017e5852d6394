/*
 * fromIndex maps a stored integer to the constant at that declaration position, so 1 gives
 * OMF_STANDARD while -1 or 3 fall back to BookEPUBIBunko.defaultContentType; reordering the
 * constants changes what saved values select.
 */
package com.talbeza.android.ibunko;

/**
 * 表示コンテンツのタイプ
 * <code>EPUB_STANDARD</code>
 * <code>OMF_STANDARD</code>
 * <code>OMF_ADVANCED</code>
 * を定義します。
 */
public enum BookEPUBIBunko$ContentType {
    /** 通常EPUB */
    EPUB_STANDARD,
    
    /** 基本OMFEPUB */
    OMF_STANDARD,
    
    /** 拡張OMFEPUB */
    OMF_ADVANCED;
    
    public static BookEPUBIBunko$ContentType fromIndex(int index) {
        BookEPUBIBunko$ContentType[] values = values();
        return (index >= 0 && index < values.length) ? values[index] : BookEPUBIBunko.defaultContentType;
    }
}
