/*
 * Draws a one-line header into the chapter's margin rect. Page text from the renderer arrives
 * through a callback and is combined with the page number. The result is escaped, wrapped in a
 * small HTML document and rendered from a base64 data URL onto the same canvas. Callers fill the
 * public fields, call drawHeader and may block in awaitFinished, which returns once
 * restoreAndRelease has restored the canvas and released the latch. restoreAndRelease runs at once
 * when there is nothing to draw, otherwise from the renderer's drawPage callback;
 * Integer.MIN_VALUE in pageNumber means there is no page number.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import com.talbeza.android.nfbookreader.ResultCallback;

import java.util.concurrent.CountDownLatch;

/**
 * ページ番号と章の見出しをページのヘッダー領域に描画するクラス
 */
final class HeaderDrawer {
    public PhysicalPageSide physicalSide;
    public ChapterLayout chapterLayout;
    public int pageNumber;
    public int textColor;

    public RenderingController renderer;
    public Canvas canvas;

    public PaginationType paginationType;

    /**
     * Set by drawHeader from the margin rect; its size fixes both the header document's size and
     * the font size.
     */
    Rect contentRect;

    /**
     * Half the margin height; e.g. a rect 40 px high gives 20 px text with a 40 px line height.
     */
    int fontSize;

    /**
     * Save count taken at the start of drawHeader and restored later in restoreAndRelease.
     */
    private int savedState;

    // ヘッダーの描画完了を待つためのラッチ
    protected final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Undoes the clip and translation and lets awaitFinished return; the latch count is one, so a
     * drawer serves a single header.
     */
    final void restoreAndRelease() {
        this.canvas.restoreToCount(this.savedState);
        this.latch.countDown();
    }

    public final void drawHeader() {
        boolean isSuccess = false;
        this.savedState = this.canvas.save();

        // Filtering this case here means the callback's spread-enabled RIGHT branch always has a
        // page number.
        if (this.chapterLayout.isSpreadEnabled() && this.physicalSide == PhysicalPageSide.RIGHT && this.pageNumber == Integer.MIN_VALUE) {
            // 見開きの右ページでページ番号がない場合は何も描画しない
        } else if ((this.contentRect = chapterLayout.getMarginRect()) != null && this.canvas.clipRect(this.contentRect)) {
            isSuccess = true;
            // Translating makes the rendered header document start at the margin rect's top-left
            // corner.
            this.canvas.translate(this.contentRect.left, this.contentRect.top);
            this.fontSize = this.contentRect.height() / 2;
        }

        if (isSuccess) {
            RenderingParameter param = chapterLayout.getRenderingParameter();
            // 見出しの文字列を取得してからヘッダーを描画する
            this.renderer.getPageText(param, this.paginationType, new ResultCallback() {
                  @Override
                  public void onResult(Object result) {
                      String headerText = (String)result;
                      if (headerText == null) {
                          headerText = "";
                      }

                      // ページ番号を足す
                      switch (HeaderDrawer.this.physicalSide) {
                      case RIGHT:
                          // 見開きの右ページではページ番号だけを描画する
                          if (HeaderDrawer.this.chapterLayout.isSpreadEnabled()) {
                              if (HeaderDrawer.this.pageNumber != Integer.MIN_VALUE) {
                                  headerText = Integer.toString(HeaderDrawer.this.pageNumber);
                              } else {
                                  throw new AssertionError();
                              }
                          } else if (HeaderDrawer.this.pageNumber != Integer.MIN_VALUE) {
                              // Two no-break spaces separate text and number without allowing a
                              // line break there; without spread, a RIGHT page puts the number
                              // after the text.
                              headerText = headerText + "\u00A0\u00A0" + Integer.toString(HeaderDrawer.this.pageNumber);
                          }
                          break;
                      case LEFT:
                      case SPREAD:
                          if (HeaderDrawer.this.pageNumber != Integer.MIN_VALUE) {
                              headerText = Integer.toString(HeaderDrawer.this.pageNumber) + "\u00A0\u00A0" + headerText;
                          }
                          break;
                      default:
                          throw new AssertionError();
                      }

                      // Right pages align the header to the right edge; left and spread pages
                      // align it to the left.
                      String align = (HeaderDrawer.this.physicalSide == PhysicalPageSide.RIGHT) ? "right" : "left";
                      // HTMLとして埋め込むためにエスケープする
                      escape: {
                          // & must be replaced before <, or the & of "&lt;" would become
                          // "&amp;lt;".
                          headerText = headerText.replaceAll("&","&amp;").replaceAll("<","&lt;");
                      }

                      // The RGB part of textColor fills the colour slot, e.g. 0xFF336699 becomes
                      // 336699; NO_WRAP keeps line breaks out of the base64 text in the URL.
                      headerText = "data:text/html;charset=UTF-8;base64," +
                              Base64.encodeToString(String.format("<!DOCTYPE html><meta charset='UTF-8'><title></title><style>*{margin:0 1px;border:none;padding:0;background:#%06X;font-size:%dpx;line-height:%dpx;text-align:%s}</style><p>%s", HeaderDrawer.this.textColor & 0xFFFFFF, HeaderDrawer.this.fontSize, HeaderDrawer.this.contentRect.height(), align, headerText).getBytes(), Base64.NO_WRAP);
                      // The header is rendered without pagination at exactly the margin rect's
                      // size.
                      RenderingParameter param = new RenderingParameter(headerText, HeaderDrawer.this.contentRect.width(), HeaderDrawer.this.contentRect.height(), false, 100, BookEPUB$FontFace.SERIF);
                      HeaderDrawer.this.renderer.drawPage(param, PaginationType.NONE, HeaderDrawer.this.canvas, new ResultCallback() {
                          @Override
                          public void onResult(Object result) {
                              // Restoring only here keeps the clip and translation in place until
                              // rendering has finished.
                              HeaderDrawer.this.restoreAndRelease();
                          }
                      });
                  }
              });
        } else {
            // 描画するものがない
            restoreAndRelease();
        }
    }

    // ヘッダーの描画が終わるまで待つ
    public final void awaitFinished() throws InterruptedException {
        // Blocks until restoreAndRelease has counted the latch down, and can be interrupted.
        this.latch.await();
    }

}
