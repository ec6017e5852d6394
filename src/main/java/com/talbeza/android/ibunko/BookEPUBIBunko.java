/*
 * Extends the EPUB book so that content creation follows the app's saved settings. createContent
 * reads font size, font face, display flags and a content type from the Config singleton, writes
 * them into parameterBuilder and the layout state, and lets the base class build the paginated
 * content. It then records that content's page progression direction in Config and in the BookInfo
 * given at construction. isOpen also copies the BookInfo content string into the caption once the
 * base open succeeds.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Color;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB$FontFace;
import com.talbeza.android.nfbookreader.epub.BookEPUB$LayoutMode;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

public class BookEPUBIBunko extends BookEPUB {
    // iBunko向けカスタマイズ

    /** 設定値が範囲外の場合の表示タイプ */
    public static final BookEPUBIBunko$ContentType defaultContentType = BookEPUBIBunko$ContentType.EPUB_STANDARD;

    /** PVT未設定時のデフォルト値 */
    public static final BookEPUB$OMFPageViewType defaultPageViewType = BookEPUB$OMFPageViewType.PORTRAIT_SINGLE;

    /** OMFの余白色 */
    public static final int paperColor = Color.parseColor("#3B3B3B");

    private BookInfo bookInfo;

    public BookEPUBIBunko(Context context, BookInfo bookInfo, OCFContainer container) {
        super(context, container);
        this.bookInfo = bookInfo;
    }
    
    // 設定を反映してコンテンツを生成する
    @Override
    public final PaginatedContent createContent(TaskBroker taskBroker) {
        Config appConfig = Config.getInstance();

        // The current parameterBuilder.fontSizePercent is the default when no "fontsize" is stored.
        float fontsize = appConfig.getFloat("fontsize", Float.valueOf(parameterBuilder.fontSizePercent));
        // The range test also rejects NaN, because every comparison with NaN is false; accepted
        // values are truncated, so 112.9 becomes 112.
        if (0.0F < fontsize && fontsize < Float.POSITIVE_INFINITY) {
            parameterBuilder.fontSizePercent = (int) fontsize;
        } else {
            throw new IllegalArgumentException();
        }

        // Only the exact strings Serif and Sansserif select a specific face; the default Author
        // and any other string give AUTHOR.
        String fontname = appConfig.getString("fontname", "Author");
        BookEPUB$FontFace fontFace;
        if ("Serif".equals(fontname)){
            fontFace = BookEPUB$FontFace.SERIF;
        } else if("Sansserif".equals(fontname)){
            fontFace = BookEPUB$FontFace.SANS_SERIF;
        }else{
            fontFace = BookEPUB$FontFace.AUTHOR;
        }
        if (fontFace == null) { throw new NullPointerException(); }
        parameterBuilder.fontFace = fontFace;
        
        boolean isTitleDisplayingIntended = appConfig.getBoolean("disp_title", true);
        parameterBuilder.fitToWidth = isTitleDisplayingIntended;
        
        // The stored flag is inverted, so disp_synthetic_spread true sets keepSpacing false.
        boolean isSyntheticSpreadDisabled = !appConfig.getBoolean("disp_synthetic_spread", true);
        parameterBuilder.keepSpacing = isSyntheticSpreadDisabled;
        
        // 設定からコンテンツタイプを取得する（範囲外の場合は既定値）
        BookEPUBIBunko$ContentType contentType = BookEPUBIBunko$ContentType.fromIndex(appConfig.getInteger("epubcontenttype", -1));
        
        // Each case must run before super.createContent so that the builder and layout settings it
        // changes apply to this content.
        switch (contentType) {
        case EPUB_STANDARD:
            // Undoes what OMF_STANDARD sets: default page side, no paper color, paper model off
            // and no page view type; disp_adjoined then chooses between adjoined prepaginated and
            // reflowable layout.
            setPageSide(SpreadLayoutSpec$PageSide.DEFAULT);
            onPageChanged(-1);
            paperModelEnabled = false;
            setPageViewType(null);
            if (appConfig.getBoolean("disp_adjoined", false)) {
                setLayoutMode(BookEPUB$LayoutMode.PREPAGINATED_ADJOINED);
            } else {
                setLayoutMode(BookEPUB$LayoutMode.REFLOWABLE);
            }
            break;
        case OMF_STANDARD:
            // ペーパーモデル表示
            setPageSide(SpreadLayoutSpec$PageSide.CENTER);
            onPageChanged(paperColor);
            paperModelEnabled = true;
            setLayoutMode(BookEPUB$LayoutMode.PREPAGINATED_ADJOINED);
            setPageViewType(null);
            break;
        case OMF_ADVANCED:
            // PVT未設定の場合はデフォルト値を設定
            paperModelEnabled = false;
            // Page side and layout mode stay as previously set; only a missing page view type is
            // filled in, and an existing one is kept.
            BookEPUB$OMFPageViewType pvt = parameterBuilder.pageViewType;
            if (pvt == null) {
                setPageViewType(defaultPageViewType);
            }
            
            break;
        }

        // 既定処理
        PaginatedContent content = super.createContent(taskBroker);

        // ページ送り方向を設定と本情報に反映
        PageProgressionDirection direction = content.getPageProgressionDirection();

        // Left-to-right and top-to-bottom both store index 1 and TO_LEFT, right-to-left stores 0
        // and TO_RIGHT, and any other direction leaves both unchanged. The Config change stays in
        // memory until save is called.
        switch (direction) {
        case LEFT_TO_RIGHT:
        case TOP_TO_BOTTOM:
            appConfig.setInteger("directionindex", 1);
            bookInfo.setPageDirection(BookInfo.PageDirection.TO_LEFT);
            break;
        case RIGHT_TO_LEFT:
            appConfig.setInteger("directionindex", 0);
            bookInfo.setPageDirection(BookInfo.PageDirection.TO_RIGHT);
            break;
        }
    
        return content;
    }

    @Override
    public final boolean isOpen() {
        // The caption is replaced only when the base open succeeded and BookInfo has non-null
        // content; otherwise the current caption stays.
        boolean success = super.isOpen();
        
        // iBunko用のコードを追加
        if (success) {
            String caption = bookInfo.getContent();
            if (caption != null) {
                setCaption(caption);
            }
        }
        
        return success;
    }

}
