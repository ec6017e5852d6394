/*
 * FrameLayout base for a stack of store screens. Each screen holds manager references given by
 * setManager, plus a list of ChildViewInfo with the newest child at index 0. pushChildViewInto
 * first checks that this screen may push, which means it is a visible root or the top child of its
 * root. It then adds the child to a container, slides it over the last child there in 300 ms, and
 * records it. popChildView first hands off to an interactive newest child, and otherwise removes
 * the newest animated child and shows what lies beneath it. A detached flag, set on window detach,
 * stops popping.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadServiceManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGTaskManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;

/**
 * ストア画面の基底クラス
 * 子画面の管理を行う
 */
public abstract class StoreScreenBaseView extends FrameLayout {
    /**
     * This is set only by the parent's pushChildViewInto, and getParentScreen walks it upward to
     * find the root.
     */
    private ViewGroup container;
    /**
     * Default target for pushChildViewInto when no container argument is given; setContainer
     * assigns it.
     */
    public ViewGroup customContainer;

    public MGDownloadManager downloadManager;
    public MGFileManager fileManager;
    public MGDatabaseManager databaseManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGTaskManager taskManager;
    public SyncManager syncManager;
    public NetworkConnection networkConnection;
    public MGAccountManager accountManager;

    /** コンテキスト **/
    protected final Context context;

    /** ChildViews Manager */
    protected final ArrayList<StoreScreenBaseView$ChildViewInfo> childViews = new ArrayList<>();

    /** detachされているかのフラグ */
    protected volatile boolean detached = false;

    /*
     * =====================================================
     * Constructer
     * =====================================================
     */

    /**
     * コンストラクタ
     * @param context
     */
    public StoreScreenBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public StoreScreenBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 親Screenを返す
     * parentとの関係を再帰で取得する
     * 親がいればgetParentScreenを親メソッドとする
     * @return
     */
    private StoreScreenBaseView getParentScreen() {

        StoreScreenBaseView parent = null;

        // A screen pushed into a container that is not a StoreScreenBaseView ends the chain here
        // and returns null.
        if (this.container != null && this.container instanceof StoreScreenBaseView) {
            // The walk recurses up to the outermost screen. For example, if R pushed A and A
            // pushed B, then B asks A, A asks R, R returns null, and so B gets R.
            StoreScreenBaseView parentScreen = ((StoreScreenBaseView)this.container).getParentScreen();
            if (parentScreen == null) {
                parent = (StoreScreenBaseView) this.container;
            } else {
                parent = parentScreen;
            }
        }

        return parent;
    }

    /**
     * top階層のScreenを返す
     * 子がいればgetTopChild()を親メソッドとする
     * @return
     */
    private StoreScreenBaseView getTopChild() {

        StoreScreenBaseView top = this;
        while (!top.childViews.isEmpty()) {
            // At each level the walk follows index 0, the newest child, down to a screen with no
            // children.
            top = top.childViews.get(0).getScreen();
        }

        return top;
    }

    /**
     * 子Viewを追加するコンテナを設定する
     * @param container
     */
    final protected void setContainer(final ViewGroup container) {
        // This sets customContainer only; the private container field keeps the value a parent's
        // push gave it.
        this.customContainer = container;
    }

    /**
     * ユーザのタッチ等が受け付けられる状態かのチェック
     * @return
     */
    public boolean isInteractive() {
        // StoreScreenBaseUseDownloadView overrides this check, and both canGoBack and popChildView
        // use the overridden version.
        return this.isTopChildShown();
    }

    /**
     * 子Viewの追加を行う
     * @param view
     * @return 成功した場合はtrueを返す
     */
    protected boolean pushChildView(final StoreScreenBaseView view) {
        // The child is pushed with animation into the default container.
        return pushChildViewInto(view, true, null);
    }

    /**
     * 子Viewの追加を行う
     * animated=trueの場合は自動でアニメーションしてくれる
     * @param view
     * @param animated
     * @param containerIn
     * @return 成功した場合はtrueを返す
     */
    public boolean pushChildViewInto(final StoreScreenBaseView view, final boolean animated, final ViewGroup containerIn) {
        boolean canPushView = false;

        StoreScreenBaseView parentScreen = this.getParentScreen();
        // A root screen may push only while it is VISIBLE, and any other screen only while it is
        // the root's top child.
        if (parentScreen == null || !(parentScreen instanceof StoreScreenBaseView)) {
            if (this.getVisibility() != VISIBLE) {
                Log.e("PUBLIS", "#### this view is not visible!!");
            } else {
                canPushView = true;
            }
        } else if (!parentScreen.getTopChild().equals(this)) {
            Log.e("PUBLIS", "##### this view is not top child!!");
        } else {
            canPushView = true;
        }

        if (!canPushView) {
            Log.e("PUBLIS", "#### addChildViewInfo error end");
            // A rejected child gets onCancel and is never added.
            view.onCancel();
            return false;
        }

        // The container is chosen in this order: the argument, then customContainer, then the
        // parent if it is a StoreScreenBaseView, and otherwise this screen.
        ViewGroup container = containerIn;
        if (container == null) {
            container = this.customContainer;
        }

        if (container == null) {
            container = (ViewGroup)this.getParent();
            if (!(container instanceof StoreScreenBaseView)) {
                container = this;
            }
        }

        // The last child before adding is the view that gets covered. For an empty container the
        // index is -1, getChildAt returns null, and nothing animates or hides.
        final int childIndex = container.getChildCount() - 1;

        final View childAt = container.getChildAt(childIndex);
        final View childAtBefore;
        if (!this.childViews.isEmpty()) {
            // The previous newest child is hidden as well once the slide ends.
            childAtBefore = this.childViews.get(0).getScreen();
        } else {
            childAtBefore = null;
        }

        // With a width of 480, the new view moves from x=480 to 0 while the covered view moves
        // from 0 to -480.
        final int tran = this.getWidth();
        final Animation anim1 = new TranslateAnimation(tran, 0, 0, 0);
        final Animation anim2 = new TranslateAnimation(0, -1 * tran, 0, 0);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Hiding happens only in this end callback, and only if the new view still has a
                // parent. A non-animated push therefore leaves the views underneath visible.
                if (animated) {
                    if (childAt != null) {
                        if (view != null && view.getParent() != null) {
                            childAt.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);

                            if (childAtBefore != null) {
                                childAtBefore.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        anim1.setDuration(300);
        anim2.setDuration(300);

        if (animated) {
            if (childAt != null) {
                view.startAnimation(anim1);
                childAt.startAnimation(anim2);
            }
        }

        // 最上位の子が追加するViewと同じクラスの場合はそれを閉じる
        if (animated) {
            // With animation, a top child of the same class as the new view is popped by its own
            // container first, so the new screen replaces it instead of stacking on it.
            StoreScreenBaseView top = null;
            StoreScreenBaseView parent = this.getParentScreen();
            if (parent == null) {
                top = this.getTopChild();
            } else {
                top = parent.getTopChild();
            }

            if (top != null && top != this && top instanceof StoreScreenBaseView) {
                if (top.getClass().equals(view.getClass())) {
                    if (top.container instanceof StoreScreenBaseView) {
                        ((StoreScreenBaseView) top.container).popChildView();
                    }
                }
            }
        }

        // The new view is added and brought to the front. It records its container so that
        // getParentScreen can walk upward from it.
        container.addView(view);
        view.bringToFront();
        view.container = container; // コンテナを保持しておく

        final StoreScreenBaseView$ChildViewInfo newChild = new StoreScreenBaseView$ChildViewInfo(animated, view, container);
        // Inserting at index 0 keeps the newest child first, which getTopChild, popChildView and
        // isTopChildShown rely on.
        this.childViews.add(0, newChild);

        return true;
    }

    /**
     * 子ViewがShowされる時に呼ばれる
     */
    public abstract void onShow();

    /**
     * 子ViewがHideされる時に呼ばれる
     */
    public abstract void onHide();

    /**
     * 保持している子を再帰的にリフレッシュする
     */
    public void refreshChildren() {
        // The base class only recurses into its children; subclasses add their own refresh.
        if (!this.childViews.isEmpty()) {
            for (final StoreScreenBaseView$ChildViewInfo c : this.childViews) {
                final StoreScreenBaseView c2 = c.getScreen();
                c2.refreshChildren();
            }
        }
    }

    /**
     * キャンセル時の処理
     */
    public abstract void onCancel();

    /**
     * 最上位の子画面を閉じる
     *
     * @return 処理した場合はtrue
     */
    public boolean popChildView() {
        boolean popped = true;
        // Nothing is popped while detached, or when neither this screen nor its newest child has
        // anything shown.
        if (this.detached || !this.isInteractive() || !this.isTopChildShown()) {
            popped = false;
        } else {
            if (!this.childViews.isEmpty()) {
                StoreScreenBaseView screen = this.childViews.get(0).getScreen();
                // When the newest child can handle back itself, the request goes to it, and true
                // is returned whatever the child does.
                if (screen.isInteractive()) {
                    // 子階層を優先で評価
                    screen.popChildView();
                    return true;
                }
            }

            if (!this.childViews.isEmpty()) {

                final StoreScreenBaseView$ChildViewInfo info = this.childViews.get(0);
                // Only animated children are removed; a non-animated newest child stays and false
                // is returned.
                if (info.isAnimated()) {
                    ViewGroup container = info.getContainer();
                    container.removeView(info.getScreen());
                    this.childViews.remove(info);
                    // With the stack empty, the container, its last child and this screen become
                    // visible again. Otherwise the next child in the stack is shown.
                    if (this.childViews.isEmpty()) {
                        container.setVisibility(VISIBLE);

                        View child = container.getChildAt(container.getChildCount() - 1);
                        if (child != null) {
                            child.setVisibility(VISIBLE);
                        }

                        this.setVisibility(VISIBLE);
                    } else {
                        this.childViews.get(0).getScreen().setVisibility(VISIBLE);
                    }
                } else {
                    popped = false;
                }

            } else {
                popped = true;
            }
        }
        return popped;
    }

    // 戻る操作で閉じる子画面があるか
    public final boolean canGoBack() {
        // This calls the overridable isInteractive, so subclasses widen what counts as something
        // to go back from.
        return isInteractive();
    }

    public final void goBack() {
        // The result of popChildView is discarded.
        popChildView();
    }

    /*
     * (非 Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        // Clearing the flag lets popChildView and subclass observers work again after reattaching.
        this.detached = false;

        super.onAttachedToWindow();
    }

    /**
     * (非 Javadoc)
     * detached時の制御
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        this.detached = true;

        ImageViewUtil.releaseImageViews(this);

        super.onDetachedFromWindow();
    }

    /**
     * 最上位の子画面が全画面on,非表示状態であるかを返す
     * @return
     */
    final protected boolean isTopChildShown() {
        // The result is true only when the screen is attached and has children. Then either the
        // newest entry is animated, or that child is itself interactive; for example, a
        // non-animated child with an animated child of its own counts.
        boolean shown = false;

        if (!this.detached && !this.childViews.isEmpty()) {
            shown = !this.childViews.isEmpty()
                && this.childViews.get(0).isAnimated();
            if (!shown) {
                boolean top = false;
                if (!this.childViews.isEmpty()) {
                    final StoreScreenBaseView$ChildViewInfo c = this.childViews.get(0);
                    final StoreScreenBaseView view = c.getScreen();
                    top = !c.isAnimated() && view.isInteractive();
                }
                shown = top;
            }
        }

        return shown;
    }

    /**
     * 保有する子階層画面を表示状態にする
     */
    final protected void showTopChild() {
        if (!this.childViews.isEmpty()) {
            // Only the newest child gets onShow.
            this.childViews.get(0).getScreen().onShow();
        }
    }

    /**
     * 保有する子階層画面を非表示状態にする
     */
    final protected void hideTopChild() {
        if (!this.childViews.isEmpty()) {
            // Only the newest child gets onHide.
            this.childViews.get(0).getScreen().onHide();
        }
    }

    /**
     * 保有する子階層画面をキャンセル状態にする
     */
    final protected void cancelTopChild() {
        if (!this.childViews.isEmpty()) {
            // Only the newest child is cancelled, and it stays in the list.
            this.childViews.get(0).getScreen().onCancel();
        }
    }

    /**
     * 使用しているManagerの設定処理
     * @param downloadManager
     * @param fileManager
     * @param databaseManager
     * @param purchaseContentsManager
     * @param downloadServiceManager
     * @param taskManager
     * @param networkConnection
     * @param accountManager
     * @param syncManager
     */
    public void setManager(final MGDownloadManager downloadManager, final MGFileManager fileManager,
            final MGDatabaseManager databaseManager, final MGPurchaseContentsManager purchaseContentsManager,
            final MGDownloadServiceManager downloadServiceManager, final MGTaskManager taskManager,
            final NetworkConnection networkConnection, final MGAccountManager accountManager,
            final SyncManager syncManager) {

        // Plain assignment with no checks. StoreScreenBaseUseDownloadView calls this first and
        // then builds its StoreCommon from these fields.
        this.downloadManager = downloadManager;
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.downloadServiceManager = downloadServiceManager;
        this.taskManager = taskManager;
        this.networkConnection = networkConnection;
        this.accountManager = accountManager;
        this.syncManager = syncManager;
    }
}
