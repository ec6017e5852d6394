/*
 * Shows a purchased wallpaper set whose image files are stored encrypted. onCreate first checks
 * for the content's key and loads its content info. It then makes a copy of that info, pointed at
 * ".enc" image files, the current contents and counts the images. The WallpaperView then pulls
 * each image by index through viewInterface, which reads the file and decrypts it in memory with
 * the content key and the device ID string.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.ContentsInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.wallpaper.WallpaperView;
import com.talbeza.android.publis_for_android_tongli.wallpaper.WallpaperView.WallpaperViewInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class WallpaperViewerActivity extends CustomActivity {

	MGContentsManager contentsManager;
	MGFileManager fileManager;
	String decryptKey;
	private WallpaperView wallpaperView;
	String contentId;

	/**
	 * Callback the WallpaperView uses to get image data by index; it relies on contentsManager,
	 * contentId and decryptKey having been set in onCreate.
	 */
	private final WallpaperViewInterface viewInterface = new WallpaperViewInterface() {

		@Override
		public InputStream openFullStream(int wallpaperIndex) {
			InputStream input = null;

			// The path is resolved against the current contents, which onCreate has replaced with
			// the ".enc" copy.
			String path = contentsManager.getPageFileByType(wallpaperIndex, 1);
			byte[] clearKey = contentsManager.getContentKey(contentId);

			// With no key nothing is read and null is returned.
			if (clearKey != null) {
				try {
					byte[] baseKey = MGFileManager.readFileBytes(path);
					// Native decryption takes the file bytes, the content key and the device ID
					// string as bytes; a null result also leaves input null.
					byte[] rawData = MGNativeManager.decryptContentData(baseKey, clearKey, decryptKey.getBytes());
					if (rawData != null) {
						input = new ByteArrayInputStream(rawData);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed file read gives the view null, the same as a missing key.
					return null;
				}
			}
			return input;
		}

		@Override
		public InputStream openThumbStream(int wallpaperIndex) {
			// Thumbnails are the full decrypted images, so each thumbnail costs a full file read
			// and decrypt.
			return openFullStream(wallpaperIndex);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		Intent i = getIntent();
		contentId = i.getStringExtra("CONTENT_ID");

		PBApplication pBApplication = (PBApplication) getApplication();
		decryptKey = pBApplication.getDeviceIdString();
		contentsManager = pBApplication.getPurchaseContentsManager();
		fileManager = pBApplication.getFileManager();

		boolean isSuccess = true;

		// Purchased wallpapers are encrypted: without the licence key the user is told and the
		// screen closes.
		if (contentsManager.getContentKey(contentId) == null) {
			Toast.makeText(this, R.string.viewer_license_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// A failed load ends in finish() without a message, as does a failed switch to the copy
		// below.
		if (!contentsManager.loadContentsInfo(contentId)) {
			isSuccess = false;
		} else {
			ContentsInfo mGcontentsInfo = contentsManager.getCurrentContents();
			// 保存済みのコンテンツ情報を複製し、拡張子を".enc"にして開く
			ContentsInfo dummyInfo = new ContentsInfo(mGcontentsInfo.version,
                mGcontentsInfo.lastUpdate,
                mGcontentsInfo.contentsId,
                mGcontentsInfo.cver,
                mGcontentsInfo.name,
                mGcontentsInfo.description,
                mGcontentsInfo.format,
                mGcontentsInfo.multiLanguage,
                mGcontentsInfo.languages,
                mGcontentsInfo.indexViewEnabled,
                mGcontentsInfo.indexViewList,
                mGcontentsInfo.dailyPageEnabled,
                mGcontentsInfo.dailyPages,
                mGcontentsInfo.dailyIndexes,
                mGcontentsInfo.coverFileName,
                mGcontentsInfo.coverSuffix,
                mGcontentsInfo.orientation,
                0,
                mGcontentsInfo.scrollMode,
                mGcontentsInfo.imgFileName,
                ".enc",
                mGcontentsInfo.textFileName,
                mGcontentsInfo.textSuffix,
                mGcontentsInfo.jsonSuffix,
                mGcontentsInfo.coverType,
                mGcontentsInfo.mImgW,
                mGcontentsInfo.mImgH,
                mGcontentsInfo.lImgW,
                mGcontentsInfo.lImgH,
                mGcontentsInfo.copyright,
                mGcontentsInfo.issuerName,
                mGcontentsInfo.issuerUrl,
                new Date());
            // Making the copy current is what lets getPageFileByType build ".enc" paths, both for
            // the count below and for later image loads.
            if (contentsManager.setCurrentContents(dummyInfo)) {
				// 存在する画像ファイルの数を数える
				int imageCount = 0;
                // Probes indices from 0 until the first missing file: with files 0, 1 and 2
                // present and 3 absent the count is 3; a gap ends the count, so images after it
                // are never shown.
                while (MGFileManager.fileExists(contentsManager.getPageFileByType(imageCount, 1))) {
					imageCount += 1;
                }
                dummyInfo.pageNum = imageCount;
            } else {
				isSuccess = false;
			}
		}

		if (!isSuccess) {
			finish();
			return;
		}

		// The count set on dummyInfo above is read back here through getCurrentContents().
		int imageCount = contentsManager.getCurrentContents().pageNum;

		// The view is only reached once every check above has passed.
		wallpaperView = (WallpaperView) findViewById(R.id.wp_viewer);
		wallpaperView.setWallpaperViewInterface(viewInterface);
		wallpaperView.setWallpaperCount(imageCount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The wallpaper view gets each key first; only keys it declines reach the default
		// handling.
		if (wallpaperView.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
