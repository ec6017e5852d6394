/*
 * Builds a GET URL for the contents list from the given base URL, app ID and version, screen size
 * and optional format, tag and CID filters. It sends the request through MGConnectionManager
 * without auth or user agent, using default timeouts, and returns the response directly. List
 * parameters are joined with commas and left with a trailing comma.
 */
package com.talbeza.android.publis_for_android_tongli.common.connect;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager$MGResponse;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;
import com.talbeza.android.util.ScreenUtils;

import java.util.List;

public class ConnectV1Contents {

	/**
	 * コンテンツ一覧取得用のURLを生成し、リクエストを送信する
	 */
	public static MGConnectionManager$MGResponse buildContentsUrl(Context context, String userType, String aid,
            String aver, String url, String[] formats, String tagGroup, String[] tags,
            List cids) {
        // 各種値を用意し、追加パラメータを加えて、URL文字列を生成する
        int width = ScreenUtils.getDisplayWidth(context);
        int height = ScreenUtils.getDisplayHeight(context);

        String MTIME = null;
        if(userType != null) {
            MTIME = SLIM_CONFIG.UNSET;
        }

        StringBuilder urlBuilder = new StringBuilder(url);
        // URLにすでに何かクエリパラメータがついてるかを判定して適切な区切り文字を選択
        if(url.contains("?")) {
            urlBuilder.append("&");
        } else {
            urlBuilder.append("?");
        }
        urlBuilder.append("AID=");
        urlBuilder.append(aid);
        urlBuilder.append("&AVER=");
        urlBuilder.append(aver);

        if (formats != null) {
            urlBuilder.append("&FORMATS=");
            for (String format : formats) {
                // The ibunko format is dropped. For example, {"epub","ibunko","pdf"} yields
                // FORMATS=epub,pdf, with its trailing comma.
                if(format.compareTo("ibunko") == 0) {
                    continue;
                }
                urlBuilder.append(format).append(',');
            }
        }
        urlBuilder.append("&W=");
        urlBuilder.append(width);
        urlBuilder.append("&H=");
        urlBuilder.append(height);

        // Tags are sent only when a tag group is given; an empty or null tags array leaves out the
        // tags parameter.
        if (tagGroup != null) {
            urlBuilder.append("&");
        	urlBuilder.append("tag_group=");
        	urlBuilder.append(tagGroup);
    		if(tags != null && tags.length != 0) {
            	urlBuilder.append("&tags=");
            	for(String aTag : tags) {
            		urlBuilder.append(aTag).append(',');
            	}
            }
        }

        // An empty list still adds a bare CID= parameter; {"a","b"} gives CID=a,b, with a trailing
        // comma.
        if (cids != null) {
        	urlBuilder.append("&CID=");
	        for(String cid : (List<String>) cids) {
	        	urlBuilder.append(cid).append(',');
	        }
        }

        urlBuilder.append("&include_hidden=1");

        boolean noAuth = true;
        boolean noUserAgent = true;
        // -1 is passed for both timeouts to MGConnectionManager.
        int conTimeoutOverride = -1;
        int readTimeoutOverride = -1;
        return MGConnectionManager.requestWithTimeouts(urlBuilder.toString(), noAuth, noUserAgent,
            		conTimeoutOverride, readTimeoutOverride);
	}

}
