/*
 * Downloads an RSS feed with a conditional GET on a background thread, parses its item elements
 * into a shared list and stores them in RSSItemCache, then hands the HTTP status to a listener on
 * the UI thread. The constructor installs the list that parseXml fills, onPreExecute calls
 * onStart, doInBackground runs fetchFeed, and onPostExecute passes the status to onFinished.
 * finish may be called from another thread to shut down the active HTTP client and mark the task
 * cancelled.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParserTask extends AsyncTask {
    /**
     * Static, so constructing any later task redirects parseXml output for every instance;
     * assignment and parsing both lock RssParserTask.class.
     */
    private static ArrayList items; // スレッド間で共有する

    private AtomicReference listener; /* RSSリスト読み込みの開始・終了時のコールバック */
    /**
     * Non-null only while fetchFeed is running, so finish has a client to shut down.
     */
    private AtomicReference httpClient; /* RSSフィードを読み込むHTTPClientです */
    /**
     * Checked together with AsyncTask's own isCancelled() once the response arrives.
     */
    private AtomicBoolean cancelled; /* RSSフィードの読み込み処理中断中ならtrue */
    private final String deviceId;
    private final String feedUrl;

    public RssParserTask(String feedUrl, String deviceId, ArrayList items) {
        this.listener = new AtomicReference(null);
        this.httpClient = new AtomicReference();
        this.cancelled = new AtomicBoolean(false);
        this.deviceId = deviceId;
        this.feedUrl = feedUrl;
        synchronized (RssParserTask.class) {
            RssParserTask.items = items;
        }
    }

    public final void setListener(final AsyncTaskListener listener) {
        this.listener.set(listener);
    }

    private Integer fetchFeed() {
        // Stays -1 when an exception is caught before a status line is read.
        int responseStatus = -1;
        try {
            final HttpGet httpGet = new HttpGet();
            final DefaultHttpClient client = new DefaultHttpClient();
            httpClient.set(client);
            final HttpParams httpParameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);  // 接続時の制限時間を10秒に設定
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);  // データ受信時の制限時間を60秒に設定
            // Produces <feedUrl>?AID=MV55&DID=<deviceId>&AVER=1.2.0 from the field feedUrl.
            final StringBuilder b = new StringBuilder(feedUrl).append("?AID=").append("MV55").append("&DID=").append(deviceId).append("&AVER=")
                    .append("1.2.0");
            // This local shadows the field and holds the Last-Modified value stored at the end of
            // an earlier successful fetch.
            final String feedUrl = RSSItemCache.getFeedUrl();
            // The header is sent only when a stored value exists and cached items are non-empty,
            // so an empty cache always forces a full download.
            if (feedUrl != null && !RSSItemCache.fetchItems().isEmpty()) {
                httpGet.setHeader("If-Modified-Since", feedUrl);
            }
            httpGet.setURI(new URI(b.toString()));
            // Execute HTTP Get Request
            cancelled.set(false);
            final HttpResponse response = client.execute(httpGet);
            responseStatus = response.getStatusLine().getStatusCode();
            // Only 2xx replies are parsed; a 304 Not Modified falls outside 200..299, leaving the
            // cache untouched while its status is still returned.
            if (!cancelled.get() && !isCancelled() && 200 <= responseStatus && responseStatus < 300) {
                final ArrayList items = parseXml(response.getEntity().getContent());
                // Last-Modified ヘッダ値を保存
                final Header header = response.getLastHeader("Last-Modified");
                if (header != null) {
                    RSSItemCache.saveFeedUrl(header.getValue());
                }
                // キャッシュに保存
                RSSItemCache.save(items);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        } catch (XmlPullParserException e5) {
            e5.printStackTrace();
        } finally {
            // Runs on every outcome so a later finish does not shut down a client whose request is
            // over.
            httpClient.set(null);
        }
        Log.v("PUBLIS", "RssParserTask::doInBackground end");
        return responseStatus;
    }

    /**
     * Clears and refills the shared list, returning that same object; an item is added at its
     * closing tag, and child tags outside any item are ignored because item is still null.
     */
    private static ArrayList parseXml(final InputStream in) throws IOException, XmlPullParserException {
        synchronized (RssParserTask.class) {
            Log.v("PUBLIS", "RssParserTask::parseXml start");
            RSSTextView.RssItem item = null;
            items.clear();
            final XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput((in), null);
            String tagName = null;
            for (int next = xpp.getEventType(); next != XmlPullParser.END_DOCUMENT; next = xpp.next()) {
                switch (next) {
                case XmlPullParser.START_TAG: {
                    // Lowercasing lets RSS's pubDate match "pubdate".
                    tagName = xpp.getName().toLowerCase();
                    if (tagName.equals("item")) {
                        item = new RSSTextView.RssItem();
                    } else if (item != null) {
                        if (tagName.equals("title")) {
                            item.setTitle(xpp.nextText());
                            // The type is read from the raw title before parseTitle rewrites it,
                            // so these two steps must stay in this order.
                            item.setType(RSSTextView.RssItem.parseBracketTag(item.getTitle()));
                            item.setTitle(RSSTextView.RssItem.parseTitle(item.getTitle()));
                        } else if (tagName.equals("description")) {
                            item.setDescription(xpp.nextText());
                        } else if (tagName.equals("link")) {
                            item.setLink(xpp.nextText());
                        } else if (tagName.equals("pubdate")) {
                            item.setDate(xpp.nextText());
                        } else if (tagName.equals("author")) {
                            item.setAuthor(xpp.nextText());
                        } else if (tagName.equals("guid")) {
                            // The guid text is stored as the item's category.
                            item.setCategory(xpp.nextText());
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    tagName = xpp.getName();
                    if (tagName.toLowerCase().equals("item")) {
                        items.add(item);
                    }
                }
                }
            }
            Log.i("PUBLIS", "RssParserTask::parseXml end num=" + items.size());
            return items;
        }
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        return fetchFeed();
    }

    @Override
    protected void onPreExecute() {
        if (listener.get() != null) {
            ((AsyncTaskListener) (listener.get())).onStart();
        }
    }

    @Override
    protected void onPostExecute(final Object o) {
        // doInBackground always returns the Integer from fetchFeed, so this cast holds.
        final Integer n = (Integer) o;
        if (listener.get() != null) {
            ((AsyncTaskListener) (listener.get())).onFinished(n);
        }
    }

    /**
     * バックグラウンドで実行中の場合、処理の終了を試みます。
     */
    public final void finish() {
        Log.v("PUBLIS", "RssParserTask::finish start");
        if (httpClient.get() != null) {
            Log.v("PUBLIS", "RssParserTask::finish shutdown called");
            ((DefaultHttpClient) (httpClient.get())).getConnectionManager().shutdown();
            httpClient.set(null);
        }
        cancelled.set(true);
        Log.v("PUBLIS", "RssParserTask::finish end");
        // Once cancelled, AsyncTask skips onPostExecute, so onFinished is not called for this run.
        cancel(true);
    }

    /**
     * onFinished receives the HTTP status code, or -1 on failure.
     */
    interface AsyncTaskListener {
        void onStart();

        void onFinished(Object param);
    }
}
