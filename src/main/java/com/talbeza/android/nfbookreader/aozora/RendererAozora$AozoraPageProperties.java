/*
 * Collects page-level settings that each new page copies in its constructor: centering, header
 * text and visibility, label, and spacing and alignment values that count only when their flags
 * are set.
 */
package com.talbeza.android.nfbookreader.aozora;

final class RendererAozora$AozoraPageProperties
{
	public boolean centered;
	public boolean headerHidden;
	public String headerText;
	public int spacing;
	public String label;
	public boolean hasSpacing;
	public boolean hasAlignment;
	public int alignment;
	
	private RendererAozora$AozoraPageProperties()
	{
		this.centered = false;
		this.headerText = null;
		this.headerHidden = false;
		this.label = null;
		this.hasSpacing = false;
		this.hasAlignment = false;
	}

	RendererAozora$AozoraPageProperties(final byte b)
	{
		this();
	}
	
	/**
	 * Clears the per-page settings but keeps headerText and headerHidden, so those carry over to
	 * later pages.
	 */
	public final void reset()
	{
		this.centered = false;
		this.label = null;
		this.hasSpacing = false;
		this.hasAlignment = false;
	}
}
