/*
 * Settings screen for the reader, shown full screen or as a dialog. onCreate builds a tree of
 * pages and widgets from the XML resource given in the "data" extra, shows the root page and
 * listens for the reader's loading and close broadcasts. Opened pages are kept in pageStack; back
 * keys and selector picks pop them through popPage, and popping the last one finishes the
 * activity. onDestroy commits the root page, which walks every page and widget, and then saves the
 * preference manager. onPause, onSaveInstanceState and onResume track leaving for another app, so
 * rendering is restarted on return.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.publis_for_android_tongli.widget.TapAreaIndicator;
import com.talbeza.android.widget.SizeChangeCatchableLinearLayout;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingViewerActivity extends CustomActivity
{
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts that arrive while finishing or after the receiver has been cleared are
            // ignored.
            if (!isFinishing() && receiver != null)
            {
                if (intent.getAction().equals(ReaderActivity.ACTION_SHOW_LOADING_DIALOG))
                {
                    // At most one loading dialog at a time; while dialogManager is set,
                    // initializer buttons also ignore presses.
                    if (dialogManager == null)
                    {
                        dialogManager = new MGDialogManager(context);
                        try
                        {
                            dialogManager.showProgress(null, SettingViewerActivity.this.getResources().getString(2131230788), false);
                        }
                        catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            // Each of the listed failures to show the dialog ends the activity
                            // through finishWithError.
                            finishWithError();
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                            finishWithError();
                        }
                        catch (Resources.NotFoundException e)
                        {
                            e.printStackTrace();
                            finishWithError();
                        }
                        catch (InflateException e)
                        {
                            e.printStackTrace();
                            finishWithError();
                        }
                    }
                }
                else if (intent.getAction().equals(ReaderActivity.ACTION_DISMISS_LOADING_DIALOG))
                {
                    if (dialogManager != null)
                    {
                        dialogManager.dismissProgress();
                        dialogManager = null;
                    }
                    // For XMDF books the preference manager is pointed back at the source
                    // activity's window once loading ends.
                    if (preferenceManager.getBookInfo() != null
                            && preferenceManager.getBookInfo().getFileMode() == BookInfo.FileMode.FILEMODE_XMDF
                            && sourceActivity != null)
                        preferenceManager.setWindow(sourceActivity.getWindow());
                }
                else if (intent.getAction().equals(ReaderActivity.ACTION_CLOSE_ACTIVITY) || ReaderActivity.isDetectionAction(intent))
                {
                    // Close requests and detection actions dismiss any loading dialog first, then
                    // finish.
                    if (dialogManager != null)
                    {
                        dialogManager.dismissProgress();
                        dialogManager = null;
                    }
                    SettingViewerActivity.this.finish();
                }
            }
        }
    };
    /**
     * Resource id of the settings XML from the "data" extra; the widgets also compare it to choose
     * their font and ruby mappings.
     */
    int viewerType;
    /**
     * Pages in the order they were opened; the last entry is on screen and the first is the root.
     */
    LinkedList pageStack;
    SettingViewerActivity$SettingBaseWidget rootPage;
    PublisPreferenceManager preferenceManager;
    /**
     * Dialog width in pixels, computed once in onCreate.
     */
    float dialogWidth;
    boolean asDialog;

    private final String tag = "SettingViewerActivity";
    private final String orientationChangedKey = "orientation_changed";
    private final String changedToOtherAppKey = "changed_to_other_app";

    /**
     * Must match the request code the selector passes when it starts the image picker.
     */
    private final int requestCode = 4352;
    private final float dialogScale = 0.8f;

    private boolean changedToOtherApp = false;

    private static final Runnable resumeRunnable = new Runnable() {
        @Override
        public final void run() {
            touchBlocked = false;
        }
    };
    /**
     * Static, so it is shared by every instance and survives recreation; set for 500 ms after a
     * rotation when the source is the reader.
     */
    static boolean touchBlocked = false;
    private static final Handler handler = new Handler();

    /**
     * Activity that opened these settings; setSourceActivity must be called before this activity
     * starts, and widgets read it for layout and loading checks.
     */
    static CustomActivity sourceActivity = null;

    public static void setSourceActivity(CustomActivity activity)
    {
        sourceActivity = activity;
    }

    /**
     * Marks authentication as pending on the application, then finishes.
     */
    private void finishWithError()
    {
        ((PBApplication) getApplication()).enableAuthPending();
        finish();
    }

    private boolean isOrientationChanging()
    {
        // True while the activity is being recreated for an orientation change.
        return (this.getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) > 0;
    }

    /**
     * アクティビティのコンテンツ領域のサイズをレイアウトパラメータとして取得する
     */
    final ViewGroup.LayoutParams getContentLayoutParams()
    {
        // Size of the drawing rectangle of the decor view's first child, used to keep a dialog's
        // height when pages change.
        Rect rect = new Rect();
        ViewGroup window = (ViewGroup) getWindow().getDecorView();
        ViewGroup contentContainer = (ViewGroup) window.getChildAt(0);
        contentContainer.getDrawingRect(rect);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.right - rect.left,
                rect.bottom - rect.top);
        return lp;
    }

    MGDialogManager dialogManager = null;

    TapAreaIndicator tapAreaIndicator = null;

    final void popPage()
    {
        final int pageStackSize = pageStack.size();

        // With only the root page, or none, left, going back means finishing; changedToOtherApp is
        // cleared first.
        if (pageStackSize <= 1)
        {
            changedToOtherApp = false;
            finish();
            return;
        }

        SettingViewerActivity$SettingBaseWidget previousMenu = (SettingViewerActivity$SettingBaseWidget) pageStack.get(pageStackSize - 2);
        SettingViewerActivity$SettingBaseWidget currentPage = (SettingViewerActivity$SettingBaseWidget) pageStack.get(pageStackSize - 1);

        if (asDialog)
        {
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With at least two pages on the stack this always holds, so the dialog keeps its
            // current content height.
            if (pageStack.size() > 1)
                lay.height = getContentLayoutParams().height;
            getWindow().setContentView(((SettingViewerActivity$SettingPage) previousMenu).getRootView(), lay);
        }
        else
            getWindow().setContentView(((SettingViewerActivity$SettingPage) previousMenu).getRootView());

        View root = ((SettingViewerActivity$SettingPage) previousMenu).getRootView();
        FrameLayout frame = (FrameLayout) root.findViewById(
                R.id.setting_preference_contents);

        // Scrolls every list in the previous page's contents back to its first row.
        for (int i = 0; i<frame.getChildCount(); i++)
        {
            View v = frame.getChildAt(i);
            if (v instanceof ListView)
                ((ListView) v).setSelection(0);
        }

        // The previous page's screen is reused, not rebuilt; only the current page leaves the
        // stack.
        pageStack.remove(currentPage);
    }

    public final boolean isNovelViewer()
    {
        // True only for the three novel setting XMLs: plain, EPUB and XMDF.
        if (viewerType == R.xml.setting_viewer_novel ||
                viewerType == R.xml.setting_viewer_novel_epub ||
                viewerType == R.xml.setting_viewer_novel_xmdf)
            return true;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // While blocked, every touch is consumed before reaching any view.
        if (touchBlocked == true)
            return true;

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode)
        {
            try{
                // 選択されたファイルのパスを取得する
                Uri uri = data.getData();
                // Reads the picked image's file path from the MediaStore DATA column and stores it
                // as the background preference; any exception is swallowed and nothing is stored.
                Cursor c = managedQuery(uri, new String[] {
                            MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns.DISPLAY_NAME},
                        null, null, null);
                if (c != null && c.moveToFirst())
                {
                    String fullpath = c.getString(0);
                    preferenceManager.setPreferenceValue(R.string.preference_background_key, fullpath);
                }
            } catch (Exception e) {}
        }
        // Runs for every result, cancelled or not, so the page the picker was started from always
        // closes when it returns.
        popPage();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedStateInstance)
    {
        // The intent's extras must be present; "data" is the settings XML id and asDialog selects
        // dialog mode, and only dialogs honour SHOW_SOUND_SETTINGS.
        this.viewerType = getIntent().getExtras().getInt("data");
        this.asDialog = getIntent().getExtras().getBoolean("asDialog", false);
        this.showSoundSettings = getIntent().getExtras().getBoolean("SHOW_SOUND_SETTINGS", false);

        // ダイアログでない場合は音声設定を常に表示する
        if (this.asDialog == false)
            this.showSoundSettings = true;

        float alpha = 0.9f;

        if (asDialog)
        {
            // Theme, window feature and window alpha are set before super.onCreate and before any
            // content view, as requestFeature requires.
            setTheme(R.style.Theme_MGFKX1_Dialog);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lay = getWindow().getAttributes();
            lay.alpha = alpha;
            getWindow().setAttributes(lay);
        }

        super.onCreate(savedStateInstance);

        if (savedStateInstance != null)
        {
            // After a rotation with the reader as source, touches are blocked for 500 ms; removing
            // the pending runnable first restarts that timer.
            if (savedStateInstance.containsKey(orientationChangedKey))
            {
                if (sourceActivity instanceof ReaderActivity)
                {
                    touchBlocked = true;
                    handler.removeCallbacks(resumeRunnable);
                    handler.postDelayed(resumeRunnable, 500);
                }
            }
            changedToOtherApp = savedStateInstance.getBoolean(changedToOtherAppKey, false);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // The shorter screen side times 0.8: 1080 by 1920 gives 864, and scaledDensity multiplies
        // and divides out.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels)
            dialogWidth = (float) displayMetrics.widthPixels;
        else
            dialogWidth = displayMetrics.heightPixels;
        dialogWidth = dialogWidth * displayMetrics.scaledDensity * dialogScale / displayMetrics.scaledDensity;

        pageStack = new LinkedList();

        preferenceManager = PublisPreferenceManager.getInstance();
        if (preferenceManager == null)
            throw new RuntimeException("SettingViewerActivity:PublisPreferenceManager couldn't create");
        // Window settings go to the reader's window when there is a source activity, otherwise to
        // this activity's window.
        if (sourceActivity != null)
        {
            if (sourceActivity instanceof ReaderActivity)
                preferenceManager.setReaderActivity(sourceActivity);
            preferenceManager.setWindow(sourceActivity.getWindow());
        }
        else
            preferenceManager.setWindow(getWindow());

        // The root page must be built and shown before the size listener below, which reads its
        // root view.
        rootPage = loadSettingPage(viewerType);
        ((SettingViewerActivity$SettingPage) rootPage).showView2();

        // For four specific viewer XML ids in dialog mode, each size change resets the window
        // content to the root page's measured height.
        if (asDialog
                && (viewerType == 2131034116
                        || viewerType == 2131034117
                        || viewerType == 2131034119
                        || viewerType == 2131034120))
        {
            // ダイアログのサイズ変化に合わせて高さを再設定する
            SizeChangeCatchableLinearLayout linear = (SizeChangeCatchableLinearLayout) ((SettingViewerActivity$SettingPage) rootPage).getRootView();
            linear.setOnSizeChangedListener(new SizeChangeCatchableLinearLayout.OnSizeChangedListener()
            {
                @Override
                public final void onSizeChanged()
                {
                    View page = ((SettingViewerActivity$SettingPage) rootPage).getRootView();
                    ViewGroup.LayoutParams lay = page.getLayoutParams();
                    lay.height = page.getHeight();
                    getWindow().setContentView(page, lay);
                }
            });
        }

        // Registered last, after the page tree exists; onDestroy unregisters it.
        registerReceiver(receiver, ReaderActivity.createReceiverFilter());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // 変更した設定値を確定して保存
        rootPage.commitValue();
        preferenceManager.savePreferences();

        // Release comes only after the commit and save, since releasing a page clears the adapter
        // that commitValue walks.
        pageStack.clear();
        pageStack = null;
        rootPage.release();
        rootPage = null;
        preferenceManager.setWindow((Window) null);

        // The reader link survives recreation and is cleared only when the activity is finishing.
        if (this.isFinishing() == true)
            preferenceManager.setReaderActivity((Activity) null);

        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (dialogManager != null)
        {
            dialogManager.dismissProgress();           // Dialogを閉じる
            dialogManager = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is swallowed while the source reader is still loading its book.
            if ((sourceActivity instanceof ReaderActivity) &&
                    (!((ReaderActivity) sourceActivity).isBookLoaded()))
                return true;

            // peek checks the first entry, the root page, while getLast takes the page on screen;
            // onKey pops that page and its values are then committed.
            if (pageStack.peek() instanceof SettingViewerActivity$SettingPage)
            {
                SettingViewerActivity$SettingPage top = (SettingViewerActivity$SettingPage) pageStack.getLast();
                boolean result = top.onKey(top.getRootView(), keyCode, event);
                top.commitValue();
                return result;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        // The tap-area indicator is removed whenever the activity pauses; it is created again on
        // demand.
        if (tapAreaIndicator != null)
        {
            tapAreaIndicator.hideAndRemove();
            tapAreaIndicator = null;
        }

        super.onPause();

        // Pausing without rotating or finishing counts as switching to another app: the change
        // broadcast is sent and onResume will request re-rendering.
        if (isOrientationChanging() == false && this.isFinishing() == false)
        {
            ViewerUtil.sendOnChangeBroadcast(this);
            changedToOtherApp = true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 他アプリへの切り替えから復帰したときに再描画を要求する
        if (changedToOtherApp)
        {
            // The re-render request is sent once per return, since the flag is cleared right
            // after.
            ViewerUtil.sendRestartRenderingBroadcast(this);

            changedToOtherApp = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The key tells the next onCreate that a rotation caused the recreation.
        if (isFinishing() == false && (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) > 0)
            outState.putBoolean(orientationChangedKey, true);
        else
            outState.remove(orientationChangedKey);

        // Saving state outside a rotation also counts as leaving for another app, and the flag
        // survives recreation through the bundle.
        if (isOrientationChanging() == false)
            changedToOtherApp = true;
        outState.putBoolean(changedToOtherAppKey, changedToOtherApp);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        // ダイアログ復帰時のレイアウトの高さ再設定
        if (viewerType == 2131034116 && asDialog == true)
        {
            // For one specific viewer XML in dialog mode, every focus change resets the window
            // content to the root page's current height.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            SettingViewerActivity$SettingPage page = (SettingViewerActivity$SettingPage) rootPage;
            View layRoot = page.getRootView();
            lay.height = layRoot.getHeight();
            getWindow().setContentView(layRoot, lay);
        }
    }

    private boolean showSoundSettings = false;
    private final float dialogAlpha = 0.9f;

    /**
     * Parses the settings XML into a tree of pages and widgets and returns the outermost page.
     */
    private SettingViewerActivity$SettingPage loadSettingPage(int viewerType)
    {
        SettingViewerActivity$SettingBaseWidget rootPage = null;

        final Resources res = SettingViewerActivity.this.getResources();

        XmlResourceParser parser = res.getXml(viewerType);
        // Stack of open SettingPage tags; parent is the page that new widgets join.
        final Stack stack = new Stack();
        SettingViewerActivity$SettingBaseWidget parent = null;

        try
        {
            while (true)
            {
                SettingViewerActivity$SettingBaseWidget widget = null;
                String tagName;
                int eventType;

                eventType = parser.next();
                tagName = parser.getName();

                if (eventType == XmlPullParser.END_DOCUMENT)
                    break;

                switch (eventType)
                {
                case XmlPullParser.END_TAG:
                    if (tagName.equals("SettingPage"))
                    {
                        // Closing a page makes the enclosing page the parent again; closing the
                        // outermost page empties the stack, and that page stays as the result.
                        widget = (SettingViewerActivity$SettingBaseWidget) stack.pop();
                        try
                        {
                            parent = (SettingViewerActivity$SettingBaseWidget) stack.peek();
                        }
                        catch (EmptyStackException e)
                        {
                            // 最上位のページを閉じた場合はそのページを結果とする
                            parent = widget;
                        }
                    }
                    break;

                case XmlPullParser.START_TAG:
                    // Widgets built from the parser read their own child tags and leave it on
                    // their end tag, so this loop continues after them.
                    AttributeSet atr = Xml.asAttributeSet(parser);

                    if (tagName.equals("SettingPage"))
                    {
                        widget = new SettingViewerActivity$SettingPage(this, this, atr);
                    }
                    else if (tagName.equals("SettingSlider"))
                    {
                        widget = new SettingViewerActivity$SettingSlider(this, this, atr);
                    }
                    else if (tagName.equals("SettingToggles"))
                    {
                        widget = new SettingViewerActivity$SettingToggles(this, this, parser);
                    }
                    else if (tagName.equals("SettingSelector"))
                    {
                        widget = new SettingViewerActivity$SettingSelector(this, this, parser);
                    }
                    else if (tagName.equals("SettingInitializer"))
                    {
                        widget = new SettingViewerActivity$SettingInitializer(this, this, parser);
                    }
                    else if (tagName.equals("SettingCheckbox"))
                    {
                        // With sound settings hidden, the sound checkbox is dropped here and never
                        // joins its page.
                        widget = new SettingViewerActivity$SettingCheckbox(this, this, parser);
                        // 音声設定を表示しない場合は効果音のチェックボックスを追加しない
                        if (widget.getPreferenceId() == R.string.preference_sound_key && showSoundSettings == false)
                            widget = null;
                    }

                    // A non-page widget that appears before any page has no parent and is dropped;
                    // a first page has no parent and becomes the root.
                    if (widget != null)
                    {
                        if (parent != null)
                            ((SettingViewerActivity$SettingPage) parent).addWidget(widget);
                        if (tagName.equals("SettingPage"))
                        {
                            // Only pages are pushed or assigned to parent, so the cast to
                            // SettingPage above holds.
                            stack.push(widget);
                            parent = widget;
                        }
                    }
                    break;

                default:
                    break;
                }
            }

        }
        catch (XmlPullParserException e)
        {
            // A parse error is logged and whatever pages were built so far are returned.
            Log.e("PUBLIS", "XmlPullParserException :" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("PUBLIS", "IOException :" + e.getMessage());
        }

        // Example: SettingPage A holding a SettingSlider and an empty SettingPage B gives A with
        // the slider and B as children; closing B sets parent back to A, and closing A leaves A as
        // the result.
        rootPage = parent;
        return (SettingViewerActivity$SettingPage) rootPage;
    }
}
