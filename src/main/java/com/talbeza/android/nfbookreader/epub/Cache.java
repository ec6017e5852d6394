/*
 * Holds, per PaginationParameter, an array of LogicalPageSide indexed by logical page, and, per
 * RenderingParameter, one rendering summary, in concurrent maps that several threads may use.
 * Page-side arrays only grow: allocateSides swaps in a longer copy with compare-and-replace, and
 * setPageSide writes its slot again until the array it wrote to is still the mapped one. The put
 * methods keep the first value stored for a key.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** 描画結果とページ分割結果のキャッシュを保持する */
final class Cache {
    private final ConcurrentMap<PaginationParameter, LogicalPageSide[]> sidesByParameter;

    private final ConcurrentMap<RenderingParameter, WebViewController.RenderingSummary> summaries;

    public Cache() {
        this.summaries = new ConcurrentHashMap<>(64, 0.75f, 1);
        this.sidesByParameter = new ConcurrentHashMap<>(8, 0.75f, 1);
    }

    private LogicalPageSide[] allocateSides(PaginationParameter key, int count) {
        // 必要な長さの配列を確保する。他スレッドと競合した場合はやり直す
        while (true) {
            LogicalPageSide[] sides = sidesByParameter.get(key);
            if (sides == null) {
                LogicalPageSide[] temp = (sides = new LogicalPageSide[count]);
                sides = sidesByParameter.putIfAbsent(key, temp);
                if (sides == null) {
                    sides = temp;
                } else {
                    continue;
                }
            } else if (sides.length < count) {
                LogicalPageSide[] temp = new LogicalPageSide[count];
                System.arraycopy(sides, 0, temp, 0, sides.length);
                if (sidesByParameter.replace(key, sides, temp)) {
                    sides = temp;
                } else {
                    continue;
                }
            }
            return sides;
        }
    }

    public final WebViewController.RenderingSummary getSummary(RenderingParameter parameter) {
        return summaries.get(parameter);
    }

    public final LogicalPageSide getPageSide(PaginationParameter parameter, int logicalPage) {
        LogicalPageSide[] sides = sidesByParameter.get(parameter);
        // A page past the array's end, or an unknown parameter, reads as null, the same as an
        // unset slot.
        return ((sides != null) && (sides.length > logicalPage)) ? sides[logicalPage] : null;
    }

    public final Iterable<Map.Entry<RenderingParameter, WebViewController.RenderingSummary>> getSummaryEntries() {
        return summaries.entrySet();
    }

    public final void setPageSide(PaginationParameter parameter, int logicalPage, LogicalPageSide side) {
        // Writing page 4 needs an array of length 5; the second allocateSides call checks that no
        // longer copy replaced the written array meanwhile.
        int count = logicalPage + 1;
        // 書き込み中に配列が差し替えられていたら書き込み直す
        while (true) {
            LogicalPageSide[] sides = allocateSides(parameter, count);
            sides[logicalPage] = side;
            if (allocateSides(parameter, count) == sides) {
                break;
            }
        }
    }

    public final void putSides(PaginationParameter parameter, LogicalPageSide[] sides) {
        // An existing array is kept, so sides already stored for this parameter are not
        // overwritten.
        sidesByParameter.putIfAbsent(parameter, sides);
    }

    public final void putSummary(RenderingParameter parameter, WebViewController.RenderingSummary summary) {
        summaries.putIfAbsent(parameter, summary);
    }

    public final Iterable<Map.Entry<PaginationParameter, LogicalPageSide[]>> getSideEntries() {
        return sidesByParameter.entrySet();
    }

    public final void reserveSides(PaginationParameter parameter, int count) {
        allocateSides(parameter, count);
    }
}
