/*
 * Frame layout that the host feeds touch events through handleTouch, which remembers the down
 * point and judges the swipe on up. The setters keep the listener, view mode and search text that
 * the swipe test and getCurrentPosition read. The indicator and cloud setters look up child views
 * by id, so they work only once the children are inflated.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * Holds the grid and the list of the shelf. A horizontal swipe over a third of the width moves to
 * the neighbouring shelf (onSlide, then onShelfRefresh) and slides the new shelf in; the side
 * indicators show the neighbouring shelves' types. Swipes are ignored while a search is typed.
 */
public class PseudoSlideLayout extends FrameLayout {
    public interface SlideAnimationListener {
        void onShelfRefresh();

        void onSlide(float direction);
    }

    public enum ViewMode {
        LIST, GRID
    }

    private SlideAnimationListener listener;
    /**
     * Chooses which child list getCurrentPosition reads; starts on the grid.
     */
    private ViewMode viewMode = ViewMode.GRID;
    /**
     * Never null, since setSearchString maps null to empty; any non-empty text blocks swipes.
     */
    private String searchString = "";
    /**
     * Down point of the current gesture, kept from ACTION_DOWN until ACTION_UP reads it.
     */
    private float downX;
    private float downY;

    public PseudoSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSlideAnimationListener(SlideAnimationListener l) {
        listener = l;
    }

    public final void setViewMode(ViewMode mode) {
        viewMode = mode;
    }

    public final void setSearchString(String text) {
        searchString = text == null ? "" : text;
    }

    public final void setCloudBtnVisibility(int visibility) {
        findViewById(R.id.shelf_slide_cloud).setVisibility(visibility);
    }

    public final void setScrollIndicatorInvisible() {
        findViewById(R.id.shelf_slide_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.shelf_slide_right).setVisibility(View.INVISIBLE);
    }

    public final void setLeftShelfType(Bookshelf$ShelfType type) {
        setIndicator((ImageView) findViewById(R.id.shelf_slide_left), type);
    }

    public final void setRightShelfType(Bookshelf$ShelfType type) {
        setIndicator((ImageView) findViewById(R.id.shelf_slide_right), type);
    }

    private static void setIndicator(ImageView v, Bookshelf$ShelfType type) {
        // The all-shelf and series-shelf types get their own icons; any other type, null included,
        // falls back to the my-shelf line image.
        v.setImageResource(type == Bookshelf$ShelfType.ALL_SHELF ? R.drawable.bookshelf_shelf_all
                : type == Bookshelf$ShelfType.SERIES_SHELF ? R.drawable.bookshelf_shelf_series : R.drawable.shelf_line_my);
    }

    /** Shows the side indicators again and lays the shelf out anew. */
    public final void updateLayout() {
        findViewById(R.id.shelf_slide_left).setVisibility(View.VISIBLE);
        findViewById(R.id.shelf_slide_right).setVisibility(View.VISIBLE);
        requestLayout();
    }

    /** Offset of the top of the visible list, or 0 once it is scrolled past its first row. */
    public final int getCurrentPosition() {
        ListView v = (ListView) findViewById(viewMode == ViewMode.GRID ? R.id.shelf_grid_view : R.id.shelf_list_view);
        // No list, no rows, or a first visible row past index 0 all give 0; otherwise the result
        // is the first child's top in pixels.
        if (v == null || v.getChildCount() == 0 || v.getFirstVisiblePosition() != 0) {
            return 0;
        }
        return v.getChildAt(0).getTop();
    }

    public final void handleTouch(MotionEvent ev) {
        // getAction is compared without masking, so only plain down and up events act and every
        // other action falls to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A swipe counts only with a listener, no search text, more than a third of the
                // width across (integer division, so 1080 px gives 360) and more than twice as far
                // across as down: dx 400 with dy 150 passes, dx 400 with dy 250 does not.
                if (listener != null && searchString.length() == 0
                        && Math.abs(dx) > getWidth() / 3 && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                    // onSlide gets the signed distance, positive for a rightward swipe, and
                    // onShelfRefresh follows it, so the shelf is switched before it is refreshed.
                    listener.onSlide(dx);
                    listener.onShelfRefresh();
                    // A rightward swipe slides the view in from one width to the left, a leftward
                    // one from one width to the right, ending in place after 250 ms.
                    TranslateAnimation in = new TranslateAnimation(dx > 0 ? -getWidth() : getWidth(), 0, 0, 0);
                    in.setDuration(250);
                    startAnimation(in);
                }
                break;
            default:
                break;
        }
    }
}
