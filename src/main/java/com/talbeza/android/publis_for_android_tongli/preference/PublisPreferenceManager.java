/*
 * Keeps the reader's display and behaviour settings as one singleton, with two stores kept in
 * step: a shared Config key store, and a CustomConfig object stored in it under "syscfg". The
 * FontSetting it builds holds the font, font size and colour lists for the current file mode. The
 * constructor must run through initialize() before getInstance() works. It picks the file mode,
 * loads the lists for the screen size, copies CustomConfig values into Config keys, and matches
 * the stored values to list indices. Setters turn UI index values into stored values and notify
 * Observable observers with a key resource id. Getters reverse that, and savePreferences() writes
 * everything out.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talbeza.android.ibunko.BookColorInfo;
import com.talbeza.android.ibunko.BookFontInfo;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo.FileMode;
import com.talbeza.android.ibunko.BookInfo.PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.ibunko.ConvertColorTbl;
import com.talbeza.android.ibunko.CustomConfig;
import com.talbeza.android.ibunko.FontSetting;
import com.talbeza.android.ibunko.ReaderSettingsDlg;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Observers receive an Integer that is a preference-key string resource id; this is the key just
 * changed, or the id chosen by the setter.
 */
public class PublisPreferenceManager extends Observable {

    private final Context              context;
    private final Config               config;
    private       CustomConfig         customConfig;
    private       FontSetting          fontSetting;
    private       Window               window;
    /**
     * Default value for each preference key id, loaded from resources by loadDefaultValues; the
     * getters use it as the fallback when Config has no entry.
     */
    private       HashMap              valueMap;
    /**
     * Set by font size, font, colour and direction changes; savePreferences then also saves
     * FontSetting's additional colours.
     */
    private       boolean              settingsChanged;

    private       ReaderActivity       readerActivity;
    /**
     * Weak, so holding the book here does not keep it alive; the referent can become null at any
     * time.
     */
    private       WeakReference        bookInfoRef;
    /**
     * Current mode; every stored font size is converted through calcFontSizeValue with it.
     */
    private       FileMode             fileMode;
    private final CustomPreferenceManager customPrefs;

    // 前回表示フラグ
    private       int    pageIndex;

    /**
     * Null until initialize() runs; getInstance() throws until then.
     */
    private static PublisPreferenceManager instance = null;

    /**
     * シングルトンのため、コンストラクタは隠蔽する
     */
    private PublisPreferenceManager(Context context) {
        this.context         = context;
        this.settingsChanged = false;
        this.bookInfoRef     = null;

        // customConfig must be read before detectFileMode(), which decides EPUB or AOZORA from its
        // font name.
        this.config       = Config.getInstance();
        this.customConfig = (CustomConfig) this.config.getValue("syscfg", null);
        this.fileMode     = detectFileMode();

        // The size and font lists must exist before the default CustomConfig below reads a size
        // from them, and before restoreSelections() matches against them.
        FileMode cf = BookInfo.classifyMode(this.fileMode);
        fontSetting = new FontSetting(this.context, cf);
        setFontSizeArray(this.fileMode);
        setFontInfoArray(this.fileMode);

        // First run, with no stored CustomConfig: build one, mark default colours in use, store
        // it, and give it the initial font size from the resource index.
        if (this.customConfig == null) {
            this.customConfig = new CustomConfig();

            FileMode        fMode        = this.fileMode;
            FontSetting     fontSetting2 = this.fontSetting;
            if (this.customConfig != null && this.config != null) {
                this.config.setBoolean("usedefaultcolor", true);
                this.customConfig.initialize(this.context, BookInfo.classifyMode(fMode));

                this.config.setValue("syscfg", this.customConfig);

                // Example: if the init index is 2, the third Float of the size list is converted
                // for the mode and stored with the mode's font unit.
                int initFontSize = this.context.getResources().getInteger(R.integer.preference_font_size_init_index);
                this.customConfig.setFontSize(
                    this.calcFontSizeValue(((Float) fontSetting2.getFontSizes().get(initFontSize)).floatValue(), fMode),
                    BookInfo.fontUnitOf(fMode));
            }
        }

        // Copies CustomConfig into the Config keys. restoreSelections() below reads "colorfore",
        // "colorback" and "fontsize", so this must come first.
        this.config.setString("fontname", this.customConfig.getFontName());
        this.config.setFloat("fontsize", Float.valueOf(this.customConfig.getFontSize()));
        this.config.setInteger("colorfore", Integer.valueOf(this.customConfig.getTextColor()));
        this.config.setInteger("colorback", Integer.valueOf(this.customConfig.getBackgroundColor()));
        this.config.setInteger("background", Integer.valueOf(this.customConfig.getLineSpacing()));
        this.config.setInteger("background_index", Integer.valueOf(this.customConfig.getParagraphSpacing()));
        this.config.setString("bgfile", this.customConfig.getCaption());

        // The pager key string names both the private SharedPreferences file and the entry inside
        // it; the resource init index is the default.
        String key = context.getString(R.string.preference_pager_key);
        pageIndex  = context.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(key, context.getResources().getInteger(R.integer.preference_pager_init_index));

        // loadDefaultValues() fills valueMap after this; getSmallScale() only needs the context,
        // so this order works.
        this.restoreSelections();
        this.loadDefaultValues(context);

        // Created last; setPreferenceValue's default branch needs it, so no setter may be used
        // before construction ends.
        this.customPrefs = new CustomPreferenceManager();
    }

    /**
     * Converts a list font size into the stored integer form. It scales the size for the screen;
     * EPUB and HTML modes then give it as a percentage of 16 (scaled 24 gives 24 / 16 * 100 =
     * 150). Fixed-layout EPUB text always gives 120. Other modes round the scaled size (18.4 gives
     * 18).
     */
    private int calcFontSizeValue(float fontSize, FileMode fMode) {
        float dpScale = ScreenUtils.scaleFontSize(this.context, fontSize);
        switch (fMode) {
            case FILEMODE_EPUB_EACH_ENC:
            case FILEMODE_EPUB:
            case FILEMODE_HTML:
                return Math.round(dpScale / 16.0f * 100.0f);
            case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
                return 120;
            default:
                return Math.round(dpScale);
        }
    }

    /**
     * インスタンスを取得する
     */
    public static PublisPreferenceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PublisPrefenceManager is not initialized");
        }
        return instance;
    }

    /**
     * インスタンスを生成する
     */
    public static boolean initialize(Context context) {
        // Each call builds a new instance and drops the old one, together with any observers
        // registered on it; the result is always true.
        instance = new PublisPreferenceManager(context);
        return true;
    }

    /**
     * デフォルトで持つこのアプリ特有の設定を読み込む
     */
    private void loadDefaultValues(Context context) {
        // Pairs the two resource arrays by position: entry i of preference_keys gets its default
        // from entry i of default_preference_values.
        TypedArray prefValues = context.getResources().obtainTypedArray(R.array.default_preference_values);
        TypedArray prefKeys   = context.getResources().obtainTypedArray(R.array.preference_keys);

        if (prefValues == null || prefKeys == null) {
            throw new Resources.NotFoundException("The value to initialize preference is missing.");
        }

        this.valueMap = new HashMap();
        int num = prefKeys.length();
        for (int i = 0; i < num; i++) {
            int keyId = prefKeys.getResourceId(i, -1);
            // Entries without a resource id give -1 and are skipped.
            if (keyId != -1) {
                // For these two keys the default is itself a resource id, not a plain integer.
                if (keyId == R.string.preference_tapflip_key || keyId == R.string.preference_boundary_key) {
                    // value is resource id
                    this.valueMap.put(keyId, Integer.valueOf(prefValues.getResourceId(i, -1)));
                } else if (keyId == R.string.preference_novel_tap_page_move_area_key) {
                    // Tap-area defaults ignore the resource value and are 30% of the display
                    // width, e.g. 324 for a width of 1080.
                    this.valueMap.put(keyId, Integer.valueOf(this.getSmallScale()));
                } else if (keyId == R.string.preference_comic_tap_page_move_area_key) {
                    this.valueMap.put(keyId, Integer.valueOf(this.getSmallScale()));
                } else {
                    // A missing or non-integer value is stored as -1.
                    this.valueMap.put(keyId, Integer.valueOf(prefValues.getInteger(i, -1)));
                }
            }
        }
    }

    /**
     * 渡されたファイルモードのフォントサイズ値をArrayListで取得する
     */
    private void setFontSizeArray(FileMode fMode) {
        // Picks a size array by screen diagonal in inches and by mode class. For example, a
        // 7.0-inch screen in EPUB class gets font_size_mmode_P, and a 5-inch non-EPUB screen gets
        // font_size.
        ArrayList list = new ArrayList();

        int sizeArrayId;
        double size = ScreenUtils.getScreenInches(context);
        if(BookInfo.classifyMode(fMode) == FileMode.FILEMODE_EPUB) {
            if (size >= 10.0d) {
                sizeArrayId = R.array.font_size_browser;
            } else if (size >= 6.8d) {
                sizeArrayId = R.array.font_size_mmode_P;
            } else {
                sizeArrayId = R.array.font_size_smode_P;
            }
        } else {
            if (size >= 10.0d) {
                sizeArrayId = R.array.font_size_P;
            } else if (size >= 6.8d) {
                sizeArrayId = R.array.font_size_mmode;
            } else {
                sizeArrayId = R.array.font_size;
            }
        }

        // Each string must parse as a float, or Float.valueOf throws NumberFormatException.
        for (String str : context.getResources().getStringArray(sizeArrayId)) {
            list.add(Float.valueOf(str));
        }

        // An empty list would break every index lookup, so it is rejected at once.
        if (list.size() > 0) {
            fontSetting.setFontSizes(list);
        } else {
            throw new IndexOutOfBoundsException("PublisPreferenceManager#setFontSizeArray inappropriate index number");
        }
    }

    /**
     * 渡されたファイルモードのフォント情報を配列で取得する
     */
    private void setFontInfoArray(FileMode fMode) {
        // Pairs font names and file names by index; the file-name array must be at least as long
        // as the name array.
        ArrayList list = new ArrayList();

        Resources r = context.getResources();
        String[] fontNames = FontSetting.getFontNames(r, fMode);
        String[] fontFileNames = FontSetting.getFontFileNames(r, fMode);
        // If either array is null the list stays empty, and the throw below follows.
        if (fontNames != null && fontFileNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                list.add(new BookFontInfo(fontNames[i], fontFileNames[i]));
            }
        }

        if (list.size() > 0) {
            fontSetting.setFontInfos(list);
        } else {
            throw new IndexOutOfBoundsException("PublisPreferenceManager#setFontInfoArray inappropriate index number");
        }
    }

    /**
     * スクリーンブライトネスの設定を行う
     */
    private void setScreenBrightness(int brightness) {
        // Turns a 0–100 percentage into the window's 0.0–1.0 brightness, e.g. 50 gives 0.5.
        // Without a window set this does nothing, and the value lives only in Config.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = ((float) brightness) / 100.0f;
            // Zero or negative percentages become 0.01, so the window never receives a value of 0
            // or less from here.
            if (lp.screenBrightness <= 0.0f) {
                lp.screenBrightness = 0.01f;
            }
            window.setAttributes(lp);
        }
    }

    /**
     * コンストラクタのcustomConfigの値からファイルモードを判定する
     */
    private FileMode detectFileMode() {
        // Stays AOZORA unless the stored font name equals one of the EPUB font file names. It also
        // stays AOZORA when there is no stored CustomConfig yet.
        FileMode fileMode = FileMode.FILEMODE_AOZORA;
        if (this.customConfig != null) {
            String fontNames[] = FontSetting.getFontFileNames(context.getResources(), FileMode.FILEMODE_EPUB);
            String fileName = this.customConfig.getFontName();
            if (fontNames == null || fileName == null) {
                return fileMode;
            }
            for (int i = 0; i < fontNames.length; i++) {
                if (fontNames[i].equals(fileName)) {
                    fileMode = FileMode.FILEMODE_EPUB;
                    break;
                }
            }
        }
        return fileMode;
    }

    /**
     * FontSettingが保持形式をPublisの形式に合わす
     */
    private void restoreSelections() {
        // Turns stored values back into FontSetting indices in three passes: font, colour, size.
        // Here i is the size index used in the last loop.
        int i = 0;
        ArrayList fontInfos = this.fontSetting.getFontInfos();
        // The first font whose path equals the stored font name wins; if none matches, the font
        // index is left as it was.
        for (int i2 = 0; i2 < fontInfos.size(); i2++) {
            if (((BookFontInfo) fontInfos.get(i2)).getPath().equals(this.customConfig.getFontName())) {
                this.fontSetting.setFontIndex(i2);
                break;
            }
        }

        // The colour list must not be empty. Its first entry supplies the fallback colours when
        // Config has none.
        BookColorInfo firstColorInfo = (BookColorInfo) this.fontSetting.getColorInfos().get(0);
        int textColor = this.config.getInteger("colorfore", Integer.valueOf(ConvertColorTbl.toRgb(firstColorInfo.textColor))).intValue();
        int backgroundColor = this.config.getInteger("colorback", Integer.valueOf(ConvertColorTbl.toRgb(firstColorInfo.backgroundColor))).intValue();
        int colorInfos = this.fontSetting.getColorInfos().size();
        int i3 = 0;
        // Looks for the first entry whose text and background RGB both match; if none matches,
        // index 0 is used.
        while (true) {
            if (i3 < colorInfos) {
                BookColorInfo colorInfo = (BookColorInfo) this.fontSetting.getColorInfos().get(i3);
                if (textColor == ConvertColorTbl.toRgb(colorInfo.textColor) && backgroundColor == ConvertColorTbl.toRgb(colorInfo.backgroundColor)) {
                    break;
                }
                i3++;
            } else {
                i3 = 0;
                break;
            }
        }
        this.fontSetting.setColorIndex(i3);

        ArrayList fontSizes = this.fontSetting.getFontSizes();
        int initFontSize = this.context.getResources().getInteger(R.integer.preference_font_size_init_index);
        // Stored sizes are converted integers, so each list entry is converted before the
        // comparison. With no match, the spacing mode, which holds the font-size index, is left
        // unchanged.
        float fontSize = this.config.getFloat("fontsize", (Float) fontSizes.get(initFontSize));
        while (i < fontSizes.size()) {
            if (this.calcFontSizeValue(((Float) fontSizes.get(i)).floatValue(), this.fileMode) == fontSize) {
                this.fontSetting.setSpacingMode(i);
                return;
            }
            i++;
        }
    }

    /**
     * 指定ビューの設定値をリフレッシュする
     * セットし、ビューに反映する
     */
    public final void refreshPreference(int key) {
        // Resets one key to its valueMap default when its current value differs, then notifies
        // with the key. Ids of zero or less, such as the -1 from a missing array entry, are
        // ignored.
        if (key <= 0) return;

        // Unknown keys throw Resources.NotFoundException from getPreferenceValue.
        int value = Integer.parseInt(getPreferenceValue(key).toString());
        int max   = ((Integer)valueMap.get(key)).intValue();

        if (value != max) {
            // Line spacing subtracts 10 because setPreferenceValue adds 10 before storing: a
            // default of 20 is passed as 10 and stored as lsratio 20.
            if (key == R.string.preference_line_spacing_key) {
                this.setPreferenceValue(key, Integer.valueOf(max - 10));
            } else {
                // setPreferenceValue already notifies for most keys, so observers of those keys
                // get a second notification from the lines below.
                this.setPreferenceValue(key, valueMap.get(key));
            }
            this.setChanged();
            this.notifyObservers(Integer.valueOf(key));
            this.clearChanged();
        }
    }

    /**
     * keyに応じたPreferenceの値を設定する
     */
    public final void setPreferenceValue(int key, Object value) {
        // value is an Integer in every case except a background image path given as a String; any
        // other type throws ClassCastException. pos is the id sent to observers, and -1 means no
        // notification.
        int pos = -1;

        String caption = null;
        int    val     = -1;
        if (value instanceof String) caption = (String)value;
        else                         val     = ((Integer)value).intValue();

        switch (key) {
            // 文章行間
            case R.string.preference_line_spacing_key:
                pos = R.string.preference_line_spacing_key;
                // Stored with 10 added, and getPreferenceValue subtracts it again: UI 5 is stored
                // as lsratio 15 and read back as 5.
                this.config.setInteger("lsratio", Integer.valueOf(val + 10));
                break;
            // ルビ表示
            case R.string.preference_ruby_key:
                pos = R.string.preference_ruby_key;
                this.config.setInteger("rubratio", Integer.valueOf(val));
                break;
            // 文字の大きさ
            case R.string.preference_font_size_key:
                // val is an index into the size list; nothing is stored again when the index is
                // unchanged.
                if (this.fontSetting.getSpacingMode() != val) {
                    this.fontSetting.setSpacingMode(val);
                    int fontSize = calcFontSizeValue(((Float) this.fontSetting.getFontSizes().get(val)).floatValue(), this.fileMode);
                    this.customConfig.setFontSize(fontSize, BookInfo.fontUnitOf(this.fileMode));
                    this.config.setFloat("fontsize", Float.valueOf(fontSize));
                    this.settingsChanged = true;
                }
                pos = R.string.preference_font_size_key;
                break;
            // 字体の種類
            case R.string.preference_font_key:
                pos = R.string.preference_font_key;
                // Config and CustomConfig both receive the font's path, not its display name.
                if (this.fontSetting.getFontIndex() != val) {
                    this.fontSetting.setFontIndex(val);
                    this.config.setString("fontname", ((BookFontInfo) this.fontSetting.getFontInfos().get(val)).getPath());
                    this.customConfig.setFontName(((BookFontInfo) this.fontSetting.getFontInfos().get(val)).getPath());
                    this.settingsChanged = true;
                }
                break;
            // 背景
            case R.string.preference_background_key:
                pos = R.string.preference_background_key;
                // 0 means no background, a positive val selects background index val in mode 2,
                // and a String selects an image file in mode 1.
                if (val == 0) {
                    this.config.setInteger("background", Integer.valueOf(0));
                    this.customConfig.setLineSpacing(0);
                } else if (0 < val) {
                    this.config.setInteger("background", Integer.valueOf(2));
                    this.config.setInteger("background_index", Integer.valueOf(val));
                    this.customConfig.setLineSpacing(2);
                    this.customConfig.setParagraphSpacing(val);
                } else if (caption != null) {
                    // 画像ファイルを背景に指定
                    this.config.setInteger("background", Integer.valueOf(1));
                    this.config.setString("bgfile", caption);
                    this.customConfig.setLineSpacing(1);
                    this.customConfig.setCaption(caption);
                }
                break;
            // 文字色/背景色
            case R.string.preference_color_key:
                // 0 means default colours. A positive val is a 1-based index into the colour list,
                // so val 3 selects entry 2; getPreferenceValue adds the 1 back.
                if (val > 0) {
                    this.config.setBoolean("usedefaultcolor", Boolean.valueOf(false));
                    this.fontSetting.setColorIndex(val - 1);
                    BookColorInfo setdColorInfo = (BookColorInfo) this.fontSetting.getColorInfos().get(val - 1);
                    this.config.setInteger("colorfore", Integer.valueOf(ConvertColorTbl.toRgb(setdColorInfo.textColor)));
                    this.config.setInteger("colorback", Integer.valueOf(ConvertColorTbl.toRgb(setdColorInfo.backgroundColor)));
                    this.customConfig.setTextColor(ConvertColorTbl.toRgb(setdColorInfo.textColor));
                    this.customConfig.setBackgroundColor(ConvertColorTbl.toRgb(setdColorInfo.backgroundColor));
                    this.settingsChanged = true;
                } else {
                    this.config.setBoolean("usedefaultcolor", Boolean.valueOf(true));
                }
                pos = R.string.preference_color_key;
                break;
            // 画面の明るさ(小説)
            case R.string.preference_nobel_brightness_key:
                // Brightness is applied to the window at once; these cases leave pos at -1, so
                // observers are not told.
                this.config.setInteger("nobel_brightness", Integer.valueOf(val));
                this.setScreenBrightness(val);
                break;
            // 画面の明るさ(コミック)
            case R.string.preference_comic_brightness_key:
                this.config.setInteger("comic_brightness", Integer.valueOf(val));
                this.setScreenBrightness(val);
                break;
            // タップ機能
            case R.string.preference_taparea_key:
                pos = R.string.preference_taparea_key;
                // Stored with 16 added to the UI value.
                this.config.setInteger("taparea", Integer.valueOf(val + 16));
                break;
            // 小説のタップ領域
            case R.string.preference_novel_tap_page_move_area_key:
                pos = R.string.preference_novel_tap_page_move_area_key;
                this.config.setInteger("novel_tap_page_move_area", Integer.valueOf(val));
                break;
            // コミックのタップ領域
            case R.string.preference_comic_tap_page_move_area_key:
                pos = R.string.preference_comic_tap_page_move_area_key;
                this.config.setInteger("comic_tap_page_move_area", Integer.valueOf(val));
                break;
            // タップめくり
            case R.string.preference_tapflip_key:
                pos = R.string.preference_tapflip_key;
                this.config.setInteger("tapflip", Integer.valueOf(val));
                break;
            // ページめくりアニメーション
            case R.string.preference_boundary_key:
                pos = R.string.preference_boundary_key;
                // The UI value is turned into the stored animation type by
                // ReaderSettingsDlg.getAnimationType.
                ReaderSettingsDlg rdlg = new ReaderSettingsDlg();
                int animval = rdlg.getAnimationType(val);
                this.config.setInteger("pageanim", Integer.valueOf(animval));
                break;
            // ページめくりアニメーション速度
            case R.string.preference_slideanimspeed_key:
                pos = R.string.preference_slideanimspeed_key;
                this.config.setInteger("slideanimspeed", Integer.valueOf(val));
                break;
            // サウンド
            case R.string.preference_sound_key:
                pos = R.string.preference_sound_key;
                this.config.setInteger("sound", Integer.valueOf(val));
                break;
            // 開き方向
            case R.string.preference_directionindex_key:
                // Observers are notified with the font key id for a direction change.
                pos = R.string.preference_font_key;
                this.fontSetting.setDirectionIndex(val);
                this.config.setInteger("directionindex", Integer.valueOf(val));
                if (this.bookInfoRef != null) {
                    BookInfo iBunkoBookInfo = (BookInfo)this.bookInfoRef.get();
                    if (iBunkoBookInfo != null) {
                        // 0 turns pages to the right and 1 to the left; other values, or a book
                        // already collected, leave the BookInfo unchanged.
                        if (val == 0) iBunkoBookInfo.setPageDirection(PageDirection.TO_RIGHT);
                        if (val == 1) iBunkoBookInfo.setPageDirection(PageDirection.TO_LEFT );
                    }
                }
                this.settingsChanged = true;
                break;
            // 綴じ方向
            case R.string.preference_binding_key:
                pos = R.string.preference_binding_key;
                this.config.setInteger("binding", Integer.valueOf(val));
                break;
            // 2ページ表示 ON/OFF 切替
            case R.string.preference_doublespread_key:
                pos = R.string.preference_doublespread_key;
                this.config.setInteger("doublespread", Integer.valueOf(val));
                break;
            // googleGCMベースの通知機能有効化
            case R.string.preference_gcm_key:
                pos = R.string.preference_gcm_key;
                this.config.setInteger("gcm", Integer.valueOf(val));
                break;
            // 前回表示フラグ
            case R.string.preference_pager_key:
                pos = R.string.preference_pager_key;
                // Held only in memory; savePreferences() writes it to SharedPreferences.
                this.pageIndex = val;
                break;
            // 保存先ストレージ
            case R.string.preference_download_target_key:
                pos = R.string.preference_download_target_key;
                this.config.setInteger("download_target", Integer.valueOf(val));
                break;
            default:
                // Unknown keys notify with the index CustomPreferenceManager gives; a negative
                // index means no notification.
                pos = this.customPrefs.getDefaultIndex();
                break;
        }

        if (pos >= 0) {
            this.setChanged();
            this.notifyObservers(Integer.valueOf(pos));
            this.clearChanged();
        }
    }

    /**
     * Activityを設定する
     */
    public final void setReaderActivity(Activity activity) {
        // Anything other than a ReaderActivity, including null, clears the field.
        if (activity instanceof ReaderActivity) {
            this.readerActivity = (ReaderActivity)activity;
        } else {
            this.readerActivity = null;
        }
    }

    /**
     * Windowを設定する
     */
    public final void setWindow(Window window) {
        // Until this is called, brightness changes are only stored in Config.
        this.window = window;
    }

    /**
     * ファイルモードを設定する
     */
    public final void setFileMode(FileMode fMode) {
        // Reloads the font and size lists for a new mode and keeps the current indices into them.
        // Both indices must be valid in the new lists. fileMode is changed last; the size is
        // converted with the passed mode.
        if (fMode != this.fileMode) {
            /* フォント情報のリセット */
            setFontInfoArray(fMode);
            int fontIndex = this.fontSetting.getFontIndex();
            String fontPath = ((BookFontInfo) this.fontSetting.getFontInfos().get(fontIndex)).getPath();
            this.config.setString("fontname", fontPath);
            this.customConfig.setFontName(fontPath);
            /* フォントサイズのリセット */
            setFontSizeArray(fMode);
            int fontSizeIndex = this.fontSetting.getSpacingMode();
            int calcFontSizeValue = this.calcFontSizeValue(((Float) this.fontSetting.getFontSizes().get(fontSizeIndex)).floatValue(), fMode);
            this.customConfig.setFontSize(calcFontSizeValue, BookInfo.fontUnitOf(fMode));
            this.fileMode = fMode;
        }
    }

    /**
     * BookInfo を設定する
     */
    public final void setBookInfo(BookInfo iBunkoBookInfo) {
        // Null is ignored, and any previous reference stays in place.
        if (iBunkoBookInfo != null) this.bookInfoRef = new WeakReference(iBunkoBookInfo);
    }

    /**
     * BookInfo を取得する
     */
    public final BookInfo getBookInfo() {
        // Returns null once the book has been collected. This needs a prior setBookInfo, because
        // clearBookInfo sets the reference itself to null.
        return (BookInfo)this.bookInfoRef.get();
    }

    /**
     * キーに指定したPreference設定値を返す
     */
    public final Object getPreferenceValue(int key) {
        // Returns the UI value as an Integer, reading Config with the valueMap default. Unknown
        // keys throw Resources.NotFoundException.
        int display = 0;
        switch (key) {
            // 文章行間
            case R.string.preference_line_spacing_key:
                display = this.config.getInteger("lsratio", (Integer) this.valueMap.get(key)).intValue() - 10;
                break;
            // ルビ表示
            case R.string.preference_ruby_key:
                display = this.config.getInteger("rubratio", (Integer) this.valueMap.get(key)).intValue();
                break;
            // 字体の種類
            case R.string.preference_font_key:
                display = this.fontSetting.getFontIndex();
                break;
            // 文字の大きさ
            case R.string.preference_font_size_key:
                display = this.fontSetting.getSpacingMode();
                break;
            // サウンド
            case R.string.preference_sound_key:
                display = this.config.getInteger("sound", (Integer) this.valueMap.get(key)).intValue();
                break;
            // 背景
            case R.string.preference_background_key:
                // Modes 0 and 1 are returned as they are; mode 2 returns its background index
                // instead. An image background therefore reads as 1.
                display = this.config.getInteger("background", Integer.valueOf(0)).intValue();
                if (display == 2) {
                    display = this.config.getInteger("background_index", Integer.valueOf(0)).intValue();
                }
                break;
            // 文字色/背景色
            case R.string.preference_color_key:
                // 0 while default colours are used, otherwise the 1-based colour index.
                if (!this.config.getBoolean("usedefaultcolor", Boolean.valueOf(true))) {
                    display = this.fontSetting.getColorIndex() + 1;
                }
                break;
            // 綴じ方向
            case R.string.preference_binding_key:
                display = this.config.getInteger("binding", (Integer) this.valueMap.get(key)).intValue();
                break;
            // 開き方向
            case R.string.preference_directionindex_key:
                display = this.config.getInteger("directionindex", (Integer)this.valueMap.get(key));
                break;
            // 2ページ表示 ON/OFF 切替
            case R.string.preference_doublespread_key:
                display = this.config.getInteger("doublespread", (Integer) this.valueMap.get(key)).intValue();
                break;
            case R.string.preference_gcm_key:
                display = this.config.getInteger("gcm", (Integer) this.valueMap.get(key)).intValue();
                break;
            // 前回表示フラグ
            case R.string.preference_pager_key:
                display = this.pageIndex;
                break;
            // ページめくりアニメーション
            case R.string.preference_boundary_key:
                // The value comes from ReaderSettingsDlg's resource id, not from Config.
                ReaderSettingsDlg rdlg = new ReaderSettingsDlg();
                display = rdlg.getAnimationResId();
                break;
            // ページめくりアニメーション速度
            case R.string.preference_slideanimspeed_key:
                display = this.config.getInteger("slideanimspeed", (Integer) this.valueMap.get(key)).intValue();
                break;
            case R.string.preference_novel_tap_page_move_area_key:
                display = this.config.getInteger("novel_tap_page_move_area", (Integer) this.valueMap.get(key)).intValue();
                break;
            case R.string.preference_comic_tap_page_move_area_key:
                display = this.config.getInteger("comic_tap_page_move_area", (Integer) this.valueMap.get(key)).intValue();
                break;
            // タップめくり
            case R.string.preference_tapflip_key:
                display = this.config.getInteger("tapflip", (Integer) this.valueMap.get(key)).intValue();
                break;
            case R.string.preference_nobel_brightness_key:
                display = this.config.getInteger("nobel_brightness", (Integer) this.valueMap.get(key)).intValue();
                break;
            case R.string.preference_comic_brightness_key:
                display = this.config.getInteger("comic_brightness", (Integer) this.valueMap.get(key)).intValue();
                break;
            case R.string.preference_download_target_key:
                display = this.config.getInteger("download_target", (Integer) this.valueMap.get(key)).intValue();
                break;
            default:
                this.customPrefs.getDefaultValue();
                throw new Resources.NotFoundException("Not found specified key Id");
        }
        return Integer.valueOf(display);
    }

    /**
     * キーに指定した設定値の画面表示値を返す
     */
    public final Object getDisplayValue(int key) {
        // Uses the valueMap defaults as list indices, so it reports the default size or font, not
        // the current selection.
        Object display = null;
        switch (key) {
            case R.string.preference_font_size_key:
                // The default size index picks a Float from the list, which is converted for the
                // current mode.
                display = Integer.valueOf(this.calcFontSizeValue(((Float) this.fontSetting.getFontSizes().get(((Integer) this.valueMap.get(key)).intValue())).floatValue(), this.fileMode));
                break;
            case R.string.preference_font_name_key:
                display = ((BookFontInfo) this.fontSetting.getFontInfos().get((Integer) this.valueMap.get(R.string.preference_font_key))).getPath();
                break;
            default:
                throw new Resources.NotFoundException("Not found specified key Id");
        }
        return display;
    }

    /**
     * BookInfo の参照を外す
     */
    public final void clearBookInfo() {
        // Clears the weak reference before dropping it, so getBookInfo cannot be called again
        // without a new setBookInfo.
        if (this.bookInfoRef != null) {
            this.bookInfoRef.clear();
        }
        this.bookInfoRef = null;
    }

    /**
     * 全ての設定値を画面にセットする
     */
    public final void applyAllPreferences() {
        // Runs refreshPreference for every listed key; in effect each key whose value differs from
        // its default is reset and announced. Missing ids come back as -1 and are skipped by its
        // guard.
        TypedArray prefKeys = this.context.getResources().obtainTypedArray(R.array.preference_keys);
        for (int i = 0; i < prefKeys.length(); i++) {
            this.refreshPreference(prefKeys.getResourceId(i, -1));
        }
    }

    public final int getSmallScale() {
        // Display width times 0.3, truncated: 1080 gives 324. The two methods below use 0.4 (432)
        // and 0.5 (540).
        return (int) (ScreenUtils.getDisplayWidth(this.context) * 0.3f);
    }

    public final int getMediumScale() {
        return (int) (ScreenUtils.getDisplayWidth(this.context) * 0.4f);
    }

    public final int getLargeScale() {
        return (int) (ScreenUtils.getDisplayWidth(this.context) * 0.5f);
    }

    /**
     * Preference 値の同期・保存
     */
    public final void savePreferences() {
        // Puts customConfig back under "syscfg" so the save below includes its changes.
        this.config.setValue("syscfg", this.customConfig);
        if (this.settingsChanged) {
            this.fontSetting.saveAdditionalColors();
        }

        // A failed Config save is only logged; the page index is still written.
        try {
            this.config.save();
        } catch (Exception e) {
            Log.e("PUBLIS", new StringBuilder().append(e.getClass()).append(":").append(e.getMessage() != null ? e.getMessage() : "").toString());
        }
        String key = this.context.getString(R.string.preference_pager_key);
        SharedPreferences.Editor editor = this.context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putInt(key, pageIndex);
        // commit() writes synchronously, so the page index is on disk when this returns.
        editor.commit();

        this.customPrefs.reset();
    }
}
