/*
 * Runs a bookshelf screen that shows the current shelf's books as a grid or a list and lets the
 * user slide between shelves, search, sort, edit or move books and start downloads. A shelf's
 * contents are rebuilt off the UI thread by generate tasks working on a new Bookshelf made from
 * currentShelf. Until a task finishes, the empty defaultShelf, given the current shelf's type, is
 * displayed. The current shelf index lives in ShelfUtils, and the shelf type and busy flag live in
 * ShelfState; many methods here read both. onResume registers observers for the shelf database,
 * syncs and the contents list, and onPause removes them and cancels running tasks. The static
 * forwarders at the end let helper listener and task classes reach private methods.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.store.StoreUtils;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.util.CoverUtils;
import com.talbeza.android.util.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class ShelfActivity extends CustomActivity implements
    TextWatcher,
    View.OnClickListener,
    AdapterView.OnItemClickListener,
    BookGridAdapter$OnItemClickListener,
    BookListAdapter.OnButtonClickListener,
    PseudoSlideLayout.SlideAnimationListener,
    MainActivity$MainActivityInterface {

  private ProgressBar progressBar;
  PseudoSlideLayout slideLayout;
  /**
   * Created on first use by startBatchDownload and reused afterwards.
   */
  BookshelfBatchDownload batchDownload;
  View gridCloudPanel;
  View listCloudPanel;
  private ImageView gridCloudIcon;
  private ImageView listCloudIcon;
  View shelfView;
  BookGridView gridView;
  BookGridAdapter gridAdapter;
  BookListView listView;
  BookshelfListView shelfListView;
  MenuView sortMenuView;
  MenuView debugMenuView;
  /**
   * The shelf being displayed; selectShelf and openShelf reassign it, and many methods dereference
   * it without a null check.
   */
  Bookshelf currentShelf;
  private TextView titleText;
  private EditText gridSearchField;
  private EditText listSearchField;
  BookshelfDB shelfDb;
  private Button editButton;
  private Button moveButton;
  Handler handler;
  BookListAdapter listAdapter = null;
  BookshelfEditView editView = null;
  MGFileManager fileManager = null;
  MGPurchaseContentsManager purchaseManager = null;
  MGDatabaseManager databaseManager = null;
  private MGDownloadServiceManager downloadServiceManager = null;
  private MGAccountManager accountManager = null;
  SyncManager syncManager = null;
  NetworkConnection networkConnection = null;
  /**
   * Last text typed in either search field. When it is non-empty, showShelf turns on search mode
   * for real shelves, and onItemClick looks books up in the filtered set.
   */
  String searchText = "";
  /**
   * True from onResume until onPause; ensureFirstContact saves only while it is set.
   */
  boolean resumed = false;
  /**
   * Placeholder shelf with an empty id and name, shown while a real shelf is generated or a search
   * is pending. reloadShelf copies the current shelf type into it before showing it.
   */
  private final Bookshelf defaultShelf = new Bookshelf("", "", Bookshelf$ShelfType.NONE, BookshelfDB.getInstance());
  /**
   * Shelf object built from currentShelf by reloadShelf just before ShelfInitTask starts, so the
   * task works on its own instance.
   */
  Bookshelf pendingShelf = null;
  /**
   * At most one task of each kind is kept; the cancel helpers stop the old one and null the field
   * before a replacement starts.
   */
  ShelfActivity$GenerateShelfTask generateShelfTask = null;
  ShelfActivity$GenerateShelfTask reloadShelfTask = null;
  ShelfActivity$GenerateShelfWhenShelfChangedTask shelfChangedTask = null;
  boolean debugEnabled = false;
  boolean isLoggedIn = false;
  boolean isManualSync = false;
  boolean isAutoSync = false;
  /**
   * These three flags record which source asked for the progress bar; hideProgress hides it only
   * after all three are cleared.
   */
  private boolean contentUpdating = false;
  private boolean syncing = false;
  private boolean generatingList = false;
  /**
   * Read by updateCloudButtons to choose the fade-in animations and cleared at the end of its
   * first call.
   */
  private boolean firstLaunch = true;
  /**
   * Changed only through setSplashActive; while it is true, onResume skips ensureFirstContact.
   */
  private boolean searchOpen = false;
  boolean pendingRefresh = false;
  boolean skipRefresh = false;
  /**
   * Task returned by CoverUtils.deleteChangedCovers in loadCovers, kept so onPause can cancel it.
   */
  AsyncTask coverTask = null;
  /**
   * Unregistered and cleared in onPause when set.
   */
  private BroadcastReceiver shelfReceiver = null;
  /**
   * Listener and observer objects are created once per activity so the same instances can be added
   * in onResume and removed in onPause.
   */
  private final DataSetObserver shelfDataObserver = new ShelfDataObserver(this);
  private final StoreUtils.StartDownloadResultListener downloadResultListener = new DownloadResultListener(this);
  private final Observer syncObserver = new ShelfActivity$31(this);
  private final DDListView$DropListener listDropListener = new ShelfActivity$32(this);
  private final BookGridView.DropListener gridDropListener = new ShelfActivity$33(this);
  final Runnable shelfRunnable = new ShelfActivity$34(this);
  private final Observer contentsObserver = new ShelfActivity$35(this);
  private final View.OnClickListener coverClickListener = new ShelfActivity$36(this);

  /**
   * Asks the sync manager for a DOWNLOAD_CONTENT_ALL sync with a new notify observer, then shows a
   * short toast. Reached through the static startDownload.
   */
  private void startDownloadAllSync() {
    syncManager.requestStartSyncAndAddObserver(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL, new SyncNotifyObserver(this));
    Toast.makeText(this, 2131231201, Toast.LENGTH_SHORT).show();
  }

  /**
   * Mode 0 is the normal shelf. Any other mode marks ShelfState busy and cancels MAIN_SHELF and
   * CONTENT syncs through setSyncEnabled(true), while mode 0 requests a delayed content sync
   * again. Both adapters get the mode before the per-mode view changes. Modes 1 and 2 show only
   * the edit or only the move button, mode 3 disables searching, and mode 4 hides both buttons.
   */
  private void setPanelMode(int mode) {
    boolean isPicking = (mode != 0);
    setSyncEnabled(isPicking);
    listAdapter.setDisplayMode(mode);
    gridAdapter.setSelectionMode(mode);
    switch (mode) {
      case 0:
        // In mode 0 isPicking is false, so these lines make both search fields focusable and
        // enabled again after mode 3.
        gridSearchField.setFocusable(!isPicking);
        gridSearchField.setFocusableInTouchMode(!isPicking);
        gridSearchField.setEnabled(!isPicking);
        listSearchField.setFocusable(!isPicking);
        listSearchField.setFocusableInTouchMode(!isPicking);
        listSearchField.setEnabled(!isPicking);
        editButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        // Reselecting the current shelf restores its own title in place of the title that modes 1
        // to 3 set.
        selectShelf(ShelfUtils.getCurrentShelfId());
        break;
      case 1:
        editButton.setVisibility(View.VISIBLE);
        moveButton.setVisibility(View.GONE);
        titleText.setText(2131231237);
        slideLayout.setScrollIndicatorInvisible();
        break;
      case 2:
        editButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.VISIBLE);
        titleText.setText(2131231237);
        slideLayout.setScrollIndicatorInvisible();
        break;
      case 3:
        // Here isPicking is true, so both search fields lose focusability and are disabled while
        // mode 3 lasts.
        gridSearchField.setFocusable(!isPicking);
        gridSearchField.setFocusableInTouchMode(!isPicking);
        gridSearchField.setEnabled(!isPicking);
        listSearchField.setFocusable(!isPicking);
        listSearchField.setFocusableInTouchMode(!isPicking);
        listSearchField.setEnabled(!isPicking);
        editButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        // The list rows are redrawn at once so they reflect display mode 3.
        listAdapter.notifyDataSetChanged();

        titleText.setText(2131231244);
        slideLayout.setScrollIndicatorInvisible();
        break;
      case 4:
        editButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  /**
   * A null view is ignored; otherwise the soft keyboard attached to that view's window is hidden.
   */
  private void hideKeyboard(View v) {
    if (v != null) {
      InputMethodManager imm =
          ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  /**
   * Only the visible view, grid or list, receives the shelf. The hidden one keeps its previous
   * shelf until toggleViewMode and a reload. Child views are recycled before the swap, and the
   * saved scroll position is restored before the adapter is notified.
   */
  private void showShelf(Bookshelf bookshelf) {
    if (gridView.getVisibility() == View.VISIBLE) {
      gridView.recycleChildViews();

      // Search mode stays off for the placeholder even while text is typed, and for a real shelf
      // it is on only when searchText is non-empty.
      gridAdapter.setSearchMode(bookshelf.equals(defaultShelf) ? false : searchText.length() > 0);
      gridAdapter.setBookshelf(bookshelf);
      gridView.restoreScrollPosition();
      gridAdapter.notifyDataSetChanged();
      gridView.activateCovers();
    } else if (listView.getVisibility() == View.VISIBLE) {
      listView.recycleChildViews();

      listAdapter.setSearchMode(bookshelf.equals(defaultShelf) ? false : searchText.length() > 0);
      listAdapter.setShelf(bookshelf);
      listView.restoreScrollPosition();
      listAdapter.notifyDataSetChanged();
      listView.activateCovers();
    }

    // The neighbour shelf types shown by the slide layout are recomputed after every display.
    updateShelfButtons();
  }

  /**
   * Records which source needs the progress bar and makes the bar visible. For example, if a sync
   * and list generation both run and generation finishes, hideProgress(GENERATE_LIST) leaves the
   * bar up until hideProgress(SYNC) clears the last flag.
   */
  private void showProgress(ShelfActivity$ProgressType type) {
    switch (type) {
      case CONTENT_UPDATA:
        contentUpdating = true;
        break;
      case GENERATE_LIST:
        generatingList = true;
        break;
      case SYNC:
        syncing = true;
        break;
      default:
        break;
    }
    if (progressBar.getVisibility() != View.VISIBLE) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The edit view and its listener are created on the first call and reused afterwards; each call
   * only swaps in the shelf and shows the view.
   */
  private void showEditView(Bookshelf bookshelf) {
    if (editView == null) {
      editView = new BookshelfEditView(this);
      editView.setOnEditListener(new ShelfEditListener(this));
    }
    editView.setBookshelf(bookshelf);
    setContentView(editView);
  }

  /**
   * The first paid, non-look-inside download of a logged-in user first shows a two-button notice.
   * The preference is written before the dialog appears, so the notice shows once even if it is
   * cancelled. A later call for the same item, such as through handleConfirmedItem, goes straight
   * to the download.
   */
  private void startItemDownload(MGOnlineContentsListItem item) {
    boolean confirmOverlay = false;
    // The notice is shown once, before the first download of a logged-in user
    if (accountManager.getAccount() != null
        && databaseManager.getPreference("ShelfActivity#FIRST_BOOK_DOWNLOAD_ALERTDIALOG_KEY") == null
        && !item.isLookInside() && !item.isFree()) {
      databaseManager.setPreference("ShelfActivity#FIRST_BOOK_DOWNLOAD_ALERTDIALOG_KEY", "1");
      ItemDeleteConfirmListener listener =
          new ItemDeleteConfirmListener(this, item);
      final String title = this.getString(2131231210);
      final String positive = this.getString(2131231212);
      final String negative = this.getString(2131231211);
      MGDialogManager.showTwinButtonDialogWithCancel(this, title, positive, negative, true, listener);
      confirmOverlay = true;
    }
    if (!confirmOverlay) {
      // The two calls differ only in the thirteenth argument, right after downloadResultListener:
      // it is true for free, free-campaign and rental items and false for all others.
      if (item.isFree() || item.isFreeCampaign() || item.isRental()) {
        StoreUtils.startContentsDownload(this, item,
            purchaseManager, databaseManager, syncManager, null,
            MGPurchaseContentsManager.isPurchased(item.contentsId),
            MGPurchaseContentsManager.isPurchased(item.contentsId), false, true,
            fileManager, downloadResultListener, true, false, true, false);
      } else {
        StoreUtils.startContentsDownload(this, item,
            purchaseManager, databaseManager, syncManager, null,
            MGPurchaseContentsManager.isPurchased(item.contentsId),
            MGPurchaseContentsManager.isPurchased(item.contentsId), false, true,
            fileManager, downloadResultListener, false, false, true, false);
      }
    }
  }

  /**
   * Changes only the current shelf id and title; the shelf's contents are not regenerated here.
   */
  private void switchToShelfOffset(int offset) {
    selectShelf(shelfIndexFor(offset));
  }

  /**
   * Clears the flag for this source and hides the bar only when no other source still has its flag
   * set.
   */
  private void hideProgress(ShelfActivity$ProgressType type) {
    switch (type) {
      case CONTENT_UPDATA:
        contentUpdating = false;
        break;
      case GENERATE_LIST:
        generatingList = false;
        break;
      case SYNC:
        syncing = false;
        break;
      default:
        break;
    }
    if (contentUpdating || generatingList || syncing) {
      return;
    }
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Searches the shelf list for an EACH_SERIES_SHELF whose name equals seriesId, skipping null
   * entries. The match's position in getShelves() is used as the shelf index for selectShelf and
   * openShelf. If nothing matches, the method does nothing. Otherwise sync is allowed again, the
   * shelf view is shown and both views scroll to the top.
   */
  private void openSeriesShelf(String seriesId) {
    ArrayList<Bookshelf> userShelves = shelfDb.getShelves();
    int count = userShelves.size();
    for (int i = 0; i < count; i++) {
      Bookshelf bookshelf = userShelves.get(i);
      if (bookshelf == null) {
        continue;
      }
      if (bookshelf.getShelfType() != Bookshelf$ShelfType.EACH_SERIES_SHELF) {
        continue;
      }
      if (bookshelf.getName().equals(seriesId)) {
        selectShelf(i);
        openShelf(i);
        setSyncEnabled(false);
        setContentView(shelfView);
        scrollToItem(0);
        break;
      }
    }
  }

  /**
   * The placeholder is shown first, so the previous books disappear at once, and the scroll
   * position is saved. A ShelfInitTask then runs on pendingShelf with shouldSkipRefresh as its
   * second argument. While the contents list is updating, no task starts and the placeholder
   * stays.
   */
  private void reloadShelf(boolean shouldSkipRefresh) {
    defaultShelf.setType(currentShelf.getShelfType());
    showShelf(defaultShelf);
    refreshView();

    if (!purchaseManager.isContentsListUpdating()) {
      pendingShelf = new Bookshelf(currentShelf);

      // Both earlier tasks are cancelled so that only the newest generation delivers a result.
      cancelGenerateTask();
      cancelShelfChangedTask();
      generateShelfTask = new ShelfInitTask(this);
      Boolean[] params = new Boolean[]{true, shouldSkipRefresh, true, true};
      generateShelfTask.execute(params);
    }
  }

  // Index of the shelf "offset" steps away, wrapping within the current shelf group
  private int shelfIndexFor(int offset) {
    // The group is the block of each-series shelves when one of them is current; otherwise it is
    // the shelves before that block, starting at index 0. The area must be non-zero for the modulo
    // to work. Example with area 5 and first 0: current 4 with offset 1 gives margin 5, which
    // wraps to 0. Current 0 with offset -1 gives margin -1, which is replaced by area + step = 4.
    int area;
    int first;
    if (ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
      area = shelfDb.countEachSeriesShelves();
      first = shelfDb.getEachSeriesShelfIndex();
    } else {
      area = shelfDb.getEachSeriesShelfIndex();
      first = 0;
    }
    int step = offset % area;
    int margin = ShelfUtils.getCurrentShelfId() - first + step;
    if (margin < 0) {
      margin = area + step;
    } else if (margin >= area) {
      margin -= area;
    }
    return first + margin;
  }

  /**
   * True marks ShelfState busy and cancels the MAIN_SHELF and CONTENT syncs. False clears busy and
   * requests a CONTENT sync after a delay of 30, in whatever unit requestStartSyncDelayed uses.
   */
  private void setSyncEnabled(boolean flag) {
    ShelfState.setBusy(flag);
    if (!flag) {
      syncManager.requestStartSyncDelayed(SyncConfig$SyncType.CONTENT, 30);
    } else {
      syncManager.cancelSync(SyncConfig$SyncType.MAIN_SHELF);
      syncManager.cancelSync(SyncConfig$SyncType.CONTENT);
    }
  }

  /**
   * True when the stored shelf index now points to a shelf whose id differs from currentShelf, for
   * example after the user slid away while a generation ran.
   */
  private boolean isShelfChanged() {
    Bookshelf bookshelf = getCurrentShelf();
    return !currentShelf.getId().equals(bookshelf.getId());
  }

  /**
   * Returns NONE for a null entry. An index outside the shelf list makes ArrayList.get throw.
   */
  private Bookshelf$ShelfType shelfTypeAt(int index) {
    Bookshelf$ShelfType type = Bookshelf$ShelfType.NONE;
    ArrayList<Bookshelf> userShelves = shelfDb.getShelves();
    Bookshelf bookshelf = userShelves.get(index);
    if (bookshelf != null) {
      type = bookshelf.getShelfType();
    }
    return type;
  }

  /**
   * Replaces any running shelf-changed task with a new one bound to the current shelf index.
   */
  private void startShelfChangedTask() {
    cancelShelfChangedTask();
    shelfChangedTask = new ShelfActivity$GenerateShelfWhenShelfChangedTask(this, ShelfUtils.getCurrentShelfId());
    shelfChangedTask.execute(new Void[]{null});
  }

  /**
   * If the stored index has no shelf, the index is reset to 0 and stored before the lookup is
   * retried. The result can still be null when index 0 has no shelf either.
   */
  final Bookshelf getCurrentShelf() {
    Bookshelf bookshelf = shelfDb.getShelfAt(ShelfUtils.getCurrentShelfId());
    if (bookshelf == null) {
      ShelfUtils.setCurrentShelfId(0);
      bookshelf = shelfDb.getShelfAt(ShelfUtils.getCurrentShelfId());
    }
    return bookshelf;
  }

  /**
   * Selecting first stores the index and title, and opening then loads the contents.
   */
  final void showShelf(int index) {
    selectShelf(index);
    openShelf(index);
  }

  /**
   * An index with no shelf is logged and leaves currentShelf and the display unchanged.
   */
  final void openShelf(int index) {
    Bookshelf bookshelf = shelfDb.getShelfAt(index);
    if (bookshelf == null) {
      Log.e("PUBLIS","ShelfActivity:generateShelf() there is no bookshelf with id = " + index);
      return;
    } else {
      currentShelf = bookshelf;
      reloadShelf(false);
    }
  }

  /**
   * Does nothing while the contents list is updating. A generate task that does not report
   * progress state 2 is left running and the method returns; otherwise that task is cancelled. Any
   * earlier reload task and shelf-changed task are also stopped before a new reload task starts.
   * Reached through handleUpdateMessage.
   */
  private void regenerateShelf() {
    if (!purchaseManager.isContentsListUpdating()) {
      if (generateShelfTask != null) {
        if (generateShelfTask.getProgressState() != 2) {
          return;
        }
        cancelGenerateTask();
      }
      if (reloadShelfTask != null) {
        reloadShelfTask.cancel(true);
        reloadShelfTask = null;
      }
      cancelShelfChangedTask();
      reloadShelfTask = new ShelfActivity$4(this);
      reloadShelfTask.execute(new Boolean[]{false, false, false, true});
    }
  }

  /**
   * Publishes the shelf type to ShelfState, where shelfIndexFor, the item click handlers and the
   * menus read it. An each-series shelf shows the series id parsed from its name.
   */
  final void refreshTitle() {
    String shelfName = currentShelf.getName();
    Bookshelf$ShelfType shelfType = currentShelf.getShelfType();

    ShelfState.setShelfType(shelfType);

    if (shelfType == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
      shelfName = ShelfUtils.parseSeriesId(shelfName);
    }
    titleText.setText(shelfName);
  }

  /**
   * Search fields lose focus, and both views take the slide layout's current position before the
   * index changes. A null shelf skips the title update but still refreshes the neighbour buttons.
   */
  final void selectShelf(int id) {
    gridSearchField.clearFocus();
    listSearchField.clearFocus();

    scrollToItem(slideLayout.getCurrentPosition());

    ShelfUtils.setCurrentShelfId(id);
    currentShelf = getCurrentShelf();
    if (currentShelf != null) {
      refreshTitle();
    }

    updateShelfButtons();
  }

  /**
   * Looks up the shelves one step left (-1) and one step right (+1) with the same wrap-around as
   * sliding, and passes their types to the slide layout.
   */
  final void updateShelfButtons() {
    int leftOffset = -1;
    int leftIndex = shelfIndexFor(leftOffset);
    Bookshelf$ShelfType leftShelfType = shelfTypeAt(leftIndex);
    slideLayout.setLeftShelfType(leftShelfType);

    int rightOffset = 1;
    int rightIndex = shelfIndexFor(rightOffset);
    Bookshelf$ShelfType rightShelfType = shelfTypeAt(rightIndex);
    slideLayout.setRightShelfType(rightShelfType);
  }

  /**
   * Both views are set, so the hidden one is already in place when the view mode is toggled.
   */
  final void scrollToItem(int position) {
    gridView.setScrollOffset(position);
    listView.setScrollOffset(position);
  }

  /**
   * The search text is carried over to the field that becomes visible. onTextChanged ignores it
   * when it matches searchText. The new view restores its position before the old one is recycled,
   * and refreshView then saves the new view's position. The slide layout is re-laid out only when
   * listAdapter.clearItemObservers() returns false.
   */
  final void toggleViewMode() {
    if (gridView.getVisibility() == View.VISIBLE) {
      listSearchField.setText(gridSearchField.getText());
      listView.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
      listView.restoreScrollPosition();
      gridView.recycleChildViews();
      slideLayout.setViewMode(PseudoSlideLayout.ViewMode.LIST);
    } else {
      gridSearchField.setText(listSearchField.getText());
      listView.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
      gridView.restoreScrollPosition();
      listView.recycleChildViews();
      slideLayout.setViewMode(PseudoSlideLayout.ViewMode.GRID);
    }
    refreshView();
    if (listAdapter.clearItemObservers() == false) {
      slideLayout.updateLayout();
    }
  }

  /**
   * Refuses with a toast while a sync runs. The list view is inflated on the first call and given
   * the shelves as they are at that moment; later calls reuse it, reset it to edit mode 0 and
   * clear its checks.
   */
  final void showShelfList() {
    if (warnIfBusy()) {
      return;
    }

    setSyncEnabled(true);
    if (shelfListView == null) {
      shelfListView = (BookshelfListView) getLayoutInflater()
          .inflate(2130903158, null);
      shelfListView.setShelves(shelfDb.getShelves());
      shelfListView.setShelfChangeListListener(new ShelfActivity$9(this));
      shelfListView.setOnRemovedShelfListener(new ShelfRemoveListener(this));
    }
    shelfListView.setEditMode(0);
    shelfListView.clearChecked();
    setContentView(shelfListView);
  }

  /**
   * True when the stored index equals BookshelfDB's all-shelf index.
   */
  final boolean isDefaultShelf() {
    int i = ShelfUtils.getCurrentShelfId();
    return i == BookshelfDB.getAllShelfIndex();
  }

  /**
   * Falls back to the text "Error" if the message resource is missing; the assert fires only when
   * assertions are enabled. The dialog is registered with MGDialogManager.
   */
  private void showErrorAlert() {
    String mesText;
    try {
      mesText = getResources()
          .getString(2131231190);
    } catch (Resources.NotFoundException nfe) {
      assert false;
      mesText = "Error";
    }
    AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setMessage(mesText).setPositiveButton(2131231268, null)
        .show();
    MGDialogManager.registerDialog(alertDialog, this);
  }

  /**
   * Only the adapter of the visible view is told to redraw.
   */
  final void clearSelection() {
    currentShelf.clearSelection();
    if (gridView.getVisibility() == View.VISIBLE) {
      gridAdapter.notifyDataSetChanged();
    } else {
      listAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Saves the scroll position of whichever view is visible so that a later restoreScrollPosition
   * returns to it.
   */
  final void refreshView() {
    if (gridView.getVisibility() == View.VISIBLE) {
      gridView.saveScrollPosition();
    } else {
      listView.saveScrollPosition();
    }
  }

  /**
   * Returns true and shows a long toast while a CONTENT or MAIN_SHELF sync runs; callers then stop
   * what they were doing.
   */
  private boolean warnIfBusy() {
    if (isSyncing()) {
      Toast.makeText(this, 2131231215, Toast.LENGTH_LONG).show();
      return true;
    } else {
      return false;
    }
  }

  final void showNoNetworkDialog() {
    final String title = this.getString(2131231203);
    final String positive = this.getString(2131231023);
    MGDialogManager.showSingleButtonDialogWithCancel(this, title, positive, true, null);
  }

  /**
   * Logged in: the slide layout's cloud button is hidden. If this is not the first call and both
   * panels are visible, the panel in the visible view fades in with a callback; otherwise both
   * panels are hidden directly. Logged out: both panels are shown with their icon set, and the
   * visible view's icon fades in only on the first call.
   */
  private void updateCloudButtons() {
    isLoggedIn = accountManager.getAccount() != null;
    if (isLoggedIn) {
      slideLayout.setCloudBtnVisibility(View.GONE);
      if (!firstLaunch && gridCloudPanel.getVisibility() == View.VISIBLE
          && listCloudPanel.getVisibility() == View.VISIBLE) {
        View panel = (gridView.getVisibility() == View.VISIBLE)
            ? gridCloudPanel.findViewById(2131427815)
            : listCloudPanel.findViewById(2131427815);
        AnimationUtils.fadeIn(panel, new ShelfActivity$30(this));
      } else {
        gridCloudPanel.setVisibility(View.GONE);
        listCloudPanel.setVisibility(View.GONE);
      }
    } else {
      slideLayout.setCloudBtnVisibility(View.VISIBLE);
      gridCloudPanel.setVisibility(View.VISIBLE);
      listCloudPanel.setVisibility(View.VISIBLE);
      gridCloudIcon.setImageResource(2130837536);
      listCloudIcon.setImageResource(2130837536);

      if (firstLaunch) {
        AnimationUtils.fadeIn(gridView.getVisibility() == View.VISIBLE
            ? gridCloudIcon
            : listCloudIcon);
      }
    }
    firstLaunch = false;
  }

  /**
   * Saves only while the activity is resumed; it is called from onResume and when setSplashActive
   * turns the flag off.
   */
  private void ensureFirstContact() {
    if (resumed) {
      ShelfConfig.saveFirstContact(this, databaseManager, accountManager, "ShelfActivity#FIRST_CONTACT_DATABASE_KEY");
    }
  }

  /**
   * Counts as syncing when either the CONTENT or the MAIN_SHELF sync is running.
   */
  final boolean isSyncing() {
    return syncManager.isRunning(SyncConfig$SyncType.CONTENT) ||
        syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF);
  }

  final void cancelGenerateTask() {
    if (generateShelfTask != null) {
      generateShelfTask.cancel(true);
      generateShelfTask = null;
    }
  }

  final void cancelShelfChangedTask() {
    if (shelfChangedTask != null) {
      shelfChangedTask.cancel(true);
      shelfChangedTask = null;
    }
  }

  /**
   * When the connection manager is busy, a dialog is shown and nothing else happens. An empty
   * all-shelf, or a required byte count of 0, shows the same dialog as showNoNetworkDialog.
   * Otherwise the message holds the number of download targets, plus an extra line when free space
   * is short. Display flags are reset before the confirm dialog, whose listener receives the book
   * list.
   */
  private void startBatchDownload() {
    if (batchDownload == null) {
      batchDownload = new BookshelfBatchDownload(purchaseManager, databaseManager, fileManager, syncManager, this);
    }
    if (MGConnectionManager.isBusy()) {
      MGDialogManager.showSingleButtonDialogWithCancel(this, getString(2131231204), getString(2131231023), true, null);
    } else {
      List books = BookshelfDB.getAllShelf().getBooks();
      if (books.size() == 0) {
        showNoNetworkDialog();
      } else {
        long totalSize = batchDownload.calculateRequiredBytes(books);
        if (totalSize == 0L) {
          showNoNetworkDialog();
        } else {
          StringBuilder builder = new StringBuilder();
          builder.append(String.format(getString(2131231205), Integer.valueOf(batchDownload.countDownloadTargets(books))));
          builder.append('\n');
          builder.append(getString(2131231206));
          if (!MGFileManager.hasEnoughSpace(totalSize)) {
            builder.append('\n');
            builder.append(getString(2131231207));
          }
          StoreUtils.resetDisplayFlags(databaseManager);
          MGDialogManager.showTwinButtonDialogWithCancel(this, builder.toString(), getString(2131231021),
              getString(2131231022), true, new ShelfDiskSpaceListener(this, books));
        }
      }
    }
  }

  final void cancelCoverTask() {
    if (coverTask != null) {
      coverTask.cancel(true);
      coverTask = null;
    }
  }

  /**
   * Passes every book of the all-shelf to CoverUtils.deleteChangedCovers and keeps the returned
   * task so onPause can cancel it.
   */
  final void loadCovers() {
    List books = BookshelfDB.getAllShelf().getBooks();
    coverTask = CoverUtils.deleteChangedCovers(books, databaseManager, new ShelfActivity$37(this));
  }

  @Override
  public final void onShelfRefresh() {
    openShelf(ShelfUtils.getCurrentShelfId());
  }

  @Override
  public final void onSlide(float direction) {
    // A positive direction moves to the previous shelf (-1); zero or negative moves to the next
    // (+1).
    if (direction > 0.0F) {
      switchToShelfOffset(-1);
    } else {
      switchToShelfOffset(1);
    }
  }

  @Override
  public final void onItemButtonClick(BookInfo bookInfo) {
    // Books with no online contents entry are ignored.
    String bookId = bookInfo.getBookId();
    MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(bookId);
    if (item == null) {
      return;
    }
    startItemDownload(item);
  }

  @Override
  public final void onItemClick(String contentId) {
    // On a series shelf a tap opens that book's each-series shelf; on other shelves it starts the
    // download flow.
    if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
      String seriesId = shelfDb.getSeriesName(contentId);
      openSeriesShelf(seriesId);
    } else {
      MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
      if (item == null) {
        return;
      }
      startItemDownload(item);
    }
  }

  @Override
  public final void setSplashActive(boolean flag) {
    // Acts only on a real change, and turning the flag off saves the first-contact record.
    if (searchOpen != flag) {
      searchOpen = flag;
      if (!searchOpen) {
        ensureFirstContact();
      }
    }
  }

  @Override
  public final boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface onStartUpNotifyInterface) {
    return false;
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public final void backToRoot() {
    // When popBackStack reports a non-root state, the shelf list edit mode, panel mode and content
    // view are reset before shelf 0 is shown. Otherwise only shelf 0 is shown.
    boolean inPopStack = popBackStack();
    if (inPopStack) {
      if (shelfListView != null) {
        shelfListView.setEditMode(0);
      }
      setPanelMode(0);
      showShelf(0);
      setContentView(shelfView);
    } else {
      showShelf(0);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onResumeFromTab() { }

  @Override
  public final boolean popBackStack() {
    // Reports true when the list adapter's clearItemObservers() returns true, when the shelf view
    // is not on screen, or when an each-series shelf is current.
    if (listAdapter.clearItemObservers() != false) {
      return true;
    }
    if (shelfView.isShown() != true) {
      return true;
    }
    if (ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
      return true;
    }
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Touches reach the slide layout only on the shown shelf view, when clearItemObservers()
    // returns false and neither view is dragging. Every event is still passed to super.
    if (shelfView.isShown()
        && listAdapter.clearItemObservers() == false
        && gridView.isDragging() == false && listView.isDragging() == false)
    {
      slideLayout.handleTouch(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // This id belongs to editButton, set in onCreate. An empty shelf shows the error alert;
      // otherwise the shelf list opens in edit mode 1.
      case 2131427801:
        assert shelfListView != null;
        if (currentShelf.getBookCount() == 0) {
          showErrorAlert();
          return;
        }
        setSyncEnabled(true);
        showShelfList();
        shelfListView.setEditMode(1);
        break;
      // This id belongs to moveButton. On the all-shelf a confirm dialog asks first; on other
      // shelves the selected books are removed, and only a true result resets the panel mode and
      // reloads.
      case 2131427802:
        if (currentShelf.getBookCount() == 0) {
          showErrorAlert();
          return;
        }
        if (isDefaultShelf()) {
          String title = this.getString(2131231198);
          String positive = this.getString(2131231021);
          String negative = this.getString(2131231022);
          ContentsDeleteConfirmListener listener = new ContentsDeleteConfirmListener(this);
          MGDialogManager.showTwinButtonDialogWithCancel(this, title, positive, negative, true, listener);
        } else if (currentShelf.removeSelectedBooks()) {
          setPanelMode(0);
          openShelf(ShelfUtils.getCurrentShelfId());
        }
        break;
      // Both view-toggle buttons scroll to the top, switch views and reload, passing
      // clearItemObservers() as the skip-refresh flag.
      case 2131427813:
      case 2131427834:
        scrollToItem(0);
        toggleViewMode();
        reloadShelf(listAdapter.clearItemObservers());
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The managers and storageCheckEnabled are set before super.onCreate, which may read them.
    // setPanelMode(0) later calls setSyncEnabled and selectShelf, so syncManager, slideLayout and
    // both search fields must exist before that call.
    storageCheckEnabled = false;

    final PBApplication app = (PBApplication) getApplication();
    fileManager = app.getFileManager();
    purchaseManager = app.getPurchaseContentsManager();
    downloadServiceManager = app.getDownloadServiceManager();
    databaseManager = app.getDatabaseManager();
    accountManager = app.getAccountManager();
    syncManager = app.getSyncManager();
    networkConnection = app.getNetworkConnection();
    accountManager = app.getAccountManager();
    super.onCreate(savedInstanceState);
    View shelfView = getLayoutInflater().inflate(2130903147, null);
    setContentView(shelfView);
    this.shelfView = shelfView;
    shelfDb = BookshelfDB.getInstance();

    editButton = findViewById(2131427801);
    editButton.setOnClickListener(this);

    moveButton = findViewById(2131427802);
    moveButton.setOnClickListener(this);

    titleText = findViewById(2131427800);

    gridView = findViewById(2131427805);
    gridView.setDropListener(gridDropListener);
    // Each view gets its own header panel. The search field, cloud panel and icon are found inside
    // that header because both headers use the same ids.
    View topPanel = getLayoutInflater().inflate(2130903149, null);
    gridView.addHeaderView(topPanel, null, false);
    Bookshelf bookshelf = getCurrentShelf();
    gridAdapter = new BookGridAdapter(this, bookshelf, fileManager, purchaseManager, downloadServiceManager);
    gridAdapter.setOnItemClickListener(this);
    gridView.setAdapter(gridAdapter);
    gridSearchField = topPanel.findViewById(2131427812);
    gridSearchField.addTextChangedListener(this);
    gridCloudPanel = topPanel.findViewById(2131427814);
    gridCloudIcon = gridCloudPanel.findViewById(2131427815);
    gridCloudIcon.setOnClickListener(coverClickListener);

    listView = findViewById(2131427806);
    listView.setDropListener(listDropListener);
    topPanel = getLayoutInflater().inflate(2130903151, null);
    listView.addHeaderView(topPanel, null, false);
    listAdapter = new BookListAdapter(this, bookshelf, fileManager, purchaseManager, downloadServiceManager);
    listAdapter.setOnButtonClickListener(this);
    listView.setAdapter(listAdapter);
    listSearchField = topPanel.findViewById(2131427812);
    listSearchField.addTextChangedListener(this);
    listView.setOnItemClickListener(this);
    listCloudPanel = topPanel.findViewById(2131427814);
    listCloudIcon = listCloudPanel.findViewById(2131427815);
    listCloudIcon.setOnClickListener(coverClickListener);

    // The first toggle button is found in the activity layout and the second in the list header,
    // because topPanel now refers to the list header.
    findViewById(2131427813).setOnClickListener(this);
    topPanel.findViewById(2131427834).setOnClickListener(this);

    slideLayout = findViewById(2131427803);
    slideLayout.setSlideAnimationListener(this);
    setPanelMode(0);
    selectShelf(ShelfUtils.getCurrentShelfId());
    // The handler and progress bar are set last; showProgress and onTextChanged depend on them,
    // and they first run after onCreate.
    handler = new ShelfMessageHandler(this);

    progressBar = findViewById(2131427799);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131623942, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Adapter resources are released after super.onDestroy.
    gridAdapter.releaseResources();
    listAdapter.releaseResources();
  }

  @Override
  public void onItemClick(AdapterView av, View childView, int position, long id) {
    // On a series shelf the header rows are subtracted to get the book position. The series name
    // comes from decodeHtmlFile, falling back to the database when that returns null. Otherwise
    // the tap is turned into a click on one of two row buttons, depending on clearItemObservers()
    // and on whether a search is active; with neither, nothing happens.
    ShelfBookInfo bookInfo;
    if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
      position = position - listView.getHeaderViewsCount();
      bookInfo = currentShelf.getBookInfo(position, searchText.length() > 0);
      String seriesName = bookInfo.decodeHtmlFile();
      if (seriesName == null) {
        seriesName = shelfDb.getSeriesName(bookInfo.getBookId());
      }
      openSeriesShelf(seriesName);
    } else if (listAdapter.clearItemObservers() != false) {
      View button = childView.findViewById(2131427817);
      button.performClick();
    } else if (searchText.length() > 0) {
      View button = childView.findViewById(2131427830);
      button.performClick();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Handled cases return true and unhandled ones fall through to super. An each-series shelf
    // returns to the series shelf. List display modes 1 and 2 go to the debug menu in mode 4, and
    // modes 3 and 4 return to mode 0 and reload.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (shelfView.isShown()) {
        if (ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
          scrollToItem(0);
          int index = shelfDb.getSeriesShelfIndex();
          selectShelf(index);
          openShelf(index);
          setSyncEnabled(false);
          return true;
        }
        switch (listAdapter.getDisplayMode()) {
          case 1:
          case 2:
            assert debugMenuView != null;
            setPanelMode(4);
            setContentView(debugMenuView);
            return true;
          case 3:
            setPanelMode(0);
            openShelf(ShelfUtils.getCurrentShelfId());
            return true;
          case 4:
            setPanelMode(0);
            openShelf(ShelfUtils.getCurrentShelfId());
            return true;
          default:
            break;
        }
      } else if (shelfListView != null && shelfListView.isShown()) {
        Bookshelf bookshelf;
        String shelfTitle;
        switch (shelfListView.getEditMode()) {
          case 1:
            shelfListView.setEditMode(0);
            reloadShelf(true);
            setContentView(shelfView);
            return true;
          case 0:
          case 4:
            bookshelf = getCurrentShelf();
            shelfTitle = bookshelf.getName();
            if (bookshelf.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
              shelfTitle = ShelfUtils.parseSeriesId(shelfTitle);
            }
            titleText.setText(shelfTitle);
            openShelf(ShelfUtils.getCurrentShelfId());
            setContentView(shelfView);
            setSyncEnabled(false);
            return true;
          default:
            break;
        }
      } else if (editView == null || editView.isShown() == false) {
        setPanelMode(0);
        openShelf(ShelfUtils.getCurrentShelfId());
        setContentView(shelfView);
        return true;
      } else {
        setContentView(shelfListView);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case 2131428003:
        if (warnIfBusy()) {
          return true;
        }
        setSyncEnabled(true);
        // The sort menu is built once with one keyed item for each sort type. Its checked item is
        // set on every opening from the current shelf's sort type.
        if (sortMenuView == null) {
          sortMenuView = (MenuView) getLayoutInflater()
              .inflate(2130903160, null);
          ((TextView) sortMenuView.findViewById(2131427864))
              .setText(2131230909);
          ArrayList<MenuData> data = new ArrayList<MenuData>();
          ShelfActivity$5 listener = new ShelfActivity$5(this);
          sortMenuView.setItems(data, listener);

          Resources res = getResources();
          String label = res.getString(2131231240);
          MenuData datum = new MenuData(label, null, new ShelfActivity$6(this));
          sortMenuView.addKeyedItem(Bookshelf$SortType.LAST_OPEN_DATE, datum);

          label = res.getString(2131231241);
          final String description = res.getString(2131231246);
          datum = new MenuData(label, description, new ShelfActivity$7(this));
          sortMenuView.addKeyedItem(Bookshelf$SortType.PURCHASED_DATE, datum);

          label = res.getString(2131231242);
          MenuData sortSeries = new MenuData(label,
              res.getString(2131231247),
              new ShelfActivity$8(this));
          sortMenuView.addKeyedItem(Bookshelf$SortType.SERIES, sortSeries);
        }
        sortMenuView.setCheckedItem(sortMenuView.getMenuData(currentShelf.getSortType()));
        setContentView(sortMenuView);
        break;
      case 2131428004:
        showShelfList();
        break;
      case 2131428005:
        if (warnIfBusy()) {
          return true;
        }
        setSyncEnabled(true);
        showShelfList();
        shelfListView.setEditMode(4);
        break;
      case R.id.menu_shelf_download_all:
        startBatchDownload();
        break;
      case 2131428006:
        if (warnIfBusy()) {
          return true;
        }
        setSyncEnabled(true);
        // The debug menu is built once, so the extra items appear only if debugEnabled was true at
        // that first build.
        if (debugMenuView == null) {
          debugMenuView = (MenuView) getLayoutInflater()
              .inflate(2130903160, null);
          ArrayList<MenuData> data = new ArrayList<MenuData>();
          ShelfItemClickListener listener = new ShelfItemClickListener(this);
          debugMenuView.setItems(data, listener);

          Resources res = getResources();
          MenuData debugData = new MenuData(res.getString(2131231252),
              res.getString(2131231253),
              new ShelfStartSelectAction(this));
          debugMenuView.addItem(debugData);

          debugData = new MenuData(res.getString(2131231254),
              res.getString(2131231255),
              new ShelfCancelSelectAction(this));
          debugMenuView.addItem(debugData);

          debugData = new MenuData(res.getString(2131231256),
              res.getString(2131231257),
              new ShelfSortAction(this));
          debugMenuView.addItem(debugData);

          debugData = new MenuData(res.getString(2131231258),
              res.getString(2131231259),
              new ShelfClearSelectionAction(this));
          debugMenuView.addItem(debugData);

          if (debugEnabled) {
            debugData = new MenuData(res.getString(2131231260),
                res.getString(2131231261),
                new ShelfDeleteAction(this));
            debugMenuView.addItem(debugData);

            debugData = new MenuData("【テスト】Syncファンクションテスト",
                "Syncのメソッド周りのテストを実行します",
                new ShelfFunctionTestAction(this));
            debugMenuView.addItem(debugData);

            debugData = new MenuData("【テスト】コンテンツ情報同期ファンクションテスト",
                "コンテンツ情報のファンクションテストを実行します。Logcatwおご覧ください",
                new ContentsInfoSyncAction(this));
            debugMenuView.addItem(debugData);

            debugData = new MenuData("【テスト】本棚を同期する",
                "テスト向け機能です。2秒後に実行します。ログインしていない場合はエラーになります",
                new ContentSyncDelayedAction(this));
            debugMenuView.addItem(debugData);

            debugData = new MenuData("【テスト】すべての本棚を同期する",
                "テスト向け機能です。2秒後に実行します。ログインしている場合はエラーになります",
                new MainShelfSyncAction(this));
            debugMenuView.addItem(debugData);

            debugData = new MenuData("【テスト】本棚同期間隔を変更する",
                "実行ごとに10秒と5分を交互に切り替えます", new SyncIntervalToggleAction(this));
            debugMenuView.addItem(debugData);
          }
        }
        setContentView(debugMenuView);
        break;
      default:
        break;
    }
    // Every path of this method returns true.
    return true;
  }

  @Override
  public void onPause() {
    // Mirrors onResume: observers are removed, selection and keyboards are cleared, and all
    // running generate and cover tasks are cancelled.
    super.onPause();
    resumed = false;
    shelfDb.unregisterObserver(shelfDataObserver);
    syncManager.removeObserver(syncObserver, SyncConfig$SyncType.CONTENT);
    syncManager.removeObserver(syncObserver, SyncConfig$SyncType.MAIN_SHELF);
    purchaseManager.deleteObserver(contentsObserver);
    clearSelection();
    listView.recycleChildViews();
    gridView.recycleChildViews();
    hideKeyboard(gridSearchField);
    hideKeyboard(listSearchField);
    cancelGenerateTask();
    cancelShelfChangedTask();
    cancelCoverTask();
    ShelfConfig.clearState();
    if (shelfReceiver != null) {
      unregisterReceiver(shelfReceiver);
      shelfReceiver = null;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // A menu is offered only on the shown shelf view when clearItemObservers() returns false, and
    // never on an each-series shelf. A series shelf hides two of the items, which are shown again
    // on other shelves.
    if ((shelfView.isShown() && listAdapter.clearItemObservers() == false)) {
      if (ShelfState.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
        return false;
      }
      if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
        MenuItem item = menu.findItem(2131428003);
        if (item != null) {
          item.setVisible(false);
        }
        item = menu.findItem(2131428006);
        if (item != null) {
          item.setVisible(false);
        }
      } else {
        MenuItem item = menu.findItem(2131428003);
        if (item != null) {
          item.setVisible(true);
        }
        item = menu.findItem(2131428006);
        if (item != null) {
          item.setVisible(true);
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    shelfDb.registerObserver(shelfDataObserver);

    syncManager.addObserver(syncObserver, SyncConfig$SyncType.CONTENT);
    syncManager.addObserver(syncObserver, SyncConfig$SyncType.MAIN_SHELF);

    purchaseManager.addObserver(contentsObserver);

    // With no sync running and ShelfState not busy, a CONTENT sync is requested after a delay of
    // 8.
    if (isSyncing()) {
      showProgress(ShelfActivity$ProgressType.SYNC);
    } else {
      hideProgress(ShelfActivity$ProgressType.SYNC);
      if (ShelfState.isBusy() == false) {
        int delay = 8;
        syncManager.requestStartSyncDelayed(SyncConfig$SyncType.CONTENT, delay);
      }
    }
    if (purchaseManager.isContentsListUpdating()) {
      showProgress(ShelfActivity$ProgressType.CONTENT_UPDATA);
    } else {
      hideProgress(ShelfActivity$ProgressType.CONTENT_UPDATA);
    }

    if (!searchOpen) {
      ensureFirstContact();
    }

    updateCloudButtons();
    // The result of clearItemObservers() is used both as the skip-refresh flag for the reload and
    // to decide whether the slide layout is re-laid out.
    boolean clearItems = listAdapter.clearItemObservers() != false;
    reloadShelf(clearItems);
    if (!clearItems) {
      slideLayout.updateLayout();
    }
    loadCovers();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Each real change removes the pending message 2 and posts a new one 100 ms later, so a burst
    // of typing leaves one message after the last keystroke. The placeholder is shown until then.
    final String searchString = s.toString();
    if (searchText.equals(searchString) == false) {
      searchText = searchString;
      slideLayout.setSearchString(searchText);
      handler.removeMessages(2);
      handler.sendMessageDelayed(handler.obtainMessage(2), 100L);
      showShelf(defaultShelf);
    }
  }

  @Override
  public void setContentView(View view) {
    // Showing the shelf view refreshes the cloud buttons, and re-lays out the slide layout when
    // clearItemObservers() returns false.
    super.setContentView(view);
    if (shelfView == view) {
      updateCloudButtons();
    }
    if (shelfView != null && shelfView.equals(view)
        && null != slideLayout && listAdapter.clearItemObservers() == false) {
      slideLayout.updateLayout();
    }
  }

  /**
   * Package-level forwarders for listener, task and handler classes. Some names differ from their
   * targets: setMenuMode goes to setPanelMode, setShelfListShown to setSyncEnabled, applyShelfList
   * to showShelf(Bookshelf) and handleUpdateMessage to regenerateShelf.
   */
  static void setMenuMode(ShelfActivity a, int mode) { a.setPanelMode(mode); }
  static void setShelfListShown(ShelfActivity a, boolean shown) { a.setSyncEnabled(shown); }
  static void showProgress(ShelfActivity a, ShelfActivity$ProgressType type) { a.showProgress(type); }
  static void hideProgress(ShelfActivity a, ShelfActivity$ProgressType type) { a.hideProgress(type); }
  static void hideKeyboard(ShelfActivity a, View v) { a.hideKeyboard(v); }
  static void updateCloudButtons(ShelfActivity a) { a.updateCloudButtons(); }
  static void showEditView(ShelfActivity a, Bookshelf shelf) { a.showEditView(shelf); }
  static void applyShelfList(ShelfActivity a, Bookshelf shelf) { a.showShelf(shelf); }
  static void handleConfirmedItem(ShelfActivity a, MGOnlineContentsListItem item) { a.startItemDownload(item); }
  static void startDownload(ShelfActivity a) { a.startDownloadAllSync(); }
  static void handleUpdateMessage(ShelfActivity a) { a.regenerateShelf(); }

  // The shelf the user moved to while it was generated is loaded in its turn.
  static void onShelfGenerated(ShelfActivity a) {
    if (a.isShelfChanged()) {
      a.openShelf(ShelfUtils.getCurrentShelfId());
    }
  }

  static void updateShelfDisplay(ShelfActivity a) {
    // The pending-refresh flag is cleared before the new shelf-changed task starts.
    a.pendingRefresh = false;
    a.startShelfChangedTask();
  }
}
