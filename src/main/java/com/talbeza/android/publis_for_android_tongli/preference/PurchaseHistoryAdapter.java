/*
 * Feeds a list view with purchase history as a flat list of rows, in which a bulk-purchase bundle
 * is followed by its child contents, shown indented. Entries are built and sorted with the family
 * comparator, and they are re-sorted when addItem adds new ones. Each row's data is looked up by
 * id from the purchase contents manager when the row is drawn. The parent view's mode switches
 * rows between a normal layout with an action button and a delete layout with selection marks. Row
 * child views are stored as tags so the selection helpers can walk from a mark back to its entry.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ButtonStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class PurchaseHistoryAdapter extends BaseAdapter {
    private final boolean enabled;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Ordered HistoryItem entries; the synchronized methods below lock on this adapter while
     * reading or changing the list.
     */
    private final ArrayList items;
    private PurchaseHistoryAdapter$OnGetViewListener onGetViewListener;
    /**
     * Built once from a string resource pattern and used to print each row's last date.
     */
    private final SimpleDateFormat dateFormat;
    private View.OnClickListener clickListener;
    /**
     * Package-visible so the dialog callback can reach it; the view-mode decisions read its
     * current mode, and a null parent is logged instead of used.
     */
    PurchaseHistoryView parentView;

    //選択済のコンテンツID
    List selectedIds = new ArrayList();

    /**
     * Field initializers run before the constructor body, so this comparator already exists when
     * createHistoryItems sorts with it.
     */
    private final Comparator comparator = new PurchaseHistoryAdapter$2(this);

    public PurchaseHistoryAdapter(final Context context, Collection onlineContentsItems) {
        enabled = true;

        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = createHistoryItems(onlineContentsItems);

        dateFormat = new SimpleDateFormat(this.context.getString(2131231310));
    }

    /**
     * Only top-level contents that are fully downloaded and have a last date start a family;
     * children come from each bundle's tags via addItemWithChildren, not from the input. Empty
     * input gives an empty list.
     */
    private ArrayList createHistoryItems(Collection onlineContentsItems) {
        ArrayList ret = new ArrayList();
        for (MGOnlineContentsListItem item : (Collection<MGOnlineContentsListItem>) onlineContentsItems) {
            if (!item.hasParentId() && item.isDownloadComplete() && item.getLastDate() != null) {
                addItemWithChildren(ret, item);
            }
        }
        Collections.sort(ret, comparator);
        return ret;
    }

    /**
     * Appends the parent with the PARENT_ID_NONE marker. For a bulk-buying parent, it then appends
     * each tag id whose contents item is known and names this parent. Tag ids that resolve to
     * nothing or to another parent are skipped. Entries are appended unsorted, so callers sort
     * afterwards.
     */
    private static void addItemWithChildren(List historyItems, MGOnlineContentsListItem parent) {
        historyItems.add(new PurchaseHistoryAdapter$HistoryItem(parent.contentsId, "PARENT_ID_NONE"));

        if (parent.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying) {
            for (String childId : parent.getTagsOrEmpty()) {
                MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(childId);
                if (item != null && item.hasParentId() && ((item.getParentId()).equals(parent.contentsId))) {
                    historyItems.add(new PurchaseHistoryAdapter$HistoryItem(childId, parent.contentsId));
                }
            }
        }
    }

    /**
     * Decides whether the indicator beside the two controls should be shown.
     */
    private static boolean isButtonOrViewVisible(Button button, ImageView selectView) {
        return button.getVisibility() == View.VISIBLE || selectView.getVisibility() == View.VISIBLE;
    }

    private boolean isSelected(ImageView selector) {
        String id = getHistoryItemId(selector);
        return this.selectedIds.contains(id);
    }

    /**
     * Walks the tags set in getView: the mark's tag is its row, and the row's tag under the button
     * key is the action button. The button's own tag must hold the row's HistoryItem; if that tag
     * is empty, the id is null.
     */
    private static String getHistoryItemId(ImageView selector) {
        View view = (View) selector.getTag();
        Button button = (Button) view.getTag(2131427331);
        PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem) button.getTag();
        return (item == null) ? null : item.itemId;
    }

    /**
     * HistoryItem does not override equals, so indexOf matches only the exact instance, not an
     * entry with equal ids.
     */
    public final synchronized int indexOfItem(PurchaseHistoryAdapter$HistoryItem contentsItem) {
        return this.items.indexOf(contentsItem);
    }

    /**
     * Linear search by itemId that returns the first match, or null when no entry has that id.
     */
    public final synchronized PurchaseHistoryAdapter$HistoryItem findItem(String contentsId) {
        Iterator itr = this.items.iterator();
        while (itr.hasNext()) {
            PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem) itr.next();
            if (item.itemId.equals(contentsId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Flips the row's state: the image changes, and the id is removed from or added to
     * selectedIds, so two calls restore the previous state.
     */
    final void toggleSelection(ImageView selector) {
        String id = getHistoryItemId(selector);
        if (isSelected(selector)) {
            selector.setImageResource(2130837747);
            selectedIds.remove(id);
        } else {
            selector.setImageResource(2130837748);
            selectedIds.add(id);
        }
    }

    /**
     * Without a parent the row is left untouched and the problem is logged.
     */
    final void arrangeViewByMode(MGOnlineContentsListItem store, View observer, Button button, ImageView selector) {
        if (parentView == null) {
            Log.e("PUBLIS", "arrangeViewByMode mParent == null");
            return;
        }

        switch (parentView.getViewMode()) {
            // In delete mode the action button is hidden and bundle parents get no selection mark,
            // so only individual contents can be picked. The mark image follows selectedIds, so
            // recycled rows show the right state.
            case VIEW_MODE_DELETE:
                button.setVisibility(View.GONE);

                if (store.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying) {
                    selector.setVisibility(View.GONE);
                } else {
                    selector.setVisibility(View.VISIBLE);
                    if (isSelected(selector)) {
                        selector.setImageResource(2130837748);
                    } else {
                        selector.setImageResource(2130837747);
                    }
                }

                // For a bundle in delete mode both controls are hidden, so the indicator is hidden
                // too.
                if (!isButtonOrViewVisible(button, selector)) {
                    observer.setVisibility(View.GONE);
                } else {
                    observer.setVisibility(View.VISIBLE);
                }

                // Clickability and transparency follow the download-disabled flag of this row's
                // id; both alpha values come from integer resources.
                if (MGDownloadManager.isDownloadDisabled(getHistoryItemId(selector))) {
                    selector.setOnClickListener(clickListener);
                    selector.setAlpha(context.getResources().getInteger(2131492868));
                } else {
                    selector.setOnClickListener(null);
                    selector.setAlpha(context.getResources().getInteger(2131492867));
                }

                break;
            case VIEW_MODE_NORMAL:
            default:
                // Normal mode shows the action button except on bundle parents, and it always
                // hides the selection mark.
                if (store.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
                selector.setVisibility(View.GONE);

                if (!isButtonOrViewVisible(button, selector)) {
                    observer.setVisibility(View.GONE);
                } else {
                    observer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public final void setOnGetViewListener(PurchaseHistoryAdapter$OnGetViewListener listener) {
        onGetViewListener = listener;
    }

    final void setParentView(PurchaseHistoryView view) {
        parentView = view;
    }

    /**
     * Returns false if the id already appears anywhere in the list, parent or child. Otherwise it
     * appends the item with its bundle children and re-sorts. Unlike the initial build, it does
     * not check download state or last date.
     */
    public final synchronized boolean addItem(MGOnlineContentsListItem item) {
        Iterator itr = this.items.iterator();
        while (itr.hasNext()) {
            PurchaseHistoryAdapter$HistoryItem existing = (PurchaseHistoryAdapter$HistoryItem) itr.next();
            if (existing.itemId.equals(item.contentsId)) {
                return false;
            }
        }

        addItemWithChildren(this.items, item);
        Collections.sort(this.items, comparator);
        return true;
    }

    /**
     * Returns true when the caller may switch mode now. Leaving delete mode with selections opens
     * a dialog and returns false, and the dialog callback later deletes and switches mode itself.
     * Example: two selected ids and a request for normal mode give false plus the dialog, while
     * zero selected ids give true.
     */
    final boolean changeMode(PurchaseHistoryView$PurchaseHistoryViewMode newMode) {
        boolean modeChanged = false;
        switch (newMode) {
            case VIEW_MODE_NORMAL:
                if (this.selectedIds.size() != 0) {
                    MGDialogManager.showTwinButtonDialogWithCancel(this.context,
                            context.getString(2131231331),
                            context.getString(2131231021),
                            context.getString(2131231022),
                            true,
                            new PurchaseHistoryAdapter$1(this, newMode));
                } else {
                    modeChanged = true;
                }
                break;
            case VIEW_MODE_DELETE:
                modeChanged = true;
                break;
            // Unknown modes are logged but still allowed.
            default: {
                Log.e("PurchaseHistoryAdapter", "PurchaseHistoryAdapter#update newMode unknown");
                modeChanged = true;
                break;
            }
        }
        return modeChanged;
    }

    /**
     * Removes the entry with the given id and every entry whose parent is that id, so removing a
     * bundle also removes its children. Iterator removal is used because the list changes while it
     * is being walked.
     */
    public final synchronized boolean removeItem(MGOnlineContentsListItem contentsItem) {
        boolean itemRemoved = false;
        Iterator itr = this.items.iterator();
        while (itr.hasNext()) {
            PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem) itr.next();
            if (item.itemId.equals(contentsItem.contentsId)) {
                itr.remove();
                itemRemoved = true;
            } else if (item.parentId.equals(contentsItem.contentsId)) {
                itr.remove();
                itemRemoved = true;
            }
        }
        return itemRemoved;
    }

    @Override
    public synchronized int getCount() {
        return this.items.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        // Out-of-range positions give null instead of an exception, and getView checks for that
        // before filling the row.
        return (position < 0 || position >= this.items.size()) ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are only positions, so they change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every field that can differ between rows is reset
        // below, starting with hiding the selection mark left over from delete mode.
        if (convertView == null) {
            convertView = this.inflater.inflate(2130903108, null);
        }
        ((ImageView) convertView.findViewById(R.id.purchase_history_selector)).setVisibility(View.GONE);

        PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem) getItem(position);
        if (item != null) {
            boolean isChild = !((item.parentId).equals("PARENT_ID_NONE"));

            MGOnlineContentsListItem contentsItem = MGPurchaseContentsManager.getOnlineContentsItem(item.itemId);
            ImageView contentsTypeIconView = (ImageView) convertView.findViewById(R.id.purchase_history_type_icon);
            TextView authorNameView = (TextView) convertView.findViewById(R.id.purchase_history_author_name);
            TextView titleView = (TextView) convertView.findViewById(R.id.purchase_history_title);
            TextView dateView = (TextView) convertView.findViewById(R.id.purchase_history_last_date);
            // An entry whose contents item can no longer be found is hidden instead of being drawn
            // with missing data.
            if (contentsItem == null) {
                convertView.setVisibility(View.GONE);
                Log.w("PurchaseHistoryAdapter", "(MGOnlineContentsListItem) getItem(" + String.valueOf(position) + ") is null");
            } else {
                //親子関係にある子コンテンツは、表示用のアイテムのインデントのみを深くする
                if (isChild) {
                    // Top-level rows reset the padding to zero so that a recycled child row loses
                    // its old indent.
                    int leftPadding = convertView.getContext().getResources().getDimensionPixelSize(2131296358);
                    convertView.setPadding(leftPadding, 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, 0, 0);
                }

                if (titleView != null) {
                    titleView.setText(contentsItem.getTitle());
                }
                if (authorNameView != null) {
                    authorNameView.setText(contentsItem.getPublisher());
                }
                if (contentsTypeIconView != null) {
                    StoreUtils.setContentsTypeIcon(contentsTypeIconView, contentsItem.getContentsType());
                }
                if (dateView != null) {
                    // The rating string is parsed as an integer, which throws
                    // NumberFormatException if it is not numeric. For version 0 the count is shown
                    // as is; otherwise it is divided by 100, so 350 becomes 3.5. Zero or less uses
                    // a fixed text resource.
                    int reviewCount = Integer.valueOf(contentsItem.getRatingString());
                    String reviewDisplayString = "";
                    if (reviewCount > 0) {
                        if (contentsItem.getVersion() == 0) {
                            reviewDisplayString = String.format(context.getString(2131230830), reviewCount);
                        } else {
                            reviewDisplayString = String.format(context.getString(2131230829), (float) reviewCount / 100);
                        }
                    } else {
                        reviewDisplayString = context.getText(2131231508).toString();
                    }
                    // The formatted last date wins whenever one is present; the rating text
                    // appears only for items without one.
                    dateView.setText(contentsItem.getLastDate() != null ? dateFormat.format(contentsItem.getLastDate()) : reviewDisplayString);
                }
                // Child views are stored on the row under resource-id keys so helpers and the
                // listener can find them without new lookups.
                convertView.setTag(2131427333, dateView);

                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.purchase_history_progress_bar);
                // When not downloading, the bar is made INVISIBLE instead of GONE, so it still
                // takes its space in the row.
                if (contentsItem.getButtonStatus() == ContentsListStatus$ButtonStatus.DOWNLAODING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                progressBar.setProgress(contentsItem.getPageCount());
                convertView.setTag(2131427332, progressBar);

                Button listButton = (Button) convertView.findViewById(R.id.purchase_history_button);
                convertView.setTag(2131427331, listButton);

                ImageView selector = (ImageView) convertView.findViewById(R.id.purchase_history_selector);
                // The mark points back to its row so that isSelected and toggleSelection can reach
                // the button and its entry.
                selector.setTag(convertView);
                convertView.setTag(2131427334, selector);

                View indicator = convertView.findViewById(R.id.purchase_history_selector_indicator);
                convertView.setTag(2131427335, indicator);

                // Runs after all tags are set because it reads the entry id through them.
                arrangeViewByMode(contentsItem, indicator, listButton, selector);

                // The listener sees the fully prepared row, and rows for unknown contents never
                // reach it.
                if (onGetViewListener != null) {
                    onGetViewListener.onGetView(position, convertView);
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows accept clicks only in normal mode and only once a parent view is attached.
        return parentView != null && parentView.getViewMode() == PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL;
    }
}
