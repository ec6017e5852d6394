/*
 * Turns an Aozora-format text into grid pages and draws them. load reads and decodes the file into
 * rawLines, and setSize derives the line length and lines per page from the view size, the
 * configured font size and the ruby ratio. analyze holds the inherited lock while it runs each raw
 * line through the line analyzer, keeps the line's displayed text, rubies and links, and fills
 * pages until each paragraph is placed. The lookups and drawPage read those same pages, texts and
 * rubies lists, so they only give results after a complete analyze, which also sets ready.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Renderer;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.ibunko.PreanalyzingRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Lays out an Aozora-format text (a .txt file, or a zip holding main.txt and its figures) into
 * pages of a fixed grid: each paragraph goes through the line analyzer (ruby, notes, tags), then
 * {@link RendererAozora$AozoraPage} fills the page lines. Headlines and index captions become the
 * index. A page is located by {line (paragraph), char, ruby}.
 */
public class RendererAozora extends PreanalyzingRenderer {
    /** Font of a run of text; UNKNOWN is the reader's own font. */
    public enum FontType {
        UNKNOWN,
        MINCHO,
        GOTHIC,
        MIDASHI_MIN
    }

    /** An image named in the text and its size (null when it cannot be read). */
    public static final class InlineImageInfo {
        final String name;
        final Size2D size;

        InlineImageInfo(String name, Size2D size) {
            this.name = name;
            this.size = size;
        }
    }

    /** Widths (per 1000 of the font size) of code points 32 to 687; 0 where no glyph is drawn. */
    static final int[] charWidths = new int[656];

    static {
        Paint measure = new Paint();
        // Measuring at size 1000 makes each width a per-mille value that access$600 scales; a
        // glyph measuring 600 here is 600 × 24 / 1000 = 14.4 pixels at font size 24.
        measure.setTextSize(1000f);
        for (int i = 0; i < charWidths.length; i++) {
            int cp = i + 32;
            // Code points 127 and 128–159 are controls and get 0, which isProportional reads as
            // not proportional. Every other width is at least 1, so a glyph that measures 0 still
            // counts as proportional.
            charWidths[i] = cp == 127 || (cp >= 128 && cp < 160) ? 0
                    : Math.max(1, Math.round(measure.measureText(new String(Character.toChars(cp)))));
        }
    }

    /**
     * Captures the quoted id of an <a ... id="..."> tag in either letter case; the lazy group ends
     * at the first closing quote. findPageById scans the raw lines with it.
     */
    private static final Pattern anchorIdPattern = Pattern.compile("<[Aa][ \t][^>]*?[Ii][Dd]=\"(.+?)\"");

    final Context context;
    final BookAozora book;
    /**
     * One page object per page, in order: page number n is pages.get(n - 1), as pageAt reads it.
     */
    final ArrayList pages = new ArrayList();
    /**
     * FigureLayouts for the figures the lines name, numbered in the order they are met.
     */
    final ArrayList pendingFigures = new ArrayList();
    /**
     * Index entries from headlines and idx captions; analyze hands this same list to indexes.
     */
    final ArrayList indexList = new ArrayList();
    /**
     * Displayed text of every raw line, hidden preview lines included, so texts, rubies and links
     * stay aligned with rawLines by line number.
     */
    final ArrayList<String> texts = new ArrayList<String>();
    /** Each paragraph's rubies: the base's {start, end} in the displayed text, and the ruby text. */
    final ArrayList<ArrayList<Object[]>> rubies = new ArrayList<ArrayList<Object[]>>();
    /** Each paragraph's links (&lt;a href&gt;): {start, end} in the displayed text, and the href. */
    final ArrayList<ArrayList<Object[]>> links = new ArrayList<ArrayList<Object[]>>();
    private final ArrayList<String> rawLines = new ArrayList<String>();
    RendererAozora$AozoraAttributeStack attributeStack;
    RendererAozora$AozoraLineAnalyzer lineAnalyzer;
    boolean extendedSyntax = true;
    boolean useKunojiten = true;
    boolean useVerticalQuotes = true;
    boolean groupingEnabled = true;
    boolean fixedPitch = false;
    /**
     * Chooses the layout axis in setSize, getIndexesAt and drawPage: when true, characters run
     * down each line and lines stack right to left.
     */
    boolean vertical = true;
    float fontSize = 24f;
    /**
     * Set by setSize: the text length of one line along its axis, and at least 1 line per page.
     */
    float lineLength;
    int linesPerPage;
    /**
     * Ruby size as a percentage of the font size; it also widens every line step by that fraction.
     */
    private float rubyRatio = 50f;
    private int margin = 24;
    /**
     * Longest upright run for the whole book: set by access$1200, read by access$800.
     */
    private int autoTateChuYokoLength = 2;
    /**
     * previewId null means the full book. inPreview is true between a preview section's start and
     * end, and previewVisible says whether that section is shown.
     */
    private String previewId = null;
    private boolean inPreview = false;
    private boolean previewVisible = true;
    /**
     * The open zip when the book is a .zip, else null; getImageSize reads figures from it, or from
     * the text file's folder when it is null.
     */
    private ZipFile archive = null;
    private String path;
    /**
     * Set only at the end of a complete analyze; isReady reports it.
     */
    private boolean ready = false;

    public RendererAozora(BookAozora book, Context context) {
        this.book = book;
        this.context = context;
    }

    // ---- loading and layout ----

    /** Reads the text; false when the file is missing or holds no text. */
    public boolean load(String path) throws IOException {
        this.path = path;
        File file = new File(path);
        // A missing path or a directory gives false and leaves rawLines untouched.
        if (!file.isFile())
            return false;
        byte[] bytes;
        // Chosen by extension only, ignoring case; the zip stays open in archive for later image
        // reads.
        if (path.toLowerCase().endsWith(".zip")) {
            archive = new ZipFile(file);
            ZipEntry main = archive.getEntry("main.txt");
            // A zip without a main.txt entry gives false, and rawLines keep whatever they held
            // before.
            if (main == null)
                return false;
            bytes = readAll(archive.getInputStream(main));
        } else {
            bytes = readAll(new FileInputStream(file));
        }
        String text = decode(bytes);
        rawLines.clear();
        // CRLF is tried first, so it counts as one break. String.split drops trailing empty
        // strings: "a\r\nb\n\n" gives ["a", "b"].
        for (String line : text.split("\r\n|\n|\r"))
            rawLines.add(line);
        // An empty decoded text gives false, although rawLines then holds one empty string.
        return !text.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // try-with-resources closes the given stream even when reading fails.
        try (InputStream from = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** UTF-8 when the bytes are valid UTF-8, else Shift_JIS (MS932), the usual Aozora encoding. */
    private static String decode(byte[] bytes) {
        try {
            // REPORT makes malformed bytes throw instead of being replaced, which is what sends
            // non-UTF-8 input to the fallback. Every U+FEFF is removed, not only a leading one.
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString().replace("\uFEFF", "");
        } catch (CharacterCodingException e) {
            // new String with a charset replaces bytes it cannot map instead of failing, so this
            // branch always returns text.
            return new String(bytes, Charset.forName("MS932"));
        }
    }

    @Override
    public boolean setSize(int width, int height, boolean twoPage) {
        // The superclass decides whether the size is usable; when it refuses, the line geometry
        // keeps its previous values.
        if (!super.setSize(width, height, twoPage))
            return false;
        // Read from Config under "fontsize" each time the size is set, with the current size
        // passed as the second argument.
        fontSize = com.talbeza.android.ibunko.Config.getInstance().getFloat("fontsize", fontSize);
        // A line step is one character plus its ruby band: with fontSize 24 and rubyRatio 50 it is
        // 24 × 1.5 = 36 pixels.
        float lineStep = getTextSize() * (1 + rubyRatio / 100f);
        if (vertical) {
            lineLength = height - 2 * margin;
            // One ruby band is added back before dividing, since the last line needs none after
            // it. A 600-wide view with margin 24 gives (600 − 48 + 12) / 36 = 15.67, so 15 lines,
            // and never fewer than 1.
            linesPerPage = Math.max(1, (int) ((width - 2 * margin + rubyRatio / 100f * getTextSize()) / lineStep));
        } else {
            // Horizontal text swaps the axes: lines run across the width and stack down the
            // height.
            lineLength = width - 2 * margin;
            linesPerPage = Math.max(1, (int) ((height - 2 * margin + rubyRatio / 100f * getTextSize()) / lineStep));
        }
        return true;
    }

    /**
     * Builds a page from the current properties, passing a value taken from the last page in pages
     * (null for the first page). properties is then reset so its settings, such as headerText, do
     * not carry over to the following page.
     */
    private RendererAozora$AozoraPage newPage(RendererAozora$AozoraPageProperties properties) {
        RendererAozora$AozoraPage previous = pages.isEmpty() ? null
                : (RendererAozora$AozoraPage) pages.get(pages.size() - 1);
        RendererAozora$AozoraPage page = new RendererAozora$AozoraPage(this, properties,
                previous == null ? null : RendererAozora$AozoraPage.access$1400(previous), (byte) 0);
        properties.reset();
        return page;
    }

    /**
     * Lays every paragraph out into pages. The broker's cancellation stops the work (false).
     */
    public boolean analyze(TaskBroker broker) {
        // Holding lock for the whole pass keeps other code that synchronizes on it from seeing
        // half-built lists. Every list is cleared and the analyzer and attribute stack are
        // recreated, so each analyze starts fresh.
        synchronized (lock) {
            pages.clear();
            pendingFigures.clear();
            indexList.clear();
            texts.clear();
            rubies.clear();
            links.clear();
            attributeStack = new RendererAozora$AozoraAttributeStack((byte) 0);
            lineAnalyzer = new RendererAozora$AozoraLineAnalyzer(this, this);
            inPreview = false;
            RendererAozora$AozoraPageProperties properties = new RendererAozora$AozoraPageProperties((byte) 0);
            RendererAozora$AozoraPage page = newPage(properties);
            int figures = 0;
            for (int line = 0; line < rawLines.size(); line++) {
                // Checked once per raw line; a cancel returns false before pageCount, indexes and
                // ready are set.
                if (broker != null && broker.isCancelled())
                    return false;
                // Taken before the analyzer runs because analyzing the line may open or close a
                // preview section; the line is shown only if it is visible both before and after.
                boolean shownBefore = !inPreview || previewVisible;
                String text;
                try {
                    text = RendererAozora$AozoraLineAnalyzer.access$200(lineAnalyzer, rawLines.get(line), line);
                } catch (IOException e) {
                    // An analyzer IOException abandons the whole pass with false.
                    return false;
                }
                boolean shown = shownBefore && (!inPreview || previewVisible);
                texts.add(text);
                ArrayList<Object[]> lineRubies = new ArrayList<Object[]>(), lineLinks = new ArrayList<Object[]>();
                // Only tags whose access$1300 value is even are kept: 0 goes to lineRubies and any
                // other even value to lineLinks, each stored as the pair of access$1000 and
                // access$1100 for that tag.
                for (int t = 0; t < RendererAozora$AozoraLineAnalyzer.access$2700(lineAnalyzer); t++)
                    if (RendererAozora$AozoraLineAnalyzer.access$1300(lineAnalyzer, t) % 2 == 0)
                        (RendererAozora$AozoraLineAnalyzer.access$1300(lineAnalyzer, t) == 0 ? lineRubies : lineLinks).add(new Object[] { RendererAozora$AozoraLineAnalyzer.access$1000(lineAnalyzer, t),
                                RendererAozora$AozoraLineAnalyzer.access$1100(lineAnalyzer, t) });
                // Added for every line, hidden ones included, so rubies.get(line) and
                // links.get(line) stay aligned with texts.
                rubies.add(lineRubies);
                links.add(lineLinks);
                // A hidden preview line keeps its text but gets no page space, header, index entry
                // or figure.
                if (!shown)
                    continue;
                // A headline becomes the page header and an index entry; a negative level is
                // clamped to 0.
                if (lineAnalyzer.headlineName != null) {
                    properties.headerText = lineAnalyzer.headlineName;
                    indexList.add(new RendererAozora$AozoraIndex(this, Math.max(0, lineAnalyzer.headlineLevel), line,
                            lineAnalyzer.headlineName, true));
                }
                boolean pageBreak = RendererAozora$AozoraLineAnalyzer.access$2200(lineAnalyzer);
                if (lineAnalyzer.imageFile != null)
                    pendingFigures.add(new FigureLayout(this, lineAnalyzer.imageFile, figures++, 0));
                // A break or a centred page opens a new page only when the current one already
                // holds lines, so a break at the top of a page adds no blank page.
                if ((pageBreak || lineAnalyzer.centerPage) && page.lineCount > 0)
                    page = newPage(properties);
                if (lineAnalyzer.centerPage)
                    RendererAozora$AozoraPage.access$200(page);
                // An empty paragraph is laid out as one ideographic space, so it still takes a
                // line.
                String laid = text.isEmpty() ? "\u3000" : text;
                // Any negative figureEnd or indentLevel is normalised to -1.
                int wrap = lineAnalyzer.figureEnd >= 0 ? lineAnalyzer.figureEnd : -1;
                int bottom = lineAnalyzer.indentLevel >= 0 ? lineAnalyzer.indentLevel : -1;
                int start = 0;
                // access$000 fills the page from start and returns the index where it stopped, and
                // the loop opens new pages until the paragraph is placed. A 100-character
                // paragraph with 40 fitting per page returns 40, then 80, then 100. A page for
                // which access$1900 holds is replaced before filling.
                while (true) {
                    if (RendererAozora$AozoraPage.access$1900(page))
                        page = newPage(properties);
                    start = RendererAozora$AozoraPage.access$000(page, line, laid, laid.length(), start,
                            lineAnalyzer.figureStart, wrap, bottom);
                    if (start >= laid.length())
                        break;
                    page = newPage(properties);
                }
            }
            // pageCount and indexes are inherited fields, set only after every line is placed.
            pageCount = pages.size();
            indexes = indexList;
            calculatePageTypes(Renderer.PageType.FORWARD);
            ready = true;
            return true;
        }
    }

    // ---- what the book and the reader ask ----

    /** Sets the preview id a look-inside shows; null shows the whole book. */
    public void setDisplayName(String name) {
        // Takes effect at the next analyze, where access$1500 compares section ids with it.
        previewId = name;
    }

    public int getIndexCount() {
        return indexList.size();
    }

    /** The paragraph's displayed text. */
    public String getText(int line) {
        // An out-of-range line gives null instead of throwing.
        return line >= 0 && line < texts.size() ? texts.get(line) : null;
    }

    /** The link under a point of the page (page pixels); null where there is none. */
    @Override
    public LinkTarget getLinkTarget(int pageNo, float x, float y, PageSideType side, Align hAlign) {
        // Finds the character under the point, then returns the first link in that paragraph whose
        // range holds it; a negative end means the link runs to the end of the paragraph.
        // Character 12 hits a link spanning 10–15 but not one spanning 15–20.
        int[] at = getIndexesAt(pageNo, (int) x, (int) y);
        for (int i = 0; at != null && at[0] >= 0 && at[0] < links.size() && i < links.get(at[0]).size(); i++) {
            int[] range = (int[]) links.get(at[0]).get(i)[0];
            if (range[0] <= at[1] && (at[1] < range[1] || range[1] < 0))
                return new LinkTarget((String) links.get(at[0]).get(i)[1]);
        }
        return null;
    }

    /** The text the page shows, its lines joined (read aloud); "" for no such page. */
    public String getPageText(int pageNo) {
        // Each slice is clamped to the text length, so a short paragraph yields less text instead
        // of an exception; a line with a negative paragraph gets null from getText and adds
        // nothing.
        RendererAozora$AozoraPage page = pageAt(pageNo);
        StringBuilder text = new StringBuilder();
        for (int i = 0; page != null && i < page.lineCount; i++) {
            String line = getText(page.lineParagraphs[i]);
            if (line != null)
                text.append(line, Math.min(line.length(), page.lineStarts[i]), Math.min(line.length(), page.lineStarts[i] + page.lineLengths[i]));
        }
        return text.toString();
    }

    private RendererAozora$AozoraPage pageAt(int pageNo) {
        // Pages are numbered from 1; 0, negative numbers and numbers past the end give null.
        return pageNo >= 1 && pageNo <= pages.size() ? (RendererAozora$AozoraPage) pages.get(pageNo - 1) : null;
    }

    /** {line, char, ruby} of the page's first text line; null for no such page. */
    public Serializable getLocation(int pageNo) {
        // Lines with a negative paragraph are skipped. A page without a text line reports the book
        // start, {0, 0, 0}, and the ruby part is always 0.
        RendererAozora$AozoraPage page = pageAt(pageNo);
        if (page == null)
            return null;
        for (int i = 0; i < page.lineCount; i++)
            if (page.lineParagraphs[i] >= 0)
                return new int[] { page.lineParagraphs[i], page.lineStarts[i], 0 };
        return new int[] { 0, 0, 0 };
    }

    /** The page that shows the character; Integer.MIN_VALUE when none does. */
    public int findPageByLocation(int line, int chr, int ruby) {
        int found = Integer.MIN_VALUE;
        for (int p = 0; p < pages.size(); p++) {
            RendererAozora$AozoraPage page = (RendererAozora$AozoraPage) pages.get(p);
            for (int i = 0; i < page.lineCount; i++) {
                int para = page.lineParagraphs[i];
                if (para > line || para == line && page.lineStarts[i] > chr)
                    return found;
                if (para >= 0)
                    found = p + 1;
            }
        }
        return found;
    }

    /** The page holding the anchor &lt;a id="..."&gt;. */
    public int findPageById(String id) {
        // Searches the raw lines, hidden ones included; the first matching anchor in file order
        // wins, and the result is the page holding the start of its line.
        for (int line = 0; line < rawLines.size(); line++) {
            Matcher m = anchorIdPattern.matcher(rawLines.get(line));
            while (m.find())
                if (m.group(1).equals(id))
                    return findPageByLocation(line, 0, 0);
        }
        return Integer.MIN_VALUE;
    }

    /** {line, char, ruby} of the character at a point of the page (page pixels). */
    public int[] getIndexesAt(int pageNo, int x, int y) {
        RendererAozora$AozoraPage page = pageAt(pageNo);
        if (page == null || page.lineCount == 0)
            return null;
        // Uses the same step as layout: across picks the line and along picks the character cell
        // after that line's indent. Vertical, width 600, margin 24, step 36: x 500 gives (600 − 24
        // − 500) / 36 = 2, so line index 2.
        float step = getTextSize() * (1 + rubyRatio / 100f);
        int across = vertical ? (int) ((width - margin - x) / step) : (int) ((y - margin) / step);
        // Points outside the text block clamp to the first or last line, and to the first or last
        // character of that line.
        int i = Math.max(0, Math.min(page.lineCount - 1, across));
        int along = (int) (((vertical ? y : x) - margin) / fontSize) - Math.max(0, page.lineIndents[i]);
        return new int[] { page.lineParagraphs[i], page.lineStarts[i] + Math.max(0, Math.min(page.lineLengths[i] - 1, along)), 0 };
    }

    // ---- Renderer ----

    @Override
    public boolean drawPage(PageBitmap buffer, int index, PageSideType side, float scale, RectF region, Align hAlign) {
        RendererAozora$AozoraPage page = pageAt(index);
        // An unknown page, a null buffer or a recycled bitmap draws nothing and returns false.
        if (page == null || buffer == null || buffer.getBitmap().isRecycled())
            return false;
        Canvas canvas = new Canvas(buffer.getBitmap());
        // From here the canvas works in sheet coordinates: buffer.scale maps the sheet to the
        // bitmap, getSideOffset shifts for the side, and a given region is moved to the origin and
        // zoomed by scale.
        canvas.scale(buffer.scale, buffer.scale);
        canvas.translate(getSideOffset(side, region), 0);
        if (region != null) {
            canvas.translate(-region.left, -region.top);
            canvas.scale(scale, scale);
        }
        // the reader's chosen colours (Config "colorfore"/"colorback") unless it uses the default ones
        com.talbeza.android.ibunko.Config config = com.talbeza.android.ibunko.Config.getInstance();
        boolean chosenColors = !config.getBoolean("usedefaultcolor", true);
        // Chosen colours are made opaque by setting the alpha byte. Otherwise text uses the
        // default mark colour and no background is painted.
        int textColor = chosenColors ? config.getInteger("colorfore", 0) | 0xFF000000 : RendererAozora$AozoraAttributeMark.DEFAULT.color;
        if (chosenColors) {
            Paint background = new Paint();
            background.setColor(config.getInteger("colorback", 0xFFFFFF) | 0xFF000000);
            canvas.drawRect(0, 0, width, height, background);
        }
        float step = getTextSize() * (1 + rubyRatio / 100f);
        // Counts cells over the whole page, including one for each line without a paragraph;
        // applyMark and findMark look marks up by this count.
        int charIndex = 0;
        for (int i = 0; i < page.lineCount; i++) {
            int para = page.lineParagraphs[i];
            int indent = Math.max(0, page.lineIndents[i]);
            // Vertical lines step leftward from the right margin, horizontal lines step downward
            // from the top. The fontSize offset keeps each glyph, drawn from its left edge and
            // baseline, inside its line.
            float across = vertical ? width - margin - i * step - fontSize : margin + i * step + fontSize;
            if (para >= 0) {
                String text = getText(para);
                // Cells past the end of the paragraph's text are skipped but still counted in
                // charIndex.
                for (int k = 0; k < page.lineLengths[i]; k++, charIndex++) {
                    int at = page.lineStarts[i] + k;
                    if (text == null || at >= text.length())
                        continue;
                    page.applyMark(charIndex);
                    Paint paint = access$1000(this, page.currentFontType);
                    paint.setTextSize(page.currentFontSize);
                    RendererAozora$AozoraAttributeMark mark = page.findMark(charIndex);
                    // A mark's own colour wins unless it equals the default, in which case the
                    // page's text colour, chosen or default, is used.
                    paint.setColor(mark != null && mark.color != RendererAozora$AozoraAttributeMark.DEFAULT.color ? mark.color : textColor);
                    // Each character takes a full fontSize cell after the indent, whatever its
                    // measured width.
                    float along = margin + (indent + k) * fontSize;
                    String ch = text.substring(at, at + 1);
                    if (vertical)
                        canvas.drawText(ch, across, along + fontSize, paint);
                    else
                        canvas.drawText(ch, along, across, paint);
                }
                drawRubies(canvas, page, i, indent, across, textColor);
            } else {
                // A line without a paragraph still advances charIndex by one, so mark positions
                // stay in step with layout.
                charIndex++;
            }
        }
        return true;
    }

    /**
     * Draws the rubies whose base starts on the page line, small, centred along the base in the
     * space kept beside the line: right of a vertical line, above a horizontal one.
     */
    private void drawRubies(Canvas canvas, RendererAozora$AozoraPage page, int i, int indent, float across, int color) {
        float rubySize = fontSize * rubyRatio / 100f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(rubySize);
        for (Object[] ruby : rubies.get(page.lineParagraphs[i])) {
            int[] base = (int[]) ruby[0];
            String value = (String) ruby[1];
            // Only rubies whose base starts on this line are drawn, and a base running past the
            // end of the line is cut there.
            int from = base[0] - page.lineStarts[i];
            if (from < 0 || from >= page.lineLengths[i])
                continue;
            int to = Math.min(base[1] - page.lineStarts[i], page.lineLengths[i]);
            // Centres the ruby along its base: a 2-character base at fontSize 24 with a
            // 3-character ruby at size 12 leaves 48 − 36 = 12 pixels, so the ruby starts 6 pixels
            // into the base. A ruby longer than its base starts before it.
            float start = margin + (indent + from) * fontSize + ((to - from) * fontSize - value.length() * rubySize) / 2;
            for (int r = 0; r < value.length(); r++) {
                float at = start + r * rubySize;
                // A vertical ruby goes one cell right of its line, at across + fontSize; a
                // horizontal ruby sits fontSize above the baseline.
                if (vertical)
                    canvas.drawText(value, r, r + 1, across + fontSize, at + rubySize, paint);
                else
                    canvas.drawText(value, r, r + 1, at, across - fontSize, paint);
            }
        }
    }

    @Override
    public Size2D getPageSize(int index) {
        // Every page has the view's size, whatever index is passed.
        return new Size2D(width, height);
    }

    @Override
    public boolean hasPage(int index) {
        return false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public Object getPage(int index) {
        return pageAt(index);
    }

    // ---- geometry the pages and figures read ----

    final RendererAozora$AozoraLineAnalyzer getFigureStyle() {
        return lineAnalyzer;
    }

    final float getTextSize() {
        return fontSize;
    }

    final float getRubyRatio() {
        return rubyRatio;
    }

    final boolean isVertical() {
        return vertical;
    }

    final boolean isPortrait() {
        // A square view counts as portrait.
        return height >= width;
    }

    final int getPageWidth() {
        return width;
    }

    final int getPageHeight() {
        return height;
    }

    /**
     * One margin value serves all four sides.
     */
    final int getMarginTop() {
        return margin;
    }

    final int getMarginLeft() {
        return margin;
    }

    final int getMarginRight() {
        return margin;
    }

    final int getMarginBottom() {
        return margin;
    }

    final int getLineCount() {
        return linesPerPage;
    }

    final float getLineLength() {
        return lineLength;
    }

    /**
     * One indent step is one full character cell.
     */
    final float indentWidth() {
        return fontSize;
    }

    /** The size of an image of the book (beside the text in its zip, or in its folder). */
    final Size2D getImageSize(String name) throws IOException {
        // inJustDecodeBounds reads only the image header, so no pixels are allocated. An
        // unreadable image reports -1 for its size, which is clamped to 0 here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in;
        if (archive != null) {
            ZipEntry entry = archive.getEntry(name);
            // A name missing from the zip throws an IOException carrying the name; outside a zip,
            // the name is resolved against the text file's folder.
            if (entry == null)
                throw new IOException(name);
            in = archive.getInputStream(entry);
        } else {
            in = new FileInputStream(new File(new File(path).getParentFile(), name));
        }
        try (InputStream from = in) {
            BitmapFactory.decodeStream(from, null, options);
        }
        return new Size2D(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    // ---- character classes ----

    /** Latin letters and other narrow characters take their own width, not a full cell. */
    static boolean isProportional(int codePoint) {
        // True only for code points in the measured table with a non-zero width; below 32 and from
        // 688 up, including all CJK characters, everything is treated as full-width.
        return codePoint >= 32 && codePoint < 32 + charWidths.length && charWidths[codePoint - 32] != 0;
    }

    static boolean isZeroWidth(int codePoint) {
        // Combining non-spacing marks, the zero-width space and U+FEFF take no cell.
        return Character.getType(codePoint) == Character.NON_SPACING_MARK || codePoint == 0x200B || codePoint == 0xFEFF;
    }

    /** Half-width digits and letters, which are set upright side by side in vertical text. */
    static boolean isAutoTateChuYokoChar(char ch) {
        // Matches only the ASCII digits, '!' and '?'.
        return ch >= '0' && ch <= '9' || ch == '!' || ch == '?';
    }

    // ---- accessors the nested classes call ----

    /** The font size in pixels for a size in points of the page. */
    static float access$400(RendererAozora r, float size) {
        // Returns the size unchanged, so points and pixels are treated as equal.
        return size;
    }

    static void access$500(RendererAozora r, float size, Paint paint) {
        paint.setTextSize(size);
    }

    /** Width of a proportional character at the font size. */
    static float access$600(RendererAozora r, int codePoint, float size) {
        // The code point must lie in 32–687, as isProportional checks, or the array index fails.
        return charWidths[codePoint - 32] * size / 1000f;
    }

    /** The class of a character, for finding the run a ruby belongs to: kanji 1, kana 2, others 3. */
    static int access$700(char ch, int previous) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        // 々, 〆 and ヶ count as kanji, while ideographs outside the basic CJK block fall to class 3;
        // previous does not affect the result.
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ch == '々' || ch == '〆' || ch == 'ヶ')
            return 1;
        if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA)
            return 2;
        return 3;
    }

    /** The longest run of digits set upright (tate-chu-yoko) on its own. */
    static int access$800(RendererAozora r, int line) {
        // The line argument plays no part: the whole book uses the last value set through
        // access$1200.
        return r.autoTateChuYokoLength;
    }

    /** The paint for a font: the downloaded font when its files are there, else the system one. */
    static Paint access$1000(RendererAozora r, FontType type) {
        // MPaint's paint is used only for a named font whose file is present. valueOf needs the
        // same constant name in both FontType enums.
        if (type != FontType.UNKNOWN && MPaint.hasFontFile(MPaint.FontType.valueOf(type.name())))
            return MPaint.obtainPaint(MPaint.FontType.valueOf(type.name()));
        // The fallback is a new anti-aliased paint on each call, at the renderer's font size.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(r.fontSize);
        return paint;
    }

    static InlineImageInfo access$1100(RendererAozora r, String name) {
        Size2D size;
        try {
            // Only the part before the first comma names the file. A missing or unreadable file
            // gives a null size, not an exception.
            size = r.getImageSize(name.split(",")[0]);
        } catch (IOException e) {
            size = null;
        }
        return new InlineImageInfo(name, size);
    }

    /** &lt;autotateyoko value="n"&gt; sets the longest upright run. */
    static void access$1200(RendererAozora r, int line, int length) {
        r.autoTateChuYokoLength = length;
    }

    /** &lt;idx caption="..."&gt; adds an index entry for the line. */
    static void access$1400(RendererAozora r, int line, String caption) {
        // Caption entries always get level 0.
        r.indexList.add(new RendererAozora$AozoraIndex(r, 0, line, caption, true));
    }

    /**
     * A &lt;preview&gt; section starts. A look-inside (a preview id set) shows only the section of
     * that id and the preview-only sections; the full book hides the preview-only sections.
     */
    static void access$1500(RendererAozora r, String id, boolean previewOnly) {
        r.inPreview = true;
        // Full book: a preview-only section is hidden and any other section is shown. Look-inside
        // with id "a": section "a" and the preview-only sections are shown, and section "b" is
        // hidden.
        r.previewVisible = r.previewId == null ? !previewOnly : previewOnly || r.previewId.equals(id);
    }

    /** True when the image is small enough to sit in the line (a half-width gap is left). */
    static boolean access$1600(RendererAozora r, InlineImageInfo image) {
        // Needs a known size that fits one font cell both ways: at fontSize 24 a 24×20 image fits
        // and a 25×20 image does not.
        return image.size != null && image.size.getWidth() <= r.fontSize && image.size.getHeight() <= r.fontSize;
    }

    /** The figure is placed on the page being laid out; the page keeps it, nothing more is noted. */
    static void access$1800(RendererAozora r, int figureIndex) {
    }

    /** A full-page figure: the page is laid out around it only. */
    static void access$2000(RendererAozora r, int figureIndex) {
        // Acts on the newest page, so pages must not be empty when this runs.
        RendererAozora$AozoraPage page = (RendererAozora$AozoraPage) r.pages.get(r.pages.size() - 1);
        if (!RendererAozora$AozoraPage.access$1900(page))
            RendererAozora$AozoraPage.access$1500(page, figureIndex);
    }

    /** The &lt;preview&gt; section ends. */
    static void access$1900(RendererAozora r) {
        // Later lines count as shown again whatever previewVisible holds, since analyze tests
        // inPreview first.
        r.inPreview = false;
    }
}
