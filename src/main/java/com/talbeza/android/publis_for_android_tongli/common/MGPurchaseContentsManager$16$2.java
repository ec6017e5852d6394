/*
 * Turns the user-dependent sync response into a Result for the listener. With resultCode 0 it
 * parses the body, adds entries for related ids found online, writes through $16$2$1 and
 * $16.access$000, and grades the two change counts. When notifyOnFinish is set it resets the cache
 * or ends the list update, then posts $16$2$2 to the main thread. The listener is called directly
 * afterwards.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.util.UserContentsJsonTools;
import com.talbeza.android.publis_for_android_tongli.common.util.UserContentsJsonTools$UserContentsDependedListParser;
import com.talbeza.android.publis_for_android_tongli.common.util.UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSONException;

class MGPurchaseContentsManager$16$2 implements MGTaskManager$GetContentsListConnectionListener
{
	final MGPurchaseContentsManager$16 outer;

	final boolean notifyOnFinish;
	final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener listener;

	MGPurchaseContentsManager$16$2(
			final MGPurchaseContentsManager$16 outer,
			final boolean notifyOnFinish,
			final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener listener)
	{
		this.outer          = outer;
		this.notifyOnFinish = notifyOnFinish;
		this.listener       = listener;
	}

	@Override
	public final void onContentsListResult(
            final int resultCode,
			final byte[] body,
			String responseAuthToken)
	{
		// These defaults mean a failure, so a parse error that breaks out of case 0 is reported as
		// RESULT_NG_WITH_NETWORK with isUserDependedSync false.
		MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_NETWORK;
		boolean isUserDependedSync = false;

		switch (resultCode)
		{
			case 0:
				final Map<String, UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem> contents = new HashMap<>();
				try
				{
					final UserContentsJsonTools$UserContentsDependedListParser parser = UserContentsJsonTools.createDependedListParser(body);
					while (parser.hasNext())
					{
						final UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem item = parser.next();
						// Only available entries that name at least one related id are kept, keyed
						// by contentsId; a later entry with the same id replaces the earlier one.
						if (item != null && item.available && !item.relatedIds.isEmpty())
						{
							contents.put(item.contentsId, item);
						}
					}
					parser.close();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					break;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					break;
				}

				// 依存関係もつくっとく
				final List<String> keys = new ArrayList<>();
				// Keys are copied first because the loop adds to contents; adding to a HashMap
				// while iterating its key set would throw ConcurrentModificationException.
				keys.addAll(contents.keySet());
				for (final String key : keys)
				{
					final UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem item = contents.get(key);
					// Entries without a last date do not spread to their related ids.
					if (item == null || item.lastDate == null)
					{
						continue;
					}

					for (final String parentId : (List<String>) item.relatedIds)
					{
						if (contents.containsKey(parentId)) {           //変更されたレコードに含まれている場合
                            continue;
                        }

                        final MGOnlineContentsListItem content = MGContentsManager.getOnlineContentsItem(parentId);

                        // A related id that exists online gets an entry with this entry's user
                        // info, last date, availability and pending tag, the online item's rating
                        // and version, an empty related list, and this key. Keys are a snapshot
                        // and the new entry names no related ids, so it is not expanded further;
                        // the first key naming an id wins.
                        if (content != null) {
                            contents.put(parentId, new UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem(
									parentId, item.userInfo, null, content.getRatingString(),
									content.getVersion(), item.lastDate, item.available, new ArrayList<String>(0), key, item.pendingTag));
						}
					}
				}
				final int dbChanges = MGContentsManager.runContentsListWrite(new MGPurchaseContentsManager$16$2$1(this, contents));
				final int cacheChanges = MGPurchaseContentsManager$16.access$000(outer, contents, notifyOnFinish);
				// Either count positive gives RESULT_OK, and both zero gives RESULT_OK_NOUPDATE
				// with the token replaced by "200". Otherwise, for example dbChanges -1 with
				// cacheChanges 0, the result is RESULT_NG_WITH_DATABASE.
				if (dbChanges > 0 || cacheChanges > 0)
				{
					result             = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK;
					isUserDependedSync = true;
				}
				else if (dbChanges == 0 && cacheChanges == 0)
				{
					result             = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK_NOUPDATE;
					responseAuthToken  = "200";
					isUserDependedSync = true;
				}
				else
				{
					result             = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_DATABASE;
					isUserDependedSync = false;
				}
				break;
			case 3:
				result             = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK_NOUPDATE;
				isUserDependedSync = true;
				break;
			default:
				result             = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_NETWORK;
				isUserDependedSync = false;
		}

		// A successful sync resets the cache; a failure only ends the list update.
		if (notifyOnFinish)
		{
			if (isUserDependedSync)
			{
				MGContentsManager.resetCache();
			}
			else
			{
				MGPurchaseContentsManager.endUpdateContentsList();
			}
			outer.manager.mainThreadHandler.post(new MGPurchaseContentsManager$16$2$2(this, result, resultCode));
		}

		final MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
		// The response carries the token string, possibly replaced above, as its resultCode.
		response.resultCode = responseAuthToken;
		Log.i("PUBLIS", "MGPurchaseContentsManager$requestUserDependedSync() end result=" + result);
		listener.onSyncResult(result, response);
	}
}
