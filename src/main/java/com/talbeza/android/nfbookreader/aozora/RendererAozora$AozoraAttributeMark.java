/*
 * Holds an immutable text-attribute record tied to a character position: font type, color, bold
 * flag and size percent. The copying constructor gives the new mark its own position but takes
 * every attribute from a source mark, or from DEFAULT when the source is null, so styling carries
 * forward to a new position.
 */
package com.talbeza.android.nfbookreader.aozora;

final class RendererAozora$AozoraAttributeMark
{
	/**
	 * Fallback used when there is no source mark or stack entry; it sits at position 0 with the
	 * UNKNOWN font type, not bold, at 100 percent size.
	 */
	public static final RendererAozora$AozoraAttributeMark DEFAULT;
	final RendererAozora.FontType fontType;
	final int position;
	final int color;
	final boolean bold;
	final int sizePercent;

	static
	{
		final int position = 0;
		final RendererAozora.FontType unknown = RendererAozora.FontType.UNKNOWN;
		int color = -16777216;
		DEFAULT = new RendererAozora$AozoraAttributeMark(position, unknown, color, false, 100);
	}

	public RendererAozora$AozoraAttributeMark(final int position, final RendererAozora$AozoraAttributeMark source)
	{
		RendererAozora$AozoraAttributeMark base;
		if (source != null)
		{
			base = source;
		}
		else
		{
			base = RendererAozora$AozoraAttributeMark.DEFAULT;
		}
		this.position = position;
		this.fontType = base.fontType;
		this.color = base.color;
		this.bold = base.bold;
		this.sizePercent = base.sizePercent;
	}

	public RendererAozora$AozoraAttributeMark(final int position, final RendererAozora.FontType fontType, int color, boolean bold, int sizePercent)
	{
		this.position = position;
		this.fontType = fontType;
		this.color = color;
		this.bold = bold;
		this.sizePercent = sizePercent;
	}
}
