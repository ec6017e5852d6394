/*
 * Builds the geometry of one page in a spread from its view-space bounds, the chapter layout and
 * the physical side. It first picks a scroll direction. It then computes the target rectangle, the
 * page size and a Matrix that maps the bounds onto that rectangle. All of this is done once in the
 * constructor, so the getters return final results; getInverseMatrix builds a new inverse on each
 * call. Non-scrolling pages fit the bounds into the chapter's content rect, while scrolling pages
 * scale the bounds to the sheet across one axis and overflow along the other.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionSpread;

/**
 * 見開き内の個別ページの表示領域と、その変換に関する幾何的なパラメータを保持します。
 */
final class PageLayout {
  public PageLayout(ChapterLayout chapterLayout, Rect bounds, PhysicalPageSide side, boolean useAutoFit) {
    this.bounds = bounds;

    // スクロール方向の決定
    ImageScrollDirectionType newScrollDirection;
    // The first matching rule wins. A double-page view type that matches portrait comes first,
    // then non-prepaginated content, which never scrolls, then the prepaginated rules below.
    if (!useAutoFit) {
      PaginationParameter paginationParameter = chapterLayout.getPaginationParameter();
      if (paginationParameter.pageViewType != null && paginationParameter.pageViewType.isDoublePageMatchingPortrait()) {
        newScrollDirection = (paginationParameter.pageViewType.portrait ? ImageScrollDirectionType.HORIZONTAL : ImageScrollDirectionType.VERTICAL);
      } else {
        SpreadLayoutSpec spec = chapterLayout.getSpreadLayoutSpec();
        if (spec.getRenditionLayout() == SpreadLayoutSpec$RenditionLayout.PREPAGINATED) {
          // These are width-over-height ratios of the real bounds and of the full virtual sheet.
          // For example, bounds of 1080x1920 give 0.5625 and a 2000x1500 sheet gives about 1.333,
          // so this viewport counts as narrower.
          float aspectRatioOfViewport = (float)this.bounds.width() / (float)this.bounds.height();
          float aspectRatioOfVirtualViewport;
          aspectRatioOfVirtualViewport = (float)paginationParameter.getFullSheetWidth() / (float)paginationParameter.sheetHeight;
          if (!paginationParameter.singleSheet && paginationParameter.keepSpacing && (aspectRatioOfViewport < aspectRatioOfVirtualViewport)) {
            // viewportが仮想画面より縦長の場合は縦スクロールにする
            newScrollDirection = ImageScrollDirectionType.VERTICAL;
          } else {
            if (spec.getRenditionSpread() != SpreadLayoutSpec$RenditionSpread.NONE) {
              // 見開きレイアウト時
              newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
            } else {
              // 向きの指定に応じて、スクロール指定を適用するかどうかを決める
              boolean scrollByAccessMode;
              // Orientation decides whether the access-scroll setting applies. For landscape it
              // applies only with two sheets, for portrait only with a single sheet, and for
              // undefined or any other value it always applies.
              switch (spec.getAccessOrientation()) {
              case UNDEFINED:
                scrollByAccessMode = true;
                break;
              case LANDSCAPE:
                scrollByAccessMode = !paginationParameter.singleSheet;
                break;
              case PORTRAIT:
                scrollByAccessMode = paginationParameter.singleSheet;
                break;
              default:
                scrollByAccessMode = true;
                break;
              }
              if (scrollByAccessMode) {
                // Scrolling happens only along the axis where the viewport is relatively longer.
                // Equal ratios, or a direction the spec does not allow, give NOT_SCROLL.
                switch (spec.getAccessScroll()) {
                case BOTH:
                  if (aspectRatioOfViewport > aspectRatioOfVirtualViewport) {
                    newScrollDirection = ImageScrollDirectionType.HORIZONTAL;
                  } else if (aspectRatioOfViewport < aspectRatioOfVirtualViewport) {
                    newScrollDirection = ImageScrollDirectionType.VERTICAL;
                  } else {
                    newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
                  }
                  break;
                case HORIZONTAL:
                  if (aspectRatioOfViewport > aspectRatioOfVirtualViewport) {
                    newScrollDirection = ImageScrollDirectionType.HORIZONTAL;
                  } else {
                    newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
                  }
                  break;
                case VERTICAL:
                  if (aspectRatioOfViewport < aspectRatioOfVirtualViewport) {
                    newScrollDirection = ImageScrollDirectionType.VERTICAL;
                  } else {
                    newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
                  }
                  break;
                case NONE:
                default:
                  newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
                  break;
                }
              } else {
                newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
              }
            }
          }
        } else {
          newScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        }
      }
    } else {
      newScrollDirection = ImageScrollDirectionType.NOT_SCROLL; // useAutoFitなら常にNOT_SCROLL
    }
    this.scrollDirection = newScrollDirection;

    if (this.scrollDirection == ImageScrollDirectionType.NOT_SCROLL) {
      this.size = chapterLayout.getViewSize();
      Rect rect = chapterLayout.getContentRect();
      // Example: a rect with top 0 and height 1000 and bounds of height 800 give top 100 and
      // bottom 900, and the width is unchanged.
      if (useAutoFit && GraphicsUtils.isSmallerThan(this.bounds, rect)) {
        // 元のrectは変更せず、boundsの高さに合わせて縦方向の中央に寄せたrectを作る
        rect = new Rect(rect);
        rect.top += (rect.height() - this.bounds.height()) / 2;
        rect.bottom = rect.top + this.bounds.height();
      }
      // The rect is copied again so the chapter's rect stays unchanged. A LEFT page moves so its
      // right edge is at sheetWidth, and a RIGHT page moves so its left edge is at 0, which joins
      // both at the binding; SPREAD is rejected.
      if (isPrepaginatedAdjoined(chapterLayout)) {
        // 左右のページを見開きの綴じ側に寄せる
        PaginationParameter parameter = chapterLayout.getPaginationParameter();
        rect = new Rect(rect);
        switch (side) {
          case LEFT:
            rect.offset(parameter.sheetWidth - rect.right, 0);
            break;
          case RIGHT:
            rect.offset(-rect.left, 0);
            break;
          case SPREAD:
            throw new AssertionError();
          default:
            break;
        }
      }
      this.rect = rect;

      // output dst matrix setting
      Matrix matrix = new Matrix();
      // When the bounds are narrower than the rect, the fitted area is anchored to the binding
      // side instead of centred: END for LEFT and START for RIGHT.
      boolean alignLeft = isPrepaginatedAdjoined(chapterLayout) && ((float) this.bounds.width() / this.bounds.height()) < ((float) this.rect.width() / this.rect.height());
      Matrix.ScaleToFit stf = alignLeft ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
      if (alignLeft) {
        switch (side) {
          case LEFT:
            stf = Matrix.ScaleToFit.END;
            break;
          case RIGHT:
            stf = Matrix.ScaleToFit.START;
            break;
          default:
            throw new AssertionError();
        }
      }
      // setRectToRect scales uniformly, so mappedBounds may fall short of rect along one axis.
      matrix.setRectToRect(new RectF(this.bounds), new RectF(this.rect), stf);
      this.matrix = matrix;

      RectF mappedBounds = new RectF();
      this.matrix.mapRect(mappedBounds, new RectF(this.bounds));
      this.mappedBounds = mappedBounds;
    } else {
      PaginationParameter paginationParameter = chapterLayout.getPaginationParameter();
      RectF src = new RectF(bounds);
      RectF dst = new RectF(0, 0, paginationParameter.getFullSheetWidth(), paginationParameter.sheetHeight);
      // Shrinking the source to one unit along the scroll axis makes that axis's scale factor very
      // large. START's uniform scale is then set by the other axis alone.
      switch (scrollDirection) {
      case NOT_SCROLL:
        assert false;
      case HORIZONTAL:
        src.right = src.left + 1;
        break;
      case VERTICAL:
        src.bottom = src.top + 1;
        break;
      default:
        break;
      }

      this.matrix = new Matrix();
      // Example: VERTICAL with bounds 0,0,1080,1920 and a 2000x1500 sheet. The source becomes
      // 1080x1, and the scale is min(2000/1080, 1500/1), about 1.852. The full bounds then map to
      // 2000x3556 after rounding.
      this.matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
      // The full bounds are restored here because src was shrunk above.
      src.set(bounds);
      this.matrix.mapRect(dst, src);
      RectF mappedBounds = dst;
      this.mappedBounds = mappedBounds;
      this.rect = new Rect();
      this.rect.left = (int) Math.round(mappedBounds.left);
      this.rect.right = (int) Math.round(mappedBounds.right);
      this.rect.top = (int) Math.round(mappedBounds.top);
      this.rect.bottom = (int) Math.round(mappedBounds.bottom);
      this.size = new Size2D(this.rect.width(), this.rect.height());
    }
  }

  /**
   * True only for non-reflowable chapters in PREPAGINATED_ADJOINED mode, where the two pages of a
   * spread meet at the binding.
   */
  private static boolean isPrepaginatedAdjoined(ChapterLayout chapterLayout) {
    return !chapterLayout.isTextReflowable() && chapterLayout.getPaginationParameter().layoutMode == BookEPUB$LayoutMode.PREPAGINATED_ADJOINED;
  }

  /**
   * このページの表示領域を返します。
   */
  public final Rect getBounds() {
    return bounds;
  }

  /**
   * 表示領域の中(境界を含む)に(x,y)がある場合にtrue、それ以外の場合falseを返します。
   */
  public final boolean containsPoint(int x, int y) {
    // Unlike Rect.contains, points on the right and bottom edges also count as inside.
    return this.bounds.left <= x && x <= this.bounds.right
        && this.bounds.top <= y && y <= this.bounds.bottom;
  }

  /**
   * ページとしての幅と高さを返します。
   */
  public final Size2D getSize() {
    return this.size;
  }

  /**
   * 表示領域の変換先となる矩形を返します。
   */
  public final Rect getRect() {
    return this.rect;
  }

  /**
   * 表示領域をgetRect()の矩形へ変換するmatrixを返します。
   */
  public final Matrix getMatrix() {
    return matrix;
  }

  /**
   * getMatrix()の逆変換matrixを作成して返します。
   */
  public final Matrix getInverseMatrix() {
    Matrix m = this.matrix;
    Matrix inverse = new Matrix();
    // Inversion fails for a singular matrix, such as one from zero-size bounds, and the result is
    // only checked when assertions are enabled.
    boolean result = m.invert(inverse);
    assert result;
    inverse.postTranslate(1, 0);
    inverse.postTranslate(-1, 0);
    return inverse;
  }

  /**
   * 表示領域をgetMatrix()で変換した矩形を返します。
   */
  public final RectF getMappedBounds() {
    return mappedBounds;
  }

  private final Rect bounds;
  private final Rect rect;
  /**
   * When not scrolling this is the chapter's view size. Otherwise it is the rounded size of the
   * scaled bounds, which is longer than the sheet along the scroll axis.
   */
  private final Size2D size;
  private final Matrix matrix;
  /**
   * These are the bounds mapped through matrix, in floating point. In the scroll case, rect is the
   * rounded form of this value.
   */
  private final RectF mappedBounds;
  private final ImageScrollDirectionType scrollDirection;
}
