/*
 * Callbacks for the start, boolean result and end of content analysis.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;

public interface PageView$AnalysisListener extends EventListener
{
	void onAnalysisStart();
	
	void onAnalysisResult(boolean flag);
	
	void onAnalysisEnd();
}
