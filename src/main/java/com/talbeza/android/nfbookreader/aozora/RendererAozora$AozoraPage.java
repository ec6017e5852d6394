/*
 * Lays out text into a fixed number of lines per page and records, for each line, its paragraph,
 * start offset, length, encoded indent and figure index, plus a list of attribute marks keyed by
 * character count on the page. Constructing a page adds it to the renderer's page list and takes
 * the first pending figure, if there is one. The layout routine fills one line at a time by
 * measuring characters at the current font size. It then applies break rules for brackets, words
 * and trailing punctuation, and advances charCount and lineCount. Marks found by the line analyzer
 * are added and applied along the way, which changes the size used for measuring.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Paint;

import java.util.ArrayList;

public class RendererAozora$AozoraPage
{
	/**
	 * Each line array has linesPerPage slots and is indexed by lineCount.
	 */
	public int[] lineIndents;
	public int[] lineParagraphs;
	public int[] lineStarts;
	public int[] lineLengths;
	public int[] lineFigures;
	final RendererAozora owner;
	/**
	 * Characters laid out on this page so far; mark positions use this page-wide count, not
	 * offsets into the text.
	 */
	int charCount;
	int lineCount;
	RendererAozora renderer;
	boolean centered;
	int offset;
	String label;
	boolean hasSpacing;
	int spacing;
	float currentFontSize;
	String headerText;
	boolean hasAlignment;
	FigureLayout figure;
	RendererAozora.FontType savedFontType;
	boolean headerHidden;
	RendererAozora.FontType currentFontType;
	float savedFontSize;
	/**
	 * Marks in insertion order; several may share a position, and findMark returns the last one.
	 */
	ArrayList attributeMarks;
	int alignment;
	
	private RendererAozora$AozoraPage(final RendererAozora aozora, final RendererAozora$AozoraPageProperties properties, final RendererAozora$AozoraAttributeMark mark)
	{
		this.owner = aozora;
		this.charCount = 0;
		this.lineCount = 0;
		this.renderer = aozora;
		aozora.pages.add(this);
		this.attributeMarks = new ArrayList();
		this.lineParagraphs = new int[aozora.linesPerPage];
		this.lineStarts = new int[aozora.linesPerPage];
		this.lineLengths = new int[aozora.linesPerPage];
		this.lineIndents = new int[aozora.linesPerPage];
		this.lineFigures = new int[aozora.linesPerPage];
		this.label = properties.label;
		this.headerText = properties.headerText;
		this.headerHidden = properties.headerHidden;
		this.hasSpacing = properties.hasSpacing;
		this.spacing = properties.spacing;
		this.hasAlignment = properties.hasAlignment;
		this.alignment = properties.alignment;
		this.centered = properties.centered;
		// Starts the page with a copy of the given mark, or of the default when it is null, at
		// position 0, so applyMark has styling for the first character.
		this.addMark(new RendererAozora$AozoraAttributeMark(0, mark));
		// Only one pending figure is taken per page; the rest wait for later pages.
		if (!this.renderer.pendingFigures.isEmpty())
		{
			this.setFigure((FigureLayout)this.renderer.pendingFigures.get(0));
			this.renderer.pendingFigures.remove(0);
		}
	}

	RendererAozora$AozoraPage(final RendererAozora aozora, final RendererAozora$AozoraPageProperties properties, final RendererAozora$AozoraAttributeMark mark, final byte b)
	{
		this(aozora, properties, mark);
	}

	// Lays out text from start up to end into the remaining lines of the page and returns the offset where layout stopped.
	static int access$000(final RendererAozora$AozoraPage page, final int paragraph, final String text, final int end, int start, final int firstIndent, final int wrapIndent, final int bottomIndent)
	{
		// remaining counts code points while start is a char offset; start advances by
		// Character.charCount, so a surrogate pair counts once.
		int remaining = text.codePointCount(start, end);
		// Stops when the text runs out or the page is full; the returned offset lets the caller
		// continue on a new page.
		while (remaining > 0 && page.lineCount < page.renderer.linesPerPage)
		{
			// -1 marks a text line that holds no figure.
			page.lineFigures[page.lineCount] = -1;
			page.lineParagraphs[page.lineCount] = paragraph;
			page.lineStarts[page.lineCount] = start;
			int figureIndent;
			if (page.figure != null)
			{
				// A figure on the page reserves space on each line, measured in indent units.
				figureIndent = page.figure.spanForLine(page.lineCount);
			}
			else
			{
				figureIndent = 0;
			}
			int indent;
			// Continuation lines use wrapIndent when it is non-negative; text starting at offset 0
			// uses firstIndent.
			if (start != 0 && wrapIndent >= 0)
			{
				indent = wrapIndent;
			}
			else
			{
				indent = firstIndent;
			}
			// The -9999 value skips the fit check and is stored unchanged by setPosition.
			if (bottomIndent == -9999)
			{
				page.setPosition(indent, bottomIndent, figureIndent);
			}
			else
			{
				final int totalIndent;
				if (bottomIndent >= 0)
				{
					totalIndent = indent + bottomIndent;
				}
				else
				{
					totalIndent = indent;
				}
				// maxIndent is the number of indent units that fit while leaving room for one
				// character; for example, lineLength 400 and font size 20 give floor(380 / 20) =
				// 19.
				final int maxIndent = (int)Math.floor((page.renderer.lineLength - page.currentFontSize) / page.currentFontSize);
				if (totalIndent <= maxIndent)
				{
					page.setPosition(indent, bottomIndent, figureIndent);
					indent = totalIndent;
				}
				else
				{
					// Indents do not fit on the line: shrink them, splitting the excess between top and bottom.
					final int excess = totalIndent - maxIndent;
					int shownBottom;
					int shownTop;
					if (bottomIndent >= 0 && indent >= 0)
					{
						// The excess is split with the odd unit on top: excess 5 gives topCut 3
						// and bottomCut 2, so indent 10 with bottom 4 becomes 7 and 2, a total of
						// 9.
						final int topCut = (int)Math.ceil(excess / 2.0f);
						final int bottomCut = (int)Math.floor(excess / 2.0f);
						if (topCut <= indent && bottomCut <= bottomIndent)
						{
							indent -= topCut;
							shownBottom = bottomIndent - bottomCut;
						}
						else if (topCut > indent)
						{
							shownBottom = bottomIndent - (excess - indent);
							indent = 0;
						}
						else if (bottomCut > bottomIndent)
						{
							indent -= excess - bottomIndent;
							shownBottom = 0;
						}
						else
						{
							shownBottom = bottomIndent;
						}
						shownTop = indent;
						indent += shownBottom;
					}
					else if (bottomIndent >= 0)
					{
						shownBottom = bottomIndent - excess;
						shownTop = indent;
						indent += shownBottom;
					}
					else
					{
						indent -= excess;
						shownTop = indent;
						shownBottom = bottomIndent;
					}
					page.setPosition(shownTop, shownBottom, figureIndent);
				}
			}
			int used = 0;
			// A mark starting at the line's first text offset is copied to the current page
			// position before styling is applied.
			final RendererAozora$AozoraAttributeMark firstMark = RendererAozora$AozoraLineAnalyzer.access$000(page.renderer.lineAnalyzer, start);
			if (firstMark != null)
			{
				page.addMark(new RendererAozora$AozoraAttributeMark(page.charCount, firstMark));
			}
			page.applyMark(page.charCount);
			// Width starts at the space taken by indents and the figure; text gets what remains of
			// lineLength.
			float width = (indent + figureIndent) * page.renderer.indentWidth();
			// Adds characters while one more at the current font size still fits; the size can
			// change mid-line as marks are applied.
			while (remaining > used && page.currentFontSize + width <= page.renderer.lineLength)
			{
				final int codePoint = text.codePointAt(start + used);
				int group = 0;
				if (page.renderer.groupingEnabled)
				{
					// A negative group value marks a grouped run of that many characters that is
					// consumed together; -3 advances used by 3, and the run is measured as one
					// full cell.
					group = RendererAozora$AozoraLineAnalyzer.access$600(page.renderer.lineAnalyzer, start + used);
					if (group < 0)
					{
						used = -group + used;
					}
					else
					{
						used++;
					}
				}
				else
				{
					used++;
				}
				// Proportional characters use their measured width unless fixedPitch is set; other
				// characters take one font-size cell, and zero-width characters add nothing.
				if (RendererAozora.isProportional(codePoint) && group >= 0)
				{
					width = page.owner.fixedPitch ? page.currentFontSize + width : RendererAozora.access$600(page.renderer, codePoint, page.currentFontSize) + width;
				}
				else if (!RendererAozora.isZeroWidth(codePoint))
				{
					width = page.currentFontSize + width;
				}
				final RendererAozora$AozoraAttributeMark mark = RendererAozora$AozoraLineAnalyzer.access$000(page.renderer.lineAnalyzer, start + used);
				if (mark != null)
				{
					page.addMark(new RendererAozora$AozoraAttributeMark(page.charCount + used, mark));
				}
				page.applyMark(page.charCount + used);
			}
			int breakPos;
			int length;
			// Text remains, so a break point must be chosen among the characters that fit.
			if (remaining > used)
			{
				int counted = 0;
				int lastPos = start;
				breakPos = start;
				int pos = start;
				// breakPos moves to each character except printable Latin-1 word characters,
				// commas and periods, so it ends at the last place a new line may begin.
				while (counted < used)
				{
					final int[] rangeIndex = { -1 };
					int longestRange = 0;
					while (RendererAozora$AozoraLineAnalyzer.access$500(page.renderer.lineAnalyzer, pos, rangeIndex))
					{
						final int[] range = RendererAozora$AozoraLineAnalyzer.access$1000(page.owner.lineAnalyzer, rangeIndex[0]);
						if (longestRange < range[1] - range[0])
						{
							longestRange = text.codePointCount(range[0], range[1]);
						}
					}
					final int codePoint = text.codePointAt(pos);
					breakPos = codePoint <= 255 && codePoint > 32 && !isBreakable(codePoint) ? breakPos : pos;
					final int following = pos + Character.charCount(text.codePointAt(pos));
					counted++;
					lastPos = pos;
					pos = following;
				}
				final int lastChar = text.codePointAt(lastPos);
				// An opening bracket may not end a line.
				if (("([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab\uff0f\uff08\uff5b\uff3b".indexOf(lastChar) >= 0 || lastChar == 12339 || lastChar == 12340) && lastPos != start)
				{
					// Dropping the bracket moves it to the start of the next line.
					length = used - 1;
					pos = lastPos;
				}
				else
				{
					length = used;
				}
				if (length == used)
				{
					// When the line ends inside a word that began after the line start and the
					// next character continues the word, the line is cut back so the next line
					// starts at breakPos.
					if (isWordChar(lastChar) && breakPos != start)
					{
						lastPos++;
						if (!isBreakable(text.codePointAt(lastPos)))
						{
							length -= pos - breakPos;
						}
						else
						{
							// The next character is breakable, so the word ends with the line and
							// nothing is cut.
							breakPos = pos;
						}
					}
					else
					{
						breakPos = pos;
					}
					// Closing punctuation following the line is pulled onto it.
					int extended = length;
					pos = breakPos;
					// Counts closing brackets and punctuation that follow the break; a grouped run
					// stops the scan.
					while (remaining > extended)
					{
						final int following = text.codePointAt(pos);
						if ((",)]\uff5d\u3001\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\uff3d\uff09>\uff01\uff09\u2033\uff3c\u2010\u30a0\u2013\u301c ?!\u203c\u2047\u2048\u2049\u30fb:;\u3002\uff0c.\u3005\u309d\u30fd\u309e\u30fe\u30fb\uff1f\uff01\u3001\uff0e\uff1a\uff1b\uff3d\uff5d".indexOf(following) < 0 && following != 12341)
								|| page.renderer.groupingEnabled && RendererAozora$AozoraLineAnalyzer.access$600(page.renderer.lineAnalyzer, pos) < 0)
						{
							break;
						}
						extended++;
						pos += Character.charCount(text.codePointAt(pos));
					}
					// At most two characters beyond what fit may be pulled; with used 20, extended
					// may reach 22, and longer runs stay on the next line.
					if (extended <= used + 2)
					{
						// Each pulled character gets its mark added and applied at its page
						// position.
						for (int index = length + 1; index < extended + 1; index++)
						{
							final RendererAozora$AozoraAttributeMark mark = RendererAozora$AozoraLineAnalyzer.access$000(page.renderer.lineAnalyzer, breakPos + index - length);
							if (mark != null)
							{
								page.addMark(new RendererAozora$AozoraAttributeMark(page.charCount + index, mark));
							}
							page.applyMark(page.charCount + index);
						}
						length = extended;
						breakPos = pos;
					}
				}
				else
				{
					breakPos = pos;
				}
			}
			else
			{
				// Everything left fits on this line.
				breakPos = start + remaining;
				length = remaining;
			}
			page.lineLengths[page.lineCount] = length;
			remaining -= length;
			// charCount grows by the line length, so later marks and lines keep page-wide
			// positions.
			page.charCount = length + page.charCount;
			page.lineCount++;
			start = breakPos;
		}
		return start;
	}
	
	private void addMark(final RendererAozora$AozoraAttributeMark mark)
	{
		this.attributeMarks.add(mark);
	}
	
	/**
	 * Word characters are ASCII digits and letters, the apostrophe, and code points 192 to 687,
	 * minus any whose charWidths entry is zero; the table is indexed from code point 32.
	 */
	private static boolean isWordChar(final int codePoint)
	{
		return ((48 <= codePoint && codePoint <= 57) || (65 <= codePoint && codePoint <= 90) || (97 <= codePoint && codePoint <= 122) || codePoint == 39 || (192 <= codePoint && codePoint <= 687)) && RendererAozora.charWidths[codePoint - 32] != 0;
	}
	
	/**
	 * Commas and periods count as unbreakable, so "3.14" or "1,000" is not split across lines.
	 */
	static boolean isBreakable(final int codePoint)
	{
		return !isWordChar(codePoint) && codePoint != 44 && codePoint != 46;
	}
	
	public final boolean isFigurePage()
	{
		return this.figure != null && this.figure.isNormal();
	}
	
	// Last mark recorded at the given position, or null.
	final RendererAozora$AozoraAttributeMark findMark(final int position)
	{
		final int size = this.attributeMarks.size();
		int i = 0;
		RendererAozora$AozoraAttributeMark found = null;
		// Scans the whole list and keeps the latest match, so a later mark at the same position
		// overrides earlier ones.
		while (i < size)
		{
			RendererAozora$AozoraAttributeMark candidate = (RendererAozora$AozoraAttributeMark)this.attributeMarks.get(i);
			if (candidate.position != position)
			{
				candidate = found;
			}
			++i;
			found = candidate;
		}
		return found;
	}
	
	final void applyMark(final int position)
	{
		final RendererAozora$AozoraAttributeMark mark = this.findMark(position);
		if (mark == null)
		{
			return;
		}
		// A size percent of 0 falls back to the base size; otherwise 150 percent of a 20 base
		// gives 30.
		if (mark.sizePercent != 0)
		{
			this.currentFontSize = this.renderer.fontSize * mark.sizePercent / 100.0f;
		}
		else
		{
			this.currentFontSize = this.renderer.fontSize;
		}
		this.currentFontType = mark.fontType;
		final Paint paint = RendererAozora.access$1000(this.owner, this.currentFontType);
		RendererAozora.access$500(this.owner, RendererAozora.access$400(this.owner, this.currentFontSize), paint);
	}
	
	/**
	 * Encodes the indent as one int: a bottom indent b of 0 or more becomes -1 - b (0 becomes -1,
	 * 3 becomes -4), -9999 is kept, and otherwise the top plus figure indent is stored.
	 */
	final void setPosition(final int indent, int bottomIndent, final int figureIndent)
	{
		if (bottomIndent >= 0)
		{
			bottomIndent = -1 - bottomIndent;
		}
		else if (bottomIndent == -9999)
		{
			bottomIndent = -9999;
		}
		else
		{
			bottomIndent = indent + figureIndent;
		}
		this.lineIndents[this.lineCount] = bottomIndent;
	}
	
	/**
	 * The figure's index goes to the renderer, and a second renderer call follows only for NORMAL
	 * alignment.
	 */
	private void setFigure(final FigureLayout figure)
	{
		this.figure = figure;
		RendererAozora.access$1800(this.renderer, this.figure.getIndex());
		if (this.figure.getAlign() == FigureLayout.FigureAlign.NORMAL)
		{
			RendererAozora.access$2000(this.renderer, this.figure.getIndex());
		}
	}

	static void access$200(final RendererAozora$AozoraPage page)
	{
		page.centered = true;
	}

	static void access$300(final RendererAozora$AozoraPage page, final int spacing)
	{
		page.hasSpacing = true;
		page.spacing = spacing;
	}

	static void access$400(final RendererAozora$AozoraPage page, final FigureLayout layout)
	{
		page.setFigure(layout);
	}

	static void access$500(final RendererAozora$AozoraPage page, final RendererAozora$AozoraAttributeMark mark)
	{
		page.addMark(new RendererAozora$AozoraAttributeMark(page.charCount, mark));
	}

	static void access$900(final RendererAozora$AozoraPage page, final int alignment)
	{
		page.hasAlignment = true;
		page.alignment = alignment;
	}

	static void access$1000(final RendererAozora$AozoraPage page, final RendererAozora$AozoraAttributeMark mark)
	{
		page.addMark(mark);
	}

	/**
	 * Returns the newest mark; the constructor adds one, so a constructed page never has an empty
	 * list.
	 */
	static RendererAozora$AozoraAttributeMark access$1400(final RendererAozora$AozoraPage page)
	{
		final int size = page.attributeMarks.size();
		return (RendererAozora$AozoraAttributeMark)page.attributeMarks.get(size - 1);
	}

	// Adds a line that holds the figure with the given index.
	static void access$1500(final RendererAozora$AozoraPage page, final int figureIndex)
	{
		page.applyMark(page.charCount);
		// Paragraph -1 and length 1 make the figure take one character position, so charCount
		// stays aligned with the marks.
		page.lineParagraphs[page.lineCount] = -1;
		page.lineStarts[page.lineCount] = 0;
		page.lineLengths[page.lineCount] = 1;
		page.lineIndents[page.lineCount] = 0;
		page.lineFigures[page.lineCount] = figureIndex;
		final RendererAozora$AozoraAttributeMark mark = RendererAozora$AozoraLineAnalyzer.access$000(page.renderer.lineAnalyzer, 0);
		if (mark != null)
		{
			page.addMark(new RendererAozora$AozoraAttributeMark(page.charCount, mark));
		}
		page.charCount++;
		page.lineCount++;
	}

	/**
	 * The page is full once lineCount reaches linesPerPage, the size of each line array.
	 */
	static boolean access$1900(final RendererAozora$AozoraPage page)
	{
		return page.lineCount >= page.owner.linesPerPage;
	}

	static void access$2200(final RendererAozora$AozoraPage page)
	{
		page.savedFontType = page.currentFontType;
		page.savedFontSize = page.currentFontSize;
	}

	/**
	 * Restores the saved font type and size and reapplies the paint; before any save it restores a
	 * null type and size 0.
	 */
	static void access$2300(final RendererAozora$AozoraPage page)
	{
		page.currentFontType = page.savedFontType;
		page.currentFontSize = page.savedFontSize;
		final Paint paint = RendererAozora.access$1000(page.owner, page.currentFontType);
		RendererAozora.access$500(page.owner, RendererAozora.access$400(page.owner, page.currentFontSize), paint);
	}

	/**
	 * Figure pages show an empty header and report it hidden, whatever the page properties say.
	 */
	static String access$2800(final RendererAozora$AozoraPage page)
	{
		return page.isFigurePage() ? "" : page.headerText;
	}

	static boolean access$2900(final RendererAozora$AozoraPage page)
	{
		return page.isFigurePage() ? true : page.headerHidden;
	}
}
