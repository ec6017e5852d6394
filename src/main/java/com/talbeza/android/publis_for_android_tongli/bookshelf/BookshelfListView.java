/*
 * Shows the bookshelf list as a drag-and-drop list whose leading rows are fixed header views and
 * whose other rows come from a BookshelfListAdapter over a BookshelfArray loaded from BookshelfDB.
 * setShelves looks up the child views, creates the adapter and records headerCount, so
 * setEditMode, getEditMode, clearChecked and onItemClick need it to have run first. The edit mode
 * (0, 1 or 4) is held by the adapter. setEditMode switches the header check marks, the edit
 * header, the dividers and the title, and onItemClick reads each tap according to the mode before
 * reporting it to the registered ShelfChangeListListener.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.widget.BackGroundDecoratedFrameLayout;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;

public class BookshelfListView extends LinearLayout implements AdapterView.OnItemClickListener {

    private DDListView listView;


    /**
     * Created in setShelves from BookshelfDB's shelves. Dragging reorders it in place through
     * move.
     */
    BookshelfArray shelves;

    /**
     * Check views of the shelf header rows added by setShelves. They are visible only in edit mode
     * 0.
     */
    private final ArrayList<View> headerCheckViews = new ArrayList<View>();
    /**
     * Check view inside the edit header row, visible only in mode 4.
     */
    private View editHeaderView;
    private TextView titleView;

    private BackGroundDecoratedFrameLayout backgroundLayout;

    BookshelfListAdapter adapter;
    /**
     * Number of list headers, read once every header row is added. Positions below it are header
     * rows.
     */
    int headerCount;
    /**
     * Last toast shown, kept so that the next one cancels it instead of stacking.
     */
    private Toast toast;

    BookshelfListView$ShelfChangeListListener shelfChangeListener;

    public BookshelfListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private boolean isHeaderPosition(int position) {
        return position < headerCount;
    }

    /**
     * After headerCount is subtracted, a position is a footer when it lies at or beyond the count
     * from countMyShelves. Example: headerCount 3 and 5 shelves give itemCount 5, so position 8 is
     * a footer and position 7 is not.
     */
    private boolean isFooterPosition(int position) {
        int columnCount = 1;
        int rowCount = shelves.countMyShelves();
        int itemCount = rowCount * columnCount;
        position -= headerCount;
        return (position >= itemCount);
    }

    public final int getEditMode() {
        return adapter.getEditMode();
    }

    /**
     * The list must start with its ALL_SHELF and SERIES_SHELF entries, because the loop adds one
     * header row for each leading shelf of those types and stops at the first shelf of any other
     * type. Only those shelves are read from the argument; the adapter's data comes from
     * BookshelfDB instead.
     */
    public final void setShelves(ArrayList list){
        listView = (DDListView) findViewById(R.id.bookshelf_list);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        for (Bookshelf shelf : (ArrayList<Bookshelf>) list) {

            if (shelf.getShelfType() != Bookshelf$ShelfType.ALL_SHELF && shelf.getShelfType() != Bookshelf$ShelfType.SERIES_SHELF) {
                break;
            }
            view = inflater.inflate(R.layout.bookshelf_row_standard, null);
            ((ImageView) view.findViewById(R.id.bookshelf_row_icon)).setBackgroundResource(shelf.getShelfType() == Bookshelf$ShelfType.ALL_SHELF ? R.drawable.bookshelf_shelf_all : shelf.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF ? R.drawable.bookshelf_shelf_series : 0);
            ((TextView) view.findViewById(R.id.bookshelf_row_name)).setText(shelf.getName());
            ((TextView) view.findViewById(R.id.bookshelf_row_counts)).setText(String.valueOf(shelf.getBooks().size()));
            // Collected so that setEditMode can show or hide every header check view together.
            headerCheckViews.add(view.findViewById(R.id.bookshelf_row_check));
            listView.addHeaderView(view);
        }
        // view holds the last header row inserted, so only that row has its check-mark container
        // made visible and its click listener cleared. With no leading shelves, nothing changes.
        if (view != null) {
            LinearLayout bookshelf_row_mark_check_for_bookshelf_row_standard = (LinearLayout) view.findViewById(R.id.bookshelf_row_mark_check_for_bookshelf_row_standard);
            bookshelf_row_mark_check_for_bookshelf_row_standard.setVisibility(View.VISIBLE);
            bookshelf_row_mark_check_for_bookshelf_row_standard.setOnClickListener(null);
        }

        // Added after the shelf headers, so the edit header is always the last header row.
        View editHeader = inflater.inflate(R.layout.bookshelf_row_edit, null);
        editHeaderView = editHeader.findViewById(R.id.bookshelf_row_edit_check);
        listView.addHeaderView(editHeader);
        shelves = new BookshelfArray(BookshelfDB.getInstance().getShelves());
        adapter = new BookshelfListAdapter(getContext(), shelves);
        listView.setAdapter(adapter);

        // Drop positions come from DDListView already reduced by the list's header count. Adding
        // headerCount - 1 maps them to BookshelfArray indices, and onShelfMoved gets the same
        // shifted values. Example: with headerCount 3, a drop from 0 to 2 calls shelves.move(2,
        // 4).
        listView.setDropListener(new DDListView$DropListener() {
            @Override
            public void onDrop(int from, int to) {
                from += (headerCount - 1);
                to += (headerCount - 1);
                shelves.move(from, to);
                if (shelfChangeListener != null) {
                    shelfChangeListener.onShelfMoved(from, to);
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Read after every addHeaderView call, so it counts the shelf headers plus the edit
        // header. The drop listener reads it only when a drop happens, which is after it is set.
        headerCount = listView.getHeaderViewsCount();

        listView.setOnItemClickListener(this);
        titleView = (TextView) findViewById(R.id.bookshelf_title_name);
        backgroundLayout = (BackGroundDecoratedFrameLayout) findViewById(R.id.backgroundLayout);
    }

    /**
     * Sets the shelf's selected flag directly, without touching the adapter or redrawing. The
     * result is true in every case.
     */
    public final boolean setShelfChecked(Bookshelf bookshelf, boolean checked) {
        if (checked) {
            bookshelf.setSelected(true);
        } else {
            bookshelf.setSelected(false);
        }
        return true;
    }

    public final void clearChecked() {
        shelves.clearChecked();
    }

    @Override
    public void onAttachedToWindow() {
        // backgroundLayout stays null until setShelves has run.
        if (backgroundLayout!=null){
            backgroundLayout.reset();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Hands this view to ImageViewUtil.releaseImages before the normal detach.
        ImageViewUtil.releaseImages(this);
        super.onDetachedFromWindow();
    }

    /**
     * Turns a tap into at most one listener call, chosen by the adapter's edit mode. Any other
     * mode ignores the tap, and every branch skips the callback when no listener is set.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Bookshelf shelf;
        switch (adapter.getEditMode()) {
            case 0:
                // In mode 0, positions past BookshelfArray.SPECIAL_INDEX are reported one
                // lower.
                if (BookshelfArray.SPECIAL_INDEX < position) {
                    --position;
                }
                if (shelfChangeListener != null) {
                    shelfChangeListener.onShelfSelected(position);
                }
                break;
            // Mode 1 reports a one-shelf list through onShelvesChecked, and only for rows that are
            // neither header nor footer. The position goes to shelves.get unchanged.
            case 1:
                if (!isHeaderPosition(position) && !isFooterPosition(position)) {
                    shelf = shelves.get(position);
                    ArrayList<Bookshelf> list = new ArrayList<Bookshelf>();
                    list.add(shelf);
                    if (shelfChangeListener != null) {
                        shelfChangeListener.onShelvesChecked(list);
                    }

                }
                break;

            // Mode 4: a shelf row reports its shelf, and a footer row reports null.
            case 4:
                boolean uncategorized;
                if (!isHeaderPosition(position)) {
                    shelf = (isFooterPosition(position) ? null : shelves.get(position));
                    if (shelfChangeListener != null) {
                        shelfChangeListener.onShelfChecked(shelf);
                    }

                } else {
                    // Among the header rows, only the one at SPECIAL_INDEX reacts. If any
                    // shelf is checked, it shows an error toast and reports nothing.
                    uncategorized = (position == BookshelfArray.SPECIAL_INDEX);
                    if (uncategorized) {
                        if (adapter.getCheckedCount() > 0) {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(getContext(), R.string.bookshelf_delete_error, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }

                        if (shelfChangeListener != null) {
                            shelfChangeListener.onShelfChecked(null);
                        }
                    }
                }
                break;

        }

    }

    /**
     * Stores the mode in the adapter, then sets the header check views, edit header, dividers and
     * title for modes 0, 1 and 4, each of which calls shelves.refresh. Any other value only
     * reaches the adapter and the final redraw.
     */
    public void setEditMode(int mode) {
        adapter.setEditMode(mode);
        switch (mode) {
            case 0:
                for (final View headerCheckView : headerCheckViews) {
                    headerCheckView.setVisibility(View.VISIBLE);
                }
                editHeaderView.setVisibility(View.GONE);
                shelves.refresh();
                listView.setHeaderDividersEnabled(false);
                listView.setFooterDividersEnabled(false);
                titleView.setText(R.string.bookshelf_title_normal);
                break;

            case 1:
                for (final View headerCheckView : headerCheckViews) {
                    headerCheckView.setVisibility(View.GONE);
                }
                editHeaderView.setVisibility(View.GONE);
                shelves.refresh();
                listView.setHeaderDividersEnabled(false);
                listView.setFooterDividersEnabled(false);
                titleView.setText(R.string.bookshelf_title_split);
                break;

            case 4:
                for (final View headerCheckView : headerCheckViews) {
                    headerCheckView.setVisibility(View.GONE);
                }
                // Only mode 4 shows the edit header and turns on the header and footer dividers.
                editHeaderView.setVisibility(View.VISIBLE);
                shelves.refresh();
                listView.setHeaderDividersEnabled(true);
                listView.setFooterDividersEnabled(true);
                titleView.setText(R.string.bookshelf_title_delete);
                break;

        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Has no effect if called before setShelves, because the adapter does not exist yet.
     */
    public void setOnRemovedShelfListener(BookshelfListAdapter$OnRemoveListener listener) {
        if (adapter != null) {
            adapter.setOnRemoveListener(listener);
        }
    }

    /**
     * Only one listener is kept. A later call replaces it, and null stops all reports.
     */
    public void setShelfChangeListListener(BookshelfListView$ShelfChangeListListener listener) {
        shelfChangeListener = listener;
    }

}
