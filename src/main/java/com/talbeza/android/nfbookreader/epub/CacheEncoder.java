/*
 * Converts the two caches held by a Cache object to and from one compact JSON text: rendering
 * summaries keyed by RenderingParameter, and logical page sides keyed by PaginationParameter.
 * encode walks both entry sets through serializeRenderingCache and serializePaginationCache,
 * writing each field only when it differs from a default. decode parses the text and hands it to
 * loadCache, which rebuilds each entry and reads absent keys back as those same defaults. Paths
 * are stored as the converter's revert of the key path and turned back with convert on load.
 * Malformed entries are skipped one by one rather than failing the whole load.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Color;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state but the converter, so one instance can encode and decode repeatedly.
 */
final class CacheEncoder {
    /**
     * Defaults shared by both directions: a field equal to its default is left out when encoding,
     * and an absent key is read back as that default.
     */
    private static final BookEPUB$FontFace defaultFontFace = BookEPUB$FontFace.AUTHOR;
    private static final BookEPUB$LayoutMode defaultLayoutMode = BookEPUB$LayoutMode.REFLOWABLE;
    /**
     * A null default means an absent "omf" key decodes to no page view type, and a null
     * pageViewType is never written.
     */
    private static final BookEPUB$OMFPageViewType defaultOmfPageViewType = null;
    private static final SpreadLayoutSpec$PageSide defaultPageSide = SpreadLayoutSpec$PageSide.DEFAULT;
    private static final PaginationType defaultPaginationType = PaginationType.NONE;
    
    /**
     * Maps between key paths and the form stored in the JSON. convert is used when decoding and
     * revert when encoding; a null result from either drops that entry.
     */
    private final OCFContentProvider.URIConverter uriConverter;
    
    /**
     * コンストラクタ
     * @param uriConverter キャッシュ内のパスの変換に使う URI converter
     */
    public CacheEncoder(OCFContentProvider.URIConverter uriConverter) {
        this.uriConverter = uriConverter;
    }
    
    /**
     * An empty string, which optString gives for an absent key, yields the default AUTHOR. An
     * unknown word yields null, and both callers skip the whole entry on null. For example, "sans"
     * gives SANS_SERIF.
     */
    private static BookEPUB$FontFace parseFontFace(String fontFace) {
        if (fontFace.length() == 0) {
            return defaultFontFace;
        } else if (fontFace.contentEquals("author")) {
            return BookEPUB$FontFace.AUTHOR;
        } else if (fontFace.contentEquals("serif")) {
            return BookEPUB$FontFace.SERIF;
        } else if (fontFace.contentEquals("sans")) {
            return BookEPUB$FontFace.SANS_SERIF;
        } else {
            return null;
        }
    }
    
    /**
     * Inverse of parseFontFace. The switch throws Error for any constant not listed, and a null
     * argument fails at the switch itself.
     */
    private static String fontFaceToString(BookEPUB$FontFace fontFace) {
        final String outputString;
        switch (fontFace) {
            case AUTHOR:
                outputString = "author";
                break;
            case SANS_SERIF:
                outputString = "sans";
                break;
            case SERIF:
                outputString = "serif";
                break;
            default:
                throw new Error();
        }
        return outputString;
    }
    
    /**
     * Builds a fresh map from the "rendercache" array, or an immutable empty map when the array is
     * null. Each element must pass every check in turn or it is skipped with continue. The checks
     * are: it is an object, its path is non-empty, width and height are positive, the URI parses
     * and converts, the font size is positive, font face and pagination word are known, "info" is
     * present with a known writing mode, and it has a "dr" object.
     */
    private Map<RenderingParameter, WebViewController.RenderingSummary> parseRenderingCache(JSONArray rc) {
        final Map<RenderingParameter, WebViewController.RenderingSummary> map;
        if (rc == null) {
            map = Collections.emptyMap();
        } else {
            map = new HashMap<RenderingParameter, WebViewController.RenderingSummary>();
            int rcLength = rc.length();
            for (int i = 0; i < rcLength; ++i) {
                JSONObject currentRC = rc.optJSONObject(i);
                if (currentRC == null) {
                    continue;
                }

                // Missing "w" or "h" read as 0, which the check below rejects like any
                // non-positive size.
                String convertedPathString = currentRC.optString("path", "");
                int width = currentRC.optInt("w", 0);
                int height = currentRC.optInt("h", 0);
                if (convertedPathString.length() == 0 || width <= 0 || height <= 0) {
                    continue;
                }
                URI convertedUri;
                try {
                    convertedUri = new URI(convertedPathString);
                } catch (URISyntaxException ex) {
                    continue;
                }
                // The stored path goes through convert to recover the path used as the
                // RenderingParameter key; null means no mapping, so the entry is dropped.
                URI originalUri = uriConverter.convert(convertedUri);
                if (originalUri == null) {
                    continue;
                }
                
                // An absent "fs" means 100, mirroring the encoder, which omits the key at exactly
                // 100; zero or negative sizes are skipped.
                int fontSize = currentRC.optInt("fs", 100);
                if (fontSize <= 0) {
                    continue;
                }

                BookEPUB$FontFace fontFace = parseFontFace(currentRC.optString("ff"));
                if (fontFace == null) {
                    continue;
                }

                final PaginationType paginationType;
                {
                    // An absent "pt" means NONE, the value the encoder leaves out. "ttb" and "rtl"
                    // pick the two paged types, and anything else skips the entry.
                    String ptString = currentRC.optString("pt");
                    if (ptString.length() == 0) {
                        paginationType = defaultPaginationType;
                    } else if (ptString.contentEquals("none")) {
                        paginationType = PaginationType.NONE;
                    } else if (ptString.contentEquals("ttb")) {
                        paginationType = PaginationType.TOP_TO_BOTTOM;
                    } else if (ptString.contentEquals("rtl")) {
                        paginationType = PaginationType.RIGHT_TO_LEFT;
                    } else {
                        paginationType = null;
                    }
                    if (paginationType == null) {
                        continue;
                    }
                }

                // The key stores only a paged flag, so "ttb" and "rtl" yield equal keys; the
                // summary's type is rebuilt below from that flag and the writing mode.
                RenderingParameter currentParameter = new RenderingParameter(
                        originalUri.toString(), width, height,
                        paginationType != PaginationType.NONE,
                        fontSize, fontFace);
                
                // Without an "info" object there is no summary to build, so the entry is skipped.
                JSONObject infoJson = currentRC.optJSONObject("info");
                if (infoJson == null) {
                    continue;
                }

                final boolean isHorizontalText;
                {
                    // An absent "wm" and "horiz" both mean horizontal text, "vert-rl" means
                    // vertical text, and any other value skips the entry.
                    String wmString = infoJson.optString("wm");
                    if (wmString.length() == 0) {
                        isHorizontalText = true;
                    } else if (wmString.contentEquals("horiz")) {
                        isHorizontalText = true;
                    } else if (wmString.contentEquals("vert-rl")) {
                        isHorizontalText = false;
                    } else {
                        continue;
                    }
                }

                // The summary's pagination type is derived from the paged flag and the writing
                // mode rather than taken from the stored "pt" word.
                PaginationType summaryPaginationType = PaginationType.fromFlags(
                        paginationType != PaginationType.NONE, isHorizontalText);

                // The background defaults to Color.WHITE when "bg" is absent, and the encoder
                // omits "bg" for white.
                int backgroundColorArgb = infoJson.optInt("bg", Color.WHITE);

                final Rect drawRect;
                {
                    // A missing "dr" object skips the entry, but missing edges inside it read as
                    // 0, matching the encoder, which writes only non-zero edges. For example,
                    // {"r":320,"b":480} gives Rect(0,0,320,480).
                    JSONObject drJson = infoJson.optJSONObject("dr");
                    if (drJson == null) {
                        continue;
                    }
                    int l = drJson.optInt("l", 0);
                    int t = drJson.optInt("t", 0);
                    int r = drJson.optInt("r", 0);
                    int b = drJson.optInt("b", 0);
                    drawRect = new Rect(l, t, r, b);
                }
                
                final WebView.ViewportData viewportData;
                JSONObject vpJson = infoJson.optJSONObject("vp");
                if (vpJson == null) {
                    // "vp" が無い場合は既定値を使う
                    viewportData = new WebView.ViewportData(-1, -1, 0, 0, 0, true, -1);
                } else {
                    // Absent keys fall back to -1 for sizes and density and 0 for scales, the same
                    // values the encoder leaves unwritten. The keys "mininumScale" and
                    // "maxinumScale" must be spelled exactly as the encoder writes them.
                    int w = vpJson.optInt("w", -1);
                    int h = vpJson.optInt("h", -1);
                    float initialScale = (float) vpJson.optDouble("initialScale", 0.0);
                    float minimumScale = (float) vpJson.optDouble("mininumScale", 0.0);
                    float maximumScale = (float) vpJson.optDouble("maxinumScale", 0.0);
                    boolean userScalable = vpJson.optBoolean("userScalable", true);
                    float densityDpi = (float) vpJson.optDouble("densityDpi", -1.0);
                    // Scales and density are read as double and narrowed to int here, so a stored
                    // scale of 1.5 reaches ViewportData as 1.
                    viewportData = new WebView.ViewportData(w, h, (int) initialScale, (int) minimumScale,
                            (int) maximumScale, userScalable, (int) densityDpi);
                }
                
                WebViewController.RenderingSummary renderingSummary = new WebViewController.RenderingSummary(
                        isHorizontalText, summaryPaginationType, backgroundColorArgb, drawRect, viewportData);
                
                // An element whose parameter equals an earlier one overwrites it, so the last
                // valid element wins.
                map.put(currentParameter, renderingSummary);
            }
        }
        return map;
    }
    
    /**
     * Writes one object per entry whose path the converter can revert and leaves out the rest.
     * Fields equal to the defaults that parseRenderingCache assumes are omitted, while "info"
     * always carries a "dr" object, since the decoder requires one.
     */
    private JSONArray serializeRenderingCache(Iterable<Map.Entry<RenderingParameter, WebViewController.RenderingSummary>> renderingCache) throws JSONException {
        JSONArray rc = new JSONArray();
        for (Map.Entry<RenderingParameter, WebViewController.RenderingSummary> entry : renderingCache) {
            RenderingParameter rp = entry.getKey();
            WebViewController.RenderingSummary rs = entry.getValue();
            
            JSONObject jo;
            
            // rp.path holds the key path as a URI string; URI.create throws
            // IllegalArgumentException on a malformed one, and this method does not catch it.
            URI originalUri = URI.create(rp.path);
            URI convertedUri = uriConverter.revert(originalUri);
            if (convertedUri == null) {
                jo = null;
            } else {
                jo = new JSONObject();
                jo.put("path", convertedUri.toString());
                jo.put("w", rp.width);
                jo.put("h", rp.height);
                // 100 is the decode default for "fs", so only other sizes are written.
                if (rp.fontSize != 100) {
                    jo.put("fs", rp.fontSize);
                }
                if (rp.fontFace != defaultFontFace) {
                    jo.put("ff", fontFaceToString(rp.fontFace));
                }
                // Only a type other than NONE is written. The decoder reads an absent "pt" as NONE
                // and turns any written word back into the paged flag.
                if (rs.paginationType != defaultPaginationType) {
                    final String outputString;
                    switch (rs.paginationType) {
                        case NONE:
                            outputString = "none";
                            break;
                        case TOP_TO_BOTTOM:
                            outputString = "ttb";
                            break;
                        case RIGHT_TO_LEFT:
                            outputString = "rtl";
                            break;
                        default:
                            throw new Error();
                    }
                    jo.put("pt", outputString);
                }
                
                JSONObject infoJson = new JSONObject();
                
                // Horizontal text leaves "wm" out, which the decoder reads as horizontal; vertical
                // text is written as "vert-rl".
                if (!rs.horizontalText) {
                    infoJson.put("wm", rs.horizontalText ? "horiz" : "vert-rl");
                }
                if (rs.backgroundColor != Color.WHITE) {
                    infoJson.put("bg", rs.backgroundColor);
                }
                {
                    // Only non-zero edges are written, so a rectangle with all edges zero produces
                    // an empty {}, which still decodes to Rect(0,0,0,0).
                    Rect dr = rs.contentRect;
                    JSONObject drJson = new JSONObject();
                    if (dr.left != 0) {
                        drJson.put("l", dr.left);
                    }
                    if (dr.top != 0) {
                        drJson.put("t", dr.top);
                    }
                    if (dr.right != 0) {
                        drJson.put("r", dr.right);
                    }
                    if (dr.bottom != 0) {
                        drJson.put("b", dr.bottom);
                    }
                    infoJson.put("dr", drJson);
                }
                // A null viewport writes no "vp" key, which the decoder replaces with its own
                // default ViewportData. Each field is skipped when it equals the value the decoder
                // falls back to.
                if (rs.viewportData != null) {
                    WebView.ViewportData vp = rs.viewportData;
                    JSONObject vpJson = new JSONObject();
                    if (vp.width != -1) {
                        vpJson.put("w", vp.width);
                    }
                    if (vp.height != -1) {
                        vpJson.put("h", vp.height);
                    }
                    if (vp.initialScale != 0.0F) {
                        vpJson.put("initialScale", vp.initialScale);
                    }
                    if (vp.minimumScale != 0.0F) {
                        vpJson.put("mininumScale", vp.minimumScale);
                    }
                    if (vp.maximumScale != 0.0F) {
                        vpJson.put("maxinumScale", vp.maximumScale);
                    }
                    if (!vp.userScalable) {
                        vpJson.put("userScalable", vp.userScalable);
                    }
                    if (vp.densityDpi != -1.0F) {
                        vpJson.put("densityDpi", vp.densityDpi);
                    }
                    infoJson.put("vp", vpJson);
                }
                
                jo.put("info", infoJson);
            }

            if (jo != null) {
                rc.put(jo);
            }
        }
        return rc;
    }

    /**
     * Maps each side to a one-letter code: "f" for recto, "s" for spread and "b" for verso. Null
     * elements and unlisted constants become JSON null, so positions still line up with
     * parseLogicalPageSides.
     */
    private static JSONArray serializeLogicalPageSides(LogicalPageSide[] pts) {
        final JSONArray ptsJson;
        ptsJson = new JSONArray();
        for (LogicalPageSide s : pts) {
            Object jsonValue;
            if (s == null) {
                jsonValue = JSONObject.NULL;
            } else {
                switch (s) {
                    case RECTO:
                        jsonValue = "f";
                        break;
                    case SPREAD:
                        jsonValue = "s";
                        break;
                    case VERSO:
                        jsonValue = "b";
                        break;
                    default:
                        jsonValue = JSONObject.NULL;
                }
            }
            ptsJson.put(jsonValue);
        }
        return ptsJson;
    }
    
    /**
     * Adds entries to c rather than replacing its contents. Each section is parsed into a map
     * first and then copied in with putSummary or putSides. A missing "rendercache" or
     * "pagetypecache" array adds nothing for that section.
     */
    private void loadCache(JSONObject json, Cache c) {
        {
            JSONArray rc = json.optJSONArray("rendercache");
            Map<RenderingParameter, WebViewController.RenderingSummary> map = parseRenderingCache(rc);
            for (Map.Entry<RenderingParameter, WebViewController.RenderingSummary> e : map.entrySet()) {
                c.putSummary(e.getKey(), e.getValue());
            }
        }
        
        {
            final Map<PaginationParameter, LogicalPageSide[]> map;
            JSONArray pc = json.optJSONArray("pagetypecache");
            if (pc == null) {
                map = Collections.emptyMap();
            } else {
                map = new HashMap<PaginationParameter, LogicalPageSide[]>();
                int pcLength = pc.length();
                for (int i = 0; i < pcLength; ++i) {
                    LogicalPageSide[] pageSides;

                    JSONObject pageTypeJson = pc.optJSONObject(i);
                    if (pageTypeJson == null) {
                        continue;
                    }
                    PaginationParameter$Builder builder = new PaginationParameter$Builder();

                    // The sheet size must be positive in both directions; absent keys read as 0
                    // and skip the entry.
                    builder.sheetWidth = pageTypeJson.optInt("w", 0);
                    builder.sheetHeight = pageTypeJson.optInt("h", 0);
                    if (builder.sheetWidth <= 0 || builder.sheetHeight <= 0) {
                        continue;
                    }

                    {
                        // "port" marks a single sheet and "land" a two-sheet layout. The key is
                        // required, so an absent or other value skips the entry.
                        String portraitOrLandcapeString = pageTypeJson.optString("do");
                        if (portraitOrLandcapeString.contentEquals("port")) {
                            builder.singleSheet = true;
                        } else if (portraitOrLandcapeString.contentEquals("land")) {
                            builder.singleSheet = false;
                        } else {
                            continue;
                        }
                    }

                    // An absent "fs" means 100, the size the encoder leaves out; non-positive
                    // sizes skip the entry.
                    builder.fontSizePercent = pageTypeJson.optInt("fs", 100);
                    if (builder.fontSizePercent <= 0) {
                        continue;
                    }

                    builder.fontFace = parseFontFace(pageTypeJson.optString("ff"));
                    if (builder.fontFace == null) {
                        continue;
                    }

                    {
                        // An absent "lm" means REFLOWABLE, the value the encoder leaves out;
                        // unknown words skip the entry.
                        String layoutModeString = pageTypeJson.optString("lm");
                        final BookEPUB$LayoutMode layoutMode;
                        if (layoutModeString.length() == 0) {
                            layoutMode = defaultLayoutMode;
                        } else if (layoutModeString.contentEquals("reflow")) {
                            layoutMode = BookEPUB$LayoutMode.REFLOWABLE;
                        } else if (layoutModeString.contentEquals("prep-adj")) {
                            layoutMode = BookEPUB$LayoutMode.PREPAGINATED_ADJOINED;
                        } else if (layoutModeString.contentEquals("prep-sep")) {
                            layoutMode = BookEPUB$LayoutMode.PREPAGINATED_SEPARATE;
                        } else {
                            layoutMode = null;
                        }
                        if (layoutMode == null) {
                            continue;
                        }
                        builder.layoutMode = layoutMode;
                    }

                    // "dlss" is written only when true, so its absence means false.
                    builder.keepSpacing = pageTypeJson.optBoolean("dlss", false);

                    {
                        // An absent "dps" gives DEFAULT. The local variable shadows the static
                        // field, hence the qualified CacheEncoder.defaultPageSide in the empty
                        // case.
                        String defaultPageSideString = pageTypeJson.optString("dps");
                        final SpreadLayoutSpec$PageSide defaultPageSide;
                        if (defaultPageSideString.length() == 0) {
                            defaultPageSide = CacheEncoder.defaultPageSide;
                        } else if (defaultPageSideString.contentEquals("d")) {
                            defaultPageSide = SpreadLayoutSpec$PageSide.DEFAULT;
                        } else if (defaultPageSideString.contentEquals("l")) {
                            defaultPageSide = SpreadLayoutSpec$PageSide.LEFT;
                        } else if (defaultPageSideString.contentEquals("r")) {
                            defaultPageSide = SpreadLayoutSpec$PageSide.RIGHT;
                        } else if (defaultPageSideString.contentEquals("c")) {
                            defaultPageSide = SpreadLayoutSpec$PageSide.CENTER;
                        } else {
                            defaultPageSide = null;
                        }
                        if (defaultPageSide == null) {
                            continue;
                        }
                        builder.pageSide = defaultPageSide;
                    }
                    
                    // "md" is written only when false, so its absence means fit-to-width.
                    builder.fitToWidth = pageTypeJson.optBoolean("md", true);

                    {
                        // The page view type combines the sheet flag read above with "s" for
                        // single or "d" for double, so "do" must be parsed before this block. An
                        // absent or unrecognised value leaves the type null instead of skipping
                        // the entry.
                        String omfString = pageTypeJson.optString("omf");
                        final BookEPUB$OMFPageViewType omf;
                        boolean dop = builder.singleSheet;
                        if (omfString.length() == 0) {
                            omf = defaultOmfPageViewType;
                        } else if (omfString.equals("s")) {
                            omf = BookEPUB$OMFPageViewType.of(dop, false);
                        } else if (omfString.equals("d")) {
                            omf = BookEPUB$OMFPageViewType.of(dop, true);
                        } else {
                            omf = null;
                        }
                        builder.pageViewType = omf;
                    }

                    // The parameter is built before the side list is checked, so an entry without
                    // "pts" is built and then discarded.
                    PaginationParameter pp = builder.build();

                    // A missing "pts" gives null and drops the entry, while unknown codes inside
                    // it become null elements.
                    JSONArray ptsJson = pageTypeJson.optJSONArray("pts");
                    pageSides = parseLogicalPageSides(ptsJson);
                    if (pageSides == null) {
                        continue;
                    }

                    map.put(pp, pageSides);
                }
            }
            for (Map.Entry<PaginationParameter, LogicalPageSide[]> e : map.entrySet()) {
                c.putSides(e.getKey(), e.getValue());
            }
        }
    }
    
    /**
     * Writes only entries whose parameter has singleSheet false, so single-sheet results are not
     * stored and "do" is always "land" in the output. The other fields follow the same
     * omit-the-default scheme that loadCache reverses.
     */
    private static JSONArray serializePaginationCache(Iterable<Map.Entry<PaginationParameter, LogicalPageSide[]>> pc) throws JSONException {
        JSONArray pcJson = new JSONArray();
        for (Map.Entry<PaginationParameter, LogicalPageSide[]> entry : pc) {
            PaginationParameter pp = entry.getKey();
            if (pp.singleSheet) {
                continue;
            }
            LogicalPageSide[] pts = entry.getValue();

            JSONObject jo;

            jo = new JSONObject();
            jo.put("w", pp.sheetWidth);
            jo.put("h", pp.sheetHeight);
            jo.put("do", pp.singleSheet ? "port" : "land");

            if (pp.fontSizePercent != 100) {
                jo.put("fs", pp.fontSizePercent);
            }
            if (pp.fontFace != defaultFontFace) {
                jo.put("ff", fontFaceToString(pp.fontFace));
            }
            if (pp.layoutMode != defaultLayoutMode) {
                final String outputString;
                switch (pp.layoutMode) {
                    case REFLOWABLE:
                        outputString = "reflow";
                        break;
                    case PREPAGINATED_ADJOINED:
                        outputString = "prep-adj";
                        break;
                    case PREPAGINATED_SEPARATE:
                        outputString = "prep-sep";
                        break;
                    default:
                        throw new Error();
                }
                jo.put("lm", outputString);
            }
            if (pp.keepSpacing) {
                jo.put("dlss", pp.keepSpacing);
            }
            if (!pp.fitToWidth) {
                jo.put("md", pp.fitToWidth);
            }
            if (pp.pageSide != defaultPageSide) {
                final String outputString;
                switch (pp.pageSide) {
                    case DEFAULT:
                        outputString = "d";
                        break;
                    case LEFT:
                        outputString = "l";
                        break;
                    case RIGHT:
                        outputString = "r";
                        break;
                    case CENTER:
                        outputString = "c";
                        break;
                    default:
                        throw new Error();
                }
                jo.put("dps", outputString);
            }
            // A non-null type is written as "d" or "s" from its doublePage flag. Its sheet half is
            // not stored and is rebuilt from "do" on load.
            if (pp.pageViewType != defaultOmfPageViewType) {
                BookEPUB$OMFPageViewType omf = pp.pageViewType;
                jo.put("omf", omf == null ? JSONObject.NULL : omf.doublePage ? "d" : "s");
            }
            jo.put("pts", serializeLogicalPageSides(pts));

            if (jo != null) {
                pcJson.put(jo);
            }
        }
        return pcJson;
    }
    
    /**
     * Returns null only for a null array; otherwise the result has the same length as the array.
     * "f", "s" and "b" map to RECTO, SPREAD and VERSO, and anything else, including JSON null,
     * becomes a null element. For example, ["f",null,"b"] gives [RECTO, null, VERSO].
     */
    private static LogicalPageSide[] parseLogicalPageSides(JSONArray ptsJson) {
        final LogicalPageSide[] pageSides;
        if (ptsJson == null) {
            pageSides = null;
        } else {
            pageSides = new LogicalPageSide[ptsJson.length()];
            for (int i = 0; i < pageSides.length; ++i) {
                final LogicalPageSide side;
                String sideString = ptsJson.optString(i);
                if (sideString.contentEquals("f")) {
                    side = LogicalPageSide.RECTO;
                } else if (sideString.contentEquals("s")) {
                    side = LogicalPageSide.SPREAD;
                } else if (sideString.contentEquals("b")) {
                    side = LogicalPageSide.VERSO;
                } else {
                    side = null;
                }
                pageSides[i] = side;
            }
        }
        return pageSides;
    }
    
    /**
     * Produces a JSON object with a "rendercache" array and a "pagetypecache" array. A
     * JSONException from put is rethrown as an Error, so callers see no checked exception.
     */
    public final String encode(Cache c) {
        try {
            JSONObject json = new JSONObject();
            {
                JSONArray rc = serializeRenderingCache(c.getSummaryEntries());
                json.put("rendercache", rc);
            }
            {
                JSONArray pc = serializePaginationCache(c.getSideEntries());
                json.put("pagetypecache", pc);
            }
            return json.toString();
        } catch (JSONException ex) {
            throw new Error(ex);
        }
    }
    
    /**
     * Unparseable text is ignored and leaves c unchanged; otherwise loadCache adds the valid
     * entries to c without clearing what it already holds.
     */
    public final void decode(String jsonString, Cache c) {
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException ex) {
            return;
        }
        
        loadCache(json, c);
    }
}
