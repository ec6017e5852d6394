/*
 * Base of every setting row built from the viewer's XML. The constructor reads title, summary and
 * preference key from the tag's attributes, and subclasses override createView, commitValue,
 * onClick, isSelectable and release. Values are read as integers through loadPreferenceValue and
 * written through savePreference, both going to the owning activity's preference manager under
 * preferenceId. In dialog mode, saving the font key first makes sure the font files exist, pinning
 * screen orientation while a download runs. release drops the context, so it must be the last call
 * on a widget.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.DownloadFont;

import org.xmlpull.v1.XmlPullParserException;

// 設定ウィジェットの基底クラス
/*package*/ class SettingViewerActivity$SettingBaseWidget
{
    /**
     * Owning activity; its preferenceManager is the store behind every read and write of this
     * widget.
     */
    final SettingViewerActivity activity;
    View view;
    Context context;
    /**
     * Resource id of the preference key string; stays 0 when the tag has no android:key, and a
     * negative value turns both load and save into no-ops.
     */
    int preferenceId;
    String title;
    String summary;

    public SettingViewerActivity$SettingBaseWidget(SettingViewerActivity activity, Context context, AttributeSet atr)
    {
        this.activity = activity;
        this.view = null;
        this.context = null;
        this.preferenceId = 0;
        this.title = null;
        this.summary = null;

        this.context = context;
        readAttributes(atr);
    }

    /*** attributeの取得 ***/
    private void readAttributes(AttributeSet atr)
    {
        // getIndex returns the position in the requested array, so cases 0..3 below stand for
        // text, title, key and summary; text is read but ignored.
        TypedArray attrs = context.obtainStyledAttributes(atr,
                new int[] {android.R.attr.text, android.R.attr.title, android.R.attr.key, android.R.attr.summary});
        int attrCount = attrs.getIndexCount();
        for (int i=0; i<attrCount; i++)
        {
            int id = attrs.getIndex(i);
            String strValue = attrs.getString(id);
            switch (id)
            {
            case 0:
                break;
            case 1:
                title = strValue;
                break;
            case 2:
                preferenceId = attrs.getResourceId(id, 0);
                break;
            case 3:
                summary = strValue;
                break;
            }
        }
        // The TypedArray must be recycled after use, so no attribute may be read past this point.
        attrs.recycle();
    }

    public void commitValue()
    {
    }

    public View createView(View view)
    {
        return this.view;
    }

    public void onClick(View view)
    {
    }

    /**
     * AttributeSetからTypedArrayを生成する
     * @param set AttributeSet
     * @param attrs Androidの属性定数の配列（android.R.attr. ～)
     * @return 読みこまれたAttributeへアクセスするためのTypedArrayのインスタンス 引数がnullの場合はnull
     */
    final TypedArray obtainAttributes(AttributeSet set, int[] attrs)
    {
        // A missing attribute set or attribute list gives null instead of a styled array.
        if (set == null || attrs == null)
            return null;

        return this.context.obtainStyledAttributes(set, attrs);
    }

    /**
     * Returns a Bundle on success and null when the XML parser fails, so every caller must check
     * for null.
     */
    final Bundle parseExtraBundle(String parent, AttributeSet set)
    {
        Bundle toReturn = new Bundle();
        try {
            context.getResources().parseBundleExtra(parent, set, toReturn);
        } catch (XmlPullParserException e) {
            toReturn = null;
        }
        return toReturn;
    }

    protected final int loadPreferenceValue()
    {
        if (preferenceId < 0)
            return 0;
        // The stored value's string form must be a decimal integer, otherwise Integer.parseInt
        // throws NumberFormatException; a stored "3" loads as 3.
        return Integer.parseInt(activity.preferenceManager.getPreferenceValue(preferenceId).toString());
    }

    protected final void savePreference(final Object object)
    {
        // Font changes in dialog mode need the font files present: value 0 asks for the MINCHO set
        // and any other value for the GOTHIC set, using the open book's file mode, or
        // FILEMODE_AOZORA when no book is set.
        if (activity.asDialog && preferenceId == R.string.preference_font_key)
        {
            int iValue = Integer.parseInt(object.toString());
            BookInfo.FileMode fileMode = activity.preferenceManager.getBookInfo() != null ?
                    activity.preferenceManager.getBookInfo().getFileMode() : BookInfo.FileMode.FILEMODE_AOZORA;
            DownloadFont.TYPE type = iValue == 0 ? DownloadFont.TYPE.MINCHO : DownloadFont.TYPE.GOTHIC;
            DownloadFont font = new DownloadFont(context, type, fileMode);
            // Existing font files are migrated before the validity check, so a valid migrated set
            // is saved at once with no download.
            font.migrateFonts();
            if (font.areFontsValid())
                activity.preferenceManager.setPreferenceValue(preferenceId, object);
            else
            {
                // Orientation is pinned to the current one until the download callback runs, so
                // the screen does not rotate while the download is in progress.
                applyOrientation(true);
                font.startDownload(new DownloadFont.OnDownloadListener()
                {
                    @Override
                    public final void onResult(int result)
                    {
                        applyOrientation(false);
                        // Result 0 saves the choice; 1 and -101 end silently; any other result
                        // shows a download-failure toast and leaves the preference unchanged.
                        if (result == 0)
                            activity.preferenceManager.setPreferenceValue(preferenceId, object);
                        else if (result != 1
                            && result != -101)
                            Toast.makeText(context, R.string.failed_to_download_font,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else if (preferenceId >= 0)
            activity.preferenceManager.setPreferenceValue(preferenceId, object);
    }

    /**
     * Requires the context to be a CustomActivity. true pins the current orientation, landscape
     * when the device is landscape and portrait otherwise; false returns it to unspecified.
     */
    private void applyOrientation(boolean isApply)
    {
        CustomActivity activity = (CustomActivity) context;
        if (isApply)
        {
            int origin = activity.getResources().getConfiguration().orientation;

            if (origin == Configuration.ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected final int getPreferenceId()
    {
        return this.preferenceId;
    }

    protected final View inflateLayout(int layout)
    {
        // Title and summary views are optional in the layout; each is filled only when the
        // inflated layout contains the standard android id.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(layout, null);
        TextView titleView = (TextView) item.findViewById(android.R.id.title);
        if (titleView != null)
            titleView.setText(title);
        TextView summaryView = (TextView) item.findViewById(android.R.id.summary);
        if (summaryView != null)
            summaryView.setText(summary);
        return item;
    }

    /**
     * Default true lets a list row of this widget receive item clicks; widgets that handle taps in
     * their own child views override it with false.
     */
    public boolean isSelectable()
    {
        return true;
    }

    public void release()
    {
        // After release the context is null, so methods that read it, such as inflateLayout or
        // applyOrientation, must not be called again.
        context = null;
    }
}
