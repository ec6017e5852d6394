/*
 * AsyncTask that fetches one URL with an HTTP GET and streams the body to an OnDownloadLisnter.
 * onStart runs in onPreExecute. onContentLength, onData and onCancel are called on the background
 * thread. onProgress is fed through publishProgress. onResult arrives in onPostExecute with the
 * code from download. Result codes: 0 success, 1 cancelled, -1 empty URL or a non-200 status, -2
 * bad URI syntax, -3 protocol error, -4 I/O error.
 */
package com.talbeza.android.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
 * 特定URLからファイルをDownload
 */

public 	class DownloadTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Set by the constructor and nulled after onResult or onCancel.
	 */
	private OnDownloadLisnter listener = null;
	/**
	 * Running byte total, built by summing the chunk sizes that onProgressUpdate receives.
	 */
	private int progress = 0;
	public DownloadTask(OnDownloadLisnter listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return download(params);

	}


	// TODO:エラーコードを定義する。
	private Integer download(String... params) {
		// An empty or null URL returns -1 without making a request. The null check still runs,
		// because "".equals(null) is false.
		if ("".equals(params[0]) || params[0] == null) {
			// URLが不正な文字列だったら終了。
			return new Integer(-1);
		}

		int errorCode = 0;
		try {
			URI uri = new URI(params[0]);

			// Builds a new client on every call, with 60000 ms socket and connect timeouts.
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			// Turning expect-continue off skips the 100-continue exchange before the request is
			// sent.
			httpParameters.setBooleanParameter("http.protocol.expect-continue",
					false);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Registers http on port 80 and https on port 443 for the connection manager.
			schemeRegistry.register(new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80));

			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			schemeRegistry.register(new Scheme("https", factory, 443));
			ClientConnectionManager connManager = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);
			DefaultHttpClient httpClient = new DefaultHttpClient(connManager,
					httpParameters);

			HttpGet httpget = new HttpGet(uri);

			HttpResponse response = httpClient.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();

			// getContentLength returns -1 when the length is unknown.
			int totalSize = (int)response.getEntity().getContentLength();
			// Called before the status is checked, so it also fires for error responses.
			listener.onContentLength(totalSize);

			int currentSize = 0;
			// Reports 0 first, before any data has arrived.
			publishProgress(currentSize);
			if (statusCode == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				BufferedInputStream bufferedInputstream = new BufferedInputStream(in, 1024);

				byte buf[] = new byte[1024];
				int bufByte = -1;
				// ストリームからデータを読み込み、リスナーに渡す
				while (-1 != (bufByte = bufferedInputstream.read(buf))) {
					// Cancellation is checked once per chunk read.
					if (isCancelled()) {
						//キャンセルされた場合
						OnDownloadLisnter cpy = listener;
						// The listener is nulled before onCancel runs, so progress updates still
						// queued do nothing. AsyncTask skips onPostExecute for a cancelled task.
						listener = null;
						cpy.onCancel();
						return new Integer(1);
					}

					// buf is reused for every read, so the listener must copy the first bufByte
					// bytes before returning.
					listener.onData(buf, bufByte);
					// Sends the chunk size, not the total. Chunks of 1024, 1024 and 500 produce
					// onProgress calls of 1024, 2048 and 2548.
					publishProgress(bufByte);
				}
				bufferedInputstream.close();
			} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
				// TODO:404Error処理(コンテンツが存在しない場合など。要仕様確認)
				errorCode = -1;
			} else if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
				// TODO:TimeOut処理(サーバが混んでいる場合など。要仕様確認
				errorCode = -1;
			} else {
				// Any other status also yields -1.
				errorCode = -1;
			}
		} catch (URISyntaxException e) {
			errorCode = -2;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			errorCode = -3;
			e.printStackTrace();
		} catch (IOException e) {
			errorCode = -4;
			e.printStackTrace();
		}
		return new Integer(errorCode);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread, after which the listener is dropped.
		listener.onResult(result.intValue());
		listener = null;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progress += values[0];
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	public interface OnDownloadLisnter {
		void onStart();
		void onResult(int result);
		void onProgress(long pro);
		void onData(byte[] data, int length);
		void onContentLength(long contentLength);
		void onCancel();
	}
}
