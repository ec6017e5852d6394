/*
 * A list of choices for one preference. The constructor pulls its item tags straight from the
 * parser up to the closing SettingSelector tag, so the page loader resumes after it. When it is
 * the only widget on a page, its items are bound to that page's list through attachToList and
 * selectCurrentItem marks the stored value. A tap either starts an image picker or saves the row,
 * turning font rows into stored font codes per viewer type, and then sends a back key so the page
 * closes.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbeza.android.publis_for_android_tongli.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// セレクター
/*package*/ class SettingViewerActivity$SettingSelector extends SettingViewerActivity$SettingBaseWidget implements AdapterView.OnItemClickListener
{
    final SettingViewerActivity viewerActivity;
    /**
     * Item flag bit set by an item's loadImageFromOtherApp extra.
     */
    public static final int FLAG_LOAD_IMAGE_FROM_OTHERAPP = 0x01;

    private SettingViewerActivity$SettingSelector$SelectorItemAdapter itemAdapter = null;
    /**
     * Row layout from the tag's android:layout; 0 means the adapter's default layout.
     */
    int layoutResId;
    /**
     * Row to mark with the check; -1 until selectCurrentItem runs, so no row is marked before
     * then.
     */
    int selectedIndex;

    public SettingViewerActivity$SettingSelector(SettingViewerActivity activity, Context context, XmlPullParser parser)
    {
        super(activity, context, Xml.asAttributeSet(parser));
        this.viewerActivity = activity;
        this.itemAdapter = null;
        this.layoutResId = 0;
        this.selectedIndex = -1;

        itemAdapter = new SettingViewerActivity$SettingSelector$SelectorItemAdapter(this, context);

        try
        {
            while (true)
            {
                final String tag;
                final int eventType;

                // Starts on the SettingSelector start tag that the loader was positioned on.
                eventType = parser.getEventType();
                tag = parser.getName();

                if (tag.equals("SettingSelector"))
                {
                    // Its end tag closes the loop; the parser stays on it, and the loader's next
                    // call moves past it.
                    if (eventType == XmlPullParser.END_TAG)
                        break;

                    AttributeSet attrset = Xml.asAttributeSet(parser);
                    if (attrset != null)
                    {
                        TypedArray attrs = obtainAttributes(attrset, new int[] {android.R.attr.layout});
                        this.layoutResId = attrs.getResourceId(0, 0);
                        attrs.recycle();
                    }
                }
                else if (tag.equals("item"))
                {
                    AttributeSet atr = Xml.asAttributeSet(parser);

                    SettingViewerActivity$SettingSelector$SelectorItem item = new SettingViewerActivity$SettingSelector$SelectorItem(this, atr);
                    itemAdapter.addItem(item);

                    // The extra next moves past the item's own end tag before the loop's common
                    // next.
                    parser.next();
                }

                parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // A parse failure is only logged; the items read so far stay in the adapter.
            Log.e("PUBLIS", "XmlPullParserException :" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("PUBLIS", "IOException :" + e.getMessage());
        }
    }

    @Override
    public final View createView(View view)
    {
        if (view == null)
            view = super.inflateLayout(R.layout.setting_listview);
        return view;
    }

    public final void attachToList(ListView list)
    {
        list.setAdapter(itemAdapter);
        list.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        SettingViewerActivity$SettingSelector$SelectorItem item = (SettingViewerActivity$SettingSelector$SelectorItem) itemAdapter.getItem(position);

        if (item != null)
        {
            // Request code 4352 equals the activity's requestCode, so onActivityResult stores the
            // chosen image path and pops this page.
            if (((item.flags & FLAG_LOAD_IMAGE_FROM_OTHERAPP) > 0))
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                viewerActivity.startActivityForResult(intent, 4352);
            }
            else
            {
                // Font rows are not stored by position. Novel: row 0 saves 0 and row 1 (GOTHIC)
                // saves 2. EPUB: rows 0, 1 and 2 save 0, 1 and 2. XMDF: row 0 (MINCHO) saves 1 and
                // row 1 saves 2. Rows beyond an enum's real values save that viewer's default, 0
                // or 1.
                if(preferenceId == R.string.preference_font_key){
                    if(viewerActivity.viewerType == R.xml.setting_viewer_novel){
                        switch(SettingViewerActivity$NovelFont.fromOrdinal(position)){
                            case MINCHO_OR_ASCONTENT:
                                position = 0;
                                break;
                            case GOTHIC:
                                position = 2;
                                break;
                            default:
                                position = 0;
                                break;
                        }
                    }
                    else if(viewerActivity.viewerType == R.xml.setting_viewer_novel_epub){
                        switch(SettingViewerActivity$EpubNovelFont.fromOrdinal(position)){
                            case ASCONTENT:
                                position = 0;
                                break;
                            case MINCHO:
                                position = 1;
                                break;
                            case GOTHIC:
                                position = 2;
                                break;
                            default:
                                position = 0;
                                break;
                        }
                    }
                    else if(viewerActivity.viewerType == R.xml.setting_viewer_novel_xmdf){
                        switch(SettingViewerActivity$XmdfNovelFont.fromOrdinal(position)){
                            case MINCHO:
                                position = 1;
                                break;
                            case GOTHIC:
                                position = 2;
                                break;
                            default:
                                position = 1;
                                break;
                        }
                    }
                }

                savePreference(position);
                // Key code 4 is KeyEvent.KEYCODE_BACK; this release reaches the activity's
                // onKeyUp, which pops this page after the save.
                viewerActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 4));
            }
        }
    }

    public final void selectCurrentItem()
    {
        // Reverse of the mapping in onItemClick, turning stored font codes into row indices.
        // Novel: 0, 1 or any other code selects row 0 and 2 selects row 1. EPUB: 1 gives row 1, 2
        // gives row 2, others row 0. XMDF: 2 gives row 1, others row 0. Other preferences use the
        // stored value as the row directly.
        int value = this.loadPreferenceValue();
        if(preferenceId == R.string.preference_font_key)
        {
            if (viewerActivity.viewerType == R.xml.setting_viewer_novel)
            {
                switch(value)
                {
                    case 0:
                        value = SettingViewerActivity$NovelFont.MINCHO_OR_ASCONTENT.ordinal();
                        break;
                    default:
                    case 1:
                        value = SettingViewerActivity$NovelFont.MINCHO_OR_ASCONTENT.ordinal();
                        break;
                    case 2:
                        value = SettingViewerActivity$NovelFont.GOTHIC.ordinal();
                        break;
                }
            }
            else if (viewerActivity.viewerType == R.xml.setting_viewer_novel_epub)
            {
                switch(value)
                {
                    default:
                    case 0:
                        value = SettingViewerActivity$EpubNovelFont.ASCONTENT.ordinal();
                        break;
                    case 1:
                        value = SettingViewerActivity$EpubNovelFont.MINCHO.ordinal();
                        break;
                    case 2:
                        value = SettingViewerActivity$EpubNovelFont.GOTHIC.ordinal();
                        break;
                }
            }
            else if (viewerActivity.viewerType == R.xml.setting_viewer_novel_xmdf)
            {
                switch(value)
                {
                    default:
                    case 0:
                    case 1:
                        value = SettingViewerActivity$XmdfNovelFont.MINCHO.ordinal();
                        break;
                    case 2:
                        value = SettingViewerActivity$XmdfNovelFont.GOTHIC.ordinal();
                        break;
                }
            }
        }
        this.selectedIndex = value;
    }
}
