/*
 * Serves a chapter's pages by turning each page request into a Handler message, so the rendering
 * controller is called on the looper of the thread that built the chapter, and then blocking the
 * caller on a TaskBroker until the controller's callback sets the result. Each case in
 * handleMessage reads its request from the broker's tag, passes the chapter's current rendering
 * parameter and pagination type to the controller, and completes the broker from the callback.
 * Header drawing instead hands over a HeaderDrawer and waits on it. Because callers wait on
 * messages this handler processes, calling these methods on the handler's own looper thread would
 * stall until the wait ends.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nflifebrowser.webkit.BookmarkData;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class PaginatedChapter$PageCallback extends Handler implements EPUBPage.Callback {
        final PaginatedChapter chapter;

        private PaginatedChapter$PageCallback(PaginatedChapter chapter) {
            this.chapter = chapter;
        }

        /**
         * The byte parameter only gives PaginatedChapter a non-private constructor to call; its
         * value is ignored.
         */
        PaginatedChapter$PageCallback(PaginatedChapter chapter, byte token) {
            this(chapter);
        }

        /**
         * Asks the controller for a rendering summary on the handler thread and waits for the
         * answer: true means a summary arrived and was passed to the chapter, false means none was
         * available. An ExecutionException becomes an AssertionError.
         */
        private boolean checkRenderable() {
            TaskBroker broker = new TaskBroker(null);
            obtainMessage(MessageType.CHECK, broker).sendToTarget();
            try {
                return (Boolean)broker.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * A null href gives null, an href that is not a valid URI or that the chapter cannot
         * resolve keeps its raw text, and a resolved URI is stored as its ASCII string.
         */
        private LinkTarget resolveLinkTarget(String href) {
            if (href == null) {
                return null;
            }
            java.net.URI uri;
            try {
                uri = new java.net.URI(href);
            } catch (java.net.URISyntaxException e) {
                return new LinkTarget(href);
            }
            uri = chapter.layout.getChapter().resolveHref(uri);
            if (uri == null) {
                return new LinkTarget(href);
            } else {
                return new LinkTarget((Serializable)uri.toASCIIString());
            }
        }

        @Override
        public int getSpreadIndex() {
            // The value returned is a color: a fully opaque chapter background (alpha 255) such as
            // 0xFF202020 is used as is, while 0x80202020 defers to the summary's background,
            // fetching the summary first if it is missing, and 0 when none can be had.
            int spreadIndex;
            if (Color.alpha(chapter.backgroundColor) == 255) { // opaque
                spreadIndex = chapter.backgroundColor;
            } else {
                WebViewController.RenderingSummary summary = chapter.summary;
                if (summary != null) {
                    spreadIndex = summary.backgroundColor;
                } else {
                    spreadIndex = checkRenderable() ? chapter.summary.backgroundColor : 0;
                }
            }
            return spreadIndex;
        }

        /**
         * Ready means a rendering summary could be obtained; the call blocks until the controller
         * answers.
         */
        @Override
        public boolean isReady() {
            return checkRenderable();
        }

        /**
         * Has the controller draw the chapter's page into the caller's canvas on the handler
         * thread and returns its success flag.
         */
        @Override
        public boolean drawLayout(final Canvas canvas) {
            TaskBroker broker = new TaskBroker(canvas);
            obtainMessage(MessageType.RENDER, broker).sendToTarget();
            try {
                return (Boolean)broker.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void drawPage(Canvas canvas, int pageIndex, PhysicalPageSide physicalSide) {
            // Headers are drawn only once the layout reports its inset applied; otherwise the page
            // gets none.
            if (!chapter.layout.isInsetApplied()) return;
            HeaderDrawer drawer = new HeaderDrawer();
            drawer.canvas = canvas;
            // The raw page index goes in here; the HEADER case turns it into the printed number
            // using the owner's offset.
            drawer.pageNumber = pageIndex;
            drawer.physicalSide = physicalSide;
            // getSpreadIndex gives the page's background color; HeaderDrawer paints it as the
            // header's CSS background, so the header blends with the page.
            drawer.textColor = getSpreadIndex();
            obtainMessage(MessageType.HEADER, drawer).sendToTarget();
            try {
                // Blocks until the HEADER case has drawn; an interruption becomes an
                // AssertionError instead of being ignored.
                drawer.awaitFinished();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Builds a bookmark Index for the rect, or from the page text when the rect is null or
         * centred on the first page; see the MAKE_BOOKMARK case.
         */
        @Override
        public Index getIndex(Rect rect) {
            TaskBroker broker = new TaskBroker(rect);
            obtainMessage(MessageType.MAKE_BOOKMARK, broker).sendToTarget();
            try {
                return (Index)broker.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Returns the resolved link target under the point, or null when the controller reports no
         * href.
         */
        @Override
        public LinkTarget getLinkTarget(PointF point) {
            TaskBroker broker = new TaskBroker(point);
            obtainMessage(MessageType.GET_LINK_TARGET, broker).sendToTarget();
            try {
                return (LinkTarget)broker.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public Path getHighlightPath(PointF point) {
            TaskBroker broker = new TaskBroker(point);
            obtainMessage(MessageType.GET_HIGHLIGHT_PATH, broker).sendToTarget();
            try {
                // Unlike the other requests this waits at most 150 ms and treats a timeout as no
                // highlight, so a slow controller only skips the highlight.
                return (Path)broker.get(150, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                return null;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Blocks until the controller's getLinkRect callback supplies the text for the rect.
         */
        @Override
        public String getTextForRect(Rect rect) {
            TaskBroker broker = new TaskBroker(rect);
            obtainMessage(MessageType.GET_TEXT, broker).sendToTarget();
            try {
                return (String)broker.getUninterruptibly();
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onDetached() {
            // Only queues the notice; the owner's onChapterChanged then runs on the handler thread
            // while this returns at once.
            sendEmptyMessage(MessageType.DETACHED);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageType.CHECK: {
                    final TaskBroker broker = (TaskBroker)msg.obj;
                    RenderingParameter rp = chapter.getParameter();
                    PaginationType pt = chapter.getPaginationType();
                    // The callback stores the summary in the chapter before completing the broker,
                    // so a waiter that sees true can read chapter.summary.
                    chapter.renderingController.getSummary(rp, pt, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            final WebViewController.RenderingSummary summary = (WebViewController.RenderingSummary)result;
                            if (summary == null) {
                                broker.setResult(Boolean.valueOf(false));
                            } else {
                                chapter.applySummary(summary);
                                broker.setResult(Boolean.valueOf(true));
                            }
                        }
                    });
                    return;
                }
                case MessageType.RENDER: {
                    final TaskBroker broker = (TaskBroker)msg.obj;
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            final Boolean success = (Boolean)result;
                            broker.setResult(success);
                        }
                    };
                    RenderingParameter rp = chapter.getParameter();
                    PaginationType pt = chapter.getPaginationType();
                    Canvas canvas = (Canvas)broker.getTag();
                    chapter.renderingController.drawPage(rp, pt, canvas, callback);
                    return;
                }
                case MessageType.MAKE_BOOKMARK: {
                    final TaskBroker broker = (TaskBroker)msg.obj;
                    final String uri = chapter.getUri().toASCIIString();
                    final Rect rect = (Rect)broker.getTag();
                    RenderingParameter rp = chapter.getParameter();
                    PaginationType pt = chapter.getPaginationType();
                    // A null rect, an empty chapter or a rect centred inside the first page falls
                    // through to the page-text Index; a rect centred on any other page is looked
                    // up as a position.
                    if (rect != null) {
                        EPUBPage page = chapter.getFirstPage();
                        if (page != null && !page.containsPoint(rect.centerX(), rect.centerY())) {
                            ResultCallback positionCallback = new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    final BookmarkData data = (BookmarkData)result;
                                    Index index;
                                    if (data == null) {
                                        index = new Index(0, null, null);
                                    } else {
                                        // Builds a link such as uri#-acs-position-12-340, the form
                                        // FragmentResolver parses back into node index and offset;
                                        // a null result gives an Index with no href or caption.
                                        final String absoluteHref = uri + "#-acs-position-" + data.nodeIndex + "-" + data.offset;
                                        index = new Index(0, absoluteHref, data.caption);
                                    }
                                    broker.setResult(index);
                                }
                            };
                            chapter.renderingController.extractRect(rp, pt, rect, positionCallback);
                            // Leaves the switch so the page-text request below is not also sent
                            // for this broker.
                            break;
                        }
                    }
                    ResultCallback textCallback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            final String text = (String)result;
                            broker.setResult(new Index(0, uri, text));
                        }
                    };
                    chapter.renderingController.getPageText(rp, pt, textCallback);
                    break;
                }
                case MessageType.GET_LINK_TARGET: {
                    final TaskBroker broker = (TaskBroker)msg.obj;
                    ResultCallback glCallback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            final String href = (String)result;
                            broker.setResult(resolveLinkTarget(href));
                        }
                    };
                    PointF point = (PointF)broker.getTag();
                    RenderingParameter rp = chapter.getParameter();
                    PaginationType pt = chapter.getPaginationType();
                    chapter.renderingController.findAtPoint(rp, pt, point, glCallback);
                    return;
                }
                case MessageType.GET_HIGHLIGHT_PATH: {
                    final TaskBroker broker = (TaskBroker)msg.obj;
                    ResultCallback ghCallback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            final Path path = (Path)result;
                            broker.setResult(path);
                        }
                    };
                    PointF point = (PointF)broker.getTag();
                    RenderingParameter rp = chapter.getParameter();
                    PaginationType pt = chapter.getPaginationType();
                    chapter.renderingController.getLinkAtPoint(rp, pt, point, ghCallback);
                    return;
                }
                case MessageType.HEADER: {
                    final HeaderDrawer drawer = (HeaderDrawer)msg.obj;
                    // The owner's offset turns the raw index into the printed number: index 7 with
                    // offset 5 prints as 3, and an offset of Integer.MIN_VALUE stores MIN_VALUE as
                    // the number instead.
                    final int shelfPageOffset = chapter.callback.getPageOffset();
                    if (shelfPageOffset == Integer.MIN_VALUE) {
                        drawer.pageNumber = Integer.MIN_VALUE;
                    } else {
                        drawer.pageNumber -= shelfPageOffset;
                        ++drawer.pageNumber;
                    }
                    drawer.renderer = chapter.renderingController;
                    drawer.chapterLayout = chapter.layout;
                    drawer.paginationType = chapter.getPaginationType();
                    drawer.drawHeader();
                    return;
                }
                case MessageType.GET_TEXT: {
                    final TaskBroker broker = (TaskBroker)msg.obj;
                    ResultCallback gtCallback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            final String text = (String)result;
                            broker.setResult(text);
                        }
                    };
                    Rect rect = (Rect)broker.getTag();
                    RenderingParameter rp = chapter.getParameter();
                    PaginationType pt = chapter.getPaginationType();
                    chapter.renderingController.getLinkRect(rp, pt, rect, gtCallback);
                    return;
                }
                case MessageType.DETACHED:
                    chapter.callback.onChapterChanged(chapter);
                    return;
            }
        }

        /**
         * Message codes for handleMessage; each value is distinct, and a code not listed there is
         * ignored by the switch.
         */
        private final class MessageType {
            static final int CHECK = 1;
            static final int RENDER = 2;
            static final int HEADER = 3;
            static final int MAKE_BOOKMARK = 4;
            static final int GET_LINK_TARGET = 5;
            static final int GET_HIGHLIGHT_PATH = 6;
            static final int DETACHED = 7;
            static final int GET_TEXT = 8;
        }
    }
