/*
 * Index entry for a PDF bookmark, adding an expanded flag and a depth that start as false and 0.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.Index;

public class RendererPdf$PdfIndex extends Index
{
	public boolean expanded;
	public int depth;
	
	public RendererPdf$PdfIndex(int page, String title)
	{
		super(page, new int[3], title);
		
		expanded = false;
		depth = 0;
	}
	
}
