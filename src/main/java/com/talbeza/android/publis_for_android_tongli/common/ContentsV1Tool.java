/*
 * Parses a version-1 contents-list JSON and writes its entries into the database and the online
 * item cache in batches of 20 entries. updateContentsFromJson decodes the bytes, stores
 * json_version in jsonVersion, and hands one WriteRunner per batch to MGContentsManager.updateDb.
 * Each runner records jsonVersion as the LIST_JSONVER preference and calls
 * addContentsListAndDeleteDbIfNecessary for its index range. That method checks each entry map,
 * logs and skips malformed ones, and passes an MGOnlineContentsListItem plus a DB-store record to
 * cacheOnlineItem. jsonVersion is shared mutable state, so it has to be set before any runner of a
 * call runs.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.util.SearchUtils;
import com.talbeza.android.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

import org.json.JSONException;

class ContentsV1Tool {
	/**
	 * Version id compared with each runner's versionId: already cached entries are skipped only
	 * when the two match, and an empty append-only update copies page contents only when they
	 * differ.
	 */
	public static int currentVersion = 0;

	final MGContentsManager contentsManager;

	final MGDatabaseManager databaseManager;

	final OnlineContentsItemCache itemCache;

	final ReentrantReadWriteLock.ReadLock readLock;

	final ReentrantReadWriteLock.WriteLock writeLock;

	final MGOnlineContentsListItem$CoverBitmapRendere coverBitmapRenderer;

	/**
	 * Assigned by updateContentsFromJson before its batches run, then written to the LIST_JSONVER
	 * preference by every WriteRunner of that call.
	 */
	String jsonVersion;

	ContentsV1Tool(MGContentsManager contentsManager, MGDatabaseManager databaseManager, OnlineContentsItemCache itemCache,
			ReentrantReadWriteLock.ReadLock readLock, ReentrantReadWriteLock.WriteLock writeLock,
			MGOnlineContentsListItem$CoverBitmapRendere coverBitmapRenderer) {
		this.contentsManager = contentsManager;
		this.databaseManager = databaseManager;
		this.itemCache = itemCache;
		this.readLock = readLock;
		this.writeLock = writeLock;
		this.coverBitmapRenderer = coverBitmapRenderer;
	}

	// Writes one batch of the contents list inside a database transaction.
	static class WriteRunner implements MGDatabaseManager$WriteTransactinableRunner {
		final ContentsV1Tool tool;

		/**
		 * True only for the first batch of a call, so clearResumeTarget runs once per update.
		 */
		final boolean useTransaction;

		/**
		 * Set when the contents list is empty and the JSON has an empty_v1_json key; no entries
		 * are written then.
		 */
		final boolean appendOnly;

		/**
		 * With endIndex this forms the half-open range of contentsList the batch covers; endIndex
		 * may run past the list size.
		 */
		final int startIndex;

		final int versionId;

		final ArrayList contentsList;

		final int endIndex;

		final boolean emptyV1Json;

		final SimpleDateFormat dateFormat;

		final SimpleDateFormat deliverDateFormat;

		final Pattern pattern;

		WriteRunner(ContentsV1Tool tool, boolean useTransaction, boolean appendOnly, int startIndex, int versionId, ArrayList contentsList, int endIndex, boolean emptyV1Json, SimpleDateFormat dateFormat, SimpleDateFormat deliverDateFormat, Pattern pattern) {
			this.tool = tool;
			this.useTransaction = useTransaction;
			this.appendOnly = appendOnly;
			this.startIndex = startIndex;
			this.versionId = versionId;
			this.contentsList = contentsList;
			this.endIndex = endIndex;
			this.emptyV1Json = emptyV1Json;
			this.dateFormat = dateFormat;
			this.deliverDateFormat = deliverDateFormat;
			this.pattern = pattern;
		}

		@Override
		public final int run(SQLiteDatabase database) {
			int ret;
			try {
				if (this.useTransaction) {
					this.tool.databaseManager.clearResumeTarget(database);
				}

				this.tool.databaseManager.setPreferenceAlias("LIST_JSONVER", this.tool.jsonVersion);
				if (!this.appendOnly) {
					if (this.startIndex == 0) {
						// Drop cached items of this version before the first batch is written.
						this.tool.itemCache.operate(new OnlineContentsItemCache.CacheOperator() {
							@Override
							public final void operate(Map items, Map otherItems) {
								Iterator iterator = items.values().iterator();
								while (iterator.hasNext()) {
									// Removal goes through the iterator so the map can change
									// while it is walked; items whose height differs from
									// versionId stay.
									if (((MGOnlineContentsListItem) iterator.next()).height == versionId) {
										iterator.remove();
									}
								}
							}
						});
					}
					this.tool.addContentsListAndDeleteDbIfNecessary(this.contentsList, this.startIndex, this.endIndex, this.emptyV1Json, this.versionId, database, this.dateFormat, this.deliverDateFormat, this.pattern);
				} else if (this.versionId != ContentsV1Tool.currentVersion) {
					// An empty list flagged empty_v1_json writes no entries; for a version other
					// than currentVersion the contents are copied by copyContentsForPage instead.
					this.tool.databaseManager.copyContentsForPage(database, this.versionId);
				}

				// Reached only when every step above completed without an exception.
				database.setTransactionSuccessful();
				ret = 1;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e("PUBLIS", "addContentsListNoDeleteDb SQLexception received" + e);
				ret = 0;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("PUBLIS", "addContentsListNoDeleteDb exception received" + e);
				ret = 0;
			}

			if (ret == 1) {
				return MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_OK);
			} else {
				return MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
			}
		}
	}

	/**
	 * Walks contentsList from startIndex up to the smaller of endIndex and the list size, so a
	 * 45-entry list with range 40 to 60 handles indices 40 to 44. An entry missing content_id,
	 * name, price, currency, both cover_url and thumbnail, or a version when it has no
	 * sub_contents is logged and skipped; optional fields keep the defaults set at the top of the
	 * loop. One store object is refilled for each entry.
	 */
	private void addContentsListAndDeleteDbIfNecessary(ArrayList contentsList, int startIndex, int endIndex, boolean emptyV1Json, int versionId, SQLiteDatabase database, SimpleDateFormat dateFormat, SimpleDateFormat deliverDateFormat, Pattern pattern) {
		MGOnlineContentsListItemForDBStore store = new MGOnlineContentsListItemForDBStore();
		for (int index = startIndex; index < contentsList.size() && index < endIndex; index++) {
			String description = null;
			long coverTimestamp = 0L;
			String serial = null;
			String author2 = null;
			int rating = 0;
			String genre = null;
			String previewUrl = null;
			Date freeStartDate = null;
			Date freeEndDate = null;
			int sortCode = 0;
			Date deliverStartDate = null;
			String productId = null;
			boolean downloadComplete = false;
			Date lastDate = null;
			boolean lookInside = false;
			int formatType = 1;
			ArrayList subContents = null;
			boolean preserved = false;
			Map contents = (Map) contentsList.get(index);

			if (!contents.containsKey("content_id")) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() contents id not found");
				continue;
			}
			String contentId = (String) contents.get("content_id");
			if (contentId.length() == 0) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() contents id lenght is 0");
				continue;
			}

			// An entry already cached for the current version is left as it is; for other versions
			// the cached item only supplies download state, last date and pending flag further
			// down.
			MGOnlineContentsListItem cachedItem = itemCache.getItem(contentId);
			if (cachedItem != null && versionId == currentVersion) {
				continue;
			}

			String contentVersion;
			// Entries with sub_contents get the fixed version 1.0.0 and keep formatType 1 without
			// reading latest_versions.
			if (!contents.containsKey("sub_contents")) {
				if (!contents.containsKey("latest_versions")) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() not found latest_version");
					continue;
				}
				Map latestVersions = (Map) contents.get("latest_versions");
				String versionFormat = null;
				// The first key of CONTENT_FORMATS present in latest_versions wins, so that
				// array's order sets priority.
				for (String key : SLIM_CONFIG.CONTENT_FORMATS) {
					if (latestVersions.containsKey(key)) {
						versionFormat = key;
						break;
					}
				}
				if (versionFormat == null) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() vformat == null");
					continue;
				}
				BigDecimal version = (BigDecimal) latestVersions.get(versionFormat);
				if (version == null) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() version == null");
					continue;
				}
				// The numeric version is truncated with intValue before formatting through the
				// pattern; an empty result skips the entry.
				contentVersion = MGContentsManager.formatVersion(version.intValue(), pattern);
				if (contentVersion == null || contentVersion.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() content_vertion == null or lenght is 0");
					continue;
				}
				formatType = MGContentsManager.contentFormatToType(versionFormat);
			} else {
				contentVersion = "1.0.0";
			}

			if (!contents.containsKey("name")) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() title not found");
				continue;
			}
			String title = (String) contents.get("name");
			if (title.length() == 0) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() title lenght is 0");
				continue;
			}

			if (contents.containsKey("description")) {
				description = (String) contents.get("description");
			}

			String coverUrl;
			// cover_url wins over thumbnail, and an empty cover_url skips the entry instead of
			// falling back to thumbnail.
			if (contents.containsKey("cover_url")) {
				coverUrl = (String) contents.get("cover_url");
				if (coverUrl.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() content_cover_url's lenght is 0");
					continue;
				}
			} else {
				if (!contents.containsKey("thumbnail")) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() thumbnail not found");
					continue;
				}
				coverUrl = (String) contents.get("thumbnail");
				if (coverUrl.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() content_thumbnail's lenght is 0");
					continue;
				}
			}

			if (contents.containsKey("cover_timestamp")) {
				coverTimestamp = DateUtils.parseTime((String) contents.get("cover_timestamp"));
			}

			if (!contents.containsKey("price")) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() content_price not found");
				continue;
			}
			// The price is kept as BigDecimal text, so 0 gives "0" but 0.00 gives "0.00"; the
			// product id check below compares with "0" literally.
			String price = ((BigDecimal) contents.get("price")).toString();
			if (price.length() == 0) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() price's length is 0");
				continue;
			}

			if (!contents.containsKey("currency")) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() currrency not found");
				continue;
			}
			String currency = (String) contents.get("currency");
			if (currency.length() == 0) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() currrency's lenght is 0");
				continue;
			}
			// currencyType is 0 for JPY and 1 for every other currency.
			int currencyType = 0;
			if (!currency.equals("JPY")) {
				currencyType = 1;
			}

			// Groups are added in TAG_GROUP_TYPES order, not JSON order; each type is looked up by
			// its lower-cased name, except PDF_SETTINGS, which uses the key PDF_settings.
			ArrayList tagGroups = new ArrayList();
			if (contents.containsKey("tags")) {
				LinkedHashMap tags = (LinkedHashMap) contents.get("tags");
				List tagKeys = new ArrayList(tags.keySet());
				for (SLIM_CONFIG.TagGroupType type : SLIM_CONFIG.TAG_GROUP_TYPES) {
					String key = type.toString().toLowerCase();
					if (key.equalsIgnoreCase(SLIM_CONFIG.TagGroupType.PDF_SETTINGS.toString())) {
						key = "PDF_settings";
					}
					if (tagKeys.contains(key)) {
						ArrayList infos = new ArrayList();
						Map tagMap = (Map) tags.get(key);
						try {
							MGContentsManager.collectTagGroups(tagMap, infos);
						} catch (ClassCastException e) {
							// After a cast failure the group is still added, with the infos list
							// as it stands.
							e.printStackTrace();
						}
						tagGroups.add(new MGOnlineContentsListItem$TagGroup(type, infos));
					}
				}
			}

			if (contents.containsKey("serial")) {
				serial = (String) contents.get("serial");
			}

			String author;
			// An empty author is stored as null, the same as a missing one.
			if (!contents.containsKey("author") || (author = (String) contents.get("author")).length() == 0) {
				author = null;
			}

			if (contents.containsKey("author2")) {
				author2 = SearchUtils.normalize((String) contents.get("author2"));
			}

			if (contents.containsKey("rating")) {
				// rating and volume arrive as strings; a non-numeric value throws
				// NumberFormatException, which ends the whole batch with NG in run.
				rating = Integer.valueOf((String) contents.get("rating"));
			}

			String title2;
			if (contents.containsKey("name2")) {
				title2 = SearchUtils.normalize((String) contents.get("name2"));
			} else {
				title2 = null;
			}

			if (contents.containsKey("content_genre")) {
				genre = (String) contents.get("content_genre");
			}

			if (contents.containsKey("preview_url")) {
				previewUrl = (String) contents.get("preview_url");
			}

			String description2;
			if (contents.containsKey("description2")) {
				description2 = (String) contents.get("description2");
			} else {
				description2 = null;
			}

			if (contents.containsKey("content_free_period")) {
				// The period is two yyyyMMdd values joined by one or more hyphens; any other part
				// count leaves both dates null, and a parse failure of either resets both.
				String[] period = ((String) contents.get("content_free_period")).split("[-]+");
				if (period.length == 2) {
					try {
						freeStartDate = dateFormat.parse(period[0]);
						freeEndDate = dateFormat.parse(period[1]);
					} catch (ParseException e) {
						e.printStackTrace();
						freeStartDate = null;
						freeEndDate = null;
					}
				}
			}

			int volume;
			if (contents.containsKey("volume")) {
				volume = Integer.valueOf((String) contents.get("volume"));
			} else {
				// -1 marks a missing volume.
				volume = -1;
			}

			if (contents.containsKey("sort_code")) {
				sortCode = ((BigDecimal) contents.get("sort_code")).intValue();
			}

			if (contents.containsKey("deliver_start_date")) {
				try {
					deliverStartDate = deliverDateFormat.parse((String) contents.get("deliver_start_date"));
				} catch (ParseException e) {
					// An unparsable delivery date stays null without skipping the entry.
					e.printStackTrace();
				}
			}

			if (contents.containsKey("android_product_id")) {
				productId = (String) contents.get("android_product_id");
				// An empty product id skips the entry, while a missing one only logs when the
				// price is not "0"; the entry is kept with a null product id.
				if (productId.length() == 0) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() product_id's length is 0");
					continue;
				}
			} else if (!price.equals("0")) {
				Log.w("PUBLIS", "ContentsV1Tool : addContentsListAndDeleteDbIfNecessary() product_id not found");
			}

			// The contents type comes from the first non-empty CONTENT_TYPE tag group.
			MGOnlineContentsListItem$ContentsType contentsType = MGOnlineContentsListItem$ContentsType.none;
			if (!tagGroups.isEmpty()) {
				for (Object element : tagGroups) {
					MGOnlineContentsListItem$TagGroup group = (MGOnlineContentsListItem$TagGroup) element;
					if (group.type == SLIM_CONFIG.TagGroupType.CONTENT_TYPE && group.infos != null && group.infos.length != 0) {
						contentsType = MGOnlineContentsListItem.parseContentsType(group.infos[0].name);
						break;
					}
				}
			}

			boolean available = true;
			if (contents.containsKey("available")) {
				// Defaults to available when the key is absent.
				available = (Boolean) contents.get("available");
			}

			// cachedItem can be non-null here only when versionId differs from currentVersion,
			// since the current-version case was skipped earlier.
			if (cachedItem != null) {
				downloadComplete = cachedItem.isDownloadComplete();
				lastDate = cachedItem.getLastDate();
				preserved = cachedItem.hasPendingTag();
			}

			// Only a look_inside value whose integer part is 1 turns it on.
			if (contents.containsKey("look_inside") && ((BigDecimal) contents.get("look_inside")).intValue() == 1) {
				lookInside = true;
			}

			if (contents.containsKey("sub_contents")) {
				subContents = (ArrayList) contents.get("sub_contents");
			}

			String parentId;
			if (contents.containsKey("parent_id")) {
				parentId = (String) contents.get("parent_id");
			} else {
				// Sentinel stored when the entry has no parent.
				parentId = "PARENT_ID_NONE";
			}

			// The item is built first so the store can take its download state, last date and
			// downloaded flag; cacheOnlineItem receives both with the batch's database.
			MGOnlineContentsListItem item = new MGOnlineContentsListItem(contentId, title, title2, coverTimestamp, description, description2, price, currencyType, serial, volume, author, author2, rating, genre, sortCode, deliverStartDate, contentsType, parentId, tagGroups, available, downloadComplete, lastDate, lookInside, formatType, versionId, coverBitmapRenderer, databaseManager, subContents, preserved, readLock, writeLock);
			store.fillFields(contentId, productId, parentId, title, title2, coverUrl, coverTimestamp, description, description2, price, currencyType, item.isDownloadComplete(), contentVersion, serial, volume, author, author2, rating, genre, previewUrl, item.getLastDate(), freeStartDate, freeEndDate, item.isDownloaded(), sortCode, deliverStartDate, tagGroups, available, formatType, versionId, subContents, preserved);
			contentsManager.cacheOnlineItem(database, emptyV1Json, item, store);
		}
	}

	/**
	 * Returns RESULT_NG for null data, undecodable JSON or a top level that is not an object;
	 * RESULT_CANCEL when cancelled before a batch starts; the first non-OK batch result;
	 * RESULT_CONTENT_EMPTY when all batches succeeded on an empty list; otherwise RESULT_OK.
	 */
	final MGContentsManager$UpdateDbResult updateContentsFromJson(byte[] data, boolean emptyV1Json, MGTaskManager$Cancellable cancellable, boolean useTransaction, int versionId) {
		MGContentsManager$UpdateDbResult result;
		Map json;
		if (data != null) {
			try {
				json = (Map) JSON.decode(new ByteArrayInputStream(data));
			} catch (net.arnx.jsonic.JSONException e) {
				e.printStackTrace();
				return MGContentsManager$UpdateDbResult.RESULT_NG;
			} catch (IOException e) {
				e.printStackTrace();
				return MGContentsManager$UpdateDbResult.RESULT_NG;
			} catch (ClassCastException e) {
				e.printStackTrace();
				return MGContentsManager$UpdateDbResult.RESULT_NG;
			}

			this.jsonVersion = (String) json.get("json_version");
			ArrayList contentsList = (ArrayList) json.get("contents");
			boolean hasEmptyV1Json = json.containsKey("empty_v1_json");
			boolean isEmpty = contentsList.isEmpty();
			System.gc();
			boolean appendOnly;
			int count;
			// An empty list still runs one batch: with empty_v1_json it only copies page contents,
			// without it the batch drops cached items of this version and writes no entries.
			if (isEmpty && hasEmptyV1Json) {
				appendOnly = true;
				count = 1;
			} else {
				appendOnly = false;
				if (isEmpty) {
					count = 1;
				} else {
					count = contentsList.size();
				}
			}

			Pattern pattern = MGContentsManager.getVersionPattern();
			// The formats and pattern are created once per call and shared by all of its batches.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat deliverDateFormat = DateUtils.getFormat();
			result = MGContentsManager$UpdateDbResult.RESULT_OK;

			// Contents are written in batches of 20 per transaction.
			for (int start = 0; start < count; start += 20) {
				// Cancellation is checked only between batches, so batches already passed to
				// updateDb are not undone.
				if (cancellable != null && cancellable.isTaskCancelled()) {
					Log.w("PUBLIS", "ContentsV1Tool : addContentsListNoDeleteDb cancelled return UpdateDbResult.RESULT_CANCEL");
					return MGContentsManager$UpdateDbResult.RESULT_CANCEL;
				}

				// For 45 entries the batches cover 0 to 20, 20 to 40 and 40 to 60, and the last
				// one stops at index 44 inside the entry loop.
				int end = start + 20;
				WriteRunner runner = new ContentsV1Tool.WriteRunner(this, useTransaction, appendOnly, start, versionId, contentsList, end, emptyV1Json, dateFormat, deliverDateFormat, pattern);
				result = this.contentsManager.updateDb(emptyV1Json, end % 20 * 2 == 0, runner);
				// The first failing batch stops the loop and its result is returned.
				if (result != MGContentsManager$UpdateDbResult.RESULT_OK) {
					break;
				}

				// Only the first batch clears the resume target.
				useTransaction = false;
			}

			if (result == MGContentsManager$UpdateDbResult.RESULT_OK) {
				if (isEmpty) {
					return MGContentsManager$UpdateDbResult.RESULT_CONTENT_EMPTY;
				}

				result = MGContentsManager$UpdateDbResult.RESULT_OK;
			}

			return result;
		} else {
			return MGContentsManager$UpdateDbResult.RESULT_NG;
		}
	}
}
