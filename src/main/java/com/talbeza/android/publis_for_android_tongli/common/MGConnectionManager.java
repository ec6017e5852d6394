/*
 * Sends the app's GET and POST requests and reduces each reply to an MGResponse whose resultCode
 * is either the server's x-mgv-response header or a code chosen from the HTTP status;
 * parseResultCode and toResultCode map these codes to integers and back. executeWithRetry (GET)
 * and connectWithRetry (POST) repeat single attempts, each on a fresh HttpClient. Static state
 * links the calls: a cookie map merged from replies and sent on requests, and lists of in-flight
 * requests keyed by content id or URL, which abortHttpGet, abortHttpPost and cancelAll use to cut
 * a transfer so it reports "L04". Paged v1 GETs need setDatabaseManager first, for ETags.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.common.connect.AuthConnect;
import com.talbeza.android.publis_for_android_tongli.util.StringUtils;
import com.talbeza.android.util.DateUtils;
import com.talbeza.android.util.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MGConnectionManager {
	public static final String SESSION_CREATE_URL = SLIM.apiUrl("user_sessions/create");
	public static final String USER_CREATE_URL = SLIM.apiUrl("users/create");
    public static final String CONTENTS_LIST_URL = SLIM.apiUrl("contents/list.json");
    public static final String CONTENTS_FEATURED_LIST_URL = SLIM.apiUrl("contents/list_featured.json");
    public static final String CONTENTS_NEW_LIST_URL = SLIM.apiUrl("contents/list_new.json");
    public static final String CONTENTS_POPULAR_LIST_URL = SLIM.apiUrl("contents/list_popular.json");
    public static final String CONTENTS_FREE_LIST_URL = SLIM.apiUrl("contents/list_free.json");
    public static final String USER_CONTENTS_CHECK_URL = SLIM.apiUrl("user_contents/check");
    public static final String NOVEL_CONTENTS_LIST_URL = SLIM.apiUrl("contents/list.json?tags=Novel");
    public static final String COMIC_CONTENTS_LIST_URL = SLIM.apiUrl("contents/list.json?tags=Comic");
    public static final String LOOK_INSIDE_URL = SLIM.apiUrl("user_contents/look_inside");
    public static final String CONTENTS_NEXT_URL = SLIM.apiUrl("contents/next");
    public static final String CONTENTS_LIST_PAGE_URL = SLIM.apiUrl("contents/list.json?page");
    public static final String CONTENTS_LIST_PAGED_FORMAT_URL = SLIM.apiUrl("contents/list.json?page=%d&per_page=%d");
    public static final String V1_CONTENTS_URL = SLIM.apiUrl("v1/contents");
    /**
     * Any GET URL containing this prefix is a paged v1 list request: executeHttpClientGet sends
     * its stored ETag as If-None-Match, reports a 304 as "201" rather than "200", and
     * readResponseHeaders keeps the reply's ETag.
     */
    private static final String CONTENTS_PAGE_QUERY_PREFIX = V1_CONTENTS_URL + "?page=";
    /**
     * Example: String.format with 2 and 20 gives the v1 contents URL followed by
     * "?page=2&per_page=20", which contains the prefix above.
     */
    public static final String CONTENTS_PAGED_FORMAT_URL = CONTENTS_PAGE_QUERY_PREFIX + "%d&per_page=%d";
    public static final String AD_TOP_HIDAN0_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=top_hidan0");
    public static final String AD_TOP_HIDAN1_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=top_hidan1");
    public static final String AD_TOP_HIDAN2_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=top_hidan2");
    public static final String AD_STORE_BANNER0_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=store_banner0");
    public static final String AD_STORE_BANNER1_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=store_banner1");
    public static final String AD_STORE_BANNER2_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=store_banner2");
    /**
     * The three ALT constants are built from the same path as AD_PROMOTION_1_URL, so all four hold
     * equal strings.
     */
    public static final String AD_PROMOTION_1_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=promotion_1");
    public static final String AD_PROMOTION_1_ALT_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=promotion_1");
    public static final String AD_PROMOTION_1_ALT2_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=promotion_1");
    public static final String AD_PROMOTION_1_ALT3_URL = SLIM.adUrl("ads?f=json&v=1.0&a=AD_APP_ID_PLACEHOLDER&s=promotion_1");
    /** 503や500番以上のレスポンスコード時、何回リトライするか */
    private static final int SERVER_ERR_RETRY_MAX_COUNT = 3;
    /** 503や500番以上のレスポンスコード時、リトライするまで何ミリ秒待つか */
    private static final int SERVER_ERR_RETRY_WAIT_TIME_MS = 1000;
    /**
     * Only static members; the class is never instantiated.
     */
    private MGConnectionManager() { }
    /**
     * Selects the path in doHttpGet and connectPost: true sends through executeHttpClientGet or
     * executeHttpClientPost, false picks the HttpsURLConnection or HttpURLConnection method by the
     * URL scheme.
     */
    private static final boolean USE_HTTP_CLIENT = true;
    /**
     * Header names read from replies; x-mgv-response carries the server's result code, which
     * becomes MGResponse.resultCode.
     */
    private static final String MGV_RESPONSE = "x-mgv-response";
    private static final String MGV_TOTAL_PAGES = "x-mgv-TotalPages";
    private static final String MGV_PURCHASED_DATE = "x-mgv-PurchasedDate";
    private static final String NONCE = "Nonce";
    private static final String LAST_MODIFIED = "Last-Modified";
    /**
     * Built once at class load from the Android release string and the default locale's
     * toString(), such as ja_JP; a later locale change does not alter it.
     */
    public static final String USER_AGENT;
    static {
        Locale locale = Locale.getDefault();
        USER_AGENT = "Mozilla/5.0 (Linux; U; " +
                "Android " + Build.VERSION.RELEASE +
                "; " + locale.toString() +
                "; generic" +
                ") like Gecko NetFrontMagazineViewer/  ";
    }
    /** 結果コードを戻り値へ変換する */
    public static int parseResultCode(final String code) {
        // Starts at -1, so any code not listed below returns -1, the same as "L08"; a null code
        // (no x-mgv-response header) returns -4, which isConnectionError counts as unreachable.
        int ret = -1;
        if (code == null) {
            ret = -4;
        } else if (code.equals("000")) {
            // "000" and "001" both give 0, so toResultCode(0) cannot restore "001".
            ret = 0;
        } else if (code.equals("100")) {
           ret = 1;
        } else if (code.equals("101")) {
           ret = 2;
        } else if (code.equals("L08")) {
            ret = -1;
        } else if (code.equals("400")) {
            ret = -2;
        } else if (code.equals("200")) {
            ret = 3;
        } else if (code.equals("201")) {
            ret = 11;
        } else if (code.equals("300")) {
            ret = 4;
        } else if (code.equals("301")) {
            ret = 5;
        } else if (code.equals("110")) {
            // セッションのCookieを破棄する。
            setCookies(null);
            // -5 is also what toResultCode turns back into "110", again clearing the cookies, and
            // isRetryableResultCode excludes it.
            ret = -5;
        } else if (code.equals("302")) {
            ret = 6;
        } else if (code.equals("399")) {
            ret = -6;
        } else if (code.equals("001")) {
            ret = 0;
        } else if (code.equals("L04")) {
            ret = -7;
        } else if (code.equals("L05")) {
            // Codes starting with H come from executeHttpClientPost as "H" plus a 5xx status, or
            // from handleMaintenanceResponse; for example a 502 POST reply becomes "H502" and so
            // -8, which isConnectionError treats as unreachable.
            ret = -13;
        } else if (code.equals("H502") || code.equals("H504")) {
            ret = -8;
        } else if (code.equals("H500") || code.equals("H501") ||
                   code.equals("H505") || code.equals("H507") ||
                   code.equals("L07")) {
            // H500, H501, H505, H507 and L07 share -15; toResultCode(-15) returns only "H500".
            ret = -15;
        } else if (code.equalsIgnoreCase("L06")) {
            // Only this code is matched ignoring case, so "l06" also gives -9.
            ret = -9;
        } else if (code.equals("010")) {
            ret = -17;
        } else if (code.equals("H503")) {
            // Maintenance replies map to -24, which isCancelCode includes, so
            // isRetryableResultCode rejects them.
            ret = -24;
        }
        else if (code.equals("L00")) {
            // L00 to L03 give 7 to 10; L02 and L03 are what 404 and 403 replies are set to, so a
            // missing item yields 9.
            ret = 7;
        }
        else if (code.equals("L01")) {
            ret = 8;
        }
        else if (code.equals("L02")) {
            ret = 9;
        }
        else if (code.equals("L03")) {
            ret = 10;
        }
        return ret;
    }
    /**
     * コンテンツ情報をチェックURLから取得する
     * @param context
     * @param cid コンテンツのID
     * @param aid AID
     * @param aver AVER
     * @param did デバイスID
     * @param format フォーマット
     * @param currentCver 現在のバージョン
     * @return Response.
     */
    static MGConnectionManager$MGResponse getContentsResponse(Context context, String cid, String aid, String aver, String did, int format, String currentCver) {
        // The check URL lacks "look_inside", so getContentsByParams adds no M=1 for it.
        return getContentsByParams(USER_CONTENTS_CHECK_URL, context, cid, aid, aver, did, format, currentCver);
    }
    static MGConnectionManager$MGResponse getContentsByParams(String serverUrl , Context context, String cid, String aid, String aver, String did, int format, String currentCver) {
        // ScreenUtils.getDisplayWidth and getDisplayHeight supply W and H. No value below is URL-encoded, so cid, did, aid and
        // aver must already be form-safe (no '&' or '=').
        int screenWidth = ScreenUtils.getDisplayWidth(context);
        int screenHeight = ScreenUtils.getDisplayHeight(context);
        // Example: cid "12", did "d1", a 720x1280 display, aid "A" and aver "1" give
        // "CID=12&DID=d1&W=720&H=1280&AID=A&AVER=1"; the leading CID= also makes
        // executeHttpClientPost use "12" as the cancel key.
        StringBuilder sb = new StringBuilder();
        sb.append("CID=").append(cid);
        sb.append("&DID=").append(did);
        sb.append("&W=").append(screenWidth);
        sb.append("&H=").append(screenHeight);
        sb.append("&AID=").append(aid);
        sb.append("&AVER=").append(aver);
        // look_inside の場合
        if (serverUrl.indexOf("look_inside") != -1) {
            // Any URL containing "look_inside", such as LOOK_INSIDE_URL, gets M=1.
            sb.append("&M=1");
        }
        // CVER and FORMAT are sent together and only when a current version is known; the version
        // goes through MGContentsManager.versionToInt and the format through getFormatName.
        if (currentCver != null) {
            sb.append("&CVER=");
            sb.append(MGContentsManager.versionToInt(currentCver));
            sb.append("&FORMAT=");
            sb.append(MGContentsManager.getFormatName(format));
        }
        // Up to three POST attempts, 1000 ms apart, stopping at the first reply connectWithRetry
        // accepts.
        return connectWithRetry(serverUrl, sb.toString(), true, SERVER_ERR_RETRY_MAX_COUNT, SERVER_ERR_RETRY_WAIT_TIME_MS);
    }
    public static MGConnectionManager$MGResponse fetchToTempFile(String url, String tempFileName, MGFileManager fileManager) {
        // The path "tmp" plus separator plus name is relative, so executeHttpClientGet passes it
        // to fileManager.downloadFile rather than saveDownloadedFile; retries are on, cookies off.
        return downloadToTempPath(url, "tmp" + File.separatorChar + tempFileName, fileManager);
    }
    /**
     * DID・AID・AVERを付けてPOSTする
     * @param serverUrl 指定のURL
     * @param postData  接続でのPOSTデータ
     * @param did       リクエストするためのDID
     * @return Response.
     */
    public static MGConnectionManager$MGResponse requestWithDeviceId(final String serverUrl, String postData, String did) {
        // AID and AVER are fixed here whatever values the caller uses elsewhere.
        String aid = "MV55";
        String aver = "1.2.0";
        // 一律のパラメータ以外の個別パラメータを指定する。
        StringBuilder sb = new StringBuilder();
        // Example: did "d1" and postData "CID=5" give "DID=d1&AID=MV55&AVER=1.2.0&CID=5"; an empty
        // postData leaves a trailing '&'.
        sb.append("DID=").append(did).append("&");
        sb.append("AID=").append(aid).append("&");
        sb.append("AVER=").append(aver).append("&");
        sb.append(postData);
        // retryMax 1 and wait 0 mean a single attempt; the result is null when that POST failed
        // without being cancelled.
        return connectWithRetry(serverUrl, sb.toString(), true, 1, 0);
    }
    /**
     * AuthConnect で認証リクエストを送る
     * @param serverUrl 指定のURL
     * @param installId
     * @param did       リクエストするためのDID
     * @return Response.
     */
    public static MGConnectionManager$MGResponse authConnect(String serverUrl, String did, String appId, String installId, String installType, String installDevice, String installApp) {
        // Passes every argument straight to AuthConnect.buildAuthRequest and returns its response.
        return AuthConnect.buildAuthRequest(serverUrl, did, appId, installId, installType, installDevice, installApp);
    }
    public static MGConnectionManager$MGResponse downloadFile(String url, String localMagName, String rootDir, String lastModified, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancellable, MGFileManager fileManager) {
        // url and localMagName are joined with no separator while the save path gets one: url "X/"
        // and name "m.zip" under rootDir "/d" fetch "X/m.zip" into /d/m.zip, and an absolute
        // rootDir sends the file to saveDownloadedFile. Cookies are off, retries on, with 10 s
        // connect and 60 s read timeouts.
        return executeWithRetry(url+localMagName , rootDir + File.separatorChar + localMagName, lastModified, false, true, listener, cancellable, fileManager, 10000, 60000);
    }
    static MGConnectionManager$MGResponse postReceipt(final String uri, final String receipt, final String signedData, final String did, final String aid, final String aver) {
        // Unlike the hand-built bodies elsewhere, these pairs are percent-encoded by
        // UrlEncodedFormEntity, so receipt and signature may contain '&' or '='.
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("DID", did));
        paramList.add(new BasicNameValuePair("AID", aid));
        paramList.add(new BasicNameValuePair("AVER", aver));
        paramList.add(new BasicNameValuePair("RECEIPT", receipt));
        paramList.add(new BasicNameValuePair("SIGNATURE", signedData));
        MGConnectionManager$MGResponse resp = null;
        try {
            // EntityUtils.toString turns the encoded entity back into a string so the shared POST
            // path can send it.
            resp = connectWithRetry(uri, EntityUtils.toString(new UrlEncodedFormEntity(paramList)), true, SERVER_ERR_RETRY_MAX_COUNT, SERVER_ERR_RETRY_WAIT_TIME_MS);
        } catch (UnsupportedEncodingException e) {
            // 何もしない
        } catch (IOException e) {
            // 何もしない
        }
        // Null when encoding failed or when the last attempt returned null, so callers must check
        // for null.
        return resp;
    }
    static MGConnectionManager$MGResponse requestWithAuthParams(final String serverUrl,
          final String aid, final String aver, final String did) {
        // Values are concatenated without encoding, e.g. "AID=A&AVER=1&DID=d1"; there is no CID,
        // so the URL becomes the cancel key.
        return connectWithRetry(serverUrl, "AID=" + aid + "&AVER=" + aver + "&DID=" + did,
              true, SERVER_ERR_RETRY_MAX_COUNT, SERVER_ERR_RETRY_WAIT_TIME_MS);
    }
    public static MGConnectionManager$MGResponse getNextContents(String cid, String did) {
        // The body starts with CID=, so abortHttpPost(cid) can cancel this request.
        return connectWithRetry(CONTENTS_NEXT_URL, "CID=" + cid + "&DID=" + did,
              true, SERVER_ERR_RETRY_MAX_COUNT, SERVER_ERR_RETRY_WAIT_TIME_MS);
    }
    public static MGConnectionManager$MGResponse downloadToTempFile(String url, String tempFileName, MGFileManager fileManager) {
        // Same relative "tmp" path and settings as fetchToTempFile.
        return downloadToTempPath(url, "tmp" + File.separatorChar + tempFileName, fileManager);
    }
    public static String toResultCode(int retType){
        // Starts at "L08", so any int not listed returns "L08"; where parseResultCode maps several
        // codes to one int, this returns just one of them: 0 gives "000", -15 "H500" and -8
        // "H502".
        String resultcode = "L08";
        switch (retType) {
        case 0:
            resultcode = "000";
            break;
        case 1:
            resultcode = "100";
            break;
        case 2:
            resultcode = "101";
            break;
        case -1:
            resultcode = "L08";
            break;
        case -2:
            resultcode = "400";
            break;
        case 3:
            resultcode = "200";
            break;
        case 11:
            resultcode = "201";
            break;
        case 4:
            resultcode = "300";
            break;
        case 5:
            resultcode = "301";
            break;
        case -5:
            // セッションのCookieを破棄する。
            setCookies(null);
            resultcode = "110";
            break;
        case 6:
            resultcode = "302";
            break;
        case -6:
            resultcode = "399";
            break;
        case -7:
            resultcode = "L04";
            break;
        case -13:
            resultcode = "L05";
            break;
        case -15:
            resultcode = "H500";
            break;
        case -8:
            resultcode = "H502";
            break;
        case -9:
            resultcode = "L06";
            break;
        case -24:
            resultcode = "H503";
            break;
        case -17:
            resultcode = "010";
            break;
        case 7:
            resultcode = "L00";
            break;
        case 8:
            resultcode = "L01";
            break;
        case 9:
            resultcode = "L02";
            break;
        case 10:
            resultcode = "L03";
            break;
        }
        return resultcode;
    }
    /**
     * 自動ログインでCookieを使用させる場合に利用する
     *
     */
    private static final Object COOKIE_LOCK = new Object();
    /**
     * Keyed by cookie name and valued by the whole Set-Cookie string including attributes; the map
     * itself is never replaced, only merged into or cleared by setCookies under COOKIE_LOCK.
     */
    private static HashMap<String, String> cookies = new HashMap<String, String>();
    private static MGConnectionManager$MGResponse downloadToTempPath(final String serverUrl, final String saveFileName, MGFileManager fileManager) {
         // No cookies, no progress listener and no cancellable; retries on with the default 10 s
         // and 60 s timeouts.
         return executeWithRetry(serverUrl, saveFileName, null, false, true, null, null, fileManager, 10000, 60000);
    }
    public static MGConnectionManager$MGResponse getFile(String serverUrl, String saveFileName, String lastModified, boolean retry,MGFileManager fileManager) {
        // Cookies off; If-Modified-Since is sent when lastModified is set, and a 304 reply comes
        // back as resultCode "200".
        return executeWithRetry(serverUrl, saveFileName, lastModified, false, retry, null, null, fileManager, 10000, 60000);
    }
    /**
     * GETでの接続実施。
     * @param serverUrl 接続先
     * @param saveFileName 保存先 (nullの場合はbodyに読み込む)
     * @param lastModified If-Modified-Sinceに指定する値
     * @param useCookies Cookieを送受信するか
     * @param canRetry リトライするか
     * @param connectTimeout 接続タイムアウト(ミリ秒)
     * @param readTimeout 読み込みタイムアウト(ミリ秒)
     * @return MGResponse
     */
    private static MGConnectionManager$MGResponse executeWithRetry(final String serverUrl, final String saveFileName, String lastModified, boolean useCookies, boolean canRetry, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancellable, MGFileManager fileManager, int connectTimeout, int readTimeout) {
        // canRetry chooses between up to SERVER_ERR_RETRY_MAX_COUNT attempts and a single one.
        if (canRetry) {
            MGConnectionManager$MGResponse res = null;
            // The last value of res is returned even if it is null or a failure, and a 1000 ms
            // wait follows every unaccepted attempt, including the last.
            for (int i = 0; i < SERVER_ERR_RETRY_MAX_COUNT; i++) {
                res = doHttpGet(serverUrl, saveFileName, lastModified, useCookies, listener, cancellable, fileManager, connectTimeout, readTimeout);
                // Stops on 200, 304, 403, 404, 503, status -1 (a cancelled transfer) or result
                // "010"; a null reply or any other status, such as 500, is tried again. Example:
                // three 500 replies return the third after about 3 s of waits, with resultCode
                // "L08", since no header is read for a non-200 GET.
                if (res != null && (200 == res.httpStatus || -1 == res.httpStatus || 503 == res.httpStatus || "010".equals(res.resultCode)
                        || 304 == res.httpStatus || 404 == res.httpStatus || 403 == res.httpStatus)) {
                    break;
                }
                try {
                    // An interrupt only shortens this wait; the remaining attempts still run.
                    Thread.sleep(SERVER_ERR_RETRY_WAIT_TIME_MS);
                } catch (InterruptedException e) {
                    // 本当に何もしなくていい。
                }
            }
            return res;
        } else {
            return doHttpGet(serverUrl, saveFileName, lastModified, useCookies, listener, cancellable, fileManager, connectTimeout, readTimeout);
        }
    }
    /**
     *
     * @param serverUrl
     * @param postData
     * @return
     */
    public static MGConnectionManager$MGResponse connectWithRetry(String serverUrl, String postData,
            boolean loginRequired, int retryMax, long retryWaitMSec) {
        // loginRequired only picks the retry loop over a single attempt; the POST paths send the
        // stored cookies either way.
        if (loginRequired) {
            MGConnectionManager$MGResponse res = null;
            // A retryMax of 0 or less runs no attempt and returns null.
            for (int i = 0; i < retryMax; i++) {
                res = connectPost(serverUrl, postData);
                // Same stop set as the GET loop minus 304; a 500 here comes back with resultCode
                // "H500" from executeHttpClientPost and is retried.
                if (res != null
                        && (200 == res.httpStatus || -1 == res.httpStatus
                                || 503 == res.httpStatus || "010".equals(res
                                .resultCode) || 404 == res.httpStatus || 403 == res.httpStatus)) {
                    break;
                }
                try {
                    // Waits retryWaitMSec after each unaccepted attempt, including the last; an
                    // interrupt only shortens the wait.
                    Thread.sleep(retryWaitMSec);
                } catch (InterruptedException e) {
                    // 本当に何もしなくていい。
                }
            }
            return res;
        } else {
            return connectPost(serverUrl, postData);
        }
    }
    public static MGConnectionManager$MGResponse requestWithTimeouts(
            String serverUrl, boolean useCookies,
            boolean retry, int connectTimeout, int readTimeout) {
        // -1 for either timeout selects the defaults 10000 and 60000 ms, and no save file means
        // the body is read into memory. Example: connectTimeout -1 with readTimeout 5000 gives 10
        // s and 5 s.
        return executeWithRetry(serverUrl, null, null, useCookies, retry, null, null,
                null, ((connectTimeout != -1) ? connectTimeout : 10000), ((readTimeout != -1) ? readTimeout : 60000));
    }
    private static MGConnectionManager$MGResponse doHttpGet(final String serverUrl,
            final String saveFileName, String lastModified, boolean useCookies,
            MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancellable,
            MGFileManager fileManager, int connectTimeout, int readTimeout) {
        MGConnectionManager$MGResponse response = null;
        // Only the two URLConnection methods throw IOException here; executeHttpClientGet catches
        // its own failures and already returns null or an "L04" response.
        try {
            if (MGConnectionManager.USE_HTTP_CLIENT) {
                return executeHttpClientGet(serverUrl, saveFileName, lastModified, useCookies, listener, cancellable, fileManager, connectTimeout, readTimeout);
            } else if (serverUrl.startsWith("https://")) {
                return executeHttpsGet(serverUrl, saveFileName, lastModified, useCookies, listener, cancellable, fileManager);
            } else {
                return executeHttpGet(serverUrl, saveFileName, lastModified, useCookies, listener, cancellable, fileManager);
            }
        } catch (IOException e) {
            // エラーが起きた時は戻り値をnullにしている。呼び出し元で注意すること。
            return response;
        }
    }
    private static void putCookie(String cookie, HashMap<String, String> hash) {
        // Key is the text before the first '=', value the whole string: "sid=abc; Path=/" is
        // stored under "sid". A null, empty or nameless string such as "=x" is skipped; a string
        // with no '=' is stored under itself.
        if (cookie != null) {
            String[] keyvalues = cookie.split("=");
            if (!keyvalues[0].equals("")) {
                hash.put(keyvalues[0], cookie);
            }
        }
    }
    private static HashMap readSetCookies(HttpURLConnection connection) {
        // Null when the reply has no Set-Cookie header or none yields a name, so an empty map is
        // never returned.
        List<String> headerList = connection.getHeaderFields().get("Set-Cookie");
        if (headerList == null) {
            return null;
        } else {
            HashMap<String, String> result = new HashMap<String, String>();
            int size = headerList.size();
            for (int i = 0; i < size; i++) {
                String item = (String) headerList.get(i);
                putCookie(item, result);
            }
            return result.size() > 0 ? result : null;
        }
    }
    private static HashMap readSetCookiesFromResponse(HttpResponse res) {
        // Later Set-Cookie headers with the same name overwrite earlier ones; null when none
        // yields a name.
        HashMap<String, String> cookies = new HashMap<String, String>();
        for (org.apache.http.Header header : res.getHeaders("Set-Cookie")) {
            putCookie(header.getValue(), cookies);
        }
        return cookies.size() > 0 ? cookies : null;
    }
    private static void addCookieHeaderToConnection(URLConnection connection) {
        if (cookies != null) {
            // Joins the stored strings with "; ", attributes included, e.g. "sid=abc; Path=/;
            // u=1"; with no cookies stored an empty Cookie header is still added.
            StringBuilder sb = new StringBuilder();
            // iteration order of HashMap is not specified.
            synchronized (COOKIE_LOCK) {
                for (Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(entry.getValue());
                    if (iterator.hasNext()) {
                        sb.append("; ");
                    }
                }
            }
            connection.addRequestProperty("Cookie", sb.toString());
        }
    }
    private static void addCookieHeaderToRequest(HttpRequestBase request) {
        if (MGConnectionManager.cookies != null) {
            // Same join as addCookieHeaderToConnection, added to an HttpClient request; an empty
            // map still adds an empty Cookie header.
            StringBuilder sb = new StringBuilder();
            // iteration order of HashMap is not specified.
            synchronized (COOKIE_LOCK) {
                for (Iterator<Map.Entry<String, String>> iterator = MGConnectionManager.cookies.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(entry.getValue());
                    if (iterator.hasNext()) {
                        sb.append("; ");
                    }
                }
            }
            request.addHeader("Cookie", sb.toString());
        }
    }
    /**
     * Cookieを保存する。nullを渡すと保存済みCookieを消去する。
     * @param c
     */
    public static void setCookies(HashMap c) {
        // Merges: names absent from c keep their stored values and equal names are overwritten;
        // only null empties the map, while an empty c changes nothing.
        synchronized(COOKIE_LOCK) {
            if (c == null) {
                MGConnectionManager.cookies.clear();
            } else {
                for (Iterator<Map.Entry<String, String>> iterator = c.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, String> entry = iterator.next();
                    MGConnectionManager.cookies.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
    private static MGConnectionManager$MGResponse executeHttpClientGet(String firstUrl, String localMagName, String lastModified, boolean isLogin, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancellable, MGFileManager fileManager, int connectTimeout, int readTimeout) {
        // Defaults "L08" and -1 stay for anything the reply does not set, e.g. a 500 GET keeps
        // "L08".
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        response.url = firstUrl;
        // key of cancel
        String key = null;
        // The cancel key is the first path segment StringUtils.isValidCoverName accepts, otherwise
        // the URL; abortHttpGet must be given this same key.
        if (localMagName != null) {
            String[] arr = localMagName.split("/");
            for (String i : arr) {
                if(StringUtils.isValidCoverName(i)) {
                    key = i;
                    break;
                }
            }
        }
        if(key == null){
            key = firstUrl;
        }
        // first access.
        try {
            if(listener != null){
                // Progress is reset to 0 before connecting, whether or not the request later
                // succeeds.
                listener.onProgress(0);
            }
            HttpGet request = new HttpGet(firstUrl);
            if (isLogin) {
                // isLogin, passed through from useCookies, governs both sending stored cookies and
                // saving new ones.
                addCookieHeaderToRequest(request);
            }
            if(lastModified != null) {
                request.setHeader("If-Modified-Since", lastModified);
            }
            if (firstUrl.contains(CONTENTS_PAGE_QUERY_PREFIX)) {
                // Reads the ETag saved by storeEtag under "etag_store" plus the exact URL;
                // databaseManager must be set, since a null one throws here and the
                // RuntimeException catch below then returns null.
                String lastEtag = databaseManager.getPreference("etag_store" + firstUrl);
                if (lastEtag != null) {
                    request.setHeader("If-None-Match", lastEtag);
                }
            }
            request.setHeader("User-Agent", USER_AGENT);
            // getDecodedStream unwraps a gzip body, so gzip can be accepted for every GET.
            request.addHeader("Accept-Encoding", "gzip");
            // A new client with its own connection manager per request lets abortHttpGet shut down
            // just this transfer.
            DefaultHttpClient client = createHttpClient();
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
            HttpResponse firstResponse = null;
            // Registered before execute so an abort from another thread during the blocking call
            // finds it; with two GETs on one key, find and remove both act on the earlier entry.
            synchronized (GET_LOCK) {
                MGConnectionManager$HttpGettingInfo info = new MGConnectionManager$HttpGettingInfo(client, key, request);
                HTTP_GETTING_INFOS.add(info);
            }
            // Blocks until the headers arrive; an abort makes it throw, which the catches below
            // turn into "L04".
            firstResponse = client.execute(request);
            response.httpStatus = firstResponse.getStatusLine().getStatusCode();
            if (200 == response.httpStatus) {
                if (isLogin) {
                    // Cookies are merged only when the reply sets some, so a reply without
                    // Set-Cookie keeps the stored ones.
                    HashMap cookies = readSetCookiesFromResponse(firstResponse);
                    if (cookies != null) {
                        setCookies(cookies);
                    }
                }
                // Overwrites resultCode with the x-mgv-response header, or null when absent;
                // contentLength is 0 without a Content-Length header.
                long contentLength = readResponseHeaders(response, firstResponse);
                InputStream stream = getDecodedStream(firstResponse);
                if (stream == null) {
                    throw new IOException("Contents stream is null");
                }
                try {
                    if (null != localMagName) {
                        int result;
                        // A relative path goes to fileManager.downloadFile, an absolute one to
                        // saveDownloadedFile.
                        if (!new File(localMagName).isAbsolute()) {
                            result = fileManager.downloadFile(stream, localMagName, contentLength, listener, cancellable);
                        } else {
                            result = fileManager.saveDownloadedFile(stream, localMagName, contentLength, listener, cancellable);
                        }
                        // 0 becomes "000", -52 "L04" and -50 "L05"; any other result leaves the
                        // code read from the header.
                        if (result == 0) {
                            response.resultCode = "000";
                        } else if (-52 == result) {
                            response.resultCode = "L04";
                        } else if (-50 == result) {
                            response.resultCode = "L05";
                        }
                    } else {
                        // With no file to save, the whole decoded body is held in memory.
                        response.body = readAllBytes(stream);
                    }
                } finally {
                    stream.close();
                }
            } else if (304 == response.httpStatus) {
                // A 304 skips readResponseHeaders, so these local codes replace the default: "200"
                // (3), or "201" (11) for paged v1 URLs.
                response.resultCode = "200";
                if (firstUrl.contains(CONTENTS_PAGE_QUERY_PREFIX)) {
                    response.resultCode = "201";
                }
            } else if (503 == response.httpStatus) {
                // Reads the 503 body to tell maintenance ("H503") from other failures ("H504").
                handleMaintenanceResponse(firstResponse, response);
            } else if (404 == response.httpStatus) {
                response.resultCode = "L02";
            } else if (403 == response.httpStatus) {
                // 403 becomes "L03"; statuses not handled here, such as 500 or 400, keep "L08".
                response.resultCode = "L03";
            }
        } catch (IOException e) {
            // A failure on a request that abortHttpGet marked cancelled returns a response with
            // status -1 and "L04"; any other failure returns null, which executeWithRetry retries.
            e.printStackTrace();
            // キャンセルされていなければnullを返す
            if(key != null){
                Log.e("PUBLIS", "executeHttpClientGet::IOException received key="+key);
                if(!cancelHttpGetResponse(response, findHttpGettingInfo(key))){
                    response = null;
                }
            }
            return response;
        } catch (RuntimeException e) {
            // Runtime failures, such as a non-numeric header or an unset databaseManager, are
            // handled the same way as I/O failures.
            e.printStackTrace();
            // キャンセルされていなければnullを返す
            if(key != null){
                Log.e("PUBLIS", "executeHttpClientGet::RuntimeException received key="+key);
                if(!cancelHttpGetResponse(response, findHttpGettingInfo(key))){
                    response = null;
                }
            }
            return response;
        } finally {
            // Runs on every exit: a transfer cancelled even after its data arrived is still
            // relabelled -1 and "L04", then its entry is removed so the key can be used again.
            MGConnectionManager$HttpGettingInfo info = findHttpGettingInfo(key);
            cancelHttpGetResponse(response, info);
            if(info != null){
                removeHttpGettingInfo(key);
            }
            // Shows the result code through DebugUtils, or its default message when the response
            // is null.
            DebugUtils.showDebugToast(response!=null?response.resultCode:DebugUtils.defaultMessage);
        }
        return response;
    }
    private static MGConnectionManager$MGResponse connectPost(String serverUrl, String postData) {
        // Only the HttpURLConnection posts throw IOException here; executeHttpClientPost catches
        // its own failures and returns null or an "L04" response.
        MGConnectionManager$MGResponse response = null;
        try {
            if (USE_HTTP_CLIENT) {
                response = executeHttpClientPost(serverUrl, postData);
            } else if (serverUrl.startsWith("https://")) {
                response = postOverHttps(serverUrl, postData);
            } else {
                response = postOverHttp(serverUrl, postData);
            }
        } catch (IOException e) {
            Log.e("PUBLIS", "connectHttpPostWrapper::receive IOException, ret = null");
            response = null;
        }
        return response;
    }
    /**
     * 100 KiB read buffer for readAllBytes.
     */
    private static final int RecvSize = 1024 * 100;
    /**
     * Reads until end of stream and returns everything as one array; the caller still owns and
     * closes in. An empty stream yields a zero-length array.
     */
    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] tmp = new byte[RecvSize];
            int size = 0;
            while ((size = in.read(tmp,0,tmp.length)) >= 0) {
                bos.write(tmp, 0, size);
            }
            return bos.toByteArray();
        } finally {
            if (bos != null) bos.close();
        }
    }
    private static long readResponseHeaders(MGConnectionManager$MGResponse response, HttpResponse connection) {
        org.apache.http.Header header;
        header = connection.getLastHeader(MGV_RESPONSE);
        // A reply without x-mgv-response sets resultCode to null, which parseResultCode turns into
        // -4.
        response.resultCode = (header == null) ? null : header.getValue();
        header = connection.getLastHeader(MGV_TOTAL_PAGES);
        String totalPages = (header == null) ? null : header.getValue();
        if (totalPages != null) {
            // A non-numeric value throws NumberFormatException, which the callers'
            // RuntimeException catch turns into a null response.
            response.totalPages = Integer.parseInt(totalPages);
        } else {
            response.totalPages = -1;
        }
        header = connection.getLastHeader(MGV_PURCHASED_DATE);
        String purchased = (header == null) ? null : header.getValue();
        if (purchased != null) {
            try {
                // Parsed with DateUtils.getFormat(); an unparsable value leaves purchasedDate
                // null, as does a missing header.
                response.purchasedDate = DateUtils.getFormat().parse(purchased);
            } catch (ParseException exp) {
                exp.printStackTrace();
                response.purchasedDate = null;
            }
        }
        header = connection.getLastHeader(NONCE);
        String nonce = (header == null) ? null : header.getValue();
        if (nonce != null) {
            try {
                // A missing or non-numeric Nonce leaves the default -1.
                response.nonce = Long.valueOf(nonce).longValue();
            } catch (NumberFormatException e) {
                // 何もしない。-1のままとする
            }
        }
        header = connection.getLastHeader(LAST_MODIFIED);
        String lastModified = (header == null) ? null : header.getValue();
        if (lastModified != null) {
            // Only a present header overwrites the field, which otherwise stays null.
            response.lastModified = lastModified;
        }
        // response.url must already be set, as both HttpClient methods do first; only paged v1
        // replies keep their first ETag, for storeEtag to save under the URL.
        if (response.url.contains(CONTENTS_PAGE_QUERY_PREFIX)) {
            header = connection.getFirstHeader("ETag");
            response.etag = (header == null) ? null : header.getValue();
        }
        header = connection.getLastHeader("Content-Length");
        // 0 when absent; with a gzip body this is the encoded size, not the size the decoded
        // stream produces.
        return (header == null) ? 0 : (Long.valueOf(header.getValue()).longValue());
    }
    private static InputStream getDecodedStream(HttpResponse connection) throws IOException {
        InputStream stream;
        HttpEntity entity = connection.getEntity();
        // A null content stream is returned as is, and callers then report an error.
        stream = entity.getContent();
        if (stream != null) {
            Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                String contentEncodingValue = contentEncoding.getValue();
                if (contentEncodingValue != null) {
                    // Any Content-Encoding value containing "gzip" is wrapped; other encodings
                    // pass through unchanged.
                    if (contentEncodingValue.contains("gzip")) {
                        stream = new GZIPInputStream(stream);
                    }
                }
            }
        }
        return stream;
    }
    /**
     * static synchronized so maintenanceMessage is written under the same class lock that
     * getMaintenanceMessage and clearMaintenanceMessage hold.
     */
    private static synchronized void handleMaintenanceResponse( HttpResponse connection, MGConnectionManager$MGResponse response) throws IOException {
        InputStream stream = getDecodedStream(connection);
        org.apache.http.Header lengthHeader = connection.getLastHeader("Content-Length");
        int length = (int) ((lengthHeader == null) ? 0 : Long.valueOf(lengthHeader.getValue()).longValue());
        // Decides from Content-Length alone: a reply without that header, or with 0, counts as
        // "H504" even if it carries a body.
        if (stream == null || length <= 0) {
            response.resultCode = "H504";
        } else {
            byte[] buff;
            try {
                buff = readAllBytes(stream);
            } catch (IOException e) {
                e.printStackTrace();
                response.resultCode = "H504";
                return;
            }
            // Decoded with the platform default charset before the marker text is searched.
            String body = new String(buff);
            // Only a body containing "Offline for Maintenance" counts as maintenance: it is kept
            // for getMaintenanceMessage and reported as "H503" (-24, a cancel code); anything else
            // is "H504" (-8, a connection error).
            if (!body.contains("Offline for Maintenance")) {
                response.resultCode = "H504";
            } else {
                maintenanceMessage = body;
                response.resultCode = "H503";
            }
        }
    }
    private static MGConnectionManager$MGResponse executeHttpsGet(String serverUrl, String saveFileName, String lastModified, boolean isAutoLogin, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancellable, MGFileManager fileManager) throws IOException {
        // HttpsURLConnection form of the GET: no cancel key, no ETag and no gzip handling, and
        // IOException propagates to doHttpGet.
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        URL url;
        HttpsURLConnection connection = null;
        InputStream stream = null;
        if(listener != null){
            listener.onProgress(0);
        }
        try {
            url = new URL(serverUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            if (isAutoLogin) {
                addCookieHeaderToConnection(connection);
            }
            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }           
            connection.connect();
            // Result code and Last-Modified are read from the headers before the status, and
            // Content-Length is parsed as a number.
            response.resultCode = connection.getHeaderField(MGV_RESPONSE);
            response.lastModified = connection.getHeaderField(LAST_MODIFIED);
            long length = Long.valueOf(connection.getHeaderField("Content-Length"));
            response.httpStatus = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == response.httpStatus) {
                if (isAutoLogin) {
                    // readSetCookies returns null when the reply sets no cookie, and
                    // setCookies(null) empties the map, so such a 200 drops every stored cookie.
                    HashMap cookies = readSetCookies(connection);
                    setCookies(cookies);
                }
                stream = connection.getInputStream();
                // Only a 0 result from downloadFile sets "000"; otherwise the header's code stays.
                if (fileManager.downloadFile(stream, saveFileName, length, listener, cancellable) == 0) {
                    response.resultCode = "000";
                }
            } else if (HttpURLConnection.HTTP_NOT_MODIFIED == response.httpStatus) {
                // 304 becomes "200"; other statuses keep the header's code.
                response.resultCode = "200";
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
    private static MGConnectionManager$MGResponse executeHttpGet(String serverUrl, String saveFileName, String lastModified, boolean isAutoLogin, MGConnectionManager$DownloadProgressNotifycationListener listener, MGTaskManager$Cancellable cancellable, MGFileManager fileManager) throws IOException {
        // Same steps as executeHttpsGet over a plain HttpURLConnection.
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        URL url;
        HttpURLConnection connection = null;
        InputStream stream = null;
        if (listener != null) {
            listener.onProgress(0);
        }
        try {
            url = new URL(serverUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            if (isAutoLogin) {
                addCookieHeaderToConnection(connection);
            }
            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
            connection.connect();
            response.resultCode = connection.getHeaderField(MGV_RESPONSE);
            response.lastModified = connection.getHeaderField(LAST_MODIFIED);
            long length = Long.valueOf(connection.getHeaderField("Content-Length"));
            response.httpStatus = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == response.httpStatus) {
                if (isAutoLogin) {
                    HashMap cookies = readSetCookies(connection);
                    // As in executeHttpsGet, a 200 without Set-Cookie clears the stored cookies.
                    setCookies(cookies);
                }
                stream = connection.getInputStream();
                if ( fileManager.downloadFile(stream, saveFileName, length, listener, cancellable)  == 0) {
                    response.resultCode = "000";
                }
            } else if( HttpURLConnection.HTTP_NOT_MODIFIED == response.httpStatus){
                response.resultCode = "200";
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
    /**
     * URLにPOSTする。httpを用いる場合
     *
     * @param aUrl
     * @param aPostData
     * @return
     * @throws IOException
     */
    private static MGConnectionManager$MGResponse postOverHttp(String aUrl, String aPostData)
            throws IOException {
        InputStream stream = null;
        HttpURLConnection connection = null;
        // Stored cookies are always sent; the body is written after connect() and only when
        // non-empty.
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        try {
            URL url = new URL(aUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            addCookieHeaderToConnection(connection);
            connection.connect();
            if (aPostData != null && aPostData.length() > 0) {
                OutputStreamWriter out = new OutputStreamWriter(connection
                        .getOutputStream());
                out.write(aPostData);
                out.flush();
                out.close();
            }
            // On 200 the cookies are merged from the reply, or cleared if it sets none, and the
            // body is read; other statuses keep body null and the header's code.
            response.resultCode = connection.getHeaderField(MGV_RESPONSE);
            response.httpStatus = connection.getResponseCode();
            if (response.httpStatus == HttpURLConnection.HTTP_OK) {
                HashMap cookies = readSetCookies(connection);
                setCookies(cookies);
                stream = connection.getInputStream();
                response.body = readAllBytes(stream);
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
    /**
     * URLにPOSTする。https用
     *
     * @param aUrl
     * @param aPostData
     * @return
     * @throws IOException
     */
    private static MGConnectionManager$MGResponse postOverHttps(String aUrl, String aPostData) throws IOException {
        InputStream stream = null;
        HttpsURLConnection connection = null;
        // Same steps as postOverHttp over HttpsURLConnection.
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        try {
            URL url = new URL(aUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            addCookieHeaderToConnection(connection);
            connection.connect();
            if (aPostData != null && aPostData.length() > 0) {
                OutputStreamWriter out = new OutputStreamWriter(connection
                        .getOutputStream());
                out.write(aPostData);
                out.flush();
                out.close();
            }
            response.resultCode = connection.getHeaderField(MGV_RESPONSE);
            response.httpStatus = connection.getResponseCode();
            if (response.httpStatus == HttpURLConnection.HTTP_OK) {
                HashMap cookies = readSetCookies(connection);
                setCookies(cookies);
                stream = connection.getInputStream();
                response.body = readAllBytes(stream);
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
    /**
     *
     * @param firstUrl 接続先
     * @param postData POSTする内容
     * @return
     */
    private static MGConnectionManager$MGResponse executeHttpClientPost(String firstUrl, String postData) {
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        // Defaults "L08" and -1 remain for anything the reply does not set.
        response.url = firstUrl;
        // key of cancel
        String key = null;
        // The cancel key is the value after the last "CID=" up to the next '&':
        // "DID=d1&CID=42&W=1" gives "42". With no CID=, or a trailing "CID=" whose empty value
        // split drops, the URL is the key.
        String[] arr = postData.split("CID=");
        if(arr.length >= 2){
            String[] tmp2 = arr[arr.length - 1].split("&");
            key = tmp2[0];
        }
        if(key == null){
            key = firstUrl;
        }
        findHttpPostingInfo(key);
        // first access.
        try {
            HttpPost request = new HttpPost(firstUrl);
            // postData is sent as is, labelled application/x-www-form-urlencoded, so it must
            // already be form-encoded.
            StringEntity entity = new StringEntity(postData);
            entity.setContentType("application/x-www-form-urlencoded");
            request.setEntity(entity);
            // Stored cookies are sent on every POST.
            addCookieHeaderToRequest(request);
            request.setHeader("User-Agent", USER_AGENT);
            request.addHeader("Accept-Encoding", "gzip");
            DefaultHttpClient client = createHttpClient();
            HttpParams httpParams = client.getParams();
            // Fixed 10 s connect and 60 s read timeouts.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            HttpResponse firstResponse = null;
            // Registered before execute so abortHttpPost(key) from another thread can abort the
            // blocking call.
            synchronized (POST_LOCK) {
                MGConnectionManager$HttpPosttingInfo info = new MGConnectionManager$HttpPosttingInfo(client, key, request);
                HTTP_POSTING_INFOS.add(info);
            }
            firstResponse = client.execute(request);
            response.httpStatus = firstResponse.getStatusLine().getStatusCode();
            if (200 == response.httpStatus) {
                // Fills resultCode and the other header fields; the returned content length is not
                // needed since the whole body is read.
                readResponseHeaders(response, firstResponse);
                HashMap cookies = readSetCookiesFromResponse(firstResponse);
                // Unlike executeHttpClientGet, the result is passed even when null, and
                // setCookies(null) empties the map, so a 200 without Set-Cookie drops every stored
                // cookie.
                setCookies(cookies);
                InputStream stream = getDecodedStream(firstResponse);
                try {
                    if (stream == null) {
                        throw new IOException("Content stream is null.");
                    }
                    // The whole decoded body is kept in memory.
                    response.body = readAllBytes(stream);
                } finally {
                    if (stream != null)
                    stream.close();
                }
            } else if (404 == response.httpStatus) {
                response.resultCode = "L02";
            } else if (403 == response.httpStatus) {
                response.resultCode = "L03";
            } else if (503 == response.httpStatus) {
                // A 503 is checked for maintenance and becomes "H503" or "H504".
                handleMaintenanceResponse(firstResponse, response);
            } else {
                if (500 <= response.httpStatus) {
                    // Any other status of 500 or more becomes "H" plus the status, e.g. 502 gives
                    // "H502" (-8) and 500 gives "H500" (-15); lower statuses such as 400 keep
                    // "L08".
                    response.resultCode = response.resultCode = "H" + String.valueOf(response.httpStatus);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "executeHttpClientPost::IOException received key="+key);
            // キャンセルされていなければnullを返す
            if(!cancelHttpPostResponse(response, findHttpPostingInfo(key))){
                response = null;
            }
            return response;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "executeHttpClientPost::RuntimeException received key="+key);
            // キャンセルされていなければnullを返す
            if(!cancelHttpPostResponse(response, findHttpPostingInfo(key))){
                response = null;
            }
            return response;
        } finally {
            // Runs on every exit: a cancelled POST is relabelled "L04" even if its reply arrived,
            // and its entry is removed.
            MGConnectionManager$HttpPosttingInfo info = findHttpPostingInfo(key);
            cancelHttpPostResponse(response, info);
            if(info != null){
                removeHttpPostingInfo(key);
            }
            DebugUtils.showDebugToast( response!=null?response.resultCode:DebugUtils.defaultMessage);
        }
        return response;
    }
    private static DefaultHttpClient createHttpClient() {
        // Each call builds its own registry for http on 80 and https on 443, using the library's
        // default SSL socket factory with browser-compatible host-name checking.
        SchemeRegistry registry = new SchemeRegistry();
        //HTTP
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        //HTTPS
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        //ホスト名を検証する
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sslSocketFactory, 443));
        HttpParams params = new BasicHttpParams();
        //これを設定しないとPost時にExpect: continueヘッダ追加される
        params.setParameter("http.protocol.expect-continue", false);
        //HttpVersion
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        //Encoding
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // A thread-safe manager per client lets an abort shut this client's connections down
        // without touching other requests.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
        return httpClient;
    }
    public static void abortHttpGet(String cid) {
        synchronized(GET_LOCK) {
            // Acts on the first entry with this key, and only once: an entry already cancelled, or
            // absent because it finished or never started, is left alone. Abort plus shutdown make
            // the worker's execute or read throw, and that thread then sees the flag and reports
            // "L04".
            MGConnectionManager$HttpGettingInfo info = findHttpGettingInfo(cid);
            if (info != null && !info.cancelled) {
                Log.i("PUBLIS", "abortHttpGet::start key=" + cid);
                info.cancelled = true;
                info.request.abort();
                info.client.getConnectionManager().shutdown();
            }
        }
    }
    /**
     * Raw lists of in-flight request records, each guarded by its lock; entries are added just
     * before execute and removed in the request's finally block.
     */
    private static final ArrayList HTTP_POSTING_INFOS = new ArrayList();
    private static final ArrayList HTTP_GETTING_INFOS = new ArrayList();
    private static final Object GET_LOCK = new Object();
    private static final Object POST_LOCK = new Object();
    /**
     * Guards only cacheEnabled.
     */
    private static final Object SETTINGS_LOCK = new Object();
    /**
     * Linear search returning the first record whose key equals cid, or null; an unknown or null
     * cid finds nothing.
     */
    private static MGConnectionManager$HttpGettingInfo findHttpGettingInfo(String cid) {
        synchronized (MGConnectionManager.GET_LOCK) {
            if (!MGConnectionManager.HTTP_GETTING_INFOS.isEmpty()) {
                Iterator i = MGConnectionManager.HTTP_GETTING_INFOS.iterator();
                while (i.hasNext()) {
                    MGConnectionManager$HttpGettingInfo info = (MGConnectionManager$HttpGettingInfo) i.next();
                    if (info.key.equals(cid)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }
    /**
     * Removes the first record with this key and drops its client and request.
     */
    private static void removeHttpGettingInfo(String cid) {
        synchronized (MGConnectionManager.GET_LOCK) {
            if (!MGConnectionManager.HTTP_GETTING_INFOS.isEmpty()) {
                Iterator i = MGConnectionManager.HTTP_GETTING_INFOS.iterator();
                while (i.hasNext()) {
                    MGConnectionManager$HttpGettingInfo info = (MGConnectionManager$HttpGettingInfo)i.next();
                    if (info.key.equals(cid)) {
                        MGConnectionManager.HTTP_GETTING_INFOS.remove(info);
                        info.client = null;
                        info.request = null;
                        return;
                    }
                }
            }
        }
    }
    /**
     * POST counterpart of findHttpGettingInfo.
     */
    private static MGConnectionManager$HttpPosttingInfo findHttpPostingInfo(String cid) {
        synchronized (MGConnectionManager.POST_LOCK) {
            if (!MGConnectionManager.HTTP_POSTING_INFOS.isEmpty()) {
                Iterator i = MGConnectionManager.HTTP_POSTING_INFOS.iterator();
                while (i.hasNext()) {
                    MGConnectionManager$HttpPosttingInfo info = (MGConnectionManager$HttpPosttingInfo) i.next();
                    if (info.key.equals(cid)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }
    /**
     * POST counterpart of removeHttpGettingInfo.
     */
    private static void removeHttpPostingInfo(String cid) {
        synchronized (MGConnectionManager.POST_LOCK) {
            if (!MGConnectionManager.HTTP_POSTING_INFOS.isEmpty()) {
                Iterator i = MGConnectionManager.HTTP_POSTING_INFOS.iterator();
                while (i.hasNext()) {
                    MGConnectionManager$HttpPosttingInfo info = (MGConnectionManager$HttpPosttingInfo)i.next();
                    if (info.key.equals(cid)) {
                        MGConnectionManager.HTTP_POSTING_INFOS.remove(info);
                        info.client = null;
                        info.request = null;
                        return;
                    }
                }
            }
        }
    }
    public static void abortHttpPost(String cid) {
        // Same once-only abort as abortHttpGet, applied to the first POST with this key.
        synchronized (POST_LOCK) {
            MGConnectionManager$HttpPosttingInfo info = findHttpPostingInfo(cid);
            if (info != null) {
                if (!info.cancelled) {
                    Log.i("PUBLIS", "abortHttpPost::send shutdown key=" + cid);
                    info.cancelled = true;
                    info.request.abort();
                    info.client.getConnectionManager().shutdown();
                }
            }
        }
    }
    private static boolean cancelHttpGetResponse(MGConnectionManager$MGResponse response, MGConnectionManager$HttpGettingInfo info) {
        // Returns true only when it changes response: info exists and is cancelled, and response
        // is non-null and not already "L04". A second call therefore returns false, so the finally
        // block can repeat it after a catch has applied it.
        boolean cancelled = false;
        if((info != null) && (info.cancelled) && (response != null) && (!"L04".equals(response.resultCode)) ) {
            response.httpStatus = -1;
            response.resultCode = "L04";
            cancelled = true;
        }
        return cancelled;
    }
    private static boolean cancelHttpPostResponse(MGConnectionManager$MGResponse response, MGConnectionManager$HttpPosttingInfo info) {
        // POST counterpart of cancelHttpGetResponse, which also logs the change.
        boolean cancelled = false;
        if((info != null) && (info.cancelled) && (response != null)  && (!"L04".equals(response.resultCode))) {
            response.httpStatus = -1;
            response.resultCode = "L04";
            cancelled = true;
            Log.i("PUBLIS", "setHttpPostResponseCodeCanceled::canceled root, ret=" + response.resultCode);
        }
        return cancelled;
    }
    /**
     * Needed for ETag lookup and storage; volatile so a manager set on one thread is seen by
     * request threads. Once cleared, paged GETs, storeEtag and hasEtagStore throw
     * NullPointerException.
     */
    private static volatile MGDatabaseManager databaseManager = null;
    public static void clearDatabaseManager() {
        databaseManager = null;
    }
    /**
     * DatabaseManagerを設定します。
     * Set DatabaseManager.
     * @param databaseManager
     */
    public static void setDatabaseManager(MGDatabaseManager databaseManager) {
        MGConnectionManager.databaseManager = databaseManager;
    }
    private static String maintenanceMessage = null;
    static synchronized String getMaintenanceMessage() {
        // Body of the latest maintenance 503, or null until one arrives or after
        // clearMaintenanceMessage.
        return maintenanceMessage;
    }
    static void storeEtag(String requestedUrl, String etag) {
        // Stored under "etag_store" plus the URL, the key executeHttpClientGet reads, so
        // requestedUrl must match the later request URL exactly; a null URL is ignored.
        if (requestedUrl != null) {
            databaseManager.setPreference("etag_store" + requestedUrl, etag);
        }
    }
    static boolean hasEtagStore() {
        // Calls removePreferencesContaining with the prefix every storeEtag key starts with, and
        // returns its boolean unchanged.
        return databaseManager.removePreferencesContaining("etag_store");
    }
    static synchronized void clearMaintenanceMessage() {
        maintenanceMessage = null;
    }
    /**
     * キャッシュの有効・無効を設定します。
     * @param enabled enable cache
     */
    public static void setCacheEnabled(boolean enabled) {
        synchronized(SETTINGS_LOCK) {
            // Set and read under SETTINGS_LOCK; the default is true.
            cacheEnabled = enabled;
        }
    }
    public static boolean isCacheEnabled() {
        synchronized(SETTINGS_LOCK) {
            return cacheEnabled;
        }
    }
    private static boolean cacheEnabled = true;
    public static boolean isRetryableResultCode(int retVal) {
        // False for success (0), for 4, 5, 9, 10, -5, -6, -7, -12 and -25, and for every cancel
        // code; true otherwise. Example: a 404 GET gives "L02", so 9 and false; a cancelled
        // transfer gives "L04", so -7 and false; a plain "L08" gives -1 and true.
        return
                retVal != 0 &&
                5 != retVal && -12 != retVal && -25 != retVal &&
                        (-6 != retVal) &&
                        (-7 != retVal) &&
                        (4 != retVal) &&
                        (9 != retVal) &&
                        (10 != retVal) &&
                        (-5 != retVal) &&
                        !isCancelCode(retVal);
    }
    /** True when the store was not reached: no answer (-1, "L08"), no result code (-4), H502/H504 (-8). */
    public static boolean isConnectionError(int retVal) {
        return retVal == -1 || retVal == -4 || retVal == -8;
    }
    /**
     * A request waiting for the network is retried only when the store was not reached. A store
     * that answered, even with H500 and the like (-15, its own message), has given its result.
     */
    public static boolean isRetryableError(int retVal) {
        return isConnectionError(retVal);
    }
    public static boolean isCancelCode(int retVal){
        // -13 is "L05", -17 "010" and -24 "H503" in parseResultCode, while -50 and -51 are not
        // produced by it; so a maintenance reply counts as a cancel.
        return retVal == -50 ||
                retVal == -51 ||
                retVal == -13 ||
                retVal == -17 ||
                retVal == -24;
    }
    /** True while any GET or POST is in flight. */
    public static boolean isBusy() {
        // Takes GET_LOCK then POST_LOCK; code that needs both must use this order.
        synchronized (GET_LOCK) {
            synchronized (POST_LOCK) {
                return !HTTP_GETTING_INFOS.isEmpty() || !HTTP_POSTING_INFOS.isEmpty();
            }
        }
    }

    /** Aborts every GET and POST in flight; their callers get "L04". */
    public static void cancelAll() {
        // Keys are copied under each lock, then aborted one by one: a request that ends in between
        // is not found, one that starts later is not aborted, and of two requests sharing a key
        // only the first is aborted.
        ArrayList keys = new ArrayList();
        synchronized (GET_LOCK) {
            for (Object info : HTTP_GETTING_INFOS) {
                keys.add(((MGConnectionManager$HttpGettingInfo) info).key);
            }
        }
        for (Object key : keys) {
            abortHttpGet((String) key);
        }
        keys.clear();
        synchronized (POST_LOCK) {
            for (Object info : HTTP_POSTING_INFOS) {
                keys.add(((MGConnectionManager$HttpPosttingInfo) info).key);
            }
        }
        for (Object key : keys) {
            abortHttpPost((String) key);
        }
    }

    public static boolean hasHttpGetInfo(String cid){
        // True while a GET registered under this key has not reached its finally block.
        return findHttpGettingInfo(cid) != null;
    }
    public static boolean hasHttpPostInfo(String cid){
        // POST counterpart of hasHttpGetInfo.
        return findHttpPostingInfo(cid) != null;
    }
}
