package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This is the adapter for bookmark list in bookmark dialog.
 */
public class BookMarkListAdapter extends BaseAdapter {

    /** Listener to receive notification when a) there is no checked items anymore, b) an item is checked */
    /**
     * Interface definition for a callback to be invoked when the state of the option panel managed by this adapter is changed.
     */
    public interface OnOptionPanelListener {
        /**
         * Called when there exists at least one item checked.
         */
        public void onItemChecked();

        /**
         * Called when no items are checked.
         */
        public void onNoItemsChecked();
    }

    private int itemLayoutId;
    private boolean selectMode = false;
    private BookInfo bookInfo;
    OnOptionPanelListener optionPanelListener = null;

    /**
     * This is the caller's list, not a copy, so removals here also change the caller's list.
     */
    ArrayList items;

    /**
     * The weak reference keeps the adapter from holding the dialog alive. The option click handler
     * casts this context to BookMarkDialog, so in view mode 1 the context must be one.
     */
    final WeakReference contextRef;
    private LayoutInflater inflater;
    private int viewMode;
    final Handler handler = new Handler();
    final SyncManager syncManager;

    /**
     * Constructs adapter
     * @param context context of the bookmark dialog
     * @param viewMode - 1 for normal list items, 2 for information list items
     * @param itemLayoutId - id of the list item's layout
     * @param items ArrayList of BookMarkListItems
     * @param syncManager SyncManager to refer to
     */
    private BookMarkListAdapter(Context context, int viewMode, final int itemLayoutId, final ArrayList items, SyncManager syncManager) {
        super();
        contextRef = new WeakReference(context);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.viewMode = viewMode;
        this.syncManager = syncManager;
    }

    /**
     * Constructs BookmarkListAdapter object with a BookInfo object.
     * @param context context of the bookmark dialog
     * @param viewMode - 1 for normal list items, 2 for information list items
     * @param info BookInfo that this adapter is referring to
     * @param itemLayoutId - id of the list item's layout
     * @param items ArrayList of BookMarkListItems
     * @param syncManager SyncManager to refer to
     */
    public BookMarkListAdapter(Context context, int viewMode, BookInfo info, final int itemLayoutId, final ArrayList items, SyncManager syncManager) {
        this(context, viewMode, itemLayoutId, items, syncManager);
        this.bookInfo = info;
    }

    /**
     * This only clears the flag and leaves item selections as they are; use deselectAll to clear
     * them.
     */
    public final void exitSelectMode() {
        this.selectMode = false;
    }

    public final void setOptionPanelListener(OnOptionPanelListener listener) {
        this.optionPanelListener = listener;
    }

    /**
     * A null argument removes every checked item. Each target must be in the list, because it is
     * located by indexOf and removed by index.
     */
    public final void removeItems(ArrayList targetList) {
        if (targetList == null) {
            targetList = this.getCheckedItems();
        }
        final int size = targetList.size();
        for (int i = 0; i < size; i++) {
            int index = this.items.indexOf(targetList.get(i)); 
            this.items.remove(index);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public final boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * No notification is sent here, so the list view sees the change only on the next
     * notifyDataSetChanged.
     */
    public final void clearItems() {
        this.items.clear();
    }

    public final void deselectAll() {
        final int size = this.items.size();
        for (int i = 0; i < size; i++) {
            BookMarkListItem item = (BookMarkListItem)this.items.get(i);
            item.setSelected(false);
        }
        this.notifyDataSetChanged();
    }

    public final ArrayList getCheckedItems() {
        ArrayList selectedItems = new ArrayList();
        final int size = this.items.size();
        // Iterates over an array snapshot of the list, so the selection test works on a fixed
        // copy.
        BookMarkListItem[] itemsArray = (BookMarkListItem[])this.items.toArray(new BookMarkListItem[0]);
        for (BookMarkListItem item : itemsArray) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when earlier items are removed.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BookMarkListItem item = (BookMarkListItem)this.items.get(position);
        // Create View if necessary
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = this.inflater.inflate(this.itemLayoutId, parent, false);
        }

        // A view mode other than 1 or 2 returns the inflated or recycled view without binding it.
        switch (viewMode) {

            case 1:
                // For normal list items
            {
                // Get sub-views for controls on the list item
                TextView memo = (TextView)listItemView.findViewById(R.id.mg_bookmark_list_memo);
                TextView stats = (TextView)listItemView.findViewById(R.id.mg_bookmark_list_percent);
                View optionMark = (View)listItemView.findViewById(R.id.mg_bookmark_list_option);
                final CheckBox checkBox = (CheckBox)listItemView.findViewById(R.id.list_checkbox);

                // Tags and listeners are reset on every bind because rows are recycled, so a click
                // always acts on the item the row currently shows.
                optionMark.setTag(item);
                optionMark.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Show a message when synchronization is in progress.
                        if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
                            Toast.makeText((Context)contextRef.get(), 2131231215, Toast.LENGTH_SHORT).show();
                            return;
                        }


                        BookMarkListItem item = (BookMarkListItem)v.getTag();
                        ((BookMarkDialog)contextRef.get()).showEditMemo(item, items.indexOf(item), false);
                    }
                });

                checkBox.setTag(item);

                // Set checkbox value
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.isSelected());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Show a message when synchronization is in progress.
                        if (syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
                            // Restoring the item's state is posted to run after the current change
                            // finishes. When it fires this listener again while sync is still
                            // running, it posts a no-op restore, so the item's selected flag is
                            // never changed during sync.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkBox.setChecked(((BookMarkListItem)checkBox.getTag()).isSelected());
                                }
                            });
                            Toast.makeText((Context)contextRef.get(), 2131231215, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        BookMarkListItem bookmarkItem = (BookMarkListItem)buttonView.getTag();

                        /* The state of cb and bookmark item must be the same. */
                        bookmarkItem.setSelected(isChecked);
                        if (optionPanelListener != null) {
                            if (isChecked) {
                                optionPanelListener.onItemChecked();
                            }
                            else if (!isChecked && getCheckedItems().isEmpty()) {
                                optionPanelListener.onNoItemsChecked();
                            }

                        }

                    }
                });

                // Set height
                ViewGroup.LayoutParams params = listItemView.getLayoutParams();
                // The height is reset because a recycled row may carry a different height.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                listItemView.setLayoutParams(params);

                // Set memo text
                memo.setText(item.getMemo());

                // Set stats
                Context ctx = (Context)contextRef.get();
                final String percent;
                // Non-PDF novels show a percentage after the label, as "<label> 42% <date>". Other
                // books show "42 <label> <date>". The date string begins with its own space.
                if(!bookInfo.isPdf()  && bookInfo.getCategory() == BookInfo.Category.NOVEL){
                    percent = ctx.getString(2131231037) + ' ';
                    stats.setText(String.format("%s%d%% %s", percent, item.getProgress(),
                            item.getFormattedDate()));
                }else{
                    percent = ctx.getString(2131231037);
                    stats.setText(String.format("%d %s %s", item.getProgress(), percent,
                            item.getFormattedDate()));
                }
            }
            break;

            case 2:
                // For information list items
            {
                TextView memo = (TextView) listItemView.findViewById(R.id.mg_bookmark_list_memo);
                if (memo != null) {
                    memo.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    memo.setText(((BookMarkListItem)this.items.get(position)).getMemo());
                    memo.setSingleLine(true);
                }
            }
            break;
        }
        return listItemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ArrayList targets = getCheckedItems();
        if (optionPanelListener != null && targets.isEmpty()) {
            optionPanelListener.onNoItemsChecked();
        }
    }
}
