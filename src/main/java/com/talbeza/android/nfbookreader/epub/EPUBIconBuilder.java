package com.talbeza.android.nfbookreader.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.net.URI;

/**
 * Renders sourceUri and delivers a width x height Bitmap through a TaskBroker. This is a two-step
 * chain: summary first, then drawing.
 */
final class EPUBIconBuilder {
    int width;
    int height;
    URI sourceUri;
    RenderingController renderingController;

    static final BookEPUB$FontFace defaultFontFace = BookEPUB$FontFace.AUTHOR;

    /**
     * Starts rendering the source document of the icon builder when a message arrives.
     */
    static class RenderRequestHandler extends Handler {
        TaskBroker broker;
        EPUBIconBuilder iconBuilder;

        @Override public void handleMessage(Message msg) {
            // render the cover image onto a moderate-sized view
            int viewWidth = 360;
            int viewHeight = 480;
            RenderingParameter pageRenderingParameter = new RenderingParameter(
                    this.iconBuilder.sourceUri.toASCIIString(),
                    viewWidth, viewHeight, false, 100, EPUBIconBuilder.defaultFontFace);
            // The summary callback computes the crop and then starts drawPage. A null summary
            // yields a white icon.
            this.iconBuilder.renderingController.getSummary(pageRenderingParameter, PaginationType.NONE,
                    this.iconBuilder.new ResultCallback_Region(pageRenderingParameter, this.broker));
        }
    }

    class ResultCallback_Region implements ResultCallback {
        final RenderingParameter parameter;
        final TaskBroker broker;
        final EPUBIconBuilder iconBuilder;

        ResultCallback_Region(RenderingParameter pageRenderingParameter, TaskBroker broker) {
            this.iconBuilder = EPUBIconBuilder.this;
            this.parameter = pageRenderingParameter;
            this.broker = broker;
        }

        @Override public void onResult(Object r) {
            WebViewController.RenderingSummary summary = (WebViewController.RenderingSummary)r;
            if (summary != null) {
                // calculate the part of the full screen to display in the cover-image thumbnail

                // aspect ratio of the icon
                float aspectRatio = (float)this.iconBuilder.width / (float)this.iconBuilder.height;

                // aspect ratio of the rendered region relative to that of the icon
                float regionAspectRatio =
                        (float)summary.contentRect.width() / (float)summary.contentRect.height() / aspectRatio;

                Matrix matrix = new Matrix();
                RectF srcRectF = new RectF(summary.contentRect);
                RectF dstRectF = new RectF(0, 0, this.iconBuilder.width, this.iconBuilder.height);
                // 1.3333334f is the float closest to 4/3.
                if (0.75f <= regionAspectRatio && regionAspectRatio <= 1.3333334f) {
                    // 3:4 <= relative ratio <= 4:3
                    // Use the entire region, fitted into the icon.
                    matrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.START);
                    // START scales uniformly and aligns to the top-left corner. dstRectF is shrunk
                    // to the scaled region, so the bitmap may be narrower or shorter than the
                    // icon.
                    matrix.mapRect(dstRectF, srcRectF);
                } else {
                    // avoid abnormal expansion => clip!
                    Matrix.ScaleToFit mode;
                    if (summary.horizontalText) {
                        // keep the top of the region
                        srcRectF.bottom = srcRectF.top + 1.0f;
                        mode = Matrix.ScaleToFit.START;
                    } else {
                        // keep the right end of the region
                        srcRectF.left = srcRectF.right - 1.0f;
                        mode = Matrix.ScaleToFit.END;
                    }
                    matrix.setRectToRect(srcRectF, dstRectF, mode);
                }

                // In the clipping branch dstRectF is unchanged, so the bitmap is the full icon
                // size.
                Bitmap image = Bitmap.createBitmap((int)dstRectF.width(), (int)dstRectF.height(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(image);
                canvas.concat(matrix);
                this.iconBuilder.renderingController.drawPage(this.parameter, PaginationType.NONE, canvas, this.iconBuilder.new ResultCallback_DrawImage(image, broker));
            } else {
                // create a white image separately if the requested image is not available
                Bitmap image = Bitmap.createBitmap(this.iconBuilder.width, this.iconBuilder.height, Bitmap.Config.RGB_565);
                // Opaque white; RGB_565 has no alpha channel anyway.
                image.eraseColor(0xffffffff);
                this.broker.setResult(image);
            }
        }
    }

    class ResultCallback_DrawImage implements ResultCallback {
        final Bitmap bitmap;
        final TaskBroker broker;
        final EPUBIconBuilder iconBuilder;

        ResultCallback_DrawImage(Bitmap bitmap, TaskBroker broker) {
            this.iconBuilder = EPUBIconBuilder.this;
            this.bitmap = bitmap;
            this.broker = broker;
        }

        @Override public void onResult(Object r) {
            // The draw result is expected to be a Boolean. On failure the partly drawn bitmap is
            // wiped to white and still delivered.
            if (!((Boolean)r).booleanValue()) {
                // drawing failed: return a white image
                this.bitmap.eraseColor(0xffffffff);
            }
            this.broker.setResult(this.bitmap);
        }
    }
}
