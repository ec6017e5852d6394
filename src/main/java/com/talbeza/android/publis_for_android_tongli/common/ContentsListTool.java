/*
 * Turns a parsed contents-list array, where each element is a map of string keys, into list items
 * and their database rows. The constructor captures the managers, item cache, lock pair and cover
 * renderer that every created item shares. `jsonVersion` is saved as a preference by the
 * `ContentsListTool$1` runner, which calls the static method for one index range inside a
 * transaction. For each entry the method checks required keys and skips the entry with a warning
 * when one is missing or empty. It then derives version, format, purchase state, tags and dates,
 * merges state from a cached item, fills a reused store and passes both to `cacheOnlineItem`.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.util.SearchUtils;
import com.talbeza.android.util.DateUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

class ContentsListTool {
    
    private final Context context;
    final MGContentsManager contentsManager;
    final MGDatabaseManager databaseManager;
    final OnlineContentsItemCache itemCache;
    /**
     * Both lock halves are handed unchanged to every `MGOnlineContentsListItem` created by the
     * static method.
     */
    final ReentrantReadWriteLock.ReadLock readLock;
    final ReentrantReadWriteLock.WriteLock writeLock;    
    final MGOnlineContentsListItem$CoverBitmapRendere coverBitmapRenderer;
    
    /** JSON のバージョン。 */
    String jsonVersion;    
    
    ContentsListTool(Context context, MGContentsManager contentsManager, MGDatabaseManager databaseManager,
    		OnlineContentsItemCache itemCache, ReentrantReadWriteLock.ReadLock readLock,
    		ReentrantReadWriteLock.WriteLock writeLock, MGOnlineContentsListItem$CoverBitmapRendere coverBitmapRenderer){
    	this.context = context;
    	this.contentsManager = contentsManager;
    	this.databaseManager = databaseManager;
    	this.itemCache = itemCache;
    	this.readLock = readLock;
    	this.writeLock = writeLock;
    	this.coverBitmapRenderer = coverBitmapRenderer;
    }

    /**
     * コンテンツリストの startIndex から endIndex までの商品を DB に登録する。
     */
    @SuppressWarnings("unchecked")
    static void addContentsListAndDeleteDbIfNecessary(ContentsListTool contentsListTool, ArrayList contentsList,
            int startIndex, int endIndex, boolean deleteDbIfNecessary, SQLiteDatabase userDb,
            SimpleDateFormat dateFormat, SimpleDateFormat deliverDateFormat, String resolution,
            Pattern versionPattern) throws ParseException {
        // One store object is reused for every entry; `fillFields` prepares it right before each
        // `cacheOnlineItem` call.
        MGOnlineContentsListItemForDBStore store = new MGOnlineContentsListItemForDBStore();
        Map<String, Object> contentsMap;
        // Processes indices from `startIndex` inclusive up to the smaller of `endIndex` and the
        // list size, both exclusive. For example, `startIndex` 0, `endIndex` 50 and a size of 30
        // visit indices 0 to 29.
        for (int idx = startIndex; idx < contentsList.size() && idx < endIndex; idx++) {
            // These locals are declared inside the loop, so defaults such as format 1, rating 0
            // and null dates reset for each entry.
            String contentsVersion = null;
            int format = 1;
            String title;
            String title2;
            String coverImageUrl;
            long coverImageTimestamp = 0L;
            String description;
            String description2 = null;
            int currency;
            boolean purchased;
            String seriesName;
            int seriesVolume;
            String author;
            String author2 = null;
            int rating = 0;
            String genre;
            String preview = null;
            Date freeStartDate = null;
            Date freeEndDate = null;
            String productId = null;
            int sortCode;
            Date deliverStartDate;
            Date purchasedDate = null;
            ArrayList<MGOnlineContentsListItem$TagGroup> tagGroupList = new ArrayList<MGOnlineContentsListItem$TagGroup>();
            boolean lookInside = false;
            boolean resumeBroken = false;

            contentsMap = (Map<String, Object>) contentsList.get(idx);

            if (!contentsMap.containsKey("content_id")) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() contents id not found");
                continue;
            }
            String contentsId = (String) contentsMap.get("content_id");
            if (contentsId.length() == 0) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() contents id lenght is 0");
                continue;
            }

            // An entry with `sub_contents` skips the `latest_versions` lookup entirely, so its
            // format keeps the default of 1.
            if (contentsMap.containsKey("sub_contents")) {
                contentsVersion = "1.0.0";    // 子商品のバージョンは固定値にする
            } else {
                String latestVersionKey = null;

                if (!contentsMap.containsKey("latest_versions")) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() not found latest_version");
                    continue;
                }

                Map<String, Object> latestMap = (Map<String, Object>) contentsMap.get("latest_versions");
                // The order of SLIM_CONFIG.CONTENT_FORMATS decides which format wins. Only the
                // first one found is checked for the resolution; later formats are not tried.
                for (String key : SLIM_CONFIG.CONTENT_FORMATS) {
                    if (latestMap.containsKey(key)) {
                        latestVersionKey = key;
                        break;
                    }
                }
                if (latestVersionKey == null) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() format not found resolution=" + resolution);
                    continue;
                } else {
                    // The chosen format key maps resolution names to numeric versions. With a
                    // resolution R and a map {R: 3}, the version passed on is `formatVersion(3,
                    // versionPattern)`.
                    Map<String, BigDecimal> latestVersionMap = (Map<String, BigDecimal>) latestMap.get(latestVersionKey);
                    if (latestVersionMap == null || !latestVersionMap.containsKey(resolution)) {
                        Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() format not found or taget resolution not found. resolution=" + resolution);
                        continue;
                    } else {
                        BigDecimal content_vertion = (BigDecimal) latestVersionMap.get(resolution);
                        if (content_vertion == null) {
                            Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() version == null");
                            continue;
                        } else {
                            // `intValue` drops any fractional part of the version before
                            // formatting; a null or empty formatted result skips the entry.
                            contentsVersion = MGContentsManager.formatVersion(content_vertion.intValue(), versionPattern);
                            if (contentsVersion == null || contentsVersion.length() == 0) {
                                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() content_vertion == null or lenght is 0");
                                continue;
                            }
                        }
                        format = MGContentsManager.contentFormatToType(latestVersionKey);
                    }
                }
            }

            if (!contentsMap.containsKey("content_name")) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() title not found");
                continue;
            }
            title = (String) contentsMap.get("content_name");
            if (title.length() == 0) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() title lenght is 0");
                continue;
            }

            if (contentsMap.containsKey("content_description")) {
                description = (String) contentsMap.get("content_description");
            } else {
                description = null;
            }
            // A non-empty `content_cover_url` is preferred. `content_thumbnail` is used only when
            // the cover URL key is absent, and an empty value in either skips the entry.
            if (contentsMap.containsKey("content_cover_url")) {
                coverImageUrl = (String) contentsMap.get("content_cover_url");
                if (coverImageUrl.length() == 0) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() content_cover_url's lenght is 0");
                    continue;
                }
            } else {
                if (!contentsMap.containsKey("content_thumbnail")) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() thumbnail not found");
                    continue;
                } else {
                    coverImageUrl = (String) contentsMap.get("content_thumbnail");
                    if (coverImageUrl.length() == 0) {
                        Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() content_thumbnail's lenght is 0");
                        continue;
                    }
                }
            }
            // Without this key the timestamp stays 0.
            if (contentsMap.containsKey("content_cover_timestamp")) {
                coverImageTimestamp = DateUtils.parseTime((String) contentsMap.get("content_cover_timestamp"));
            }

            if (!contentsMap.containsKey("content_price")) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() content_price not found");
                continue;

            }
            // The price is kept as a string. Only the exact string "0" counts as free in the
            // product-id check and the completion flag below.
            String priceString = (String) contentsMap.get("content_price");
            if (priceString.length() == 0) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() price's length is 0");
                continue;
            }

            if (!contentsMap.containsKey("content_currency")) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() currrency not found");
                continue;
            }
            String strCurrency = (String) contentsMap.get("content_currency");
            if (strCurrency.length() == 0) {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() currrency's lenght is 0");
                continue;
            } else {
                // This gives 0 for "JPY" and 1 for any other non-empty currency code.
                currency = !strCurrency.equals("JPY") ? 1 : 0;
            }

            // `content_purchased` takes priority over `content_state`, and any non-zero integer
            // means purchased. A non-numeric value throws `NumberFormatException` out of the
            // method and ends the whole batch.
            if (contentsMap.containsKey("content_purchased")) {
                if (((String) contentsMap.get("content_purchased")).length() == 0) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() content_purchased's lenght is 0");
                    continue;
                }
                purchased = Integer.valueOf((String)contentsMap.get("content_purchased")) != 0;
            } else if (contentsMap.containsKey("content_state")) {
                if (((String) contentsMap.get("content_state")).length() == 0) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() content_state's lenght is 0");
                    continue;
                }
                purchased = Integer.valueOf((String)contentsMap.get("content_state")) != 0;
            } else {
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() purchased not found");
                purchased = false;
            }

            // Each element of `content_tags` yields at most one `TagGroup`: the first type in
            // `TAG_GROUP_TYPES` whose lowercased name is a key of that element. For example,
            // `CONTENT_TYPE` is looked up as "content_type".
            if(contentsMap.containsKey("content_tags")){
                ArrayList<Object> tagList = (ArrayList<Object>)contentsMap.get("content_tags");

                for(int i=0; i < tagList.size(); i++){
                    Map<String, Object> tagGroup = (Map<String, Object>) tagList.get(i);

                    SLIM_CONFIG.TagGroupType[] tagGroupTypes = SLIM_CONFIG.TAG_GROUP_TYPES;
                    for(SLIM_CONFIG.TagGroupType tagGroupType : tagGroupTypes) {
                        String tagGroupName = tagGroupType.toString().toLowerCase();
                        // `PDF_SETTINGS` is matched against the mixed-case key "PDF_settings"
                        // instead of the plain lowercase form.
                        if(tagGroupName.equalsIgnoreCase(SLIM_CONFIG.TagGroupType.PDF_SETTINGS.toString())){
                            tagGroupName = "PDF_settings";
                        }
                        if(tagGroup.containsKey(tagGroupName)){
                      	  ArrayList tags = new ArrayList();
                            Map<String, Object> tagMap = (Map<String,Object>)tagGroup.get(tagGroupName);
                            
                            contentsListTool.contentsManager.collectTagGroups(tagMap, tags);
                            tagGroupList.add(new MGOnlineContentsListItem$TagGroup(tagGroupType, tags));
                            break;
                        }
                    }
                }
            }

            seriesName = null;
            if (contentsMap.containsKey("content_series")) {
                seriesName = (String) contentsMap.get("content_series");
            }
            
            // An empty author string is stored as null rather than as an empty value.
            author = null;
            if (contentsMap.containsKey("content_author")) {
                String anAuthor = (String) contentsMap.get("content_author");
                if (anAuthor.length() != 0) {
                    author = anAuthor;
                }
            }
            if (contentsMap.containsKey("content_author2")) {
                // The secondary author and title go through `SearchUtils.normalize`, while the
                // primary values are kept as received.
                author2 = SearchUtils.normalize((String) contentsMap.get("content_author2"));
            }
            
            if (contentsMap.containsKey("content_rating")) {
                rating = Integer.valueOf((String) contentsMap.get("content_rating"));
            }

            if (contentsMap.containsKey("content_name2")) {
                title2 = SearchUtils.normalize((String) contentsMap.get("content_name2"));
            } else {
                title2 = null;
            }
            
            if (contentsMap.containsKey("content_genre")) {
                genre = (String) contentsMap.get("content_genre");
            } else {
                genre = null;
            }
            if (contentsMap.containsKey("content_preview")) {
                preview = (String) contentsMap.get("content_preview");
            }

            if (contentsMap.containsKey("content_description2")) {
                description2 = (String) contentsMap.get("content_description2");
            } else {
                description2 = null;
            }
            
            if (contentsMap.containsKey("content_free_period")) {
                String value = (String) contentsMap.get("content_free_period");
                // The period is split on runs of '-', and only exactly two parts are parsed. For
                // example, "A-B" gives start A and end B. Any other count, or a parse failure,
                // leaves both dates null, but the entry is still kept.
                String[] arrValue = value.split("[-]+");
                if (arrValue.length == 2) {
                    try {
                        freeStartDate = dateFormat.parse(arrValue[0]);
                        freeEndDate = dateFormat.parse(arrValue[1]);
                    } catch (ParseException ex) {
                        freeStartDate = null;
                        freeEndDate = null;
                        ex.printStackTrace();
                    }
                }
            }

            // -1 marks an entry with no volume.
            seriesVolume = -1;
            if (contentsMap.containsKey("content_volume")) {
                seriesVolume = Integer.valueOf((String) contentsMap.get("content_volume"));
            }
            
            if (contentsMap.containsKey("content_sort_code")) {
                // The sort code arrives as a number, not a string, and is truncated to an int; it
                // defaults to 0.
                sortCode = ((BigDecimal) contentsMap.get("content_sort_code")).intValue();
            } else {
                sortCode = 0;
            }
            
            if (contentsMap.containsKey("content_deliver_start_date")) {
                String value = (String) contentsMap.get("content_deliver_start_date");
                // A `ParseException` here is not caught. It leaves the method, so the remaining
                // entries of the range are not processed, and the runner reports NG.
                deliverStartDate = deliverDateFormat.parse(value);
            } else {
                deliverStartDate = null;
            }
            
            // A present product id must be non-empty. Without one, only free entries (price
            // exactly "0") are kept.
            if (contentsMap.containsKey("android_product_id")) {
                productId = (String)contentsMap.get("android_product_id");
                if (productId.length() == 0) {
                    Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() product_id's length is 0" );
                    continue;
                    }
            } else if(!priceString.equals("0")){
                Log.w("PUBLIS", "ContentListTool : addContentsListAndDeleteDbIfNecessary() product_id not found" );
                continue;
            }
            
            MGOnlineContentsListItem$ContentsType contentsType = MGOnlineContentsListItem$ContentsType.none;

            // The type comes from the first info of the first `CONTENT_TYPE` tag group that has
            // infos; otherwise it stays none.
            if(!tagGroupList.isEmpty() ){
                //タグリストにCONTENT_TYPEが設定されているかチェック
                for (MGOnlineContentsListItem$TagGroup tagGroup : tagGroupList) {
                    if(tagGroup.type == SLIM_CONFIG.TagGroupType.CONTENT_TYPE
                            && tagGroup.infos != null && tagGroup.infos.length != 0) {
                        contentsType = MGOnlineContentsListItem.parseContentsType(tagGroup.infos[0].name);
                        break;
                    }
                }
            }

            // Entries without an `available` key count as available.
            boolean available = true;
            if (contentsMap.containsKey("available")) {
               available = (Boolean)contentsMap.get("available");
            }

            // A cached item with this id takes precedence. Its download-complete flag, last date
            // and pending-tag state carry over, so a list refresh keeps local progress.
            MGOnlineContentsListItem item = contentsListTool.itemCache.getItem(contentsId);
            boolean isCompleted = false;
            if (item == null) {  // キャッシュに存在しなかった
                // An uncached entry counts as complete only when it is purchased and not free.
                if (purchased && !priceString.equals("0")) {
                   isCompleted = true; 
                }
                if (contentsMap.containsKey("content_purchased_date")) {
                    try {
						// Unlike the deliver start date, a bad purchase date is caught and becomes
						// null, so the entry is still added.
						purchasedDate = deliverDateFormat.parse((String)contentsMap.get("content_purchased_date"));
					} catch (ParseException e) {
						purchasedDate = null;
						e.printStackTrace();
					}
                }
            } else {
                  //キャッシュの状態を引き継ぐ
                  isCompleted = item.isDownloadComplete();
                  purchasedDate = item.getLastDate();
                  resumeBroken = item.hasPendingTag();
            }

            // Look-inside is enabled only when the value parses to exactly 1.
            if (contentsMap.containsKey("content_look_inside")
                    && Integer.valueOf((String) contentsMap.get("content_look_inside")).intValue() == 1) {
                lookInside = true;
            }

            MGOnlineContentsListItem newItem = new MGOnlineContentsListItem(
                    contentsId, title, title2, coverImageTimestamp, description, description2, priceString, currency,
                    seriesName, seriesVolume, author, author2, rating, genre, sortCode, deliverStartDate,
                    contentsType, null, tagGroupList, available, isCompleted, purchasedDate, lookInside,
                    format,
                    0,
                    contentsListTool.coverBitmapRenderer, contentsListTool.databaseManager, null, resumeBroken,
                    contentsListTool.readLock, contentsListTool.writeLock);

            // Completion, last date and downloaded state are read back from `newItem`, not from
            // the locals, so the row matches the item as constructed. `coverImageUrl`,
            // `productId`, `preview` and the free period reach only the store.
            store.fillFields(
                    contentsId, productId, "PARENT_ID_NONE", title, title2, coverImageUrl, coverImageTimestamp, description,
                    description2, priceString, currency, newItem.isDownloadComplete(), contentsVersion,
                    seriesName, seriesVolume, author, author2, rating, genre, preview,
                    newItem.getLastDate(), freeStartDate, freeEndDate, newItem.isDownloaded(),
                    sortCode, deliverStartDate, tagGroupList, available, format,
                    0, null, resumeBroken);

            // The new item and the filled store go to `cacheOnlineItem` together, with the same
            // database and `deleteDbIfNecessary` flag for every entry in the range.
            contentsListTool.contentsManager.cacheOnlineItem(userDb, deleteDbIfNecessary, newItem, store);
        }
    }

}
