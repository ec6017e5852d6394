/*
 * Finds the page of a chapter that holds a link fragment and passes it to a result callback.
 * Construction starts a search for the primary fragment; a null rect leads to one retry with the
 * secondary fragment, then to parsing the primary as a node index and offset that the renderer
 * turns into a point. The found rect's top-left corner or the point picks a page, and where no
 * page is found the chapter's first page is passed.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Point;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ResultCallback;

import java.util.regex.Matcher;

final class PaginatedChapter$FragmentResolver implements ResultCallback {
        final PaginatedChapter chapter;
        private final String fragment;
        private final String secondaryFragment;
        final ResultCallback callback;
        /**
         * Set once the primary search has failed, so resolve switches to the secondary fragment
         * and a second null result goes to the position fallback instead of searching again.
         */
        private boolean fallbackTried;

        public PaginatedChapter$FragmentResolver(PaginatedChapter chapter, String fragment, String secondaryFragment, ResultCallback callback) {
            this.chapter = chapter;
            this.fallbackTried = false;
            // A secondary equal to the primary is dropped so the same search is not run twice.
            if (secondaryFragment != null && secondaryFragment.contentEquals(fragment)) {
                secondaryFragment = null;
            }
            this.fragment = fragment;
            this.secondaryFragment = secondaryFragment;
            this.callback = callback;
            resolve();
        }

        private void resolve() {
            final String target = fallbackTried ? secondaryFragment : fragment;
            chapter.renderingController.search(chapter.getParameter(), chapter.getPaginationType(), target, this);
        }

        final void showPageAt(int x, int y) {
            EPUBPage page = null;
            // Scans from the last page backwards, so if several pages contain the point the last
            // one is chosen.
            for (int i = chapter.pages.size() - 1; i >= 0; --i) {
                EPUBPage candidate = (EPUBPage)chapter.pages.get(i);
                if (candidate.containsPoint(x, y)) {
                    page = candidate;
                    break;
                }
            }
            if (page == null) {
                page = chapter.getFirstPage();
            }
            callback.onResult(page);
        }

        // ResultCallback
        @Override
        public void onResult(Object result) {
            Rect rect = (Rect)result;
            if (rect == null) {
                if (fallbackTried || secondaryFragment == null) {
                    CharSequence fragment = this.fragment;
                    // Only the form -acs-position-N-M is parsed, so -acs-position-12-340 gives
                    // node index 12 and offset 340; any other fragment ends at the first page.
                    Matcher m = PaginatedChapter.positionPattern.matcher(fragment);
                    if (!m.matches()) {
                        callback.onResult(chapter.getFirstPage());
                        return;
                    }
                    int nodeIndex, offset;
                    // Digit runs too large for an int, such as a node index of 99999999999, throw
                    // here and also fall back to the first page.
                    try {
                        nodeIndex = Integer.parseInt(m.group(1));
                        offset = Integer.parseInt(m.group(2));
                    } catch (NumberFormatException e) {
                        callback.onResult(chapter.getFirstPage());
                        return;
                    }
                    chapter.renderingController.renderSize(
                        chapter.getParameter(),
                        chapter.getPaginationType(),
                        nodeIndex,
                        offset,
                        new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                final Point point = (Point)result;
                                if (point == null) {
                                    callback.onResult(chapter.getFirstPage());
                                } else {
                                    showPageAt(point.x, point.y);
                                }
                            }
                        });
                } else {
                    fallbackTried = true;
                    resolve();
                }
            } else {
                showPageAt(rect.left, rect.top);
            }
        }
    }
