/*
 * Represents a table-of-contents entry for this renderer: it passes the level and title to Index
 * with the location {position, 0, 0}, and keeps the position and an enabled flag in mutable public
 * fields.
 */
package com.talbeza.android.nfbookreader.aozora;

import com.talbeza.android.nfbookreader.Index;

public class RendererAozora$AozoraIndex extends Index
{
	final RendererAozora renderer;
	public int position;
	public boolean enabled;
	
	public RendererAozora$AozoraIndex(final RendererAozora renderer, final int level, final int position, final String title, final boolean enabled)
	{
		super(level, new int[] { position, 0, 0 }, title);
		this.renderer = renderer;
		this.position = position;
		this.enabled = enabled;
	}
}
