/*
 * A mutable request for the cover decoder that names the contents item whose cover to decode and
 * the key to store the result under.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;

public class SearchView$SearchCategoryListAdapter$CoverDecodeRequest
{

    MGOnlineContentsListItem item;
    String key;

    public SearchView$SearchCategoryListAdapter$CoverDecodeRequest()
    {
    }
}
