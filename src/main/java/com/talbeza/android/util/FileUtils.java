/*
 * Measures free space with StatFs and decides whether a write fits, and creates directories. Paths
 * on the data partition must leave a fixed reserve of 20971520 bytes beyond the content size.
 * Other paths only need the raw size. The deprecation warnings come from the int-returning StatFs
 * getters.
 */
package com.talbeza.android.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

@SuppressWarnings("deprecation")
public final class FileUtils {

	private FileUtils() {}

	/**
	 * estimate the available space on the file system
	 * @param dir is the path of the file system, could be a file path or a directory path
	 * @return the size in byte, zero will be returned if StatFs rejects the path
	 */
	public static long getAvailableSpace(String dir) {
		long result = 0;
		File file = new File(dir);
		// A path that does not exist falls back to its direct parent, one level only.
		if (!file.exists()) {
			file = file.getParentFile();
		}
		try {
			StatFs sf = new StatFs(file.getAbsolutePath());
			long blockSize = sf.getBlockSize();
			long blockMax = sf.getAvailableBlocks();
			// For example, 1000 available blocks of 4096 bytes give 4096000.
			result = blockMax * blockSize;
		} catch (IllegalArgumentException e) {
			// TODO: 返回結果を0にして良いのか検討
		}
		return result;
	}
	
	/**
	 * estimate if available size is enough for a content
	 * @param contentSize is the content size to be downloaded and parsed.
	 * @return true if available size is enough to download and parse, or else false.
	 */
	public static boolean hasEnoughSpace(long contentSize) {
		File file = Environment.getDataDirectory();
		long availableSize = getAvailableSpace(file.getAbsolutePath());
		// Free space must cover contentSize plus the fixed 20971520-byte reserve.
		return (availableSize >= (contentSize + 20971520L));
	}
	
	/**
	 * estimate the available space on a file system.
	 * @param dir is the path of the file system, could be a file path or a directory path
	 * @param needToWriteSize (in byte)
	 * @return true if more than required, or else false
	 */
	public static boolean hasEnoughSpace(String dir, long needToWriteSize) {
		boolean result = false;
		// A plain prefix match on the data directory's absolute path.
		if (dir.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
			// data partition
			result = FileUtils.hasEnoughSpace(needToWriteSize);
		} else {
			long availableSize = FileUtils.getAvailableSpace(dir);
			result = (availableSize >= needToWriteSize);
		}
		return result;
	}


	/**
	 * create specified and missing directory or parent directory
	 * @param dir
	 * @return true if has been exist or has been created well, or else false.
	 */
	public static boolean createDirectory(String dir) {
		if (dir == null) {
			Log.e("PUBLIS", "FileUtils#mkdirs failed. input directory is null!!");
			return false;
		}
		File dirFile = new File(dir);
		if (dirFile.exists()) {
			// dir が存在する場合
			if (dirFile.isDirectory()) {
				return true;
			} else {
				// A file sitting at the path is deleted before mkdirs. If that delete fails,
				// mkdirs returns false.
				dirFile.delete();
			}
		}
		return dirFile.mkdirs();
	}
}
