/*
 * Full-screen activity that lists one book's bookmarks. From the list the user can jump to a
 * bookmark, add or edit memos, and delete entries. Its collaborators are static and must be
 * supplied through setDependencies before launch, otherwise onCreate finishes at once. The shown
 * list (bookMarks), a snapshot taken at load time (originalBookMarks) and copies of deleted
 * entries (removedBookMarks) are written back to the book and the database on every pause. While a
 * content sync runs, a sync observer shows a progress view and reloads the list when the sync
 * succeeds. A broadcast receiver lets the reader show or hide a loading dialog here, or close this
 * screen.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncConfig$SyncType;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncNotifyData;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class BookMarkDialog extends CustomActivity implements AdapterView.OnItemClickListener {
    /**
     * Supplies the item a new memo is built from and decides whether Back may close the screen. It
     * is static, so it is shared by every instance.
     */
    static BookMarkDialogInterface bookMarkCallback;
    /**
     * True for 500 ms after a rotation when the screen was opened from the reader. While it is
     * set, all touches are swallowed, item clicks are ignored and memo saves are refused.
     */
    static boolean touchBlocked;
    private static BookInfo bookInfo;
    private static MGPurchaseContentsManager purchaseContentsManager;
    /**
     * Posted on touchBlockHandler to lift the touch block; the handler uses the looper of the
     * thread that first loads this class.
     */
    private static final Runnable clearTouchBlockTask;
    private static final Handler touchBlockHandler;
    private static MGDatabaseManager databaseManager;
    static SyncManager syncManager;
    /**
     * Memo counter, loaded per book in onCreate, advanced modulo 1000 by nextMemoId, and saved in
     * onPause.
     */
    static int memoId;
    final String changedToOtherAppKey;
    LinearLayout headerLayout;
    LinearLayout optionPanel;
    View progressView;
    BookMarkListAdapter adapter;
    /**
     * The list the adapter displays; saves and edits change it in place.
     */
    ArrayList bookMarks;
    /**
     * Snapshot taken at load time, so only bookmarks that existed then are recorded as removed.
     */
    ArrayList originalBookMarks;
    private ListView listView;
    private RelativeLayout.LayoutParams listLayoutParams;
    private RelativeLayout.LayoutParams listLayoutParamsRef;
    /**
     * Copies of deleted bookmarks that existed at load time; onPause saves them with
     * saveBookmarksType2.
     */
    private ArrayList removedBookMarks;
    /**
     * When set, onResume sends a restart-rendering broadcast and clears it. It is set when the
     * screen pauses without finishing, or when state is saved for a reason other than an
     * orientation change.
     */
    private boolean needsViewerRestore;
    MGDialogManager dialogManager;
    BookMarkEditMemo editMemoDialog;
    private BroadcastReceiver syncReceiver;
    /**
     * Key code of the last first-press key down, or -1 after its matching key up.
     */
    private int lastKeyCode;
    /**
     * Class name of the activity that started this one; only a caller of ReaderActivity's class
     * enables the rotation touch block.
     */
    private String callingClassName;
    private final View.OnClickListener optionButtonListener;
    private final View.OnClickListener headerClickListener;
    private final Observer syncObserver;

    static {
        BookMarkDialog.memoId = 0;
        touchBlockHandler = new Handler();
        clearTouchBlockTask = new Runnable() {
            @Override
            public final void run() {
                BookMarkDialog.touchBlocked = false;
            }
        };
        BookMarkDialog.touchBlocked = false;
    }

    public BookMarkDialog() {
        this.listLayoutParams = null;
        this.listLayoutParamsRef = null;
        this.needsViewerRestore = false;
        this.changedToOtherAppKey = "changed_to_other_app";
        this.dialogManager = null;
        this.editMemoDialog = null;
        this.syncReceiver = null;
        this.callingClassName = null;
        this.optionButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One option button removes the checked rows and closes the screen if none remain;
                // the other only clears the checks. Either way the panel is then hidden with an
                // animation.
                if (v.getId() == 2131427390) {
                    BookMarkDialog.this.moveToRemoved(BookMarkDialog.this.adapter.getCheckedItems(), BookMarkDialog.this.originalBookMarks);
                    BookMarkDialog.this.adapter.removeItems((ArrayList) null);
                    BookMarkDialog.this.finishIfEmpty(false);
                } else {
                    BookMarkDialog.this.adapter.deselectAll();
                }
                BookMarkDialog.this.optionPanel.startAnimation(AnimationUtils.loadAnimation(BookMarkDialog.this, 2130968579));
                BookMarkDialog.this.optionPanel.setVisibility(View.GONE);
            }
        };
        this.headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a memo is refused while a content sync runs, because the sync may reload
                // the list.
                if (BookMarkDialog.syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
                    Toast.makeText(BookMarkDialog.this, 2131231215, 0).show();
                    return;
                }
                if (view == headerLayout) {
                    BookMarkListItem item = BookMarkDialog.bookMarkCallback.getBookMarkItem();
                    if (item == null) {
                        Log.e("PUBLIS", "BookMarkDialog#addBookMarkMemo bookmark is null");
                    } else {
                        // The new memo takes the current memoId as its number; the save callback
                        // advances the counter only when the memo is actually added.
                        showEditMemo(item, BookMarkDialog.memoId, true);
                    }
                }
            }
        };
        this.syncObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                SyncNotifyData data = (SyncNotifyData) o;
                // The progress view is hidden on any sync end, but the list is reloaded only when
                // the result is RESULT_OK. A start shows progress only when its result is
                // RESULT_OK.
                switch (data.state) {
                    case SYNC_END: {
                        switch (data.result) {
                            case RESULT_OK: {
                                BookMarkDialog.this.loadBookMarks();
                                BookMarkDialog.this.adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        progressView.setVisibility(View.GONE);
                        break;
                    }
                    case SYNC_START: {
                        if (data.result == SyncNotifyData.Result.RESULT_OK) {
                            progressView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Wraps within 0 to 999; for example 999 becomes 0.
     */
    public static void nextMemoId() {
        BookMarkDialog.memoId = (1 + BookMarkDialog.memoId) % 1000;
    }

    /**
     * Must be called before the activity starts. The references are static, so later launches
     * reuse them until they are replaced.
     */
    public static void setDependencies(BookMarkDialogInterface bookMarkCallback, BookInfo bookInfo, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, SyncManager syncManager) {
        BookMarkDialog.bookMarkCallback = bookMarkCallback;
        BookMarkDialog.bookInfo = bookInfo;
        BookMarkDialog.purchaseContentsManager = purchaseContentsManager;
        BookMarkDialog.databaseManager = databaseManager;
        BookMarkDialog.syncManager = syncManager;
    }

    /**
     * Iterates over an array snapshot of list. Each entry still present in list2 is copied into
     * removedBookMarks and dropped from list2. Entries missing from list2, such as ones added this
     * session or already removed, are skipped, so each loaded bookmark is recorded at most once.
     */
    final void moveToRemoved(ArrayList list, ArrayList list2) {
        BookMarkListItem[] items;
        int i;
        BookMarkListItem it;
        int j;

        items = (BookMarkListItem[]) list.toArray(new BookMarkListItem[0]);
        j = items.length;
        for (i = 0; i < j; ++i) {
            it = items[i];
            if (list2.contains(it)) {
                BookMarkDialog.this.removedBookMarks.add((Object) new BookMarkListItem(it));
                list2.remove((Object) it);
            }
        }
    }

    final void finishIfEmpty(boolean forceFinish) {
        // Closes when no rows remain, or unconditionally when forceFinish is true (used after
        // choosing a jump target).
        if (BookMarkDialog.this.adapter.getCount() <= 0 || forceFinish) {
            BookMarkDialog.this.finish();
        }
    }

    /**
     * Replaces the working list and the snapshot from the book and starts a fresh removal list,
     * which discards removals not yet saved.
     */
    final void loadBookMarks() {
        BookMarkDialog.this.bookMarks = BookMarkDialog.bookInfo.getBookmarks();
        BookMarkDialog.this.originalBookMarks = new ArrayList(BookMarkDialog.this.bookMarks);
        BookMarkDialog.this.removedBookMarks = new ArrayList();
    }

    final void dismissDialogManager() {
        if (BookMarkDialog.this.dialogManager != null) {
            BookMarkDialog.this.dialogManager.dismissProgress();
            // Cleared so the next show-loading broadcast creates a new dialog manager.
            BookMarkDialog.this.dialogManager = null;
        }
    }

    final void finishOnError() {
        ((PBApplication) getApplication()).enableAuthPending();
        BookMarkDialog.this.finish();
    }

    /**
     * nth is the list index that an edit save replaces. For a new memo the editor also receives
     * the current memoId.
     */
    public final void showEditMemo(BookMarkListItem bookMark, int nth, boolean newBookMark) {
        // A counter that is a multiple of 1000, such as 0 after 999 wraps, is moved to the next
        // value, so an editor is never opened with such a number.
        if (BookMarkDialog.memoId % 1000 == 0) {
            ++BookMarkDialog.memoId;
        }
        BookMarkDialog.this.editMemoDialog = new BookMarkEditMemo(this, bookMark, nth, BookMarkDialog.memoId, newBookMark);
        BookMarkDialog.this.editMemoDialog.setOnBookmarkSaveListener(new OnBookmarkSaveListener() {
            @Override
            public final boolean save(BookMarkListItem item) {
                boolean result = true;
                // Both save paths return false and change nothing while touches are blocked after
                // a rotation.
                if (BookMarkDialog.touchBlocked) {
                    result = false;
                } else {
                    BookMarkDialog.this.bookMarks.add(item);
                    BookMarkDialog.this.adapter.notifyDataSetChanged();
                    // Only an added memo consumes a number; replacing an existing entry leaves the
                    // counter alone.
                    nextMemoId();
                }
                return result;
            }

            @Override
            public final boolean save(BookMarkListItem item, int n) {
                boolean result = true;
                if (BookMarkDialog.touchBlocked) {
                    result = false;
                } else {
                    BookMarkDialog.this.bookMarks.set(n, item);
                    BookMarkDialog.this.adapter.notifyDataSetChanged();
                }
                return result;
            }
        });
        // Full screen is applied to the dialog window before show so it matches this activity.
        WindowUtil.setFullScreen(BookMarkDialog.this.editMemoDialog.getWindow(), true);
        try {
            // Any of the four listed failures while showing the editor closes the screen through
            // finishOnError, and no dismiss listener is set.
            BookMarkDialog.this.editMemoDialog.show();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            this.finishOnError();
            return;
        } catch (NullPointerException e2) {
            e2.printStackTrace();
            this.finishOnError();
            return;
        } catch (Resources.NotFoundException e3) {
            e3.printStackTrace();
            this.finishOnError();
            return;
        } catch (InflateException e4) {
            e4.printStackTrace();
            this.finishOnError();
            return;
        }
        BookMarkDialog.this.editMemoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the reference keeps onDestroy from dismissing a dialog that is already
                // gone.
                BookMarkDialog.this.editMemoDialog = null;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // Returning true marks the event as consumed, so no view receives it while blocked.
        if (BookMarkDialog.touchBlocked) {
            result = true;
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.callingClassName.equals(ReaderActivity.class.getName())) {
            // Ignore touches briefly while the reader re-lays out after rotation
            BookMarkDialog.touchBlocked = true;
            // Removing the pending clear first means repeated rotations keep the block until 500
            // ms after the last one.
            BookMarkDialog.touchBlockHandler.removeCallbacks(BookMarkDialog.clearTouchBlockTask);
            BookMarkDialog.touchBlockHandler.postDelayed(BookMarkDialog.clearTouchBlockTask, 500L);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BookMarkListItem toBeRemoved = (BookMarkListItem) BookMarkDialog.this.adapter.getItem(info.position);
        // The menu item with this id removes the long-pressed row; any other item opens its memo
        // for editing at that row's index.
        if (item.getItemId() == 2131427987) {
            ArrayList list = new ArrayList();
            list.add(toBeRemoved);
            BookMarkDialog.this.adapter.removeItems(list);
            this.moveToRemoved(list, BookMarkDialog.this.originalBookMarks);
            this.finishIfEmpty(false);
        } else {
            this.showEditMemo(toBeRemoved, info.position, false);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All five static dependencies must have been set; otherwise the screen closes without
        // building any views.
        if (BookMarkDialog.bookMarkCallback != null && BookMarkDialog.bookInfo != null && BookMarkDialog.purchaseContentsManager != null && BookMarkDialog.databaseManager != null && BookMarkDialog.syncManager != null) {
            if (savedInstanceState != null) {
                this.needsViewerRestore = savedInstanceState.getBoolean("changed_to_other_app", false);
            }
            // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before
            // setContentView.
            this.requestWindowFeature(1);
            WindowUtil.setFullScreen(this.getWindow(), true);
            // The screen does not open while a content sync runs, so the list cannot change under
            // the user.
            if (BookMarkDialog.syncManager.isRunning(SyncConfig$SyncType.CONTENT)) {
                Toast.makeText(this, 2131231055, 0).show();
                this.finish();
            } else {
                this.setContentView(2130903055);
                this.listView = ((ListView) this.findViewById(2131427388));
                this.loadBookMarks();
                BookMarkDialog.this.adapter = new BookMarkListAdapter(this, 1, BookMarkDialog.bookInfo, 2130903056, BookMarkDialog.this.bookMarks, BookMarkDialog.syncManager);
                this.listView.setAdapter(BookMarkDialog.this.adapter);
                this.listView.setOnItemClickListener(this);
                this.registerForContextMenu(this.listView);
                BookMarkDialog.this.listLayoutParams = (RelativeLayout.LayoutParams) this.listView.getLayoutParams();
                BookMarkDialog.this.listLayoutParamsRef = BookMarkDialog.this.listLayoutParams;
                // Rule 2 is RelativeLayout.ABOVE, which keeps the list above the option panel
                // found further down.
                BookMarkDialog.this.listLayoutParamsRef.addRule(2, 2131427389);
                BookMarkDialog.this.syncReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts are ignored once the screen is finishing, and a show request
                        // creates a dialog only when none is open.
                        if (!BookMarkDialog.this.isFinishing()) {
                            if (intent.getAction().equals(ReaderActivity.ACTION_SHOW_LOADING_DIALOG)) {
                                if (dialogManager == null) {
                                    dialogManager = new MGDialogManager(BookMarkDialog.this);
                                    try {
                                        dialogManager.showProgress(null, getResources().getString(2131230788), false);
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        finishOnError();
                                    } catch (NullPointerException e2) {
                                        e2.printStackTrace();
                                        finishOnError();
                                    } catch (Resources.NotFoundException e3) {
                                        e3.printStackTrace();
                                        finishOnError();
                                    } catch (InflateException e4) {
                                        e4.printStackTrace();
                                        finishOnError();
                                    }
                                }
                            } else if (intent.getAction().equals(ReaderActivity.ACTION_DISMISS_LOADING_DIALOG)) {
                                dismissDialogManager();
                            } else if (intent.getAction().equals(ReaderActivity.ACTION_CLOSE_ACTIVITY) || ReaderActivity.isDetectionAction(intent)) {
                                dismissDialogManager();
                                BookMarkDialog.this.finish();
                            }
                        }
                    }
                };
                this.registerReceiver(BookMarkDialog.this.syncReceiver, ReaderActivity.createReceiverFilter());
                BookMarkDialog.this.adapter.setOptionPanelListener(new BookMarkListAdapter.OnOptionPanelListener() {
                    @Override
                    public final void onItemChecked() {
                        // The panel animates in only on the change from hidden, so checking more
                        // rows does not replay the animation.
                        if (optionPanel.getVisibility() != View.VISIBLE) {
                            optionPanel.setVisibility(View.VISIBLE);
                            optionPanel.startAnimation(AnimationUtils.loadAnimation(BookMarkDialog.this, 2130968578));
                        }
                    }

                    @Override
                    public final void onNoItemsChecked() {
                        if (optionPanel.getVisibility() == View.VISIBLE && !isFinishing()) {
                            optionPanel.startAnimation(AnimationUtils.loadAnimation(BookMarkDialog.this, 2130968579));
                            optionPanel.setVisibility(View.GONE);
                        }
                    }
                });
                BookMarkDialog.this.headerLayout = ((LinearLayout) this.findViewById(2131427387));
                BookMarkDialog.this.headerLayout.setOnClickListener(BookMarkDialog.this.headerClickListener);
                BookMarkDialog.this.optionPanel = ((LinearLayout) this.findViewById(2131427389));
                BookMarkDialog.this.optionPanel.setVisibility(View.GONE);
                ((Button) BookMarkDialog.this.optionPanel.findViewById(2131427390)).setOnClickListener(BookMarkDialog.this.optionButtonListener);
                ((Button) BookMarkDialog.this.optionPanel.findViewById(2131427391)).setOnClickListener(BookMarkDialog.this.optionButtonListener);
                // The screen starts outside selection mode, with the option panel hidden to match.
                BookMarkDialog.this.adapter.exitSelectMode();
                BookMarkDialog.this.adapter.notifyDataSetChanged();
                // The memo counter is restored per book from the database.
                BookMarkDialog.memoId = BookMarkDialog.databaseManager.getBookmarkNumber(BookMarkDialog.bookInfo.getBookId());
                BookMarkDialog.this.progressView = this.findViewById(2131427386);
                // Requires launch through startActivityForResult, since getCallingActivity returns
                // null otherwise.
                this.callingClassName = getCallingActivity().getClassName().toString();
            }
        } else {
            this.finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater menuInflater = this.getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        BookMarkListItem markListItem = (BookMarkListItem) ((BookMarkListAdapter) ((ListView) view).getAdapter()).getItem(info.position);
        menuInflater.inflate(2131623936, menu);
        // The context menu is titled with the pressed bookmark's memo.
        menu.setHeaderTitle(markListItem.getMemo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver, the memo editor and the loading dialog are released so none outlives the
        // activity.
        if (BookMarkDialog.this.syncReceiver != null) {
            BookMarkDialog.this.unregisterReceiver(BookMarkDialog.this.syncReceiver);
            BookMarkDialog.this.syncReceiver = null;
        }
        if (BookMarkDialog.this.editMemoDialog != null) {
            BookMarkDialog.this.editMemoDialog.dismiss();
            BookMarkDialog.this.editMemoDialog = null;
        }
        if (BookMarkDialog.this.dialogManager != null) {
            BookMarkDialog.this.dialogManager.dismissProgress();
            BookMarkDialog.this.dialogManager = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Clicks are ignored while finishing, while touches are blocked, or while the header is
        // not clickable.
        if (!this.isFinishing() && !BookMarkDialog.touchBlocked && BookMarkDialog.this.headerLayout.isClickable()) {
            // Outside selection mode a click returns a jump target to the caller; in selection
            // mode it opens the memo editor for that row.
            if (!BookMarkDialog.this.adapter.isSelectMode()) {
                BookMarkListItem listItem = (BookMarkListItem) BookMarkDialog.this.bookMarks.get(position);
                BookInfo.FileMode fileMode = BookMarkDialog.bookInfo.getFileMode();
                // The extras depend on the file format. The MOJIMONO and AOZORA modes get
                // progress, start and end offsets and type; PDF gets only progress; EPUB and XMDF
                // get progress and the subtitle as a page reference; all others get the start
                // offset as a page number. Each case uses result code 0.
                if (fileMode == BookInfo.FileMode.FILEMODE_MOJIMONO || fileMode == BookInfo.FileMode.FILEMODE_AOZORA) {
                    Intent intent = new Intent();
                    intent.putExtra("PagePos", listItem.getProgress());
                    intent.putExtra("StartLine", listItem.getStartOffset());
                    intent.putExtra("StartWord", listItem.getEndOffset());
                    intent.putExtra("NextImagePageCount", listItem.getType());
                    this.setResult(0, intent);
                } else if (ViewerUtil.isPdfBook()) {
                    Intent intent = new Intent();
                    intent.putExtra("PagePos", listItem.getProgress());
                    this.setResult(0, intent);
                } else if (BookMarkDialog.bookInfo.isEpub() || BookMarkDialog.bookInfo.getFileMode() == BookInfo.FileMode.FILEMODE_XMDF) {
                    Intent intent = new Intent();
                    intent.putExtra("PagePos", listItem.getProgress());
                    intent.putExtra("PageReference", listItem.getSubtitle());
                    this.setResult(0, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("PageNo", listItem.getStartOffset());
                    this.setResult(0, intent);
                }
                // Forced, so the screen closes after choosing a target even if other rows remain.
                this.finishIfEmpty(true);
            } else {
                BookMarkListItem item = (BookMarkListItem) BookMarkDialog.this.bookMarks.get(position);
                this.showEditMemo(item, position, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Key 4 is Back, which is passed on but still reported as handled. Other keys record their
        // first press, and only the volume keys (24 and 25) get default handling. Every other key
        // is consumed.
        if (4 == keyCode) {
            super.onKeyDown(keyCode, event);
        } else {
            if (event != null && event.getRepeatCount() == 0 && event.getAction() == 0) {
                this.lastKeyCode = keyCode;
            }
            if (25 == keyCode || 24 == keyCode) {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (4 == keyCode) {
            // Back closes the screen only if the callback allows it. Every key up is reported as
            // handled, and a key up matching the recorded press resets lastKeyCode to -1.
            if (bookMarkCallback.isBackAllowed()) {
                super.onKeyUp(keyCode, event);
            }
        } else {
            boolean eventProcessed = false;
            if (-1 != this.lastKeyCode && keyCode == this.lastKeyCode && event.getAction() == 1) {
                eventProcessed = true;
                this.lastKeyCode = -1;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Changes are written on every pause, not only on close. The loading dialog is dropped,
        // sync updates stop, and the list, the removals and the memo counter are stored.
        super.onPause();
        this.dismissDialogManager();
        syncManager.removeObserver(syncObserver, SyncConfig$SyncType.CONTENT);
        BookMarkDialog.bookInfo.setBookmarks(bookMarks);
        MGContentsManager.saveBookmarksType1(BookMarkDialog.databaseManager, this.bookMarks);
        MGContentsManager.saveBookmarksType2(BookMarkDialog.databaseManager, this.removedBookMarks);
        BookMarkDialog.databaseManager.saveBookmarkNumberSafe(BookMarkDialog.bookInfo.getBookId(), BookMarkDialog.memoId);
        // When closing, the checks are cleared and the adapter and click listener are released.
        // Otherwise the reader is told of the change and a rendering restart is queued for
        // onResume.
        if (this.isFinishing()) {
            BookMarkDialog.this.adapter.deselectAll();
            BookMarkDialog.this.adapter = null;
            this.listView.setOnItemClickListener(null);
        }
        if (!this.isFinishing()) {
            ViewerUtil.sendOnChangeBroadcast(this);
            this.needsViewerRestore = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.needsViewerRestore) {
            ViewerUtil.sendRestartRenderingBroadcast(this);
            this.needsViewerRestore = false;
        }
        // The observer is registered for the visible period only, and the progress view is set
        // from the current sync state, since updates made while paused were missed.
        syncManager.addObserver(syncObserver, SyncConfig$SyncType.CONTENT);
        if ((BookMarkDialog.syncManager.isRunning(SyncConfig$SyncType.CONTENT))) {
            BookMarkDialog.this.progressView.setVisibility(View.VISIBLE);
        } else {
            BookMarkDialog.this.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Flag 128 is ActivityInfo.CONFIG_ORIENTATION. Saving state for any other reason, such as
        // leaving for another app, queues a rendering restart.
        if ((this.getChangingConfigurations() & 128) <= 0) {
            this.needsViewerRestore = true;
        }
        outState.putBoolean("changed_to_other_app", this.needsViewerRestore);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rows still checked after a stop keep the option panel visible when the screen returns.
        if (BookMarkDialog.this.adapter.getCheckedItems().size() > 0) {
            BookMarkDialog.this.optionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the launcher of this screen and passed in through setDependencies.
     */
    public interface BookMarkDialogInterface {
        BookMarkListItem getBookMarkItem();

        boolean isBackAllowed();
    }
}
