/*
 * Converts between shelf sync JSON and BookShelfJsonData in both directions using JSONIC.
 * parseShelfJson decodes bytes into a map and passes it to parseShelfData, which builds each shelf
 * with parseShelfInfo. toShelfJson walks the data back into a map and encodes it. Both directions
 * put the main shelf first, keep ids lower-case inside the app and upper-case in JSON, and map
 * sort modes and shelf kinds between strings and enums.
 */
package com.talbeza.android.publis_for_android_tongli.sync.contents.bookshelf;

import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.bookshelf.Bookshelf$SortType;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfConfig;
import com.talbeza.android.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * 本棚情報Json編集機能
 *
 */
public final class BookShelfJsonTools {
    /**
     * 本棚情報Jsonデータをパース
     * @param data Jsonデータ
     * @return Jsonパース結果データ、dataがnullの時null
     */
    public static BookShelfJsonTools$BookShelfJsonData parseShelfJson(byte[] data) throws IOException, ParseException {
        if(data == null) {
            Log.w("PUBLIS", "BookShelfJsonTools:parseShelfJson() data == null");
            return null;
        }
        // The top-level JSON value must be an object; anything else fails the cast with
        // ClassCastException.
        Map map = (Map)JSON.decode(new ByteArrayInputStream(data));
        return parseShelfData(map);
    }
    /**
     * 本棚情報Jsonをパース
     * @param map Jsonパース結果
     * @return Jsonパース結果
     */
    private static BookShelfJsonTools$BookShelfJsonData parseShelfData(Map map) throws ParseException {
        Date timestamp;
        // Throws ParseException if the timestamp text does not match the shared DateUtils format.
        timestamp = (Date)DateUtils.getFormat().parse((String)map.get("timestamp"));
        // JSONIC numbers arrive here as BigDecimal, and intValue drops any fractional part.
        int syncInterval = ((BigDecimal)map.get("sync_interval")).intValue();
        List shelves = new ArrayList();
        List shelfList = (ArrayList)map.get("shelves");
        // With no shelves key, the result has an empty shelf list rather than null.
        if(shelfList == null) {
            return new BookShelfJsonTools$BookShelfJsonData(timestamp, syncInterval, shelves);
        }
        for(int i = 0; i < shelfList.size(); i++) {
            BookShelfJsonTools$BookShelfJsonData$BookshelfInfo shelf =
                parseShelfInfo((Map)shelfList.get(i));
            // Inserting at index 0 keeps the main shelf first: input [MY a, MAIN m, MY b] yields
            // [m, a, b].
            if(shelf.type == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                //主本棚は先頭に置く
                shelves.add(0, shelf);
            } else {
                shelves.add(shelf);
            }
        }
        return new BookShelfJsonTools$BookShelfJsonData(timestamp, syncInterval, shelves);
    }
    /**
     * 本棚情報1項目をパース
     * @param map Jsonパース結果
     * @return Jsonパース結果1項目
     */
    private static BookShelfJsonTools$BookShelfJsonData$BookshelfInfo parseShelfInfo(Map map) {
        // Ids are kept lower-case internally, and toShelfJson upper-cases them again. A missing id
        // throws NullPointerException.
        String id = ((String)map.get("id")).toLowerCase();
        String name = (String)map.get("name");
        String description = (String)map.get("description");
        String type = (String)map.get("type");
        String sortMode = (String)map.get("sort_mode");

        // Any sort_mode other than recent_buy or series, including recent_read, falls back to the
        // default. A missing sort_mode throws NullPointerException.
        Bookshelf$SortType sortType = ShelfConfig.DEFAULT_SORT_TYPE;
        if(sortMode.equals("recent_buy")) {
            sortType = Bookshelf$SortType.PURCHASED_DATE;
        } else if(sortMode.equals("series")) {
            sortType = Bookshelf$SortType.SERIES;
        }

        // Only the exact string main_shelf gives MAIN; every other type value becomes MY.
        BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType shelfType = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN;
        if(!type.equals("main_shelf")) {
            shelfType = BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MY;
        }
        // Items are copied into a new list so the shelf does not share the decoded list. A missing
        // contents key gives an empty list.
        List<String> tmpContents = (ArrayList)map.get("contents");
        List<String> contents = new ArrayList<String>();
        if(tmpContents != null) {
            for(int j = 0; j < tmpContents.size(); j++) {
                contents.add(tmpContents.get(j));
            }
        }
        // Parsed shelves always start with changed set to false.
        return new BookShelfJsonTools$BookShelfJsonData$BookshelfInfo(false, id, name, description, shelfType, sortType, contents);
    }
    /**
     * 本棚情報をJson化する。
     * @param shelfData 本棚データ
     * @return　Json文字列
     */
    public static String toShelfJson(BookShelfJsonTools$BookShelfJsonData shelfData) throws IOException {
        SimpleDateFormat timestampFormat = DateUtils.getFormat();
        //jsonを書いてみる。
        Map map = new HashMap();
        String time = "";
        // Compared by reference, so only the EPOCH instance itself yields an empty timestamp;
        // another Date holding the same time is formatted.
        if(shelfData.timestamp != BookShelfJsonTools$BookShelfJsonData.EPOCH) {
            //EPOCHの時は出力無しにする
            time = timestampFormat.format(shelfData.timestamp);
        }
        map.put("timestamp", time);
        //シンク間隔は固定
        int interval = 10*60;
        // The data's own syncInterval is not used; 10*60 always writes 600.
        map.put("sync_interval", interval);
        List syncList = new ArrayList();
        map.put("shelves", syncList);
        List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> list = shelfData.shelves;
        for(int index = 0; index < list.size(); index ++) {
            Map shelfMap = new HashMap();
            BookShelfJsonTools$BookShelfJsonData$BookshelfInfo info = list.get(index);

            String id = info.id;
            // Every main shelf is written with the same fixed id. This matches equals, which
            // treats main shelves as equal whatever their stored ids.
            if(info.type == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                id = "00000000-0000-0000-0000-000000000000";
            }
            shelfMap.put("id", id.toUpperCase());//内部では小文字だがJsonでは大文字
            // Unboxes the Boolean, so a null changed throws NullPointerException.
            shelfMap.put("changed", info.changed ? 1 : 0);
            if(info.changed) {
                //変更ありの時のみ値を設定
                String name = info.name;
                String description = info.description;
                if(info.type == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                    //主本棚の名称、説明は送らない
                    name = "";
                    description = "";
                }
                shelfMap.put("name", name);
                shelfMap.put("description", description);

                String type = null;
                switch(info.type) {
                    case MAIN:
                        type = "main_shelf";
                        break;
                    case MY:
                        type = "my_shelf";
                        break;
                    default:
                        // 対応するものが無くタイプが分からない
                        throw new IllegalStateException("can not found ShelfType " + "type=" + info.type);
                }
                shelfMap.put("type", type);
                // The shelf's unmodifiable content list, encoded as a JSON array.
                shelfMap.put("contents", info.contents);
                //ソートタイプ
                String sortMode = null;
                // Mirrors parseShelfInfo, except that unmatched sort types are written as
                // recent_read rather than the default used when parsing.
                switch(info.sortType) {
                    case PURCHASED_DATE:
                        sortMode = "recent_buy";
                        break;
                    case SERIES:
                        sortMode = "series";
                        break;
                    default:
                        // 対応するものが無くソートが分からない
                        sortMode = "recent_read";
                }
                shelfMap.put("sort_mode", sortMode);

            } else {
                //changedがfalseのときはnullを設定
                shelfMap.put("name", null);
                shelfMap.put("description", null);

                shelfMap.put("type", null);
                shelfMap.put("contents", null);
                shelfMap.put("sort_mode", null);
            }
            // Same front insertion as parseShelfData, so the output lists the main shelf first,
            // then the other shelves in input order.
            if(info.type == BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType.MAIN) {
                //主本棚は先頭に置く
                syncList.add(0, shelfMap);
            } else {
                syncList.add(shelfMap);
            }
        }
        // Each shelf entry always carries id and changed. Its other keys hold values only when
        // changed is true.
        return JSON.encode(map);
    }

}
