/*
 * Computes where an illustration sits on a page and how the body text must make room for it. The
 * constructor reads the renderer's figure style, loads the image size, decides whether the figure
 * scrolls or spreads over two pages, builds the text area rectangle, then calls layoutRect.
 * layoutRect uses fitToBounds to scale the image into the chosen bounds and sets figureRect. From
 * figureRect and the text area it derives lineSpan, the number of text lines a left or right
 * aligned figure displaces, which spanForLine, getOffsetX and getOffsetY report per line.
 * fitToBounds also rewrites scaleX and scaleY, so those getters reflect the latest fit.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Color;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.Size2D;

import java.io.IOException;

class FigureLayout {
    public enum FigureAlign {
        NORMAL,
        LEFT,
        RIGHT
    }

    private RendererAozora renderer = null;
    private String path = null;
    private int index = 0;
    /**
     * A width or height of 0 means unset and a negative value is read by fitToBounds as a
     * percentage of the bounds.
     */
    private Size2D configuredSize = null; // 設定されている大きさ
    private Size2D figureSize = null; // 画像の実サイズ
    /**
     * Ratio from figureSize to drawn size, overwritten on each fitToBounds call; the two differ
     * only when both width and height are configured.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private boolean keepAspect = false;
    private boolean spread = false;
    private FigureAlign align = null;
    /**
     * Column or row index counted in from the text edge for a side-aligned figure; forced to 0 for
     * NORMAL alignment.
     */
    private int slot = 0;
    /**
     * Number of text lines the figure pushes aside, set once in the constructor from figureRect
     * and textArea.
     */
    private int lineSpan = 0;
    private RectF figureRect = null; // FigureLayout座標系での挿絵の座標
    private RectF textArea = null; // FigureLayout座標系での本文の座標
    private ImageScrollType scrollType = null;
    private ImageScrollDirectionType scrollDirection = null;
    /**
     * True when a side figure did not fit in its requested slot and was laid out again in slot 0.
     */
    private boolean overflow = false;

    private String fontName = null;
    /**
     * Caption size as a percentage of the renderer's text size; 65 when no caption style is set.
     */
    private int fontScale = 0;
    private float fontSize = 0.0f;
    private RendererAozora.FontType fontType = null;
    private int color = 0;

    public FigureLayout(RendererAozora renderer, String path, int index, int slot) {
        this.renderer = renderer;
        this.path = path;
        configuredSize = new Size2D(this.renderer.getFigureStyle().getImageWidth(), this.renderer.getFigureStyle().getImageHeight());
        keepAspect = this.renderer.getFigureStyle().isNoSpread();
        align = this.renderer.getFigureStyle().getFigureAlign();
        // Scrolling is kept only when both type and direction are set; if either is NOT_SCROLL,
        // both are cleared so later checks see a consistent pair.
        if (this.renderer.getFigureStyle().getImageScrollType() != ImageScrollType.NOT_SCROLL &&
                this.renderer.getFigureStyle().getImageScrollDirection() != ImageScrollDirectionType.NOT_SCROLL) {
            scrollType = this.renderer.getFigureStyle().getImageScrollType();
            scrollDirection = this.renderer.getFigureStyle().getImageScrollDirection();
        } else {
            scrollType = ImageScrollType.NOT_SCROLL;
            scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        }
        // Slot matters only for side-aligned figures.
        if (align == FigureAlign.NORMAL) {
            this.slot = 0;
        } else {
            this.slot = slot;
        }

        // Without a caption, fontSize stays 0, so no caption space is reserved in the bounds and
        // rectangles below.
        if (this.renderer.getFigureStyle().getCaption() != null) {
            this.fontName = this.renderer.getFigureStyle().getCaption();
            this.fontScale = this.renderer.getFigureStyle().getCaptionFontSize();
            this.fontSize = this.renderer.getTextSize() * this.fontScale / 100.0f;
            this.color = this.renderer.getFigureStyle().getCaptionColor();
            this.fontType = this.renderer.getFigureStyle().getCaptionFontType();
        } else {
            this.fontName = null;
            this.fontScale = 65;
            this.fontSize = 0.0f;
            this.color = Color.BLACK;
            this.fontType = RendererAozora.FontType.UNKNOWN;
        }
        // An unreadable image becomes a 0x0 figure with scrolling turned off, and construction
        // continues rather than throwing.
        try {
            figureSize = this.renderer.getImageSize(this.path);
        } catch (IOException e) {
            Log.error("CAN NOT load a figure path = %s", this.path);
            figureSize = new Size2D(0, 0);
            scrollType = ImageScrollType.NOT_SCROLL;
            scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        }
        this.index = index;
        // A scrolling figure always spreads; otherwise only a NORMAL figure without keepAspect in
        // landscape can spread.
        if (shouldScroll()) {
            spread = true;
        } else if (!keepAspect && align == FigureAlign.NORMAL && !this.renderer.isPortrait()) {
            Size2D pageSize = new Size2D(this.renderer.getPageWidth(), this.renderer.getPageHeight());
            // With no configured size, a raw image wider than one page with width/height between 1
            // and 3 spreads. E.g. 1600x800 on a 1000-wide page has ratio 2.0 and spreads;
            // 1600x400, ratio 4.0, does not.
            if (configuredSize.getWidth() == 0 && configuredSize.getHeight() == 0 && figureSize.getWidth() > pageSize.getWidth()
                    && 1.0f <= (float)figureSize.getWidth() / figureSize.getHeight()
                    && (float)figureSize.getWidth() / figureSize.getHeight() <= 3.0f) {
                spread = true;
            } else {
                // 見開きに収まる横長の挿絵かどうか
                Size2D fittedSize = fitToBounds(pageSize);
                // The same width and ratio test is applied to the size after fitting into one
                // page; this fit also sets scaleX and scaleY, which layoutRect later overwrites.
                spread = fittedSize.getWidth() > pageSize.getWidth()
                        && 1.0f <= (float)fittedSize.getWidth() / fittedSize.getHeight()
                        && (float)fittedSize.getWidth() / fittedSize.getHeight() <= 3.0f;
            }
        } else {
            spread = false;
        }

        // 描画位置を決める
        float rubySize = this.renderer.getTextSize() * this.renderer.getRubyRatio() / 100.0f;
        float freeHeight = 0;
        float freeWidth = 0;

        // The free sizes are named for vertical text, with the across-lines extent in freeHeight,
        // and horizontal text swaps them. The across-lines extent is lines times textSize plus a
        // ruby gap between lines. E.g. 20 lines of 30px with ruby ratio 50 give 20*30 + 15*19 =
        // 885.
        if (this.renderer.isVertical() == true) {
            freeHeight = this.renderer.getTextSize() * this.renderer.getLineCount() + (rubySize) * (this.renderer.getLineCount() - 1); // 本文の幅
            freeWidth = this.renderer.getLineLength(); // 本文の高さ
        } else {
            freeHeight = this.renderer.getLineLength();
            freeWidth = this.renderer.getTextSize() * this.renderer.getLineCount() + (rubySize) * (this.renderer.getLineCount() - 1);
        }


        // The text block is centred within the margins; textArea spans freeHeight horizontally and
        // freeWidth vertically.
        float textAreaTop = this.renderer.getMarginTop() + (this.renderer.getPageHeight() - this.renderer.getMarginTop() - this.renderer.getMarginBottom() - freeWidth) / 2;
        float textAreaLeft = this.renderer.getMarginLeft() + (this.renderer.getPageWidth() - this.renderer.getMarginLeft() - this.renderer.getMarginRight() - freeHeight) / 2;
        this.textArea = new RectF(textAreaLeft, textAreaTop, textAreaLeft + freeHeight, textAreaTop + freeWidth);

        // textArea must be set first, because side-aligned figures are fitted inside it.
        layoutRect();

        float shiftX = 0;
        // lineSpan is how far the figure reaches into the text in whole text sizes, plus one. E.g.
        // a vertical LEFT figure whose bottom is 200 below textArea.top, with no caption and
        // textSize 30, gives 200/30 = 6, plus 1 = 7.
        if (this.renderer.isVertical() == true) {
            shiftX = align == FigureAlign.LEFT ? (figureRect.bottom - textArea.top + fontSize) : (textArea.bottom - figureRect.top);
            this.lineSpan = (int)(shiftX / this.renderer.getTextSize()) + 1;
        } else {
            shiftX = align == FigureAlign.LEFT ? (figureRect.right - textArea.left) : (textArea.right - figureRect.left);
            this.lineSpan = (int)(shiftX / this.renderer.getTextSize()) + 1;
        }
        // RIGHT-aligned figures displace one more line than the distance alone gives.
        if (align == FigureAlign.RIGHT) {
            lineSpan++;
        }

        // A side figure outside slot 0 that crosses the text area's left edge, or whose bottom
        // plus caption passes the text bottom, is laid out again in slot 0 and flagged as
        // overflow.
        if (!isNormal() && this.slot != 0 &&
                ((int)figureRect.left < (int)textArea.left || (int)textArea.bottom < (int)figureRect.bottom + fontSize)) {
            resetColumn();
            overflow = true;
        } else {
            overflow = false;
        }
    }

    /**
     * Turns the configured size into a drawn size and records scaleX and scaleY. A negative
     * configured value is a percentage of the bounds: -50 against a 1000 bound gives 500.
     */
    private Size2D fitToBounds(Size2D bounds) {
        // 設定値を反映する
        float width = (float)(configuredSize.getWidth() < 0 ? (bounds.getWidth() * -configuredSize.getWidth() / 100.0f) : configuredSize.getWidth());
        float height = (float)(configuredSize.getHeight() < 0 ? (bounds.getHeight() * -configuredSize.getHeight() / 100.0f) : configuredSize.getHeight());

        // A scrollable figure ignores the configured size and uses the scroll size.
        if (isScrollable()) {
            Size2D scrollFigureSize = computeScrollSize();
            width = (float)scrollFigureSize.getWidth();
            height = (float)scrollFigureSize.getHeight();
        }

        Size2D figureRealSize = new Size2D((int)width, (int)height);

        // 縦か横の片方が最大、もう片方は小さい
        if (figureRealSize.getWidth() == 0 && figureRealSize.getHeight() == 0) {
            // With nothing configured, the image is scaled uniformly to meet the tighter bound.
            // E.g. 800x1200 into 1000x900: 0.8 < 1.333, so height is 900, width 800*0.75 = 600,
            // scale 0.75.
            if ((float)figureSize.getWidth() / bounds.getWidth() < (float)figureSize.getHeight() / bounds.getHeight()) {
                width = figureSize.getWidth() * ((float)bounds.getHeight() / figureSize.getHeight());
                height = bounds.getHeight();
                scaleX = (float)bounds.getHeight() / figureSize.getHeight();
                scaleY = (float)bounds.getHeight() / figureSize.getHeight();
            } else {
                width = bounds.getWidth();
                height = figureSize.getHeight() * ((float)bounds.getWidth() / figureSize.getWidth());
                scaleX = (float)bounds.getWidth() / figureSize.getWidth();
                scaleY = (float)bounds.getWidth() / figureSize.getWidth();
            }
        } else if (figureRealSize.getHeight() == 0) {
            // 幅のみ指定されている
            width = figureRealSize.getWidth();
            // Only the width is set, so the height follows the image aspect. E.g. width 400 for an
            // 800x600 image gives height 300 and scale 0.5.
            height = figureSize.getHeight() * ((float)width / figureSize.getWidth());
            scaleX = (float)width / figureSize.getWidth();
            scaleY = (float)width / figureSize.getWidth();
        } else if (figureRealSize.getWidth() == 0) {
            // 高さのみ指定されている
            height = figureRealSize.getHeight();
            width = figureSize.getWidth() * ((float)height / figureSize.getHeight());
            scaleX = (float)height / figureSize.getHeight();
            scaleY = (float)height / figureSize.getHeight();
        } else {
            // 横も縦も指定されている
            scaleX = (float)figureRealSize.getWidth() / figureSize.getWidth();
            // When both are set the aspect is not preserved, so scaleX and scaleY can differ.
            scaleY = (float)figureRealSize.getHeight() / figureSize.getHeight();
            width = figureRealSize.getWidth();
            height =figureRealSize.getHeight();
        }

        // The size is truncated to whole pixels while the scales keep their fractions.
        return new Size2D((int)width, (int)height);
    }

    /**
     * Scrolling applies when the type is BOTH or when it matches the current orientation.
     */
    private boolean shouldScroll() {
        return (scrollType == ImageScrollType.BOTH ||
                scrollType == ImageScrollType.PORTRAIT && this.renderer.isPortrait() ||
                scrollType == ImageScrollType.LANDSCAPE && !this.renderer.isPortrait());
    }

    /**
     * Bounds are two pages wide in landscape for a spread, one page for NORMAL, and the text area
     * for side figures; the caption height fontSize is always taken off the height.
     */
    private void layoutRect() {
        int rangeWidth = 0;
        int rangeHeight = 0;

        if (spread) {
            rangeWidth = (renderer.isPortrait() ? this.renderer.getPageWidth() : this.renderer.getPageWidth() * 2);
            rangeHeight = this.renderer.getPageHeight();
        } else if (align == FigureAlign.NORMAL) {
            rangeWidth = this.renderer.getPageWidth();
            rangeHeight = this.renderer.getPageHeight();
        } else {
            rangeWidth = (int)(textArea.width());
            rangeHeight = (int)(textArea.height());
        }

        Size2D bounds = new Size2D(rangeWidth, (int)(rangeHeight - fontSize));
        Size2D fittedSize = fitToBounds(bounds);

        if (align == FigureAlign.NORMAL) {
            int top = 0;
            int left = 0;
            // Non-scrollable NORMAL figures are centred, while scrollable ones sit at the origin.
            if (!isScrollable()) {
                top = (bounds.getHeight() - fittedSize.getHeight()) / 2;
                left = (bounds.getWidth() - fittedSize.getWidth()) / 2;
            }
            this.figureRect = new RectF(left, top, left + fittedSize.getWidth(), top + fittedSize.getHeight());
        } else {
            float rubySize = this.renderer.getTextSize() * this.renderer.getRubyRatio() / 100.0f;
            float rubyTab = this.renderer.getTextSize() + rubySize;

            if (this.renderer.isVertical() == true) {
                // In vertical text, slot counts columns leftward from the text area's right edge,
                // each textSize wide with a ruby gap between. This "left" is the rectangle's right
                // edge. E.g. textSize 30, ruby 15, slot 2: textArea.right - (15 + 60) = right -
                // 75.
                float left = textArea.right - ((rubySize) * (slot - 1 >= 0 ? slot - 1 : 0) + this.renderer.getTextSize() * slot);
                float top = 0;
                float right = left - fittedSize.getWidth();
                float bottom = 0;
                if (align == FigureAlign.LEFT) {
                    top = textArea.top;
                    bottom = top + fittedSize.getHeight();
                } else {
                    // RIGHT-aligned vertical figures sit at the bottom, leaving caption room
                    // below.
                    bottom = textArea.bottom - fontSize;
                    top = bottom - fittedSize.getHeight();
                }
                this.figureRect = new RectF(right, top, left, bottom);
            } else { //横書き
                // In horizontal text, slot counts rows down from the top, each rubyTab tall.
                float top = textArea.top + rubyTab * slot;
                float left = 0;
                float bottom = top + fittedSize.getHeight();
                float right = 0;
                if (align == FigureAlign.LEFT) {
                    left = textArea.left;
                    right = left + fittedSize.getWidth();
                } else {
                    right = textArea.right;
                    left = right - fittedSize.getWidth();
                }
                this.figureRect = new RectF(left, top, right, bottom);
            }
        }
    }

    /**
     * Returns lineSpan when the band of the given line overlaps the figure, otherwise 0. Edges are
     * compared as truncated ints with strict inequality, so a line edge lying exactly on a figure
     * edge does not count. In horizontal text the figure's extent includes the caption height.
     */
    public final int spanForLine(int line) {
        int span = 0;

        float rubySize = this.renderer.getTextSize() * this.renderer.getRubyRatio() / 100.0f;
        float rubyTab = this.renderer.getTextSize() + rubySize;

        if (this.renderer.isVertical() == true) {
            float left = textArea.right - line * rubyTab + (rubySize);
            float right = left - rubyTab;
            if ((int)figureRect.left < (int)right && (int)right < (int)figureRect.right ||
                    (int)figureRect.left < (int)left && (int)left < (int)figureRect.right) {
                span = lineSpan;
            } else {
                span = 0;
            }
        } else {
            float top = textArea.top + line * rubyTab - (rubySize);
            float bottom = top + rubyTab;
            if ((int)figureRect.top < (int)top && (int)top < (int)(figureRect.bottom + fontSize) ||
                    (int)figureRect.top < (int)bottom && (int)bottom < (int)(figureRect.bottom + fontSize)) {
                span = lineSpan;
            } else {
                span = 0;
            }
        }
        return span;
    }

    /**
     * Every edge is multiplied, so scale 2 doubles both the position and the size.
     */
    public final RectF scaledRect(float scale) {
        return new RectF(figureRect.left * scale, figureRect.top * scale, figureRect.right * scale, figureRect.bottom * scale);
    }

    /**
     * Moves the figure to slot 0 and recomputes figureRect; scaleX and scaleY are refreshed as
     * well, since layoutRect calls fitToBounds.
     */
    public final void resetColumn() {
        slot = 0;
        layoutRect();
    }

    /**
     * Only vertical text with a non-LEFT figure shifts lines, by textSize per spanned line,
     * negatively. E.g. span 7 with textSize 30 gives -210.
     */
    public final int getOffsetX(int line) {
        if (this.align != FigureAlign.LEFT && renderer.isVertical()) {
            return (int)(-renderer.getTextSize() * spanForLine(line));
        }
        return 0;
    }

    /**
     * True only when the scroll size reaches the whole display range in both dimensions, which is
     * two pages wide in landscape.
     */
    public final boolean isScrollable() {
        if (shouldScroll()) {
            int rangeWidth = (renderer.isPortrait() ? renderer.getPageWidth() : renderer.getPageWidth() * 2);
            int rangeHeight = renderer.getPageHeight();
            Size2D size = computeScrollSize();

            return size.getWidth() >= rangeWidth && size.getHeight() >= rangeHeight;
        }
        return false;
    }

    /**
     * Horizontal counterpart of getOffsetX: only a non-LEFT figure shifts lines upward.
     */
    public final int getOffsetY(int line) {
        if (this.align != FigureAlign.LEFT && !renderer.isVertical()) {
            return (int)(-renderer.getTextSize() * spanForLine(line));
        }
        return 0;
    }

    public final boolean getSpread() {
        return spread;
    }

    /**
     * HORIZONTAL fits the page height and widens by the image aspect, and VERTICAL fits the range
     * width and lengthens. E.g. portrait page 1000x1600, image 3000x1200, HORIZONTAL:
     * 1600*3000/1200 = 4000 wide, 1600 high. Any other direction gives 0x0.
     */
    public final Size2D computeScrollSize() {
        int rangeWidth = 0;
        int rangeHeight = 0;

        if (renderer.isPortrait()) {
            rangeWidth = renderer.getPageWidth();
        } else {
            rangeWidth = renderer.getPageWidth() * 2;
        }

        if (scrollDirection == ImageScrollDirectionType.HORIZONTAL) {
            rangeWidth = (renderer.getPageHeight() * figureSize.getWidth()) / figureSize.getHeight();
            rangeHeight = renderer.getPageHeight();
        } else if (scrollDirection == ImageScrollDirectionType.VERTICAL) {
            rangeHeight = (rangeWidth * figureSize.getHeight()) / figureSize.getWidth();
        } else {
            rangeWidth = 0;
            rangeHeight = 0;
        }
        return new Size2D(rangeWidth, rangeHeight);
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final Size2D getFigureSize() {
        return figureSize;
    }

    public final int getIndex() {
        return index;
    }

    public final FigureAlign getAlign() {
        return align;
    }

    public final String getPath() {
        return path;
    }

    public final boolean getKeepAspect() {
        return keepAspect;
    }

    public final boolean isNormal() {
        return align == FigureAlign.NORMAL;
    }

    public final boolean getOverflow() {
        return overflow;
    }

    public final String getFontName() {
        return fontName;
    }

    public final float getFontSize() {
        return fontSize;
    }

    public final RendererAozora.FontType getFontType() {
        return fontType;
    }

    public final int getColor() {
        return color;
    }
}
