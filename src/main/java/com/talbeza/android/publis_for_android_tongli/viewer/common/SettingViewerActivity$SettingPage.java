/*
 * A settings page that is both a row in its parent page's list and a screen of its own. createView
 * draws the row; a tap on it reaches onClick, whose showView2 builds the page screen, fills its
 * list with the child widgets or binds a lone selector's items directly, sets it as the window
 * content and pushes the page onto the activity's pageStack. The back key, through onKey, asks the
 * activity to pop back to the previous page. commitValue and release walk every child, so calling
 * them on the root page covers the whole tree.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.widget.SizeChangeCatchableLinearLayout;

// ページ
/*package*/ class SettingViewerActivity$SettingPage extends SettingViewerActivity$SettingBaseWidget implements View.OnClickListener,
View.OnKeyListener, AdapterView.OnItemClickListener
{
    final SettingViewerActivity viewerActivity;
    /**
     * Screen built by showView2; null until the page has been opened and again after release.
     */
    View rootView = null;

    private SettingViewerActivity$SettingPage$SettingViewListAdapter adapter = null;

    public SettingViewerActivity$SettingPage(SettingViewerActivity activity, Context context, AttributeSet atr)
    {
        super(activity, context, atr);
        this.viewerActivity = activity;
        adapter = new SettingViewerActivity$SettingPage$SettingViewListAdapter(this);
    }

    /**
     * A null widget is ignored.
     */
    final void addWidget(SettingViewerActivity$SettingBaseWidget widget)
    {
        if (widget != null)
            adapter.addWidget(widget);
    }

    @Override
    public View createView(View view)
    {
        if (view == null)
        {
            // The page indicator image is added only on fresh inflation; a recycled row keeps the
            // one it already has.
            view = super.inflateLayout(R.layout.setting_preference_page);
            view.findViewById(R.id.setting_layout_root);
            LinearLayout header = (LinearLayout) view.findViewById(R.id.setting_header);
            if (header!= null)
            {
                ImageView ind = new ImageView(context);
                ind.setBackgroundResource(R.drawable.pref_page_inidecator);
                ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                header.addView(ind, lay);
            }
        }

        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null)
            title.setText(this.title);

        return view;
    }

    @Override
    public final void commitValue()
    {
        int numWidgets = this.adapter.getCount();
        int iWidget;

        // Child pages are widgets too, so this recurses through every nested page.
        for (iWidget = 0; iWidget < numWidgets; iWidget++)
        {
            SettingViewerActivity$SettingBaseWidget widget = (SettingViewerActivity$SettingBaseWidget) this.adapter.getItem(iWidget);
            widget.commitValue();
        }
    }

    @Override
    public final void release()
    {
        int numWidgets = this.adapter.getCount();
        int iWidget;

        for (iWidget = 0; iWidget < numWidgets; iWidget++)
        {
            SettingViewerActivity$SettingBaseWidget widget = (SettingViewerActivity$SettingBaseWidget) this.adapter.getItem(iWidget);
            widget.release();
        }

        // The adapter is dropped after its widgets are released, so the page cannot be shown or
        // committed again afterwards.
        adapter = null;
        if (rootView != null)
        {
            // Emptying the contents frame detaches the list from this page's screen.
            FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.setting_preference_contents);
            frame.removeAllViews();
        }
        rootView = null;

        super.release();
    }

    protected final boolean showView2()
    {
        final Context context = this.context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView;

        {
            // A fresh root is inflated on every call, so reopening a page rebuilds its screen.
            SizeChangeCatchableLinearLayout root =
                (SizeChangeCatchableLinearLayout) inflater.inflate(R.layout.setting_preference_viewer2, null);
            if (root == null)
                return false;
            rootView = root;
            TextView title = (TextView) root.findViewById(android.R.id.title);
            if (title != null)
                title.setText(this.title);
        }

        FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.setting_preference_contents);
        if (frame == null)
            throw new RuntimeException("SettingViewerActivity : showView() couldn't find \"setting_preference_contents\"");
        {
            ListView list = (ListView) inflater.inflate(R.layout.setting_listview, null);
            if (list == null)
                throw new RuntimeException("SettingViewerActivity : showView() couldn't inflate \"setting_listview\"");

            // A page holding exactly one selector shows the selector's items instead of a single
            // selector row; the selector's click handler takes over and selectCurrentItem marks
            // the stored value.
            if (this.adapter.getCount() == 1 &&
                    this.adapter.getItem(0) instanceof SettingViewerActivity$SettingSelector)
            {
                SettingViewerActivity$SettingSelector selector = (SettingViewerActivity$SettingSelector) this.adapter.getItem(0); // ここにくるときはサイズが1だろうからitem(0)でいいはず
                selector.attachToList(list);
                selector.selectCurrentItem();
            }
            else
            {
                // Otherwise the rows are the child widgets and a row tap goes to onItemClick.
                list.setOnItemClickListener(this);
                list.setAdapter(adapter);
            }
            frame.addView(list);
        }

        this.rootView = rootView;
        View currentPage = this.getRootView();

        if (viewerActivity.asDialog)
        {
            // Dialog width comes from dialogWidth. When a page is already on the stack, the new
            // page takes over the current content height so the dialog keeps its size between
            // pages; the root page, opened with an empty stack, wraps its content.
            ViewGroup.LayoutParams lay =
                new ViewGroup.LayoutParams((int) viewerActivity.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (viewerActivity.pageStack.size() > 0)
                lay.height = viewerActivity.getContentLayoutParams().height;
            viewerActivity.getWindow().setContentView(currentPage, lay);
        }
        else
            viewerActivity.getWindow().setContentView(currentPage);

        // Pushed after the content is set, so the newest stack entry is the page just shown.
        viewerActivity.pageStack.add(this);

        return true;
    }

    @Override
    public void onClick(View view)
    {
        this.showView2();
    }

    public void onItemClick(AdapterView view, View view2, int position, long id)
    {
        // Hands the tap to the row's widget; for a child page this opens it through onClick and
        // showView2.
        SettingViewerActivity$SettingBaseWidget widget = (SettingViewerActivity$SettingBaseWidget) view.getItemAtPosition(position);

        // アイテムのクリック時に行うことを指定する
        widget.onClick(view2);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean consumed = false;

        int keyAction = event.getAction();
        // Every key release is consumed; only BACK acts, popping to the previous page.
        if (keyAction == KeyEvent.ACTION_UP)
        {
            consumed = true;
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    viewerActivity.popPage();
                    break;
            }
        }
        return consumed;
    }

    public final View getRootView()
    {
        return this.rootView;
    }
}
