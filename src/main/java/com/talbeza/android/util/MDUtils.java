/*
 * Computes a keyed MD5 over a 1024-byte window of a file, writes it to a separate file, and later
 * checks it. computeFileDigest hashes the last 1024 bytes (TAIL, the default) or the first 1024
 * (HEAD), then appends the key. writeFile stores the TAIL digest. verifyFile accepts either a TAIL
 * or a HEAD match, so digests made from either end pass. toHexString is used to compare digests
 * and to format md5Hex.
 */
package com.talbeza.android.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MDUtils {

	public static int getDigestLength() {
		// 16 for MD5, or 0 if the algorithm is unavailable.
		return digestLength("MD5");
	}

	private static int digestLength(String algorithm) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return 0;
		}
		return md.getDigestLength();
	}

	private static final ReadPos defaultReadPos = ReadPos.TAIL;

	public static byte[] writeFile(String src, String out, byte[] key) throws IOException,
																					NoSuchAlgorithmException {

		byte[] digest = computeFileDigest(src, key);

		// Measures free space on the file system that holds src, and throws unless it is larger
		// than the digest length.
		long size = FileUtils.getAvailableSpace(src);

		if (size <= digest.length) {// サイズが足りない
			throw new NoSpaceLeftOnDeviceException();
		}

		OutputStream fo = new FileOutputStream(out);

		fo.write(digest);
		fo.close();

		return digest;
	}

	private static byte[] computeFileDigest(String src, byte[] key) throws IOException,
                                                                           NoSuchAlgorithmException {
		return computeFileDigest(src, key, "MD5", defaultReadPos);
	}

	private static byte[] computeFileDigest(String src, byte[] key, String algorithm, ReadPos readPos) throws IOException,
                                                                       NoSuchAlgorithmException {

		InputStream fi = new BufferedInputStream(new FileInputStream(src), 8192);
		byte[] buffer = new byte[8192];
		MessageDigest md = MessageDigest.getInstance(algorithm);
		int bufSize = 0;
		if (readPos == ReadPos.TAIL) {
			int digestSize = 1024;
			// available() gives the bytes remaining in the file. For a 5000-byte file this skips
			// 3976 bytes and hashes the last 1024. Files of 1024 bytes or fewer are hashed whole.
			long skipSize = fi.available() - digestSize;
			if (skipSize > 0) {
				fi.skip(skipSize);
			}
		}

		int readSize = 0;
		do {
			// Each read asks for at most the bytes still missing from the 1024-byte window. The
			// loop stops at 1024 bytes or at end of file.
			int size = 1024 - bufSize > buffer.length ? buffer.length : 1024 - bufSize;

			if ((bufSize += readSize = fi.read(buffer, 0, size)) > 0 && readSize > 0) {
				md.update(buffer, 0, readSize);
			}
		} while (readSize != -1 && bufSize < 1024);
		fi.close();

		// The key is hashed after the file bytes, so the same window with a different key gives a
		// different digest.
		md.update(key);
		byte[] ret = md.digest();

		return ret;

	}

	public static byte[] digest2(byte[] src, String algorithm) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		return md.digest(src);
	}

	public static String md5Hex(byte[] src) throws NoSuchAlgorithmException {
		byte[] digest = digest2(src, "MD5");
		return toHexString(digest);
	}

	public static boolean verifyFile( String path, String src, byte[] key) throws IOException,
	NoSuchAlgorithmException {
		boolean res = false;

		byte[] calc_digest = computeFileDigest(src, key);
		byte[] saved_digest = new byte[calc_digest.length];

		InputStream fi = new FileInputStream(path);

		int readed = 0;
		int readSize = 0;

		while (readed != -1) {
			// Fills saved_digest from the start of the file, stopping when it is full or at end of
			// file. A short file leaves the remaining bytes at zero.
			readSize = fi.read(saved_digest, readed, saved_digest.length - readed);
			readed += readSize;
			if(readSize == -1 || readed == saved_digest.length) break;
		}

		fi.close();
		if (toHexString(saved_digest).equals(toHexString(calc_digest))) {
			res = true;
		} else {
			// Falls back to a digest of the first 1024 bytes.
			byte[] calc_digest2 = computeFileDigest(src, key, "MD5", ReadPos.HEAD);
			if (toHexString(saved_digest).equals(toHexString(calc_digest2))) {
				res = true;
			}
		}


		return res;
	}

	public static String toHexString(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// Masking with 0xff stops sign extension, so -1 becomes "ff". Single digits get a
			// leading 0, so 0x0a becomes "0a".
			String s = Integer.toHexString(0xff & b);
			if (s.length() == 1) {
				sb.append('0');
			}
			sb.append(s);
		}
		String ret = sb.toString();

		if (ret.length() != buf.length * 2) {
			new IllegalStateException("ret length is wrang");
		}
		return ret;
	}

	public static class NoSpaceLeftOnDeviceException extends IOException {

	}

	enum ReadPos {
		HEAD,
		TAIL
	}

}
