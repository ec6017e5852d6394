/*
 * Downloads one URL on its own thread and writes the body to a file in the given directory. run()
 * reports in two ways: the Handler passed in gets numeric messages (1 with the full path, 2 with a
 * percentage, 3 with an error text), while notifyHandler relays finish and progress events to the
 * listener. Byte counters and the optional MD5 digest are updated as the stream is read.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.openintents.filemanager.util.FileUtils;

public class UrlDownloader extends Thread {

  public DownloaderListener listener;
  String fileName;
  String directory;

  /** ダウンロードが完了したことを表す */
  private static final int MSG_DL_FINISHED = 0;
  /** ダウンロードの途中経過を表す */
  private static final int MSG_DL_PROGRESS = 2;

  /** ダウンロードURL */
  private String url;
  /** ダウンロードの諸経過を受け取るハンドラ */
  private Handler messageHandler = null;
  /** ダウンロードに成功したかどうかを表す */
  boolean succeeded = false;
  /** MD5ダイジェスト利用を表す */
  boolean md5Enabled = false;
  /** MD5ダイジェスト */
  private MessageDigest digest = null;
  /** エラーメッセージ */
  private String errorMessage = "";

  /**
   * Starts at -1 so the first listener progress notice comes once at least 1,048,576 bytes have
   * arrived, then again each time more than 1 MiB more has arrived.
   */
  private long mLatestReceivedBytes = -1;
  long mReceivedBytes = 0;
  final int progressSteps = 10;
  private int mContentLength = -1;
  /**
   * One tenth of the content length; stays -1 when the length is unknown, which turns off
   * percentage messages.
   */
  private int mProgressByteSizes = -1;
  private int mProgressLatest = -1;

  /**
   * Passes an empty file name so run() derives the name from the URL path; messages go to
   * msgHandler.
   */
  UrlDownloader(String url, String directory, Handler msgHandler)
  {
    this(url, directory, "");
    messageHandler = msgHandler;
  }

  private UrlDownloader(String url, String directory, String type)
  {
    this.url = url;
    this.directory = directory;
    this.fileName = type;
    this.md5Enabled = false;
  }

  /**
   * Posts to the caller's Handler with arg2 fixed at -1, and does nothing when no handler was
   * given.
   */
  private void postMessage(int msg_type, int inParam1, Object inParam2)
  {
    if (messageHandler != null) {
      messageHandler.obtainMessage(msg_type, inParam1, -1, inParam2).sendToTarget();
    }
  }

  public final String getMd5()
  {
    StringBuilder sb = new StringBuilder();
    if (this.md5Enabled)
    {
      // digest() returns the hash and also resets the digest, so a second call yields the hash of
      // no input.
      byte[] b = digest.digest();
      for (int i = 0; i < b.length; i++) {
        // Masking with 0xFF avoids sign extension, and the zero pad keeps two digits per byte, so
        // 0x0A becomes "0a".
        String temp = Integer.toHexString(b[i] & 0xFF);
        sb.append((temp.length() == 1 ? "0" : "") + temp);
      }
      Log.i("MD5", sb.toString());
      return sb.toString();
    }
    return "";
  }

  /** リスナーへの通知を行うハンドラ */
  Handler notifyHandler = new Handler() {
	  // Runs on the thread whose Looper this Handler was bound to when the object was built, so
	  // listener callbacks do not run on the download thread.
	  public void handleMessage(Message msg) {
	    if (listener == null) {
	      return;
	    }
	    switch (msg.what) {
	      case MSG_DL_FINISHED:
	        if (md5Enabled) {
	          getMd5();
	        }
	        listener.onFinish();
	        break;

	      case MSG_DL_PROGRESS:
	        listener.onProgress();
	        break;
	    }
	  }
	};

  @Override
  public void run()
  {
    byte[] buf = new byte[8192];

    if (md5Enabled) {
      try
      {
        digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        errorMessage = e.getMessage();
        e.printStackTrace();
        notifyHandler.sendEmptyMessage(MSG_DL_FINISHED);
      }
    }

    try
    {
      URL downloadUrl = new URL(url);
      HttpURLConnection con = (HttpURLConnection)downloadUrl.openConnection();
      if (con != null) {
        con.setConnectTimeout(10000);
        con.setUseCaches(false);
        int httpStatusCode = con.getResponseCode();
        // Only status 200 is read; any other code is posted as message 3 with the code in its
        // text.
        if (httpStatusCode == 200) {
          // An empty name means the name is taken from the URL path; the content length, and with
          // it percentage progress, is only read in this branch.
          if ((this.fileName != null) && (this.fileName.length() == 0)) {
            this.fileName = FileUtils.b(downloadUrl.getPath());

            mContentLength = con.getContentLength();
            if (mContentLength > 0) {
              mProgressByteSizes = (mContentLength / progressSteps);
              Log.i("IBunkoHD", "mContentLength: " + mContentLength);
            }
          }
          String msg = "url: " + url + "\n" + "directory: " + directory + "\n" + "file: "
              + fileName;
          Log.i("IBunkoHD", msg);

          InputStream is = new BufferedInputStream(con.getInputStream(), 8192);
          OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(
              directory, fileName)));

          int n;
          while ((n = is.read(buf)) != -1) {
            mReceivedBytes += n;
            os.write(buf, 0, n);

            if (md5Enabled) {
              digest.update(buf, 0, n);
            }
            if (mReceivedBytes - mLatestReceivedBytes > 1024 * 1024) {
              mLatestReceivedBytes = mReceivedBytes;
              notifyHandler.sendEmptyMessage(MSG_DL_PROGRESS);
            }

            if (mProgressByteSizes > 0) {
              // Example: a 1,000,000-byte body gives steps of 100,000; after 250,000 bytes
              // tmpProgress is 2 and message 2 carries 20, posted only when the step changes.
              int tmpProgress = (int) mReceivedBytes / mProgressByteSizes;
              Log.i("IBunkoHD", "Received:" + mReceivedBytes + ",tmpProgress:" + tmpProgress);

              if (mProgressLatest != tmpProgress) {
                mProgressLatest = tmpProgress;
                postMessage(2, this.mProgressLatest * 10, null);
              }
            }

          }

          Log.i("IBunkoHD", "Download finished");

          is.close();
          os.close();
          String fullPath = String.format("%s/%s", new Object[] { directory, fileName });

          succeeded = true;
          postMessage(1, this.succeeded ? 1 : 0, fullPath);
        } else {
          String errMsg = String.format("Error Code: %d", new Object[] { Integer
              .valueOf(httpStatusCode) });
          postMessage(3, -1, errMsg);
        }
        con.disconnect();
      }

      succeeded = true;
      notifyHandler.sendEmptyMessage(MSG_DL_FINISHED);
    } catch (MalformedURLException e) {
      errorMessage = e.getMessage();
      e.printStackTrace();
      succeeded = false;
      notifyHandler.sendEmptyMessage(MSG_DL_FINISHED);
      postMessage(3, -1, e.getMessage());
    } catch (IOException e) {
      errorMessage = e.getMessage();
      e.printStackTrace();
      succeeded = false;
      notifyHandler.sendEmptyMessage(MSG_DL_FINISHED);
      postMessage(3, -1, e.getMessage());
    }
  }
}
