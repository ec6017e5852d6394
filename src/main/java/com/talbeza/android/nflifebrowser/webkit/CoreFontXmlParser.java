/*
 * Reads a font-description XML document with a pull parser and reports each usable font to a
 * WebViewCore as messages. register() clears the shared WebView.sFontSetNames set, sends message
 * 192, then passes every start tag, end tag and text event to the three parse methods. A start tag
 * sets mState so that the next text event knows which field of the current FontSet or FontPath to
 * fill, and each end tag resets it to OTHER. When a Font element closes, the parser sends message
 * 191 for its main path and again for each variant path, each tagged with the enclosing FontSet
 * name.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.os.Build;

import java.io.IOException;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class CoreFontXmlParser {

	//Construct
    public CoreFontXmlParser(XmlPullParser paramXmlPullParser, WebViewCore paramWebViewCore) {
        mParser = paramXmlPullParser;
        mWebViewCore = paramWebViewCore;
        // These three directories replace the {ANDROID_ROOT}, {DATA_DIR} and {FILES_DIR}
        // placeholders in path text.
        mAndroidRoot = System.getenv("ANDROID_ROOT");
        // The WebView and its context must already exist when the parser is built.
        mDataDir = mWebViewCore.getWebView().getContext().getApplicationInfo().dataDir;
        mFilesDir = mWebViewCore.getWebView().getContext().getFilesDir().getAbsolutePath();
    }

    //-------------------------------------------------------------------------
    // Method
    //-------------------------------------------------------------------------

    private void parseEndTag() {
        // Every end tag returns the state to OTHER, so the next start tag passes the check in
        // parseStartTag, and whitespace between elements is ignored.
        mState = State.OTHER;

        String tag = mParser.getName();

        if (tag.equals("Font")) {
            // mSkipFont was set at this Font's start tag when the SDK level falls outside the
            // allowed range, so a skipped Font sends no messages at all.
            if (mSkipFont)
                return;

            // The main font carries the family name, and each variant below gets an empty family.
            WebViewCore.FontData font = new WebViewCore.FontData();
            font.mFamily = mCurrentFontSet.mFamily;
            font.mPath = mCurrentFontSet.mPath.mPath;
            font.mIsEncrypted = mCurrentFontSet.mPath.mIsEncrypted;
            font.mFontSetName = mCurrentFontSetName;
            mWebViewCore.sendMessage(191, font);

            Iterator iter = mCurrentFontSet.mVariantPath.iterator();
            while (iter.hasNext())
            {
                FontPath path = (FontPath)iter.next();
                WebViewCore.FontData variantFont = new WebViewCore.FontData();
                variantFont.mFamily = "";
                variantFont.mPath = path.mPath;
                variantFont.mIsEncrypted = path.mIsEncrypted;
                variantFont.mFontSetName = mCurrentFontSetName;
                mWebViewCore.sendMessage(191, variantFont);
            }
        }
    }

    /**
     * mState must be OTHER here, so a start tag that comes before Family, OptionalFamily, Path or
     * VariantPath has closed makes the document invalid.
     */
    private void parseStartTag() {

        if (mState != State.OTHER) {
            throw new RuntimeException("R.xml.core_fonts is not valid as WebView resource.");
        }

        String tag = mParser.getName();

        if (tag.equals("Font")) {
            mCurrentFontSet = new FontSet();

            String tmpVersionString = mParser.getAttributeValue(null, "minSDKVersion");
            // A missing bound defaults to 0 or Integer.MAX_VALUE, so a Font with neither attribute
            // is never skipped; a value that is not a number throws NumberFormatException, which
            // register does not catch.
            int minSdkVersion = (tmpVersionString != null ? Integer.parseInt(tmpVersionString) : 0);

            tmpVersionString = mParser.getAttributeValue(null, "maxSDKVersion");
            int maxSdkVersion = (tmpVersionString != null ?
                    Integer.parseInt(tmpVersionString) : Integer.MAX_VALUE);

            // Both bounds are inclusive. For example, minSDKVersion 21 on SDK 19 gives 19 < 21, so
            // the Font is skipped, while SDK 21 itself is kept.
            mSkipFont = (Build.VERSION.SDK_INT < minSdkVersion
                    || Build.VERSION.SDK_INT > maxSdkVersion);

        } else if (tag.equals("Family")) {
            mState = State.READ_FAMILY;
        } else if (tag.equals("OptionalFamily")) {
            mState = State.READ_OPTIONAL_FAMILY;
        } else if (tag.equals("Path")) {
            mState = State.READ_PATH;

            String isEncrypted = mParser.getAttributeValue(null, "isEncrypted");
            // Only the exact string "true" marks the path as encrypted. The FontPath being marked
            // was created together with the FontSet at the Font tag, so a Path must lie inside a
            // Font.
            if (isEncrypted != null && isEncrypted.equals("true"))
                mCurrentFontSet.mPath.mIsEncrypted = true;
        } else if (tag.equals("VariantPath")) {
            mState = State.READ_VARIANT_PATH;
            // Each VariantPath gets its own FontPath, and parseText adds it to the list once its
            // text arrives.
            mCurrentFontPath = new FontPath();

            String isEncrypted = mParser.getAttributeValue(null, "isEncrypted");
            if (isEncrypted != null && isEncrypted.equals("true"))
                mCurrentFontPath.mIsEncrypted = true;
        } else if (tag.equals("FontSet")) {
            mCurrentFontSetName = mParser.getAttributeValue(null, "name");

            // Names build up in the static set across the whole document, so a repeated FontSet
            // name stops the parse.
            if (WebView.sFontSetNames.contains(mCurrentFontSetName)) {
                throw new RuntimeException("R.xml.core_fonts have multiple same FontSets.");
            } else {
                // Only the first FontSet in the document, or the first after register clears the
                // set, is sent as message 193.
                if (WebView.sFontSetNames.isEmpty()) {
                    // send default FontSet name into WebCore.
                    mWebViewCore.sendMessage(193, mCurrentFontSetName);
                }
                WebView.sFontSetNames.add(mCurrentFontSetName);
            }
            return;
        }
    }

    /**
     * Stores the text in the field chosen by the last start tag.
     */
    private void parseText() {

        switch (mState) {
        case READ_FAMILY:
            mCurrentFontSet.mFamily = mParser.getText();
            return;
        case READ_OPTIONAL_FAMILY:
            mCurrentFontSet.mOptionalFamily = mParser.getText();
            return;
        case READ_PATH:
            // The placeholders are expanded in order. For example, "{ANDROID_ROOT}/fonts/a.ttf"
            // with the root "/system" becomes "/system/fonts/a.ttf".
            mCurrentFontSet.mPath.mPath = mParser.getText().replace("{ANDROID_ROOT}", mAndroidRoot);
            mCurrentFontSet.mPath.mPath = mCurrentFontSet.mPath.mPath.replace(
                    "{DATA_DIR}", mDataDir);
            mCurrentFontSet.mPath.mPath = mCurrentFontSet.mPath.mPath.replace("{FILES_DIR}", mFilesDir);
            return;
        case READ_VARIANT_PATH:
            mCurrentFontPath.mPath = mParser.getText().replace("{ANDROID_ROOT}", mAndroidRoot);
            mCurrentFontPath.mPath = mCurrentFontPath.mPath.replace("{DATA_DIR}", mDataDir);
            mCurrentFontPath.mPath = mCurrentFontPath.mPath.replace("{FILES_DIR}", mFilesDir);
            // The variant is added when its text arrives, so an empty VariantPath element adds
            // nothing.
            mCurrentFontSet.mVariantPath.add(mCurrentFontPath);
            return;
        case OTHER:
            return;
        default:
            // This class never assigns READ_FONT_SET, so that state would land here.
            throw new AssertionError(mState);
        }
    }

    public void register() {

        mState = State.OTHER;
        // Clearing the set first lets a second call to register start fresh, and lets the first
        // FontSet again become the default sent with message 193.
        WebView.sFontSetNames.clear();
        mWebViewCore.sendMessage(192);
        try {
            // Advancing once moves past the start of the document, so the loop begins with the
            // first real event.
            mParser.next();
            int event = mParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_TAG:
                    parseStartTag();
                    break;
                case XmlPullParser.END_TAG:
                    parseEndTag();
                    break;
                case XmlPullParser.TEXT:
                    parseText();
                    break;
                default:
                    break;
                }

                event = mParser.next();
            }

        } catch (XmlPullParserException e) {
            throw new RuntimeException("R.xml.core_fonts is not valid XML.");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read R.xml.core_fonts.");
        }
    }

    //-------------------------------------------------------------------------
    // Field
    //-------------------------------------------------------------------------
    private final XmlPullParser mParser;
    private final String mAndroidRoot;
    private final String mDataDir;
    private final String mFilesDir;
    private final WebViewCore mWebViewCore;

    /**
     * Set at each Font start tag and read at the matching Font end tag.
     */
    private boolean mSkipFont;
    private FontSet mCurrentFontSet;
    private String mCurrentFontSetName;
    private FontPath mCurrentFontPath;
    /**
     * Selects which field the next text event fills; with OTHER, text is ignored.
     */
    private State mState;
}
