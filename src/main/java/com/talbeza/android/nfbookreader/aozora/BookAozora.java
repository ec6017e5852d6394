/*
 * Adapts an Aozora-format book to the IBunkoBook interface by handing almost every operation to a
 * RendererAozora built in the constructor. isOpen loads the text by bookId, and canPaginate runs
 * the renderer's analysis with the given TaskBroker. Positions travel as Serializable values:
 * toPageNumber accepts an "aozora-index:" title string, a plain id string, or an int array of
 * line, character and optional ruby offset. fromPageNumber returns whatever location the renderer
 * reports for a page. Integer.MIN_VALUE marks a position that cannot be resolved.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.content.Context;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;

import java.io.IOException;
import java.io.Serializable;

public final class BookAozora extends IBunkoBook {
    public BookAozora(Context context, String bookId) {
        super(bookId);
        this.filePath = null;
        this.mimeType = null;
        // The renderer is the only state set up here, and each later method that uses it casts it
        // back to RendererAozora.
        this.renderer = new RendererAozora(this, context);
    }

    @Override
    public int toPageNumber(Serializable position) {
        int pageNumber;
        if (position instanceof String) {
            String positionStr = (String)position;
            // Example: "aozora-index:Chapter 1" is stripped to "Chapter 1", and the page of the
            // first enabled index entry whose label matches exactly is returned; a disabled entry
            // with the same label is skipped.
            if (positionStr.startsWith("aozora-index:")) {
                String title = positionStr.substring("aozora-index:".length());

                RendererAozora rendererAozora = (RendererAozora)renderer;
                for (int i = 0, count = rendererAozora.getIndexCount(); i < count; i++) {
                    RendererAozora$AozoraIndex index = (RendererAozora$AozoraIndex)rendererAozora.getIndex(i);
                    if (index.label.equals(title) && index.enabled) {
                        return rendererAozora.findPageByLocation(index.position, 0, 0);
                    }
                }
                // No enabled entry matched, so MIN_VALUE is reported instead of a page.
                pageNumber = Integer.MIN_VALUE;
            } else {
                // Any other string is taken as an element id and resolved by the renderer.
                String idStr = (String)position;
                pageNumber = ((RendererAozora)renderer).findPageById(idStr);
            }
        } else if (position instanceof int[]) {
            int[] lineIndexTmp = (int[])position;
            if (lineIndexTmp.length < 2) {
                pageNumber = Integer.MIN_VALUE; // 必要情報が足りない
            } else {
                int line = lineIndexTmp[0];
                int chr = lineIndexTmp[1];
                int ruby = (lineIndexTmp.length > 2 ? lineIndexTmp[2] : 0);
                pageNumber = ((RendererAozora)renderer).findPageByLocation(line, chr, ruby);
            }
        } else {
            // Any other type, including null, falls through to MIN_VALUE.
            pageNumber = Integer.MIN_VALUE;
        }
        return pageNumber;
    }

    @Override
    public Serializable fromPageNumber(int pageNumber) {
        return ((RendererAozora)renderer).getLocation(pageNumber);
    }

    @Override
    public void setDisplayName(String name) {
        ((RendererAozora)renderer).setDisplayName(name);
    }

    /**
     * 本の読み込みを試み、成功すればtrueを返します。
     *
     * @return 本の読み込みに成功した場合はtrue
     */
    @Override
    public boolean isOpen() {
        // A false result from the renderer and an IOException are both logged and collapse to
        // false, so a caller cannot tell them apart.
        boolean success;
        try {
            success = ((RendererAozora)renderer).load(bookId);
            if (!success) {
                Log.error("aozora book load failed") ;
            }
        } catch (IOException e) {
            success = false;
            Log.error("aozora book load failed", e);
        }
        return success;
    }

    @Override
    public void close() {
        // we don't have to do anything
    }

    @Override
    public boolean canPaginate(TaskBroker taskBroker) {
        boolean success;
        // Failure is logged here and the renderer's boolean is passed back unchanged.
        if (((RendererAozora)renderer).analyze(taskBroker)) {
            success = true;
        } else {
            success = false;
            Log.error("aozora book analyze failed");
        }
        return success;
    }

    @Override
    public Index[] getIndexes() {
        // A new array sized to indexList receives its elements, so callers get an array rather
        // than the renderer's list itself.
        Index[] target = new Index[((RendererAozora)renderer).indexList.size()];
        ((RendererAozora)renderer).indexList.toArray(target);
        return target;
    }
}
