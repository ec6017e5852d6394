/*
 * Presents one EPUB publication from an OCF container as a Book and builds its paginated content.
 * The setters and isPageValid store layout mode, view type, page side and sheet size in a shared
 * PaginationParameter$Builder. createContent returns null unless that sheet size passes
 * ChapterLayout.isSizeValid. Otherwise it reads the spine into chapters and hands them to a
 * Paginator$Starter, together with the built parameters, a shared Cache and a RenderingController.
 * It then blocks for the result, after cancelling any earlier pending run. The Cache can be saved
 * to and restored from a string through encodeCache and decodeCache.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.EPUBPublication.SpineItemRef;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class BookEPUB extends Book {

    /**
     * createContent builds a fresh parameter from this builder on each call, so setter changes
     * apply to the next pagination only.
     */
    public final PaginationParameter$Builder parameterBuilder = new PaginationParameter$Builder();
    /** 論理ページ分割のための並列処理数 */
    public int threadCount = -1;

    /** 並列処理するかしないか */
    public boolean multiThreaded = false;

    protected final Context context;
    protected final OCFContainer container;
    protected final OCFContentProvider.URIConverter uriConverter;
    protected String publicationPath;
    private int pageCount = 0;
    private final Cache cache = new Cache();
    private final DropShadowSet dropShadowSet;
    private final RenderingController renderingController;
    /**
     * Result broker of the pagination run in flight; cancelPending cancels it before each new run
     * and on close.
     */
    private TaskBroker pendingBroker;
    private Drawable loadingDrawable = null;
    private String caption = null;
    /** Set for the paper-model (OMF) display, where pages lie on a coloured margin. */
    protected boolean paperModelEnabled = false;
    /**
     * Set by onPageChanged. A value of 0 together with no cover drawable means no loading image is
     * built.
     */
    private int backgroundColor = 0;

    public BookEPUB(Context context, OCFContainer container) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (container == null) {
            throw new NullPointerException("container");
        }
        this.context = context;
        this.container = container;
        // close later recovers the container through this converter via
        // OCFContentProvider.getContainer.
        this.uriConverter = OCFContentProvider.createUriConverter(container);
        this.dropShadowSet = new DropShadowSet(context);
        this.renderingController = new RenderingController(context, cache);
    }

    /**
     * Maps a document URI through uriConverter and returns null for a null or malformed string, or
     * when the converter yields null.
     */
    private String convertUri(String src) {
        if (src != null) {
            try {
                URI uri = uriConverter.convert(new URI(src));
                if (uri != null) {
                    return uri.toString();
                }
            } catch (URISyntaxException e) {
                // 不正なURIはnullを返す
            }
        }
        return null;
    }

    /** パスの指定がなければコンテナの既定のパブリケーションを返す */
    private EPUBPublication getPublication() {
        return (publicationPath == null)
                ? container.getPublication()
                : container.openPublication(publicationPath);
    }

    private void cancelPending() {
        // The field is read once into a local, and clearing it afterwards keeps a second call from
        // cancelling the same broker; cancel(false) does not interrupt the run.
        TaskBroker broker = pendingBroker;
        if (broker != null) {
            broker.cancel(false);
            pendingBroker = null;
        }
    }

    @Override
    public final void setDisplayName(String publicationPath) {
        // The value is used as the path passed to container.openPublication; null selects the
        // container's default publication.
        this.publicationPath = publicationPath;
    }

    /** The title shown in the page headers when the request names none. */
    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public final void setCoverImage(Drawable drawable) {
        this.loadingDrawable = drawable;
    }

    public final void setLayoutMode(BookEPUB$LayoutMode layoutMode) {
        if (layoutMode == null) {
            throw new NullPointerException();
        }
        parameterBuilder.layoutMode = layoutMode;
    }

    public final void setPageViewType(BookEPUB$OMFPageViewType pageViewType) {
        parameterBuilder.pageViewType = pageViewType;
    }

    public final BookEPUB$OMFPageViewType getPageViewType() {
        return parameterBuilder.pageViewType;
    }

    public final void setPageSide(SpreadLayoutSpec$PageSide pageSide) {
        if (pageSide == null) {
            throw new NullPointerException();
        }
        parameterBuilder.pageSide = pageSide;
    }

    @Override
    public PaginatedContent createContent(TaskBroker broker) {
        cancelPending();
        // When the sheet size is invalid or unset, the publication is never opened and null is
        // returned.
        EPUBPublication publication = ChapterLayout.isSizeValid(parameterBuilder.sheetWidth, parameterBuilder.sheetHeight) ? getPublication() : null;
        if (publication == null) {
            return null;
        }

        List<Chapter> chapters;
        {
            EPUBPublication.SpineItemRef[] itemRefs = publication.getSpineItemRefs();
            List<Chapter> list = new ArrayList<Chapter>(itemRefs.length);
            // One Chapter per spine itemref, in spine order, each with its href, id and spread
            // layout.
            for (EPUBPublication.SpineItemRef ref : itemRefs) {
                list.add(new Chapter(ref.getHref(), uriConverter, ref.getId(), ref.getSpreadLayout()));
            }
            chapters = Collections.unmodifiableList(list);
        }
        PageProgressionDirection pageDirection = publication.getPageProgressionDirection();
        String displayName = null;
        // A String tag on the caller's broker overrides the caption as the header title.
        Serializable tag = (Serializable) broker.getTag();
        if (tag instanceof String) {
            displayName = (String) tag;
        } else {
            displayName = caption;
        }
        // A private broker receives the result; keeping it in pendingBroker lets a later call or
        // close cancel this run.
        pendingBroker = new TaskBroker(null);
        Paginator$Starter starter = new Paginator$Starter();
        starter.resultBroker = pendingBroker;
        starter.renderingController = renderingController;
        starter.publication = publication;
        starter.chapters = chapters;
        starter.direction = pageDirection;
        starter.parameter = parameterBuilder.build();
        starter.pageCount = pageCount;
        starter.title = displayName;
        starter.cache = cache;
        // 0 is passed when multiThreaded is off, so setting threadCount alone has no effect.
        starter.threadCount = this.multiThreaded ? this.threadCount : 0;

        LoadingImage.Builder image = null;
        // A loading image is built only if a background colour or a cover drawable is set;
        // otherwise the starter gets null.
        if (backgroundColor != 0 || loadingDrawable != null) {
            image = new LoadingImage.Builder();
            image.backgroundColor = backgroundColor;
            image.drawable = loadingDrawable;
        }
        starter.loadingImageBuilder = image;
        starter.dropShadowSet = dropShadowSet;

        PaginatedContent content = null;
        // キャンセルされた場合はnullを返す
        try {
            // Blocks without reacting to interrupts. A run cancelled through cancelPending lands
            // in the CancellationException catch, and null is returned.
            content = (PaginatedContent) starter.start().getUninterruptibly();
        } catch (CancellationException ignore) {
        } catch (ExecutionException e) {
            // A failed pagination surfaces as an AssertionError with no cause attached.
            throw new AssertionError();
        }
        return content;
    }

    @Override
    public boolean isOpen() {
        // On success the inherited fields are filled: title with the modified date as yyyy-MM-dd,
        // filePath with the identifier and mimeType with the first item id. Each is set to an
        // empty string when its source is absent.
        EPUBPublication publication = getPublication();
        if (publication != null) {
            Date modifiedDate = publication.getModifiedDate();
            title = (modifiedDate != null) ? new SimpleDateFormat("yyyy-MM-dd").format(modifiedDate) : "";
            String uid = publication.getIdentifier();
            filePath = (uid != null) ? uid : "";
            String[] ids = publication.getItemIds();
            mimeType = ids.length == 0 ? "" : ids[0];
            return true;
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        // Pending pagination is cancelled and rendering stopped synchronously before the container
        // is closed.
        cancelPending();
        renderingController.stopSync();
        OCFContainer container = OCFContentProvider.getContainer(uriConverter);
        if (container != null) {
            container.close();
        }
    }

    @Override
    public final boolean isPageValid(int width, int height) {
        // Only height above width counts as a single sheet; otherwise the width is halved for a
        // two-page spread, so 1600x1000 is checked as 800x1000 sheets.
        boolean single = width < height;
        if (!single) {
            width /= 2;
        }
        if (!ChapterLayout.isSizeValid(width, height)) {
            return false;
        }
        // The builder changes only for accepted sizes, so a rejected size leaves the previous one
        // in place.
        parameterBuilder.singleSheet = single;
        parameterBuilder.sheetWidth = width;
        parameterBuilder.sheetHeight = height;
        return true;
    }

    public final BookEPUB$OMFPageViewType getCurrentPageViewType() {
        return parameterBuilder.getPageViewType();
    }

    @Override
    public final void onPageChanged(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void notifyRenderable(String uri) {
        // URIs that fail conversion are dropped without notice.
        uri = convertUri(uri);
        if (uri != null) {
            renderingController.notifyRenderable(uri);
        }
    }

    public final void prepareRendering() {
        renderingController.markReady();
    }

    public final String encodeCache() {
        // encodeCache and decodeCache both use a CacheEncoder over the same uriConverter.
        return new CacheEncoder(uriConverter).encode(cache);
    }

    public final void decodeCache(String data) {
        new CacheEncoder(uriConverter).decode(data, cache);
    }
}
