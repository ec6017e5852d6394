/*
 * Frame layout that shows the purchase history list, an empty-list message and a loading
 * indicator, and stacks contents-detail views above the list when a row is tapped. setManagers
 * must be called after construction: it registers the purchase observer, then either reads the
 * list at once or shows the loader until the observer reports the list. Background callbacks never
 * touch views; they queue a row state through sendItemState, and the handler applies it in
 * setListViewItemState, which records each row's last state in itemStates. onDetachedFromWindow
 * nulls managers and views under the shared lock, so later callbacks see the view as released.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.ContentsListStatus$ContentsStatus;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadedContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.publis_for_android_tongli.store.ContentsDetailView;
import com.talbeza.android.publis_for_android_tongli.store.StoreConfig$StoreScreenType;
import com.talbeza.android.publis_for_android_tongli.store.StoreScreenBaseView;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder;
import com.talbeza.android.publis_for_android_tongli.store.StoreViewBuilder$BuildViewInfo;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.util.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

class PurchaseHistoryView extends FrameLayout implements AdapterView.OnItemClickListener
{
    /**
     * Must be set before any row tap, because onItemClick writes the tapped item ID into it and
     * builds the detail view from it.
     */
    private StoreViewBuilder$BuildViewInfo               buildViewInfo         = null;
    /**
     * Changes only when the adapter accepts the new mode in setViewMode.
     */
    private PurchaseHistoryView$PurchaseHistoryViewMode  mode                  = PurchaseHistoryView$PurchaseHistoryViewMode.VIEW_MODE_NORMAL;    //モード

    private         TextView          titleTextView = null;
    private         Button            editButton    = null;
    private         Button            doneButton    = null;

    //setManagers()で設定されるmanagerの類
    MGPurchaseContentsManager purchaseManager;
    /**
     * The managers are assigned only in setManagers; all except syncManager are nulled in
     * onDetachedFromWindow.
     */
    MGDatabaseManager         databaseManager;
    MGFileManager             fileManager;
    MGDownloadServiceManager  downloadServiceManager;
    SyncManager		        syncManager;

    /**
     * Only the release check and field copies happen inside this lock; observers do their work
     * outside it.
     */
    final Object lock = new Object(); //インスタンス破棄とオブザーバー処理の同期をとるため用

    /**
     * Every constructor builds the layout through initLayout; managers arrive later through
     * setManagers.
     */
    public PurchaseHistoryView(Context context)
    {
        super(context);
        initLayout(context);
    }

    public PurchaseHistoryView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);
    }

    public PurchaseHistoryView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Inflates with no parent, adds the layout as the first child filling this frame, and takes
     * focus. Child 0 is therefore always this root layout, which the detail-view methods rely on.
     */
    private void initLayout(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.v_purchase_history, null);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();

        //DIMENSは単位がdipだが、TextViewのsetTextSizeは単位がSPなので両者を考慮して設定する
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // getDimension returns pixels, and dividing by scaledDensity gives the sp value that
        // setTextSize expects. For example, 24px at scaledDensity 1.5 gives 16; 25px gives 16.67,
        // truncated by intValue to 16.
        this.finishTextSize = new Float(
            context.getResources().getDimension(R.dimen.bookshelf_list_finish_setting_textsize) / metrics.scaledDensity).intValue();
        this.normalTextSize = new Float(
            context.getResources().getDimension(R.dimen.bookshelf_list_normal_setting_textsize) / metrics.scaledDensity).intValue();
        this.progressTextSize = new Float(
            context.getResources().getDimension(R.dimen.bookshelf_list_progress_setting_textsize) / metrics.scaledDensity).intValue();

        // A non-null rootView is the marker isReleased checks.
        rootView = view;
        // Hidden until setManagers or the purchase observer reports that the list is being
        // fetched.
        loadingView = view.findViewById(R.id.progress_indicator);
        loadingView.setVisibility(View.INVISIBLE);
        listView = (ListView)view.findViewById(R.id.purchase_list_view);
        listView.setVisibility(View.VISIBLE);
        emptyMessageView = (TextView)view.findViewById(R.id.purchase_list_empty);
        emptyMessageView.setVisibility(View.GONE);

        titleTextView = (TextView)view.findViewById(R.id.purchase_history_title);
        editButton = (Button)view.findViewById(R.id.purchase_history_editbutton);
        editButton.setVisibility(View.GONE);
        // Both title buttons start hidden; setViewMode shows exactly one of them.
        doneButton = (Button)view.findViewById(R.id.purchase_history_donebutton);
        doneButton.setVisibility(View.GONE);

    }

    //破棄済みかどうか
    boolean isReleased()
    {
        // True only after onDetachedFromWindow, which nulls rootView.
        return rootView == null;
    }

    final PurchaseHistoryView$PurchaseHistoryViewMode getViewMode()
    {
        return mode;
    }

    public final void setManagers(MGPurchaseContentsManager  purchaseManager, MGDatabaseManager  databaseManager, MGFileManager  fileManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager)
    {
        boolean isNull = (purchaseManager == null || databaseManager == null || fileManager == null || downloadServiceManager == null);
        if(isNull) {
            new NullPointerException("PurchaseHistoryView.setManager()");
        }
        this.purchaseManager          = purchaseManager;
        this.databaseManager          = databaseManager;
        this.fileManager              = fileManager;
        this.downloadServiceManager   = downloadServiceManager;
        this.syncManager              = syncManager;

        //購入データの更新オブザーバーの登録
        this.purchaseManager.addObserver(purchaseObserver);

        //既に購入データの更新が終わっている場合は即座に表示
        if (!this.purchaseManager.isContentsListUpdating()) {
            // deleteRunner passes the list to setContentsList, which builds the adapter.
            MGPurchaseContentsManager.runContentsListRead(deleteRunner);
        } else {
            // While an update runs, the purchase observer hides the loader and reads the list when
            // the update completes.
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    // モードの変更
    final void setViewMode(PurchaseHistoryView$PurchaseHistoryViewMode mode)
    {
        // Needs the adapter built by setContentsList. When changeMode returns false, the mode,
        // buttons and title are left unchanged.
        if ( adapter.changeMode(mode) ) {
            this.mode = mode;
            switch ( this.mode ) {
                case VIEW_MODE_NORMAL: {
                    // 編集ボタンと完了ボタンを切り替える
                    this.editButton.setVisibility(View.VISIBLE);

                    this.doneButton.setVisibility(View.GONE);

                    this.titleTextView.setText(R.string.discharge_title);
                    break;
                }
                case VIEW_MODE_DELETE: {
                    // 編集ボタンと完了ボタンを切り替える
                    this.editButton.setVisibility(View.GONE);

                    this.doneButton.setVisibility(View.VISIBLE);
                    this.titleTextView.setText(R.string.mylibrary_del_title);
                    break;
                }
                // Not reached with the two current modes; only logs.
                default: {
                    Log.e("PurchaseHistoryView ", "updateTitleBar mMode unknown");
                    break;
                }

            }
            // ListAdapter の表示を更新する
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void setBuildViewInfo(StoreViewBuilder$BuildViewInfo bvi)
    {
        this.buildViewInfo = bvi;
    }

    //チェックを付けたコンテンツの削除
    final void deleteContents (List contentIdList)
    {
        // Returns when no manager is set, such as before setManagers or after detach.
        if(purchaseManager == null) {
            Log.e("PurchaseHistoryView ", "deleteContents can't delete mCmgr == null");
            return;
        }
        // 選択されたコンテンツを削除する
        new PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory(this, contentIdList).execute(new Void[] {null});
    }

    public final void closeTopDetail()
    {
        // Looks only at the topmost child; any other top view is left open.
        View v = this.getChildAt(this.getChildCount()-1);
        if (v instanceof ContentsDetailView) {
            ContentsDetailView detailView = (ContentsDetailView)v;
            //詳細画面を閉じる
            detailView.close();
        }
    }

    public final boolean hasDetailViews()
    {
        // Child 0 is the list's root layout, so two or more children means a detail view is
        // stacked on top.
        return this.getChildCount() > 1;
    }

    public final void closeTopView()
    {
        View v = this.getChildAt(this.getChildCount()-1);
        // Removes the top view unless it is a detail view that can go back, then resets and shows
        // the newly exposed view. For example, with [root, detail] and no back history, the detail
        // is removed and the root is shown. At least one view must sit above the root, or no view
        // remains to reveal.
        if (v instanceof ContentsDetailView == false || (v instanceof ContentsDetailView && !((ContentsDetailView)v).canGoBack())){
            AnimationUtils.resetAnimation(v);
            this.removeViewAt(this.getChildCount()-1);
            v = this.getChildAt(this.getChildCount()-1);
            AnimationUtils.resetAnimation(v);
            v.setVisibility(View.VISIBLE);
            v.bringToFront();
        } else {
            ((ContentsDetailView)v).goBack();
        }
    }

    /**
     * The list and the empty message are always shown one at a time.
     */
    private void showEmptyMessage(boolean is_empty)
    {
        if (is_empty) {
            listView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    //選択されたアイテムの詳細画面を開く
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        PurchaseHistoryAdapter$HistoryItem item = (PurchaseHistoryAdapter$HistoryItem)adapter.getItem(position);
        if (item != null) {
            // Ignoring taps while a detail view is on top prevents stacking two details from rapid
            // taps.
            if (getChildAt(getChildCount()-1) instanceof ContentsDetailView) {
                return;
            }

            // The shared build info is mutated on each tap, so the detail view uses the last
            // tapped item's ID.
            this.buildViewInfo.setSecondString(item.itemId);
            StoreScreenBaseView detailView = StoreViewBuilder.getInstance().createView(StoreConfig$StoreScreenType.CONTENTS_DETAIL_VIEW, buildViewInfo);
            this.addView(detailView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            // Animates from the list root to the new detail view, which is now the top child.
            AnimationUtils.transitionViews(rootView, detailView);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        //ウインドウの張り付けがはがれた際にインスタンス類を破棄する
        synchronized (lock) {
            // Observers are removed first, and everything runs under the lock, so a callback
            // either finishes its snapshot before this block or sees the released state.
            purchaseManager.deleteObserver(purchaseObserver);
            purchaseManager = null;
            downloadServiceManager.deleteObserver(downloadObserver);
            downloadServiceManager = null;
            if(adapter != null) {
                adapter.setOnGetViewListener((PurchaseHistoryAdapter$OnGetViewListener) null);
                adapter = null;
            }
            databaseManager = null;
            fileManager = null;
            loadingView = null;
            listView = null;
            rootView = null;
            emptyMessageView = null;
            // Row states are forgotten, so a re-attached view would rebuild them from scratch.
            itemStates.clear();
            //保留中のメッセージを破棄する
            for(PurchaseHistoryView$ContentLvItemState tmpState : PurchaseHistoryView$ContentLvItemState.values()){
                // Pending messages carry state ordinals as their what codes. Removing every
                // ordinal keeps queued row updates from reaching setListViewItemState after the
                // adapter is nulled.
                myHandler.removeMessages(tmpState.ordinal());
            }
        }
    }

    /**
     * One instance is shared by all rows; the button's tag tells it which item was tapped.
     */
    final View.OnClickListener downloadClickListener = new PurchaseHistoryView$5(this);

    //アイテムのボタン状態・コンテンツ状態からリスト行の状態を求める
    PurchaseHistoryView$ContentLvItemState getItemState(MGOnlineContentsListItem item)
    {
        // Maps the item's button status to a row state, then upgrades a finished download to an
        // update when a newer version exists. Because && binds tighter than ||, an
        // already-purchased item counts as finished either when it is a comic or magazine that is
        // progressively downloading, or when it is downloaded in any form.
        PurchaseHistoryView$ContentLvItemState status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
        switch ( item.getButtonStatus() ) {
            case NONE:
            case NORMAL:
            case DOWNLOAD:        status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
                break;
            case DOWNLAODING:    status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_READY_TO_DOWNLOAD;
                break;
            case WAITING:        status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_WAITING;
                break;
            case ALREADY_PURCHASED:
                //プログレッシブダウンロード時もstatusがFINISH_DOWNLOADとなる
                if (item.isComicOrMagazine() && item.getContentsStatus() == ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
                    || item.getContentsStatus() == ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED  ) {
                    status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD;
                } else {
                    status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
                }
                break;
            case READ:            status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD;
                break;
            // Unlisted button statuses keep the initial state.
            default:
                break;
        }
        //ダウンロード済みの場合、更新の有無を判定する
        if(status == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD && item.getContentsStatus() == ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED){
            MGDownloadedContentsListItem downloadItem = purchaseManager.getDownloadedItem(item.contentsId);
            if(downloadItem != null){
                // For example, an online version newer than the stored one turns the row into an
                // update; a missing downloaded record leaves it finished.
                if(MGPurchaseContentsManager.isVersionNewer(item.getVersionString(), downloadItem.getVersionString())){
                    status = PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_FIND_UPDATE;
                }
            }
        }
        return status;
    }

    //コンテンツ編集時に使用する
    private final View.OnClickListener deleteModeClickListener = new PurchaseHistoryView$6(this);
    //編集完了時に使用する
    private final View.OnClickListener normalModeClickListener = new PurchaseHistoryView$7(this);

    private final View.OnClickListener checkClickListener = new PurchaseHistoryView$8(this);

    //リスト行の状態更新をUIスレッドで処理する
    final Handler myHandler = new PurchaseHistoryView$4(this);

    //リスト行の表示状態を更新する
    void setListViewItemState(View rowView, PurchaseHistoryAdapter$HistoryItem item, PurchaseHistoryView$ContentLvItemState state)
    {
        // Without an online item nothing is changed or recorded in itemStates.
        MGOnlineContentsListItem curItem = MGPurchaseContentsManager.getOnlineContentsItem(item.itemId);
        if(curItem == null){
            Log.w("PUBLIS", "PurchaseHistoryView (setListViewItemState)MGOnlineContentsListItem is null");
            return;
        }
        // For an off-screen row only the add state acts; every other state is just recorded below.
        if(rowView == null){ //行が表示されていない場合は、アイテムの追加のみ処理する
            if(state == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_ADD_ITEM){
                adapter.addItem(curItem);
                adapter.notifyDataSetChanged();
                // A count of at most 1 after adding means the list was empty a moment ago, so the
                // empty message is replaced by the list.
                if (adapter.getCount() <= 1) {
                    showEmptyMessage(false);
                }
            }
        }else{
            // The adapter stores the row's widgets as view tags under these ids.
            ProgressBar dwProgress = (ProgressBar)rowView.getTag(R.id.purchaseBarGone);
            Button      dwBtn      = (Button)     rowView.getTag(R.id.purchaseActionBtn);
            TextView    updNotice  = (TextView)   rowView.getTag(R.id.purchaseConfirmUpNotice);
            switch ( state ) {
                // Waiting and ready rows show a disabled, faded button (alpha 100 of 255) and
                // progress set to the page count.
                case CONTENT_LVITEM_STATE_READY_TO_DOWNLOAD:
                case CONTENT_LVITEM_STATE_WAITING:
                    dwProgress.setVisibility(View.VISIBLE);
                    dwProgress.setProgress(curItem.getPageCount());
                    //非選択＋ボタンの薄っぺらい色設定に
                    updNotice.setVisibility(View.INVISIBLE);
                    dwBtn.setEnabled(false);
                    dwBtn.setBackgroundResource(R.drawable.action_not_finished);
                    dwBtn.getBackground().mutate().setAlpha(100);
                    int txt = (state == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_WAITING)
                        ? 2131231645
                        : 2131231646;
                    dwBtn.setText(txt);
                    dwBtn.setTextSize(progressTextSize);
                    //進捗率が正常に動作するようにobserverを登録しておく
                    downloadServiceManager.addObserver(downloadObserver);
                    break;
                case CONTENT_LVITEM_STATE_INCREMENT_PROGRESS:
                    // A row's first increment only records its state. For example, an untracked
                    // row skips its first increment; its second one finds the recorded increment
                    // state, switches the label and sets the progress.
                    if(itemStates.containsKey(curItem.contentsId) == false){
                        break;
                    }
                    PurchaseHistoryView$ContentLvItemState curState = itemStates.get(curItem.contentsId);
                    if(curState == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INCREMENT_PROGRESS){
                        dwBtn.setText(2131231646);
                        dwBtn.setTextSize(progressTextSize);
                    }
                    dwProgress.setProgress(curItem.getPageCount());
                    break;
                // Finished rows stay disabled, so a completed download cannot be started again
                // from here.
                case CONTENT_LVITEM_STATE_FINISH_DOWNLOAD:
                    dwProgress.setVisibility(View.INVISIBLE);
                    dwProgress.setProgress(0);
                    //非選択＋ボタンの薄っぺらい色設定に
                    updNotice.setVisibility(View.VISIBLE);
                    dwBtn.setEnabled(false);
                    dwBtn.setBackgroundResource(R.drawable.action_finished);
                    dwBtn.getBackground().mutate().setAlpha(100);
                    dwBtn.setText(2131231647);
                    dwBtn.setTextSize(finishTextSize);
                    break;
                // This is the path that re-enables a button the click listener disabled, at full
                // alpha 255.
                case CONTENT_LVITEM_STATE_INIT:
                case CONTENT_LVITEM_FIND_UPDATE:
                    dwProgress.setVisibility(View.INVISIBLE);
                    updNotice.setVisibility(View.VISIBLE);
                    dwBtn.setEnabled(true);
                    if(state == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_FIND_UPDATE){
                        dwBtn.setBackgroundResource(R.drawable.action_update_available);
                        dwBtn.setText(R.string.purchase_dialog_update);
                    }else{
                        dwBtn.setBackgroundResource(R.drawable.action_not_finished);
                        dwBtn.setText(R.string.purchase_dialog_download);
                    }
                    dwBtn.getBackground().mutate().setAlpha(255);
                    dwBtn.setTextSize(normalTextSize);
                    break;
                // Removal happens only while the row is visible; a remove state for an off-screen
                // row is only recorded.
                case CONTENT_LVITEM_REMOVE_ITEM:
                    //リストから除去
                    if(adapter.removeItem(curItem)){
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() <= 0) {
                            showEmptyMessage(true);
                        }
                    }
                    break;
                default:
                    break;
            }

            ImageView selectImg = (ImageView) rowView.getTag(R.id.diview_item_discharge_check);
            View deleteFrame    = (View)      rowView.getTag(R.id.deleteFrame);
            // Reapplies the mode layout after every state change, so delete-mode rows keep their
            // selection controls.
            adapter.arrangeViewByMode(curItem, deleteFrame, dwBtn, selectImg);
        }

        // Keyed by contents ID, with the last state winning; off-screen and removed rows are
        // recorded too.
        itemStates.put(curItem.contentsId, state);

        //進捗状況管理がすべて終了したと判定すると登録を削除する
        boolean deleteOb = false;
        // The download observer is removed only when the map has as many entries as the adapter
        // has rows and every entry is finished or initial. For example, {A finished, B initial, C
        // waiting} keeps it registered, and C finishing removes it. Update and removed entries
        // count as unfinished.
        if(state ==PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD
            || state==PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INIT){
            int totalSize = adapter.getCount();
            if(totalSize == itemStates.size()){
                int totalFinishSize = 0;
                for(Map.Entry<String, PurchaseHistoryView$ContentLvItemState> stateItem : itemStates.entrySet()){
                    PurchaseHistoryView$ContentLvItemState tmpItem = stateItem.getValue();
                    if(tmpItem == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD || tmpItem == PurchaseHistoryView$ContentLvItemState.CONTENT_LVITEM_STATE_INIT){
                        totalFinishSize++;
                    }
                }
                if(itemStates.size() == totalFinishSize){
                    deleteOb = true;
                }
            }
            //進捗管理完了なのでobserverを消しておく
            if(deleteOb){
                downloadServiceManager.deleteObserver(downloadObserver);
            }
        }
    }

    //リスト行の状態更新をハンドラに依頼する
    void sendItemState(PurchaseHistoryAdapter$HistoryItem item, PurchaseHistoryView$ContentLvItemState state)
    {
        // Callable from any thread; the handler decodes the ordinal with fromOrdinal on its own
        // looper's thread.
        myHandler.sendMessage(myHandler.obtainMessage(state.ordinal(), item));
    }

    /**
     * Text sizes in sp, computed once in initLayout.
     */
    int finishTextSize = 0;
    int normalTextSize = 0;
    int progressTextSize =0;

    //購入状態を蓄積していく
    final HashMap<String, PurchaseHistoryView$ContentLvItemState> itemStates = new HashMap<String, PurchaseHistoryView$ContentLvItemState>();

    //ダウンロード進捗を表示する
    final Observer downloadObserver = new PurchaseHistoryView$12(this);

    //コンテンツ状態の更新とリスト受信を監視する
    private final Observer purchaseObserver = new PurchaseHistoryView$10(this);

    /**
     * Passed into each download started from a row, so failures can show the disconnect dialog.
     */
    final MGTaskManager$ConnectionNotifyListener connectionListener = new PurchaseHistoryView$11(this);

    //切断ダイアログを表示する
    void showDisconnectDialog()
    {
        // The strings are resolved on the calling thread, and only the dialog itself is posted to
        // the handler.
        String title = getResources().getString(R.string.download_disconnect_title);
        String msg   = getContext().getResources().getString(R.string.download_disconnect_content);
        myHandler.post(new PurchaseHistoryView$1(this, title, msg));
    }

    //PurchaseHistoryListAdapter アダプタ
    PurchaseHistoryAdapter adapter;

    /**
     * Non-null from initLayout until detach; isReleased tests it.
     */
    View                     rootView         = null;
    View                     loadingView      = null;
    ListView                 listView         = null;
    private TextView     emptyMessageView = null;

    /**
     * Called by setManagers and the purchase observer through runContentsListRead; it rebuilds the
     * adapter from the received list.
     */
    final MGContentsManager$ContentsListOperationRunner deleteRunner = new PurchaseHistoryView$9(this);

    //受信したコンテンツ一覧でリストを構築する
    int setContentsList(List contentsList)
    {
        List<MGOnlineContentsListItem> contentsArrayList = new ArrayList<MGOnlineContentsListItem>();
        contentsArrayList = (List<MGOnlineContentsListItem>) contentsList;
        // Each call replaces the previous adapter with a new one over the given list; itemStates
        // is not cleared here.
        adapter = new PurchaseHistoryAdapter(getContext(), contentsArrayList);
        adapter.setParentView(this);
        // Shows the empty message when the received list has no rows.
        showEmptyMessage(adapter.getCount() == 0);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        // Viewを生成する必要がある場合のリスナーを登録する
        adapter.setOnGetViewListener(new PurchaseHistoryView$3(this));
        // Always returns 0 to the list-read runner.
        return 0;
    }
}
