/*
 * Ad listener that writes the first usable ad bitmap it receives to a PNG file and counts it in
 * the activity's shared adLoadedCount. When that count equals targetCount, the activity loads its
 * local page. For example, with three listeners each given targetCount 3, the third saved image
 * triggers loadLocalPage.
 */
package com.talbeza.android.publis_for_android_tongli.top;

import android.graphics.Bitmap;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class TopActivity$BannerAdListener implements AdListener {
	/**
	 * Set before writing, so each listener saves and counts at most one image.
	 */
	private boolean saved;
	private String filePath;
	private int targetCount;
	TopActivity activity;

	TopActivity$BannerAdListener(TopActivity activity, String filePath, int targetCount)
	{
		this.activity = activity;
		this.filePath = filePath;
		this.targetCount = targetCount;
	}

	@Override
	public final void onAdDismissed(Ad ad)
	{
	}

	@Override
	public final void onAdReceived(Ad ad)
	{
		if ((ad != null) && (ad.getDefaultBitmap() != null))
		{
			if (!saved && filePath != null)
			{
				saved = true;
				// The image is counted before the file is opened, so a failed open still counts
				// but returns before the target check.
				activity.adLoadedCount++;
				File file = new File(filePath);
				if(file.exists()) file.delete();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(filePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				ad.getDefaultBitmap().compress(Bitmap.CompressFormat.PNG, 7, out);
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// This check runs on every received ad, not just the first, so once the count matches,
			// each later ad this listener receives reloads the page.
			if(activity.adLoadedCount == targetCount)
				activity.loadLocalPage();
		}
	}

	@Override
	public final boolean loadAd()
	{
		return false;
	}

	@Override
	public final int getRefreshInterval()
	{
		return 10000;
	}
}
