/*
 * Holds one ad's type, texts, link and image source, built by createFromJson from a JSON
 * description. The view factories record colors on the ad and hand it to a view for its type.
 * Images come through getBitmap, which keeps one bitmap per requested height and calls loadImage.
 * loadImage reads either an app asset or a cache file named by an MD5 hash of the cache key or
 * content id. cacheStream writes that file. All image loading and caching holds one lock on the Ad
 * class, shared by every instance.
 */
package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.talbeza.android.util.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad implements Serializable{
	/**
	 * createFromJson and AdView accept STANDARD, BANNER and HTML; NONE is handled as an unknown
	 * type.
	 */
	public static enum AdType {
		NONE, STANDARD, BANNER, HTML;
		/**
		 * Case-insensitive: "banner" gives BANNER. A null string gives NONE, and any other unknown
		 * name throws IllegalArgumentException from valueOf.
		 */
		public static AdType parse(String typeString) {
			AdType retType = NONE;
			if (typeString != null) {
				retType = AdType.valueOf(typeString.toUpperCase());
			}
			return retType;
		}
	}

	/**
	 * Optional factory; when it is passed to createFromJson, it replaces the built-in JSON parsing
	 * entirely.
	 */
	public interface EnhancedCreateJsonAd {
		Ad create(Context context, String name, String value);
	}

	private static final long serialVersionUID = -984873595967800210L;

	protected String applicationName;
	/**
	 * When set, used instead of contentId as the input of the cache-file hash.
	 */
	private volatile String cacheKey = null;
	protected transient Context context;
	/**
	 * Maps each requested height to its bitmap and is guarded by the Ad.class lock. It is
	 * transient, so readObject has to recreate it.
	 */
	private transient WeakHashMap bitmapCache = new WeakHashMap();
	protected transient int backgroundColor;
	protected transient int textColor;
	protected transient int linkColor;

	protected String url;
	protected String imageUrl;
	protected String line1;
	protected String line2;
	protected String contentId;
	protected String publisher;

	public AdType type;

	/**
	 * Returns null when name or value is null, when parsing fails, or when a required key is
	 * missing, since org.json getString throws JSONException for a missing key. STANDARD needs
	 * url, line1 and line2, with image_url optional; BANNER needs url and image_url; HTML needs
	 * url; every type needs application and publisher. Example:
	 * {"type":"banner","url":"u","image_url":"i","application":"a","publisher":"p"} gives a BANNER
	 * ad with line1 and line2 null. contentId and cacheKey stay unset.
	 */
	public static Ad createFromJson(Context context, String name, String value, EnhancedCreateJsonAd enhancedCreateJsonAd) {
		Ad result = null;

		AdType adType = AdType.NONE;
		if (value != null && name != null) {
			if(enhancedCreateJsonAd != null) {
				result = enhancedCreateJsonAd.create(context,name,value);
			} else {
				String adTypeStr;
				String url;
				String imageUrl;
				String line1;
				String line2;
				String application;
				String publisher;
				try {
					JSONObject adObject = new JSONObject(value);
					// A missing type key means a standard ad.
					adTypeStr = "standard";
					if( adObject.has("type" ) ) {
						adTypeStr = adObject.getString("type");
					}
					if (adTypeStr == null) {
						Log.e("PUBLIS",  "Can not get adtype.");
						return result;
					}
					try {
						adType = AdType.parse(adTypeStr);
					} catch (IllegalArgumentException iae) {
						Log.e("PUBLIS",  "Unknown adtype.");
						return result;
					} catch (NullPointerException npe) {
						npe.printStackTrace();
						return result;
					}

					if (adType == AdType.STANDARD) {
						url = adObject.getString("url");
						imageUrl = adObject.has("image_url") ? adObject.getString("image_url") : null;
						line1 = adObject.getString("line1");
						line2 = adObject.getString("line2");
					} else if (adType == AdType.BANNER) {
						url = adObject.getString("url");
						imageUrl = adObject.getString("image_url");
						line1 = null;
						line2 = null;
					} else if (adType == AdType.HTML) {
						url = adObject.getString("url");
						imageUrl = null;
						line1 = null;
						line2 = null;
					} else {
						Log.e("PUBLIS",  "Unknown adtype.");
						return result;
					}

					application = adObject.getString("application");
					publisher = adObject.getString("publisher");
					NetAd.isInitialized();
				} catch (JSONException jsone) {
					jsone.printStackTrace();
					return result;
				}

				if (application == null) {
					Log.e("PUBLIS",  "Can not get application name from NetAd.");
				} else {
					result = new Ad();
					result.context = context;
					result.type = adType;
					result.applicationName = application;
					result.publisher = publisher;
					result.url = url;
					result.imageUrl = imageUrl;
					result.line1 = line1;
					result.line2 = line2;
				}
			}
		}
		return result;
	}

	private Bitmap loadImage(int height) {
		Bitmap result = null;
		if (imageUrl != null) {
			Uri imageUri = Uri.parse(imageUrl);
			if (imageUri != null && imageUri.getScheme() != null && imageUri.getScheme().equals("file")) {
				String path = imageUri.getPath();
				if (path.startsWith("/android_assets/")) {
					InputStream input = null;
					InputStream input2 = null;
					try {
						// Two separate streams on the same asset are opened for decodeSampled; if
						// either open fails, null is returned.
						input = context.getAssets().open(path.substring("/android_assets/".length()));
						input2 = context.getAssets().open(path.substring("/android_assets/".length()));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						return result;
					}
					result = BitmapUtils.decodeSampled(input, input2, height);
				}
			} else {
				String hash = getCachePath();
				if (hash != null) {
					result = BitmapUtils.loadFileBitmap(hash, height);
				}
			}
		}
		return result;
	}

	/**
	 * Hashes cacheKey when it is set, otherwise contentId, with MD5; null when both are null. Each
	 * digest byte is widened to int and written by Integer.toHexString, so the name has no fixed
	 * length.
	 */
	private String computeHash() {
		String result = null;
		if (cacheKey != null || contentId != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				byte[] hashed = null;
				if (cacheKey == null) {
					hashed = messageDigest.digest(contentId.getBytes());
				} else {
					hashed = messageDigest.digest(cacheKey.getBytes());
				}
				StringBuilder hex = new StringBuilder(hashed.length * 2);
				for (int p : hashed) {
					hex.append(Integer.toHexString(p));
				}
				result = hex.toString();
			} catch (NoSuchAlgorithmException nsae) {
				nsae.printStackTrace();
				return result;
			}
		}
		return result;
	}

	/**
	 * Null when computeHash gives null; loadImage then returns null and cacheStream writes
	 * nothing.
	 */
	private String getCachePath() {
		String result = null;
		String hash = computeHash();
		if (hash != null) {
			// Cache files sit directly in the app's data directory, named by the hash.
			String localDir = Environment.getDataDirectory().getAbsolutePath() + "/data/com.talbeza.android.publis_for_android_tongli";
			result = localDir + File.separatorChar + hash;
		}
		return result;
	}

	public static Ad createEmpty() {
		return null;
	}

	/**
	 * Reads the fields in exactly the order writeObject writes them, so a change on one side needs
	 * the same change on the other. Transient context and colors stay null or zero.
	 */
	private void readObject(ObjectInputStream objIn) throws IOException,ClassNotFoundException {
		objIn.defaultReadObject();
		this.type = (AdType)objIn.readObject();
		this.applicationName = (String)objIn.readObject();
		this.url = (String)objIn.readObject();
		this.publisher = (String)objIn.readObject();
		this.imageUrl = (String)objIn.readObject();
		this.line1 = (String)objIn.readObject();
		this.line2 = (String)objIn.readObject();
		this.contentId = (String)objIn.readObject();
		this.cacheKey = (String)objIn.readObject();
		// Field initializers of transient fields do not run on deserialization, so the cache map
		// is rebuilt here.
		this.bitmapCache = new WeakHashMap();
	}

	private void writeObject(ObjectOutputStream objOut) throws IOException {
		objOut.defaultWriteObject();
		objOut.writeObject(this.type);
		objOut.writeObject(this.applicationName);
		objOut.writeObject(this.url);
		objOut.writeObject(this.publisher);
		objOut.writeObject(this.imageUrl);
		objOut.writeObject(this.line1);
		objOut.writeObject(this.line2);
		objOut.writeObject(this.contentId);
		objOut.writeObject(this.cacheKey);
	}

	/**
	 * A stored null entry is removed and the image is loaded again, so a failed load is retried on
	 * every call. The result, null included, is stored under that height. The lock is on Ad.class,
	 * so loads for all ads run one at a time.
	 */
	public final Bitmap getBitmap(int height) {
		Bitmap result = null;
		synchronized(Ad.class) {
			if (bitmapCache.containsKey(height)) {
				result = (Bitmap)bitmapCache.get(height);
				if (result != null){
					return result;
				} else {
					bitmapCache.remove(height);
				}
			}
			result = loadImage(height);
			bitmapCache.put(height, result);
		}
		return result;
	}

	/**
	 * The colors are written into this Ad instead of being passed to the view, so they are in
	 * place before the view is built. A later view-factory call on the same Ad replaces them.
	 */
	public final View createStandardView(Context context, int backgroundColor, int textColor, int linkColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.linkColor = linkColor;
		return new NetAdStandardAdView(context, this);
	}

	public String getUrl() {
		return url;
	}

	public final void setCacheKey(String key) {
		cacheKey = key;
	}

	/**
	 * Compares the host package name, got through AdManager, with the ad's application name. The
	 * result is false only when no package name can be obtained; a differing name is logged.
	 */
	public final boolean verifyPackage(Context context) {
		boolean result = true;
		String applicationName = AdManager.getPackageName(context);
		if (applicationName == null) {
			Log.e("PUBLIS",  "Can not get application name from package manager.");
			result = false;
		} else if (!(this.applicationName.equals(applicationName))) {
			String error = "Unknown package " + applicationName;
			Log.e("PUBLIS",  error);
		}
		return result;
	}

	/**
	 * A field matches when both values are null or both are equal, so null and "x" differ. If type
	 * and the text fields match and either cacheKey is null or the keys are equal, the ads are the
	 * same. Otherwise both bitmaps at height 100 are loaded and compared with equals, and two
	 * missing bitmaps also count as the same.
	 */
	public final boolean isSameAs(Ad ad) {
		boolean result = false;
		if (ad.type == type &&
				(ad.applicationName != null || applicationName == null) &&
				(ad.applicationName == null || ad.applicationName.equals(applicationName)) &&
				(ad.contentId != null || contentId == null) &&
				(ad.contentId == null || ad.contentId.equals(contentId)) &&
				(ad.publisher != null || publisher == null) &&
				(ad.publisher == null || ad.publisher.equals(publisher)) &&
				(ad.url != null || url == null) &&
				(ad.url == null || ad.url.equals(url)) &&
				(ad.line1 != null || line1 == null) &&
				(ad.line1 == null || ad.line1.equals(line1)) &&
				(ad.line2 != null || line2 == null) &&
				(ad.line2 == null || ad.line2.equals(line2))) {
			if (ad.cacheKey == null || cacheKey == null || ad.cacheKey.equals(cacheKey)) {
				result = true;
			} else {
				Bitmap adDefaultBitmap = ad.getBitmap(100);
				Bitmap defaultBitmap = getBitmap(100);
				if ((adDefaultBitmap == null && defaultBitmap == null) ||
						(adDefaultBitmap != null && adDefaultBitmap.equals(defaultBitmap))) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Copies the stream to the cache path in 51200-byte (2*25*1024) chunks. The stream is not
	 * closed here. Returns true only if the written file then decodes at height 30, and false with
	 * nothing written when the ad has no cache path (no cacheKey or contentId).
	 */
	public final boolean cacheStream(InputStream is) {
		boolean result = false;
		// Same lock as getBitmap. Java monitors are reentrant, so the isCached call in finally can
		// take the lock again.
		synchronized(Ad.class) {
			String filePath = getCachePath();
			if (filePath == null) {
				return result;
			}
			byte[] buffer = new byte[2 * 25 * 1024];
			FileOutputStream fileout = null;
			try {
				fileout = new FileOutputStream(filePath);
				int writeSize = 0;
				while ((writeSize = is.read(buffer)) > 0) {
					fileout.write(buffer, 0, writeSize);
				}
				result = true;
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (fileout != null) {
					try {
						fileout.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				// the written file is kept only when it can be decoded as a bitmap
				if (!isCached()) {
					// Also runs after a failed copy, so a partial file that does not decode is
					// removed. When the check passes, the decoded height-30 bitmap stays in the
					// cache.
					File localFile = new File(filePath);
					if (!localFile.isDirectory() && localFile.exists()) {
						localFile.delete();
					}
					result = false;
				}
			}
		}
		return result;
	}

	public final View createBannerView(Context context, int backgroundColor, int textColor, int linkColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.linkColor = linkColor;
		return new NetAdBannerAdView(context, this);
	}

	public final View createHtmlView(Context context, int backgroundColor, int textColor, int linkColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.linkColor = linkColor;
		return new NetAdHtmlAdView(context, this);
	}

	public final String getContentId() {
		return contentId;
	}

	/**
	 * True when the image decodes at height 30; that bitmap is also kept in the cache.
	 */
	public final boolean isCached() {
		return getBitmap(30) != null;
	}

	public final Bitmap getDefaultBitmap() {
		return getBitmap(-1);
	}
}
