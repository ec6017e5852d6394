/*
 * CacheOperator that compares text-to-speech tag groups between cached items and incoming items
 * with the same contentsId. Each call appends exactly one Boolean to changes: true at the first
 * difference, or false when none is found. Cached items with no incoming counterpart are skipped,
 * and changes must be set before operate runs.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 読み上げ（TEXTTOSPEECH）タグに差分があるかどうかを changes に格納する
 */
class MGPurchaseContentsManager$16$3 implements OnlineContentsItemCache.CacheOperator
{
	ArrayList<Boolean> changes;

	@Override
	public final void operate(final Map currentMap, final Map addingMap)
	{
		for (final MGOnlineContentsListItem cachedItem : (Collection<MGOnlineContentsListItem>) currentMap.values())
		{
			final MGOnlineContentsListItem listItem = (MGOnlineContentsListItem) addingMap.get(cachedItem.getContentsId());
			if (listItem == null)
			{
				continue;
			}

			final MGOnlineContentsListItem$TagGroupInfo[] cachedTags = cachedItem.getTagGroupInfos(SLIM_CONFIG.TagGroupType.TEXTTOSPEECH);
			final MGOnlineContentsListItem$TagGroupInfo[] listTags   = listItem.getTagGroupInfos(  SLIM_CONFIG.TagGroupType.TEXTTOSPEECH);

			// Both sides lacking the tag group counts as equal; exactly one side lacking it counts
			// as a change.
			if (cachedTags == null && listTags == null)
			{
				continue;
			}
			else if (cachedTags != null && listTags != null)
			{
				if (cachedTags.length != listTags.length)
				{
					// レコードが一致しない場合は変化したものと見做す
					changes.add(true);
					return;
				}

				// Equal lengths with every cached tag name found in the new item count as no change.
				for (MGOnlineContentsListItem$TagGroupInfo tag : cachedTags)
				{
					// Only the presence of each cached name is checked, not the order of the tags.
					if (!listItem.hasTagInfo(SLIM_CONFIG.TagGroupType.TEXTTOSPEECH, tag.name))
					{
						// 読み上げ可否フラグが一致しなかった場合は変化したものと見做す
						changes.add(true);
						return;
					}
				}
			}
			else
			{
				changes.add(true);
				return;
			}
		}

		changes.add(false);
	}
}
