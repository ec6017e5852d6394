/*
 * Turns one raw line of Aozora-format text, with its HTML-like tags and ［＃…］ notes, into the plain
 * string that is drawn, and records where each ruby, image, link and styled range falls in that
 * string. access$200 runs two passes. convertLine works in measure mode: it rewrites characters
 * and swaps ※ notes for pendingText, but copies tags and notes through unchanged. The main loop
 * then reads the rewritten line, passes each markup start to parseTag, parseRuby or parseNoteBlock
 * in applying mode, and appends every other character to the visible text. The results go into
 * parallel tag lists and range lists, attribute marks and per-line flags, which the static access$
 * methods and getters hand to the renderer. figureStart and figureEnd carry over from line to
 * line, while access$200 resets most other fields at the start of each line.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Color;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

	/// 青空文庫形式の1行を解析します。
	public class RendererAozora$AozoraLineAnalyzer {
		/**
		 * Both references come from the constructor. rendererRef serves the attribute stack,
		 * extendedSyntax and the access$ callbacks, and renderer serves the quote, kunojiten, pbr
		 * and context settings.
		 */
		RendererAozora rendererRef;
		final RendererAozora renderer;
		/**
		 * When true, the captions, anchor ids, preview calls, autotateyoko calls and pbr page
		 * breaks take effect. The emphasis ranges in parseImageNote are recorded only when this is
		 * false.
		 */
		boolean rendering;
		/**
		 * Holds the visible text built by the last access$200 call; every stored text position
		 * indexes into it.
		 */
		String convertedText;
		/**
		 * Indents set by ここから and 字下げ notes. They persist across lines until a note or the reset
		 * in access$200 clears them.
		 */
		int figureStart;
		/**
		 * -1 means no wrap indent was given. -2 marks a one-line 字下げ, which access$200 resets to
		 * 0/-1 at the start of the next line.
		 */
		int figureEnd;
		/**
		 * -1 means none. 0 is 地付き, -9999 is 中寄せ, and a positive N comes from 地からN字上げ.
		 */
		int headlineLevel;
		/**
		 * Set from an hr width percentage clamped to 0..100; -1 when the line has no such tag.
		 */
		int indentLevel;
		/**
		 * Set when ここで字下げ終わり closes a ここから block that appears earlier in the same string. The
		 * indent is cleared at the start of the next access$200 rather than at once.
		 */
		boolean needsReset;

		// タグの開始位置、終了位置、種別、値
		ArrayList<Integer> tagPositions;
		/**
		 * The tag lists share one index per entry. Kind 0 is ruby, whose end is the text position
		 * of 《 and whose start is negated while still unresolved. Kind 1 is an image one character
		 * long. Kind 2 is a link whose end stays -1 until </a>.
		 */
		ArrayList<Integer> tagEnds;
		ArrayList<Integer> tagKinds;
		ArrayList<String> tagValues;
		// 範囲の開始位置、終了位置、種別
		ArrayList<Integer> rangeStarts;
		/**
		 * Ranges use exclusive ends. Kind 0 is 縦中横 (automatic or noted), kinds 1 to 5 are emphasis
		 * styles from notes, and kind 6 is a link whose end stays -1 until </a>.
		 */
		ArrayList<Integer> rangeEnds;
		ArrayList<Integer> rangeKinds;
		/**
		 * One entry per font open or close tag, each positioned at the text position where it took
		 * effect.
		 */
		ArrayList<RendererAozora$AozoraAttributeMark> attributeMarks;
		/**
		 * Collects anchor id values seen while rendering; access$2100 returns null instead of an
		 * empty list.
		 */
		ArrayList<String> links;

		String linkTarget;
		String headlineName;
		boolean noPageNumber;
		/**
		 * The colours come only from the combined fgcolor/bgcolor font tag. access$200 resets them
		 * to black and white, and the has-flags to false, for each line.
		 */
		int fontColor;
		int backgroundColor;
		boolean hasFontColor;
		boolean hasBackgroundColor;
		boolean hasPageBreak;
		boolean centerPage;
		boolean skipCaption;

		/**
		 * Group 1 is the base text, which may be empty, and group 2 the ruby. A ｜ counts as markup
		 * only when this whole pattern matches starting at it.
		 */
		final Pattern rubyWithBasePattern = Pattern.compile("｜(.*?)《(.+?)》");

		private final Pattern rubyPattern = Pattern.compile("《(.+?)》");

		private final Pattern noteBlockPattern = Pattern.compile("※［＃(.+?)］");

		private final Pattern noteRangePattern = Pattern.compile("［＃(.+?)］");

		/**
		 * Tried before noteRangePattern so that 「target」は/に notes are recognised as such. Group 1
		 * is the target text.
		 */
		private final Pattern bracketNotePattern = Pattern.compile("［＃「(.+?)」[はに](.+?)］");

		/**
		 * Group 1 is a file name inside full-width parentheses with a png, jpg or jpeg extension
		 * in any letter case.
		 */
		private final Pattern imageFilePattern = Pattern.compile("（(.+?\\.([Pp][Nn][Gg]|[Jj][Pp][Gg]|[Jj][Pp][Ee][Gg]))）");

		private final Pattern pageBreakPattern = Pattern.compile("(改ページ|改丁|改頁|改段)");

		private final Pattern pbrTagPattern = Pattern.compile("<[Pp][Bb][Rr] */*>");

		/**
		 * Group 1 is greedy, so with several 「」 in a note it reaches the last 」 followed by は or
		 * に.
		 */
		private final Pattern indentNotePattern = Pattern.compile("「(.+)」[はに](.+?)］");

		/**
		 * Captures the leading run of ASCII digits and hyphens, such as "1-85-6".
		 */
		private final Pattern numberPattern = Pattern.compile("([0123456789-]+).*");

		/**
		 * Splits a hyphenated code into three numbers so it can be rebuilt with zero padding.
		 */
		private final Pattern datePattern = Pattern.compile("([0123456789]+)-([0123456789]+)-([0123456789]+)");

		/**
		 * Each of these indent patterns captures full-width digits. parseImageNote converts only
		 * the first character of the group.
		 */
		private final Pattern fullwidthDigitsKudarePattern = Pattern.compile("([１２３４５６７８９０])字下げ");

		private final Pattern kokokaraEndPattern = Pattern.compile("ここから([１２３４５６７８９０]+?)字下げ");

		private final Pattern kokokaraFoldPattern = Pattern.compile("ここから([１２３４５６７８９０]+?)字下げ、折り返して([１２３４５６７８９０]+?)字下げ");

		private final Pattern kokokaraLinebreakPattern = Pattern.compile("ここから改行天付き、折り返して([１２３４５６７８９０]+?)字下げ");

		private final Pattern chiKaraPattern = Pattern.compile("地から([１２３４５６７８９０]+?)字上げ");

		private final Pattern fontTagPattern = Pattern.compile("<[Ff][Oo][Nn][Tt]\\b.*?>");

		/**
		 * Three hex pairs for red, green and blue inside a color="#RRGGBB" attribute.
		 */
		private final Pattern colorTagPattern = Pattern.compile("\\b[Cc][Oo][Ll][Oo][Rr]=\"#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})\"");

		/**
		 * Allows at most nine digits, so Integer.parseInt cannot overflow.
		 */
		private final Pattern sizeTagPattern = Pattern.compile("\\b[Ss][Ii][Zz][Ee]=\"([0-9]{1,9})%\"");

		private final Pattern faceTagPattern = Pattern.compile("\\b[Ff][Aa][Cc][Ee]=\"(.*?)\"");

		private final Pattern minchoFacePattern = Pattern.compile("(明朝|モリサワ[ \t]*リュウミンR-KL)");

		private final Pattern gothicFacePattern = Pattern.compile("(ゴシック|モリサワ[ \t]*新ゴ[ \t]*R)");

		private final Pattern midashiFacePattern = Pattern.compile("(見出ミン|A-OTF見出ミンMA31[ \t]*Pro[ \t]*MA31)");

		private final Pattern fontCloseTagPattern = Pattern.compile("</[Ff][Oo][Nn][Tt]>");

		private final Pattern indexCaptionPattern = Pattern.compile("<[Ii][Dd][Xx][ \t]+?[Cc][Aa][Pp][Tt][Ii][Oo][Nn]=\"(.+?)\"[ \t]*?>");

		private final Pattern imageTagPattern = Pattern.compile("<[Ii][Mm][Gg][ \t]+?(.+?)>");

		private final Pattern srcPattern = Pattern.compile("[Ss][Rr][Cc]=\"(.+?)\"");

		private final Pattern widthPattern = Pattern.compile("[Ww][Ii][Dd][Tt][Hh]=\"([0123456789]+)([%]*)\"");

		private final Pattern heightPattern = Pattern.compile("[Hh][Ee][Ii][Gg][Hh][Tt]=\"([0123456789]+)([%]*)\"");

		private final Pattern scrollPattern = Pattern.compile("[Ss][Cc][Rr][Oo][Ll]{2}=\"(.+?)\"");

		private final Pattern scrollDirectionPattern = Pattern.compile("[Dd][Ii][Rr][Ee][Cc][Tt][Ii][Oo][Nn]=\"(.+?)\"");

		private final Pattern backgroundPattern = Pattern.compile("[ \t][Bb][Aa][Cc][Kk][Gg][Rr][Oo][Uu][Nn][Dd]");

		private final Pattern nospreadPattern = Pattern.compile("[ \t][Nn][Oo][Ss][Pp][Rr][Ee][Aa][Dd]");

		private final Pattern alignPattern = Pattern.compile("[Aa][Ll][Ii][Gg][Nn]=\"(.+?)\"");

		private final Pattern captionAttrPattern = Pattern.compile("[Cc][Aa][Pp][Tt][Ii][Oo][Nn]=\"(.+?)\"");

		private final Pattern hrWidthPattern = Pattern.compile("<[Hh][Rr][ \t]+?[Ww][Ii][Dd][Tt][Hh]=\"([0123456789]+?)%\"[ \t]*?>");

		/**
		 * Matches only when fgcolor, bgcolor and a trailing background keyword appear in this
		 * order. Groups 1-3 hold the text colour and groups 4-6 the background colour.
		 */
		private final Pattern fontColorTagPattern = Pattern.compile("<[Ff][Oo][Nn][Tt][ \t]+?[Ff][Gg][Cc][Oo][Ll][Oo][Rr]=\"#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})\".+?[Bb][Gg][Cc][Oo][Ll][Oo][Rr]=\"#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})\"[ \t]+?[Bb][Aa][Cc][Kk][Gg][Rr][Oo][Uu][Nn][Dd][ \t]*?>");

		private final Pattern anchorPattern = Pattern.compile("<[Aa][ \t]+?([Ii][Dd]|[Hh][Rr][Ee][Ff])=\"(.+?)\"[ \t]*?>");

		private final Pattern anchorDoublePattern = Pattern.compile("<[Aa][ \t]+?([Ii][Dd]|[Hh][Rr][Ee][Ff])=\"(.+?)\"[ \t]+?([Ii][Dd]|[Hh][Rr][Ee][Ff])=\"(.+?)\"[ \t]*?>");

		private final Pattern anchorClosePattern = Pattern.compile("</[Aa]>");

		private final Pattern autoTagPattern = Pattern.compile("<[Aa][Uu][Tt][Oo][Tt][Aa][Tt][Ee][Yy][Oo][Kk][Oo][ \t]+?[Vv][Aa][Ll][Uu][Ee]=\"(.+?)\"[ \t]*?>");

		/**
		 * Accepts one or two attributes, each either id="…" or previewonly, in either order.
		 */
		private final Pattern previewPattern = Pattern.compile("<[Pp][Rr][Ee][Vv][Ii][Ee][Ww][ \t]+?(([Ii][Dd]=\"(.+?)\"[ \t]*?)|([Pp][Rr][Ee][Vv][Ii][Ee][Ww][Oo][Nn][Ll][Yy][ \t]*?)){1,2}>");

		private final Pattern idAttrPattern = Pattern.compile("[Ii][Dd]=\"(.+?)\"");

		private final Pattern previewOnlyPattern = Pattern.compile("[Pp][Rr][Ee][Vv][Ii][Ee][Ww][Oo][Nn][Ll][Yy]");

		private final Pattern previewClosePattern = Pattern.compile("</[Pp][Rr][Ee][Vv][Ii][Ee][Ww]>");

		/**
		 * Group 1 is the headline name and group 2 the rest of the tag, which is searched for
		 * nopagenum.
		 */
		private final Pattern headlinePattern = Pattern.compile("<[Hh][Ee][Aa][Dd][Ll][Ii][Nn][Ee][ \t]+?[Nn][Aa][Mm][Ee]=\"(.*?)\"(.*?)>");
		/**
		 * Set by parseImageNote or parseNoteBlockEnd during measuring and taken by convertLine in
		 * place of a ※ note. It holds a gaiji character, a space or ideographic space for an
		 * inline image, or the raw note text.
		 */
		private String pendingText;

		/**
		 * The image scroll fields start as NOT_SCROLL so their getters return a value before any
		 * img tag is seen. figureEnd, headlineLevel and indentLevel start at -1, meaning none.
		 */
		public RendererAozora$AozoraLineAnalyzer(RendererAozora r, RendererAozora rR) {
			renderer = r;
			rendering = true;
			convertedText = null;
			pendingText = null;
			figureStart = 0;
			figureEnd = -1;
			headlineLevel = -1;
			indentLevel = -1;
			needsReset = false;
			imageScrollType = ImageScrollType.NOT_SCROLL;
			imageScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
			rendererRef = rR;
		}

		/// 直前にある同じ種別の文字の並びの開始位置を、変換後の文字位置に換算して返します。
		/// @param str 行の文字列
		/// @param ptr 現在の位置
		/// @param pos 変換後の文字位置
		final int runLengthBefore(String str, int ptr, int pos) {
			char ch;
			int cht;
			int s;
			int ptrt;
			ptrt = ptr;
			ptrt--;
			s = ptrt;

			ch = str.charAt(ptrt);
			cht = RendererAozora.access$700(ch, 0);
			while (ptrt > 0) {
				ptrt--;
				ch = str.charAt(ptrt);
				if (RendererAozora.access$700(ch, cht) != cht)
					break;
				s = ptrt;
			}
			return pos - (ptr - s);
		}

		/// 《ルビ》だけを処理する。
		private int parseRuby(String str, int ptr, int pos, int lastStarPos) {
			Matcher m;
			int rubyLen;

			rubyLen = 0;
			m = rubyPattern.matcher(str);
			if (m.find(ptr) && m.start(0) == ptr) {
				if (lastStarPos >= 0)
					this.tagPositions.add(lastStarPos);
				else
					this.tagPositions.add(-ptr);
				this.tagEnds.add(pos);
				this.tagValues.add(m.group(1));
				this.tagKinds.add(0);
				rubyLen = m.end(0) - m.start(0);
			}
			return rubyLen;
		}

		/// ［＃...］の注記を解析します。
		/// 計測時は読み飛ばすだけです。
		///
		/// @param str 行の文字列
		/// @param ptr 現在の位置
		/// @param pos 変換後の文字位置
		/// @param forMeasure 計測時はtrue
		/// @return 消費した文字数です
		private int parseNoteBlock(String str, int ptr, int pos, boolean forMeasure) throws IOException {
			Matcher m;
			int rangeLen;

			rangeLen = 0;
			m = bracketNotePattern.matcher(str);
			if (m.find(ptr) && m.start() == ptr) {
				rangeLen = m.end() - m.start();
				if (!forMeasure)
					this.parseImageNote(str, ptr, rangeLen, pos, false);
			} else {
				// XXX 正しくは閉じかっこを探すべき
				m = noteRangePattern.matcher(str);
				if (m.find(ptr) && m.start() == ptr) {
					rangeLen = m.end() - m.start();
					if (!forMeasure)
						this.parseImageNote(str, ptr, rangeLen, pos, false);
				}
			}
			return rangeLen;
		}

		/// タグを解析します。
		/// @param forMeasure 計測時はtrue
		private int parseTagWithMode(String str, int ptr, int pos, boolean forMeasure, int lastStarPos) {
			Matcher m;
			int tagLen;

			tagLen = 0;

			// Checked before the general font pattern because both begin with <font. Example:
			// fgcolor="#FF8000" gives r=255, g=128, b=0.
			m = fontColorTagPattern.matcher(str);
			if (m.find(ptr) && m.start(0) == ptr) {
				if (forMeasure) {
					tagLen = m.end(0) - m.start(0);
				} else {
					int r;
					int g;
					int b;
					r = Integer.parseInt(m.group(1), 16);
					g = Integer.parseInt(m.group(2), 16);
					b = Integer.parseInt(m.group(3), 16);
					Log.debug();
					this.fontColor = Color.rgb(r, g, b);
					this.hasFontColor = true;

					r = Integer.parseInt(m.group(4), 16);
					g = Integer.parseInt(m.group(5), 16);
					b = Integer.parseInt(m.group(6), 16);
					Log.debug();
					this.backgroundColor = Color.rgb(r, g, b);
					this.hasBackgroundColor = true;

					tagLen = m.end(0) - m.start(0);
				}
			} else {
				m = fontTagPattern.matcher(str);
				if (m.find(ptr) && m.start() == ptr) {
					tagLen = m.end() - m.start();
					if (!forMeasure) {
						Matcher m2;
						RendererAozora$AozoraAttributeMark attrMark;
						RendererAozora.FontType ft;
						int cl;
						boolean isColorChanged;
						int fontSize;

						// Begins from the current top of the attribute stack, so attributes the
						// tag does not mention are inherited.
						attrMark = RendererAozora$AozoraAttributeStack.access$000(this.rendererRef.attributeStack);
						ft = attrMark.fontType;
						cl = attrMark.color;
						isColorChanged = attrMark.bold;
						fontSize = attrMark.sizePercent;

						// Each attribute search is limited to this tag's span so that it cannot
						// pick up attributes from later tags on the line.
						m2 = colorTagPattern.matcher(str);
						m2.region(m.start(), m.end());
						if (m2.find()) {
							int r, g, b;
							r = Integer.parseInt(m2.group(1), 16);
							g = Integer.parseInt(m2.group(2), 16);
							b = Integer.parseInt(m2.group(3), 16);
							cl = Color.rgb(r, g, b);
							isColorChanged = true;
							Log.debug();
						}
						m2 = sizeTagPattern.matcher(str);
						m2.region(m.start(), m.end());
						if (m2.find()) {
							// size="150%" gives 150, stored as sizePercent.
							fontSize = Integer.parseInt(m2.group(1));
							Log.debug();
						}
						m2 = faceTagPattern.matcher(str);
						m2.region(m.start(), m.end());
						if (m2.find()) {
							final String faceVal;
							faceVal = m2.group(1);
							// Any face attribute resets the type to UNKNOWN unless it names mincho
							// or gothic. MIDASHI_MIN is chosen only when MPaint reports that the
							// font file exists.
							ft = RendererAozora.FontType.UNKNOWN;
							if (minchoFacePattern.matcher(faceVal).find()) {
								ft = RendererAozora.FontType.MINCHO;
							} else if (gothicFacePattern.matcher(faceVal).find()) {
								ft = RendererAozora.FontType.GOTHIC;
							} else if (MPaint.hasFontFile(MPaint.FontType.MIDASHI_MIN) && midashiFacePattern.matcher(faceVal).find()) {
								ft = RendererAozora.FontType.MIDASHI_MIN;
							}
							Log.debug();
						}
						// Pushes the new mark onto the shared stack, then records the new top at
						// pos in this line's attributeMarks.
						attrMark = new RendererAozora$AozoraAttributeMark(pos, ft, cl, isColorChanged, fontSize);
						RendererAozora$AozoraAttributeStack.access$200(this.rendererRef.attributeStack, attrMark);
						pushAttributeMark(pos);
					}
				} else {
					m = fontCloseTagPattern.matcher(str);
					if (m.find(ptr) && m.start(0) == ptr) {
						if (forMeasure) {
							tagLen = m.end(0) - m.start(0);
						} else {
							Log.trace();
							// Pops the stack before recording the mark, so text after </font> goes
							// back to the outer attributes.
							RendererAozora$AozoraAttributeStack.access$300(this.rendererRef.attributeStack);
							pushAttributeMark(pos);
							tagLen = m.end(0) - m.start(0);
						}
					} else {
						m = indexCaptionPattern.matcher(str);
						if (m.find(ptr) && m.start(0) == ptr) {
							if (forMeasure) {
								tagLen = m.end(0) - m.start(0);
							} else {
								String caption;
								caption = m.group(1);
								Log.debug();
								// The caption is sent only while rendering and when skipCaption is
								// off.
								if (rendering && !this.skipCaption) {
									RendererAozora.access$1400(rendererRef, lastStarPos, caption);
								}
								tagLen = m.end(0) - m.start(0);
							}
						} else {
							m = imageTagPattern.matcher(str);
							if (m.find(ptr) && m.start(0) == ptr) {
								if (forMeasure) {
									tagLen = m.end(0) - m.start(0);
								} else {
									tagLen = m.end(0) - m.start(0);

									String attrs = m.group(1);
									String fileName = null;
									String captionAttr = null;
									boolean noSpreadFlag = false;
									int imageWidth = 0;
									int imageHeight = 0;
									Matcher m3;
									// srcを取得する
									m3 = srcPattern.matcher(attrs);
									if (m3.find()) {
										fileName = m3.group(1);
									}
									// An img with the background keyword only stores its src in
									// linkTarget, and leaves every other figure field unchanged.
									if (backgroundPattern.matcher(attrs).find()) {
										Log.debug();
										this.linkTarget = fileName;
									} else {

										// nospreadを探す
										m3 = nospreadPattern.matcher(attrs);
										if (m3.find()) {
											noSpreadFlag = true;
										}

										// widthを探す
										m3 = widthPattern.matcher(attrs);
										// width="300" gives 300, and width="50%" gives -50, since
										// a percent sign makes the value negative.
										if (m3.find()) {
											imageWidth = Integer.parseInt(m3.group(1));
											if (m3.group(2).length() > 0) {
												// %表示のとき、widthがマイナスになる。
												imageWidth *= -1;
											}
										}

										// heightを探す
										m3 = heightPattern.matcher(attrs);
										if (m3.find()) {
											imageHeight = Integer.parseInt(m3.group(1));
											if (m3.group(2).length() > 0) {
												// %表示のとき、heightがマイナスになる。
												imageHeight *= -1;
											}
										}

										// 拡大スクロールタグを探す
										ImageScrollType imageScrollType = ImageScrollType.NOT_SCROLL;
										m3 = scrollPattern.matcher(attrs);
										if (m3.find()) {
											String scroll = m3.group(1);
											Log.debug();
											if (scroll.equalsIgnoreCase("landscape")) {
												imageScrollType = ImageScrollType.LANDSCAPE;
											} else if (scroll.equalsIgnoreCase("portrait")) {
												imageScrollType = ImageScrollType.PORTRAIT;
											} else if (scroll.equalsIgnoreCase("both")) {
												imageScrollType = ImageScrollType.BOTH;
											}
										}

										// スクロールの向きを探す
										ImageScrollDirectionType imageScrollDirection = ImageScrollDirectionType.NOT_SCROLL;
										m3 = scrollDirectionPattern.matcher(attrs);
										if (m3.find()) {
											String direction = m3.group(1);
											Log.debug();
											if (direction.equalsIgnoreCase("horizontal")) {
												imageScrollDirection = ImageScrollDirectionType.HORIZONTAL;
											} else if (direction.equalsIgnoreCase("vertical")) {
												imageScrollDirection = ImageScrollDirectionType.VERTICAL;
											}
										}

										// 右寄せ左寄せを探す
										FigureLayout.FigureAlign figureAlign = FigureLayout.FigureAlign.NORMAL;
										m3 = alignPattern.matcher(attrs);
										if (m3.find()) {
											String alignString = m3.group(1);
											Log.debug();
											if (alignString.equalsIgnoreCase("left")) {
												figureAlign = FigureLayout.FigureAlign.LEFT;
											} else if (alignString.equalsIgnoreCase("right")) {
												figureAlign = FigureLayout.FigureAlign.RIGHT;
											}
										}

										// 図版タイトルを探す
										m3 = captionAttrPattern.matcher(attrs);
										if (m3.find()) {
											captionAttr = m3.group(1);
											Log.debug();
										}
										// These fields are overwritten for each img tag.
										// access$200 clears only imageFile per line, so the other
										// fields keep their last values.
										this.figureAlign = figureAlign;
										this.imageFile = fileName;
										this.imageWidth = imageWidth;
										this.imageHeight = imageHeight;
										this.noSpread = noSpreadFlag;
										this.imageScrollType = imageScrollType;
										this.imageScrollDirection = imageScrollDirection;
										if (captionAttr != null) {
											this.caption = captionAttr;
											// A caption takes its style from the current stack
											// top, except that under the default mark its size
											// falls back to 65 percent.
											if (RendererAozora$AozoraAttributeStack.access$000(this.rendererRef.attributeStack) == RendererAozora$AozoraAttributeMark.DEFAULT) {
												this.captionFontSize = 65;
											} else {
												this.captionFontSize = RendererAozora$AozoraAttributeStack.access$000(this.rendererRef.attributeStack).sizePercent;
											}
											this.captionColor = RendererAozora$AozoraAttributeStack.access$000(this.rendererRef.attributeStack).color;
											this.captionFontType = RendererAozora$AozoraAttributeStack.access$000(this.rendererRef.attributeStack).fontType;
										} else {
											this.caption = null;
											this.captionFontSize = 65;
											this.captionColor = RendererAozora$AozoraAttributeMark.DEFAULT.color;
											this.captionFontType = RendererAozora$AozoraAttributeMark.DEFAULT.fontType;
										}
									}
								}
							} else {
								m = hrWidthPattern.matcher(str);
								if (m.find(ptr) && m.start(0) == ptr) {
									if (forMeasure) {
										tagLen = m.end(0) - m.start(0);
									} else {
										int indentSize;
										// Clamped to 0..100, so width="150%" stores 100 as
										// indentLevel.
										indentSize = Integer.parseInt(m.group(1));
										Log.debug();
										if (indentSize > 100)
											indentSize = 100;
										else if (indentSize < 0)
											indentSize = 0;
										this.indentLevel = indentSize;
										tagLen = m.end(0) - m.start(0);
									}
								} else {
									m = anchorDoublePattern.matcher(str);
									if (m.find(ptr) && m.start(0) == ptr) {
										if (forMeasure) {
											tagLen = m.end(0) - m.start(0);
										} else {
											// Each attribute is handled on its own. An href opens
											// a link tag (kind 2) and a link range (kind 6) at pos
											// with end -1, and an id is only collected into links.
											if (m.group(1).toLowerCase().equals("href")) {
												String linkVal;
												linkVal = m.group(2);
												Log.debug();
												this.tagPositions.add(pos);
												this.tagEnds.add(-1);
												this.tagValues.add(linkVal);
												this.tagKinds.add(2);
												this.rangeStarts.add(pos);
												this.rangeEnds.add(-1);
												this.rangeKinds.add(6);
											} else {
												// id属性、とりまrangeにしない
												String linkVal;
												linkVal = m.group(2);
												Log.debug();
												if (rendering) {
													this.links.add(linkVal);
												}
											}
											if (m.group(3).toLowerCase().equals("href")) {
												String linkVal;
												linkVal = m.group(4);
												Log.debug();
												this.tagPositions.add(pos);
												this.tagEnds.add(-1);
												this.tagValues.add(linkVal);
												this.tagKinds.add(2);
												this.rangeStarts.add(pos);
												this.rangeEnds.add(-1);
												this.rangeKinds.add(6);
											} else {
												// id属性、とりまrangeにしない
												String linkVal;
												linkVal = m.group(4);
												Log.debug();
												if (rendering) {
													this.links.add(linkVal);
												}
											}

											tagLen = m.end(0) - m.start(0);
										}
									} else {
										m = anchorPattern.matcher(str);
										if (m.find(ptr) && m.start(0) == ptr) {
											if (forMeasure) {
												tagLen = m.end(0) - m.start(0);
											} else {
												if (m.group(1).toLowerCase().equals("href")) {
													String linkVal;
													linkVal = m.group(2);
													Log.debug();
													this.tagPositions.add(pos);
													this.tagEnds.add(-1);
													this.tagValues.add(linkVal);
													this.tagKinds.add(2);
													this.rangeStarts.add(pos);
													this.rangeEnds.add(-1);
													this.rangeKinds.add(6);
												} else {
													// id属性、とりまrangeにしない
													String linkVal;
													linkVal = m.group(2);
													Log.debug();
													if (rendering) {
														this.links.add(linkVal);
													}
												}

												tagLen = m.end(0) - m.start(0);
											}
										} else {
											m = anchorClosePattern.matcher(str);
											if (m.find(ptr) && m.start(0) == ptr) {
												if (forMeasure) {
													tagLen = m.end(0) - m.start(0);
												} else {
													Log.trace();

													// a関係のstackから終了位置改修
													for (int i = tagPositions.size() - 1; i >= 0; i--) {
														if (tagKinds.get(i) == 2 && tagEnds.get(i) < 0) {
															tagEnds.set(i, pos);

															break;
														}
													}
													for (int i = rangeEnds.size() - 1; i >= 0; i--) {
														if (rangeKinds.get(i) == 6 && rangeEnds.get(i) < 0) {
															rangeEnds.set(i, pos);

															break;
														}
													}

													tagLen = m.end(0) - m.start(0);
												}
											} else {
												m = previewPattern.matcher(str);
												if (m.find(ptr) && m.start(0) == ptr) {
													if (forMeasure) {
														tagLen = m.end(0) - m.start(0);
													} else {
														String previewId = null;
														boolean previewMode = false;
														Matcher idAttrMatcher;
														Matcher previewMatcher;

														// IDを取得する
														idAttrMatcher = idAttrPattern.matcher(str);
														idAttrMatcher.region(m.start(0), m.end(0));
														if (idAttrMatcher.find()) {
															previewId = idAttrMatcher.group(1);
														}

														// previewOnlyを取得する
														int count = 0;
														previewMatcher = previewOnlyPattern.matcher(str);
														previewMatcher.region(m.start(0), m.end(0));
														while (previewMatcher.find()) {
															count++;
														}
														if (count > 0) {
															if (previewId != null) {
																// id値の中に現れたものは数えない
																int idCount = 0;
																previewMatcher = previewOnlyPattern.matcher(str);
																previewMatcher.region(idAttrMatcher.start(1), idAttrMatcher.end(1));
																while (previewMatcher.find()) {
																	idCount++;
																}
																if (count - idCount > 0) {
																	previewMode = true;
																}
															} else {
																previewMode = true;
															}
														}

														if (previewId != null) {
															if (previewMode) {
																Log.debug();
															} else {
																Log.debug();
															}
														} else {
															if (previewMode) {
																Log.trace();
															} else {
																// A preview tag with neither an id nor previewonly
																// is consumed without calling the renderer.
																Log.error("error preview tag is found. the tag has not previewonly and id attribute");
																return m.end(0) - m.start(0);
															}
														}

														if (rendering) {
															RendererAozora.access$1500(rendererRef, previewId, previewMode);
														}

														tagLen = m.end(0) - m.start(0);
													}
												} else {
													m = previewClosePattern.matcher(str);
													if (m.find(ptr) && m.start(0) == ptr) {
														if (forMeasure) {
															tagLen = m.end(0) - m.start(0);
														} else {
															Log.trace();

															if (rendering) {
																RendererAozora.access$1900(rendererRef);
															}

															tagLen = m.end(0) - m.start(0);
														}
													} else {
														m = headlinePattern.matcher(str);
														if (m.find(ptr) && m.start(0) == ptr) {
															if (forMeasure) {
																tagLen = m.end(0) - m.start(0);
															} else {
																String headlineString;
																String options;
																boolean noPageNumberFlag;
																headlineString = m.group(1);
																options = m.group(2);
																// Looks for the exact lowercase substring nopagenum
																// anywhere after the name attribute.
																if (options.indexOf("nopagenum") >= 0) {
																	noPageNumberFlag = true;
																} else {
																	noPageNumberFlag = false;
																}
																this.noPageNumber = noPageNumberFlag;
																this.headlineName = headlineString;
																tagLen = m.end(0) - m.start(0);
															}
														} else {
															m = autoTagPattern.matcher(str);
															if (m.find(ptr) && m.start(0) == ptr) {
																if (forMeasure) {
																	tagLen = m.end(0) - m.start(0);
																} else {
																	if (rendering) {
																		int length;
																		// The value must be decimal digits for
																		// Integer.parseInt. It is passed to the renderer as
																		// a length.
																		length = Integer.parseInt(m.group(1));
																		Log.debug();
																		RendererAozora.access$1200(rendererRef, lastStarPos, length);
																	}
																	tagLen = m.end(0) - m.start(0);
																}
															} else {
																m = pbrTagPattern.matcher(str);
																if (m.find(ptr) && m.start(0) == ptr) {
																	// A pbr tag is consumed in every mode, but it sets a
																	// page break only when applying, while rendering,
																	// with extended syntax on.
																	if (!forMeasure && rendering && renderer.extendedSyntax) {
																		this.hasPageBreak = true;
																	}
																	tagLen = m.end(0) - m.start(0);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return tagLen;
		}

		/// 指定位置にある最後の属性マークを返します。なければnull
		static RendererAozora$AozoraAttributeMark access$000(RendererAozora$AozoraLineAnalyzer analyzer, int pos) {
			int size = analyzer.attributeMarks.size();
			RendererAozora$AozoraAttributeMark found = null;
			for (int ptr = 0; ptr < size; ptr++) {
				RendererAozora$AozoraAttributeMark att = analyzer.attributeMarks.get(ptr);
				if (att.position == pos)
					found = att;
			}
			return found;
		}

		/// 1行を解析し、表示用の文字列を返します。
		static String access$200(RendererAozora$AozoraLineAnalyzer analyzer, String line, int prevTextLen) throws IOException {
			analyzer.tagPositions = new ArrayList<>();
			analyzer.tagEnds = new ArrayList<>();
			analyzer.tagValues = new ArrayList<>();
			analyzer.tagKinds = new ArrayList<>();
			analyzer.rangeStarts = new ArrayList<>();
			analyzer.rangeEnds = new ArrayList<>();
			analyzer.rangeKinds = new ArrayList<>();
			analyzer.attributeMarks = new ArrayList<>();
			analyzer.links = new ArrayList<>();
			analyzer.imageFile = null;
			analyzer.linkTarget = null;
			analyzer.headlineName = null;
			analyzer.noPageNumber = false;
			analyzer.fontColor = Color.BLACK;
			analyzer.hasFontColor = false;
			analyzer.backgroundColor = Color.WHITE;
			analyzer.hasBackgroundColor = false;
			analyzer.hasPageBreak = false;
			analyzer.centerPage = false;
			analyzer.headlineLevel = -1;
			// A one-line indent (figureEnd -2) and a deferred 字下げ終わり both take effect here, at the
			// start of the following line.
			if (analyzer.figureEnd < -1 || analyzer.needsReset) {
				analyzer.figureStart = 0;
				analyzer.figureEnd = -1;
				analyzer.needsReset = false;
			}
			analyzer.indentLevel = -1;

			// The measuring pass runs first, so the loop below sees gaiji already substituted and
			// dashes already rewritten.
			String str = analyzer.convertLine(line, prevTextLen);
			int strLen = str.length();
			int textLen = 0;
			StringBuilder s = new StringBuilder();
			// The longest run of auto tate-chu-yoko characters, as allowed by the renderer for
			// this line.
			int maxAutoLen = RendererAozora.access$800(analyzer.rendererRef, prevTextLen);
			int ptr = 0;
			int autoLen = 0;
			int rubyBasePos = -1;
			while (ptr < strLen) {
				char ch = str.charAt(ptr);
				int tagLen;
				switch (ch) {
				case '<':
					// textLen is the text position the tag applies to; prevTextLen goes along as
					// the final argument.
					tagLen = analyzer.parseTag(str, ptr, textLen, prevTextLen);
					break;
				case 0x300A://《
					// With extended syntax, 《》 becomes ruby even without ｜, using the deferred
					// negative start. Otherwise it needs a preceding ｜. rubyBasePos is cleared
					// after any 《, so a ｜ base serves only the next 《.
					if (analyzer.rendererRef.extendedSyntax) {
						tagLen = analyzer.parseRuby(str, ptr, textLen, rubyBasePos);
					} else if (rubyBasePos >= 0) {
						tagLen = analyzer.parseRuby(str, ptr, textLen, rubyBasePos);
					} else {
						tagLen = 0;
					}
					rubyBasePos = -1;
					break;
				case 0xFF3B: // ［
					tagLen = analyzer.parseNoteBlock(str, ptr, textLen, false);
					break;
				case 0xFF5C: { //｜
					Matcher m = analyzer.rubyWithBasePattern.matcher(str);
					// The ｜ is dropped only when a full ｜base《ruby》 follows; its text position
					// becomes the ruby base start.
					if (m.find(ptr) && m.start(0) == ptr) {
						tagLen = 1;
					} else {
						tagLen = 0;
					}
					if (tagLen > 0) {
						rubyBasePos = textLen;
					}
					break;
				}
				default:
					tagLen = 0;
					break;
				}
				// Line break characters are always dropped, even when no markup matched.
				if (ch == '\r' && ptr + 1 < strLen && str.charAt(ptr + 1) == '\n') {
					tagLen = 2;
				} else if (ch == '\n' || ch == '\r') {
					tagLen = 1;
				}
				if (tagLen > 0) {
					ptr += tagLen;
					continue;
				}
				// 自動縦中横の対象文字の並びを範囲として記録する
				if (RendererAozora.isAutoTateChuYokoChar(ch) && ch != '\r' && ch != '\n') {
					autoLen++;
					if (autoLen <= maxAutoLen) {
						char next = '\0';
						if (ptr + 1 < strLen) {
							next = str.charAt(ptr + 1);
						}
						if (ptr + 1 == strLen
								|| ptr + 1 < strLen && (next == '<' || next == 0xFF5C || next == 0x300A || next == 0xFF3B)) {
							analyzer.rangeStarts.add(textLen - autoLen + 1);
							analyzer.rangeEnds.add(textLen + 1);
							analyzer.rangeKinds.add(0);
						}
					}
				} else {
					// Runs longer than maxAutoLen get no range at all.
					if (autoLen > 0 && autoLen <= maxAutoLen) {
						analyzer.rangeStarts.add(textLen - autoLen);
						analyzer.rangeEnds.add(textLen);
						analyzer.rangeKinds.add(0);
					}
					autoLen = 0;
				}
				s.append(ch);
				textLen++;
				ptr++;
			}
			analyzer.convertedText = s.toString();
			// 親文字の開始位置が負値のルビは、直前の同じ種別の文字の並びから開始位置を求める
			int size = analyzer.tagPositions.size();
			for (int i = 0; i < size; i++) {
				if (analyzer.tagPositions.get(i) < 0) {
					if (analyzer.tagEnds.get(i) - 1 < 0) {
						analyzer.tagPositions.set(i, 0);
					} else {
						analyzer.tagPositions.set(i,
								analyzer.runLengthBefore(str, -analyzer.tagPositions.get(i), analyzer.tagEnds.get(i)));
					}
				}
			}
			return analyzer.convertedText;
		}
		
		/**
		 * The measuring pass copies tags, notes and ｜base《ruby》 pairs through unchanged for
		 * access$200 to parse. It replaces ※ notes and rewrites dashes, quotes and repeat marks.
		 * ambiguousLoc is the index of the 《 that belongs to the last ｜.
		 */
		final String convertLine(String str, int prevTextLen) throws IOException {

			StringBuilder s;
			int strLen;
			int tagLen;
			int textLen;
			char ch;
			int ptr;
			int ambiguousLoc;

			ambiguousLoc = -1;

			// 変換後の文字列を作るためのBuffer
			s = new StringBuilder();
			strLen = str.length();
			// 入力文字列の位置
			ptr = 0;
			// テキストの長さ
			textLen = 0;
			// コード変換処理
			while (ptr < strLen) {
				ch = str.charAt(ptr);
				tagLen = 0;
				switch (ch) {
				case 0xFF5C://｜
					int[] vals = new int[2];
					Matcher m = rubyWithBasePattern.matcher(str);
					if (m.find(ptr) && m.start(0) == ptr) {
						vals[0] = m.end(0) - m.start(0);
						vals[1] = m.end(1) - m.start(1);
					} else {
						vals[0] = 0;
						vals[1] = 0;
					}
					if (vals[0] > 0) {
						// Example: "｜漢字《かんじ》" at ptr 0 has a base length of 2, so ambiguousLoc is
						// 3, the index of 《.
						ambiguousLoc = ptr + vals[1] + 1;
						tagLen = 1;
						s.append(ch);
						break;
					}
					break;

				case 0x203B://※
					// When parseNoteBlockEnd matches, the note is replaced by pendingText: a gaiji
					// character, a space for an inline image, or the note text, which is then
					// parsed again in the second pass.
					tagLen = parseNoteBlockEnd(str, ptr, textLen);
					if (tagLen > 0) {
						if (pendingText != null) {
							s.append(pendingText);
							textLen += pendingText.length();
							pendingText = null;
						} else {
							s.append(ch);
						}
					}
					break;

				case 0x300A://《
					// The whole 《…》 of a ｜ pair is copied at once, so characters inside the ruby
					// are not rewritten. Any other 《 falls through and is appended as a plain
					// character.
					if (ptr == ambiguousLoc) {
						Matcher rubyMatcher = rubyPattern.matcher(str);
						if (rubyMatcher.find(ptr) && rubyMatcher.start(0) == ptr) {
							tagLen = rubyMatcher.end(0) - rubyMatcher.start(0);
						} else {
							tagLen = 0;
						}
						if (tagLen > 0)
							s.append(str.substring(ptr, ptr + tagLen));
						ambiguousLoc = -1;
						break;
					}
					break;

				case 0x2015 :// 0x2015 HORIZONTAL BAR
					tagLen = 0;

					// 全角ダッシュ対応
					// 全角ダッシュの連続は罫線扱いする
					int section_len;

					// A run of two or more U+2015 becomes the same number of U+2500 box-drawing
					// characters, so "――" becomes "──". A single bar passes through unchanged.
					section_len = 0;
					while (ptr+section_len < strLen){
						if (str.charAt(ptr+section_len) == 0x2015){
							section_len++;
						}else{
							break;
						}
					}
					if (section_len > 1){
						for (int i = 0; i < section_len; i++) {
							s.append((char) 0x2500);
						}
						ch = '─';
						tagLen = section_len;
						textLen += section_len;
					}
					break;

				case 0x30FC :// 長音記号対応
					tagLen = 0;

					// 長音記号の連続は罫線扱いする
					section_len = 0;
					while (ptr+section_len < strLen){
						if (str.charAt(ptr+section_len) == 0x30FC){
							section_len++;
						}else{
							break;
						}
					}
					if (section_len > 1){
						for (int i = 0; i < section_len; i++) {
							s.append((char) 0x2500);
						}
						ch = '─';
						tagLen = section_len;
						textLen += section_len;
					}
					break;

				case 0x201C :// “
					// When the setting is off the quote is appended unchanged by the default path.
					if (this.renderer.useVerticalQuotes) {
						ch = 0x301D;
					}
					break;
				case 0x201D :// ”
					if (this.renderer.useVerticalQuotes) {
						ch = 0x301F;
					}
					break;
				case 0xFF0F : // ／ 縦ものの繰り返し記号を対応
					if (this.renderer.useKunojiten) {
						// くの字点
						if (ptr + 1 < strLen && str.charAt(ptr + 1) == 0xFF3C) {

							tagLen = 1;
							ch = 0x3033;
							s.append(ch);
							textLen += tagLen;
						} else
						// 濁点付きくの字点
						if (ptr + 1 < strLen && str.charAt(ptr + 1) == 0x2033) {

							tagLen = 2;
							ch = 0x3034;
							s.append(ch);
							textLen += tagLen;
						}
					}
					break;
				case 0xFF3C : // ＼ 縦もの繰り返し記号を対応
					if (this.renderer.useKunojiten) {
						if (ptr > 0 && (str.charAt(ptr - 1) == 0xFF0F
								|| str.charAt(ptr - 1) == 0x2033)) {

							tagLen = 1;
							ch = 0x3035;
							s.append(ch);
							textLen += tagLen;
						}
					}
					break;

				case '<' : // <
					// A '<' that starts no known tag gets length 0 and is kept as text.
					tagLen = measureTag(str, ptr, textLen, prevTextLen);
					if (tagLen > 0) {
						s.append(str.substring(ptr,ptr+tagLen));
					}
					break;

				case 0xFF3B : // ［
					// Notes are only measured here. They are copied verbatim so that
					// parseNoteBlock can apply them in the second pass.
					tagLen = parseNoteBlock(str, ptr, textLen, true);
					if (tagLen > 0) {
						s.append(str, ptr, ptr + tagLen);
					}
					break;

				// CR, LF and CRLF are dropped from the output.
				case '\n' :
					tagLen = 1;
					break;
				case '\r' :
					if (ptr + 1 < str.length() && str.charAt(ptr + 1) == '\n') {
						tagLen = 2;
					} else {
						tagLen = 1;
					}
					break;

				}

				if (tagLen > 0) {
					ptr += tagLen;
					continue;
				}
				s.append(ch);
				textLen += 1;
				ptr += 1;
			}
			return s.toString();
		}

		/**
		 * Reuses the stack top when it already sits at pos, and otherwise copies it with pos as
		 * the new position, so every recorded mark is positioned at pos.
		 */
		private void pushAttributeMark(int pos) {
			RendererAozora$AozoraAttributeMark attrMark;
			attrMark = RendererAozora$AozoraAttributeStack.access$000(this.rendererRef.attributeStack);
			if (pos != attrMark.position)
				attrMark = new RendererAozora$AozoraAttributeMark(pos, attrMark);
			attributeMarks.add(attrMark);
		}

		/// ［＃...］注記の中身を解釈します。
		/// lastStarPos は変換後の文字位置
		private void parseImageNote(String str, int ptr, int len, int lastStarPos, boolean forMeasure) throws IOException {
			Matcher m;

			// 画像のファイル名を探す
			m = imageFilePattern.matcher(str);
			m.region(ptr, ptr + len);
			if (m.find()) {
				if (!forMeasure) {
					imageFile = m.group(1);
				} else {
					// In measure mode a second file name in the same note is joined with a comma,
					// for example "a.png,b.png".
					String fileName = m.group(1);
					if (m.find()) {
						// マルチの場合カンマで区切った文字列が返る
						fileName = String.format("%s,%s", fileName, m.group(1));
					}
					// 画像の位置をtagPositionsに記録する
					this.tagPositions.add(lastStarPos);
					this.tagEnds.add(lastStarPos + 1);
					this.tagValues.add(fileName);
					this.tagKinds.add(1);
					RendererAozora.InlineImageInfo image = RendererAozora.access$1100(this.rendererRef, fileName);
					// The image's one character in the text becomes a half-width or a full-width
					// space, depending on what RendererAozora.access$1600 reports for the image.
					if (RendererAozora.access$1600(this.rendererRef, image)) {
						this.pendingText = " ";
					} else {
						this.pendingText = "　";
					}
				}
			} else {
				// 改ページを探す
				m = pageBreakPattern.matcher(str);
				m.region(ptr, ptr + len);
				if (m.find()) {
					this.hasPageBreak = true;
				} else {
					// 中央ページを探す
					int off;
					off = str.indexOf("ページの左右中央", ptr);

					if (off >= 0 && off < ptr + len) {
						this.centerPage = true;
					} else {
						int tatenyokoLen;
						Matcher m2;

						tatenyokoLen = 0;

						// 面区点の開始位置を探す
						int s = -1;

						// s points just past 水準. Example: "第3水準1-85-6" gives kuten "1-85-6".
						off = str.indexOf("水準", ptr);
						if (off >= 0) {
							s = off + 2;
						}

						// Without 水準, the first "1-" or "2-" from ptr is used. The hit counts only
						// if it lies inside this note.
						if (s < 0) {
							off = str.indexOf("1-", ptr);
							if (off >= 0) {
								s = off + 0;
							}
						}

						if (s < 0) {
							off = str.indexOf("2-", ptr);
							if (off >= 0) {
								s = off + 0;
							}
						}

						if (s >= 0 && s < ptr + len) {//あった
							// kutenはあるか
							m2 = numberPattern.matcher(str);
							m2.region(s, ptr + len);
							if (m2.find()) {

								String kuten = m2.group(1);

								JISX0213UnicodeDB db = JISX0213UnicodeDB.getInstance(this.renderer.context);
								ArrayList<Integer> arr = db.findUnicodesByKuten(kuten);
								if (arr != null && arr.size() > 0) {
									int[] ca = new int[1];
									ca[0] = arr.get(0);
									// new String(int[],0,1) keeps code points outside the BMP
									// intact. Only the first code point found is used.
									this.pendingText = new String(ca, 0, 1);
									tatenyokoLen = 1;
								} else {
									// ゼロ埋めした面区点で再検索する
									m2 = datePattern.matcher(kuten);
									if (m2.find()) {
										int year = Integer.parseInt(m2
												.group(1));
										int month = Integer.parseInt(m2
												.group(2));
										int day = Integer.parseInt(m2
												.group(3));
										arr = db.findUnicodesByKuten(String
												.format("%d-%02d-%02d", year,
														month, day));
										if (arr != null && arr.size() > 0) {
											int[] ca = new int[1];
											ca[0] = arr.get(0);
											this.pendingText = new String(ca,
													0, 1);
											tatenyokoLen = 1;
										}
									}
								}
							}
						}

						boolean kukeiMode;
						kukeiMode = false;
						// 外字でなければ字下げ類を探す
						if (tatenyokoLen == 0) {
							// A ここから note earlier in the same string defers the reset through
							// needsReset. Otherwise the indent is cleared at once.
							off = str.indexOf("ここで字下げ終わり", ptr);
							if (off >= 0 && off < ptr + len) {
								// 字下げ終了
								m = kokokaraFoldPattern.matcher(str);
								m.region(0, ptr);
								m2 = kokokaraLinebreakPattern.matcher(str);
								m2.region(0, ptr);
								Matcher m3 = kokokaraEndPattern.matcher(str);
								m3.region(0, ptr);
								if (m.find() || m2.find() || m3.find()) {
									this.needsReset = true;
									kukeiMode = true;
								} else {
									figureStart = 0;
									figureEnd = -1;
									kukeiMode = true;
								}
							} else {
								// 「ここから2字下げ」「ここから改行天付き、折り返して1字下げ」「ここから2字下げ、折り返して3字下げ」
								m = kokokaraFoldPattern.matcher(str);
								m.region(ptr, ptr + len);
								if (m.find()) {
									// 「ここから2字下げ、折り返して3字下げ」
									figureStart = m.group(1).charAt(0)
											- 0xFF11 + 1;
									figureEnd = m.group(2).charAt(0)
											- 0xFF11 + 1;
									kukeiMode = true;
								} else {
									m = kokokaraLinebreakPattern.matcher(str);
									m.region(ptr, ptr + len);
									if (m.find()) {
										figureStart = 0;
										figureEnd = m.group(1).charAt(0)
												- 0xFF11 + 1;
										kukeiMode = true;
									} else {
										m = kokokaraEndPattern.matcher(str);
										m.region(ptr, ptr + len);
										if (m.find()) {
											figureStart = m.group(1).charAt(0)
													- 0xFF11 + 1;
											figureEnd = -1;
											kukeiMode = true;
										} else {
											m = fullwidthDigitsKudarePattern.matcher(str);
											m.region(ptr, ptr + len);

											if (m.find()) {
												// 全角数字+字下げ
												figureStart = m.group(1).charAt(0) - 0xFF11 + 1;
												// -2 makes this indent apply to the current line
												// only; access$200 clears it on the next call.
												figureEnd = -2;
												kukeiMode = true;

											} else {
												// Alignment notes set headlineLevel: 地付き gives 0,
												// 地からN字上げ gives N, and 中寄せ gives -9999.
												off = str.indexOf("地付き", ptr);
												if (off >= 0 && off < ptr + len) {
													// 地付き
													headlineLevel = AOZORA_HEADLINE_LEVEL_CHITSUKI;
													kukeiMode = true;
												} else {

													m = chiKaraPattern.matcher(str);
													m.region(ptr, ptr + len);
													if (m.find()) {
														// 地からN字上げ
														headlineLevel = m.group(1).charAt(0) - 0xFF11 + 1;
														kukeiMode = true;
													} else {
														off = str.indexOf("中寄せ", ptr);
														if (off >= 0 && off < ptr + len) {
															// 中寄せ
															headlineLevel = AOZORA_HEADLINE_LEVEL_CHUOYOSE;
															kukeiMode = true;
														}
													}
												}
											}
										}
									}
								}
							}
						}

						Matcher m3;
						// 外字でも字下げ類でもなければ範囲指定を探す
						if (tatenyokoLen == 0 && !kukeiMode) {
							m3 = indentNotePattern.matcher(str);
							m3.region(ptr, ptr + len);
							if (m3.find()) {
								// 「○○」に×××］ - group(1)=○○
								if (m3.group(2).indexOf("縦中横") >= 0) {
									markRange(str, ptr, lastStarPos, m3.group(1), 0);
								} else {
									if (!rendering) {
										String val = m3.group(2);
										int range_type = -1;

										// 白丸傍点 is tested before 丸傍点, and that before 傍点, because
										// each later word is contained in the earlier ones.
										if (val.indexOf("白丸傍点") >= 0)
											range_type = 1;
										else if (val.indexOf("丸傍点") >= 0)
											range_type = 2;
										else if (val.indexOf("傍点") >= 0)
											range_type = 3;
										else if (val.indexOf("傍線") >= 0)
											range_type = 4;
										else if (val.indexOf("太字") >= 0)
											range_type = 5;

										if (range_type >= 0) {
											markRange(str, ptr, lastStarPos, m3.group(1), range_type);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		/// index[0]より後ろで開始位置がposのタグを探し、見つかればその添字をindex[0]に入れます。
		static boolean access$500(RendererAozora$AozoraLineAnalyzer analyzer, int pos, int[] index) {
			int size = analyzer.tagPositions.size();
			for (int ptr = index[0] + 1; ptr < size; ptr++) {
				if (pos == analyzer.tagPositions.get(ptr)) {
					index[0] = ptr;
					return true;
				}
			}
			return false;
		}

		/// 範囲マーキングを実行します。
		/// 縦中横のときは、重なっている種別0の範囲を取り除きます。
		/// @param lastStarPos どこからはじまってたか
		/// @param markText マークテキスト
		/// @param range_type マークタイプ
		/// @return 成功したらtrue
		private boolean markRange(String str, int ptr, int lastStarPos, String markText, int range_type) throws IOException {
			// convertLineでコード変換する
			markText = convertLine(markText, 0);

			int sNum;
			int eNum;
			int length;

			length = markText.length();

			// マークテキストを後ろから探す
			for (sNum = lastStarPos - length; sNum >= 0; sNum--) {
				int sNumt;
				sNumt = str.indexOf(markText, sNum);
				if (sNumt >= 0 && sNumt < ptr)
					break;
			}
			if (sNum < 0) {
				return false;
			}
			eNum = sNum + length;

			// For 縦中横, each covered position removes at most one overlapping kind-0 range, so the
			// automatic ranges give way to the noted one.
			if (range_type == 0) {
				for (int i = sNum; i < eNum; i++) {
					int count = this.rangeStarts.size();
					for (int j = 0; j < count; j++) {
						int orgStart = this.rangeStarts.get(j);
						int orgEnd = this.rangeEnds.get(j);
						if (orgStart <= i && i < orgEnd) {
							// 種別0の範囲なら取り除く
							if (this.rangeKinds.get(j) == 0) {
								this.rangeStarts.remove(j);
								this.rangeEnds.remove(j);
								this.rangeKinds.remove(j);
								break;
							}
						}
					}
				}
			}

			this.rangeStarts.add(sNum);
			this.rangeEnds.add(eNum);
			this.rangeKinds.add(range_type);
			return true;
		}

		/**
		 * Returns the kind of the first range containing i, or 0 when none does. A kind-0 range
		 * returns its negated length instead, so [4,6) gives -2.
		 */
		static int access$600(RendererAozora$AozoraLineAnalyzer analyzer, int i) {
			int cnt;
			cnt = analyzer.rangeStarts.size();
			for (int ptr = 0; ptr < cnt; ptr++) {
				int t0 = analyzer.rangeStarts.get(ptr);
				int t1 = analyzer.rangeEnds.get(ptr);
				if (t0 <= i && i < t1) {
					int t2 = analyzer.rangeKinds.get(ptr);
					// 縦中横は範囲の長さを負値で返す
					if (t2 == 0) {
						t2 = -(t1 - t0);
					}
					return t2;
				}
			}

			return 0;
		}

		/**
		 * Matches a ※［＃…］ that starts exactly at pos and lets parseImageNote measure it with
		 * textLength as its position.
		 */
		private int parseNoteBlockEnd(String line, int pos, int textLength) throws IOException {
			int tagLen;
			char ch;
			int ptr;

			tagLen = 0;

			Matcher m;
			m = noteBlockPattern.matcher(line);
			if (m.find(pos) && m.start() == pos) {
				tagLen = m.end() - m.start();
			}

			if (tagLen > 0) {
				parseImageNote(line, pos, tagLen, textLength, true);
				// When the note produced replacement text, the scan from just after ※［ counts
				// nested ［ and ］ until the outer bracket closes, and the length runs up to that
				// point.
				if (this.pendingText != null) {
					// 対応する閉じかっこまで読み飛ばす
					int level = 1;
					ptr = pos + 2;
					while (level > 0) {
						ch = line.charAt(ptr++);
						if (ch == 0xFF3B) {
							level++;
						} else if (ch == 0xFF3D) {
							level--;
						}
					}
					tagLen = ptr - pos;
				} else {
					// Otherwise the raw note, ※ included, becomes the replacement text so that it
					// survives into the second pass.
					this.pendingText = line.substring(pos, pos + tagLen);
				}
			}
			return tagLen;
		}

		private int measureTag(String line, int pos, int textLength, int lastLabelLen) {
			return parseTagWithMode(line, pos, textLength, true, lastLabelLen);
		}

		final int parseTag(String line, int pos, int textLength, int lastLabelLen) {
			return parseTagWithMode(line, pos, textLength, false, lastLabelLen);
		}

		private static final int AOZORA_HEADLINE_LEVEL_CHUOYOSE = -9999;
		private static final int AOZORA_HEADLINE_LEVEL_CHITSUKI = 0;

		/// 返却値[0]は開始位置、[1]は終了位置
		static int[] access$1000(RendererAozora$AozoraLineAnalyzer analyzer, int index) {
			int[] r = new int[2];
			r[0] = analyzer.tagPositions.get(index);
			r[1] = analyzer.tagEnds.get(index);

			return r;
		}

		static String access$1100(RendererAozora$AozoraLineAnalyzer analyzer, int index) {
			return analyzer.tagValues.get(index);
		}

		static int access$1300(RendererAozora$AozoraLineAnalyzer analyzer, int index) {
			return analyzer.tagKinds.get(index);
		}

		/// 指定位置の範囲情報を返します。
		/// [0]は縦中横の長さ(負値)または範囲種別、[1]は太字、[2]はリンク
		static int[] access$1600(RendererAozora$AozoraLineAnalyzer analyzer, int pos) {
			int[] result = {0, 0, 0};
			for (int ptr = analyzer.rangeStarts.size() - 1; ptr >= 0; ptr--) {
				int t0 = analyzer.rangeStarts.get(ptr);
				int t1 = analyzer.rangeEnds.get(ptr);
				if (t0 <= pos && pos < t1) {
					int t2 = analyzer.rangeKinds.get(ptr);
					if (t2 == 5) {
						result[1] = 1;
					} else if (t2 == 6) {
						result[2] = 1;
					} else if (t2 == 0) {
						result[0] = -(t1 - t0);
					} else {
						result[0] = t2;
					}
				}
			}
			return result;
		}

		static ArrayList<String> access$2100(RendererAozora$AozoraLineAnalyzer analyzer) {
			return analyzer.links.size() > 0 ? analyzer.links : null;
		}

		/**
		 * && binds tighter than ||, so the result is true for a NORMAL-aligned image or for any
		 * page break.
		 */
		static boolean access$2200(RendererAozora$AozoraLineAnalyzer analyzer) {
			return analyzer.imageFile != null && analyzer.figureAlign == FigureLayout.FigureAlign.NORMAL || analyzer.hasPageBreak;
		}

		/**
		 * The tag count that bounds the index arguments of access$1000, access$1100 and
		 * access$1300.
		 */
		static int access$2700(RendererAozora$AozoraLineAnalyzer analyzer) {
			return analyzer.tagPositions.size();
		}

		/** 図用の画像ファイル名です。 */
		String imageFile;

		public final int getImageWidth() {
			return this.imageWidth;
		}

		public final int getImageHeight() {
			return this.imageHeight;
		}

		public final boolean isNoSpread() {
			return this.noSpread;
		}

		public final FigureLayout.FigureAlign getFigureAlign() {
			return this.figureAlign;
		}

		public final ImageScrollType getImageScrollType() {
			return this.imageScrollType;
		}

		public final ImageScrollDirectionType getImageScrollDirection() {
			return this.imageScrollDirection;
		}

		/** タイトル用キャプション */
		private String caption;

		/** キャプションのフォントサイズ */
		private int captionFontSize;

		/** キャプションの色 */
		private int captionColor;

		/** キャプションのフォントタイプ */
		private RendererAozora.FontType captionFontType;

		/** 画像幅。パーセントで指定された場合は負値となります。 */
		private int imageWidth;

		/** 画像高さ。パーセントで指定された場合は負値となります。 */
		private int imageHeight;

		/** 段抜き指定 */
		private boolean noSpread;

		/** 配置 */
		FigureLayout.FigureAlign figureAlign;

		/** 画像の拡大の有無 */
		private ImageScrollType imageScrollType;

		/** スクロールの向き */
		private ImageScrollDirectionType imageScrollDirection;

		/**
		 * The caption is null when the last img tag had no caption attribute. The style getters
		 * then return 65 and the default mark's colour and font type.
		 */
		public final String getCaption() {
			return this.caption;
		}

		public final int getCaptionFontSize() {
			return this.captionFontSize;
		}

		public final int getCaptionColor() {
			return this.captionColor;
		}

		public final RendererAozora.FontType getCaptionFontType() {
			return this.captionFontType;
		}

	}
