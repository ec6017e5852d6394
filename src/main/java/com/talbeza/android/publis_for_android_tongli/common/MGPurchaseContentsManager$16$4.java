/*
 * Adds to missing every contentsId key of contents, or only those absent from sharedCache unless
 * includeAll is set. All fields must be assigned before run, which returns the size of the whole
 * missing list.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

class MGPurchaseContentsManager$16$4 implements MGContentsManager$ContentsListOperationRunner
{
	boolean includeAll;
	Map contents;
	List<String> missing;

	@Override
	public final int run(final List currentList)
	{
		for (String contentsId : (Set<String>) contents.keySet())
		{
			if (includeAll || MGContentsManager.sharedCache.getItem(contentsId) == null)
			{
				missing.add(contentsId);
			}
		}

		return missing.size();
	}
}
