/*
 * Manages the app's files across a set of storage roots. Relative paths are resolved against
 * either the read or the write root list; archives and gzip files are unpacked; streams are copied
 * to files with progress reports and cancellation; and each extracted file gets a companion "_dat"
 * file that is written and checked through MDUtils with a primary or secondary key. The two root
 * lists are static and are replaced by setStoragePaths under a read-write lock, which resolveFile
 * also takes for every relative lookup. A shared fair semaphore of two permits wraps most
 * file-system calls, so at most two of those run at once across all instances. Integer results use
 * 0 for success and negative codes: -50 for too little space, -51 for failure and -52 for
 * cancellation.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.talbeza.android.util.FileUtils;
import com.talbeza.android.util.MDUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MGFileManager {
    /**
     * Used only to open raw resources and to build this instance's StorageManager.
     */
    private final    Context         context;
    /**
     * Volatile so that a manager stored by setDatabaseManager on one thread is seen by an
     * extraction running on another; it is handed to MGContentsManager.addContentsInfos for
     * version-checked entries.
     */
    private volatile MGDatabaseManager databaseManager;
    private final    StorageManager  storageManager;
    /**
     * Its bytes are used to write every "_dat" file and are tried first when one is verified.
     */
    private final    String          primaryKey;
    /**
     * May be null; when set, it is tried only as a fallback when verification with primaryKey
     * fails, and it is never used for writing.
     */
    private final    String          secondaryKey;

    /**
     * Roots searched when resolving for reading (is_write false); updateStorage also creates these
     * directories.
     */
    private static volatile           String[]      storagePaths        = StorageManager.getSecondaryPaths();
    /**
     * Roots used when resolving for writing; element 0 is the volume that hasEnoughSpace and
     * getAvailableSpace measure.
     */
    private static volatile           String[]      primaryStoragePaths = StorageManager.getPrimaryPaths();
    /**
     * Fair, with two permits, so waiting threads are served in arrival order and at most two
     * guarded file operations run at the same time in the process.
     */
    private static final              Semaphore     fileSemaphore       = new Semaphore(2, true);
    /**
     * setStoragePaths takes the write lock. resolveFile takes the write lock for write lookups and
     * the read lock for read lookups, so write lookups also exclude each other and all readers.
     */
    private static final              ReadWriteLock storageLock         = new ReentrantReadWriteLock();
    private static final              Lock          storageReadLock     = storageLock.readLock();
    private static final              Lock          storageWriteLock    = storageLock.writeLock();
    /**
     * Counts copyStreamToFile calls on this instance; every third call asks for a garbage
     * collection.
     */
    private final        AtomicInteger gcCounter                         = new AtomicInteger(0);

    /**
     * Each instance builds its own StorageManager, while the storage roots and the semaphore are
     * shared by all instances.
     */
    public MGFileManager(Context context, String primaryKey, String secondaryKey) {
        this.context        = context;
        this.storageManager = new StorageManager(context);
        this.primaryKey     = primaryKey;
        this.secondaryKey   = secondaryKey;
    }

    /**
     * Opens the raw resource as a jar and extracts it with version checking, so "info_1_0_0.json"
     * entries are added to the database instead of being written. The result is the
     * extractJarEntries code.
     */
    final int extractRawResource(int res_id, final String storage_path) throws IOException {
        InputStream is = null;

        try {
            is = context.getResources().openRawResource(res_id);
            JarInputStream jis = new JarInputStream(is);
            return extractJar(jis, storage_path);
        } finally {
            if (is != null) {
                fileSemaphore.acquireUninterruptibly();
                try {
                    is.close();
                } finally {
                    fileSemaphore.release();
                }
            }
        }
    }

    /**
     * Copies the stream into file_path, resolved on the write roots and overwriting any existing
     * file, and returns the copyStreamToFile code. The stream is not closed here, so
     * extractJarEntries can go on reading the next entry from the same JarInputStream.
     */
    public final int downloadFile(
            final InputStream                                                 in,
            final String                                                      file_path,
            final long                                                        file_size,
            final MGConnectionManager$DownloadProgressNotifycationListener    listener,
            final MGTaskManager$Cancellable                                   cancellable)
            throws IOException {
        return copyStreamToFile(in, file_path, true, file_size, listener, cancellable, false);
    }

    /**
     * Writes data to a new file and creates the parent directories first; an existing file is
     * deleted. Returns false and logs when either argument is null.
     */
    private static boolean createFileFromBytes(final String file_path, byte[] data) {
        boolean result = false;
        OutputStream os = null;

        if (file_path != null && data != null) {
            try {
                File file = new File(file_path);
                
                // 親ディレクトリの作成
                String parent_dir = file.getParent();
                // directoryExists checks the raw parent path; it does not resolve it against the
                // storage roots.
                if (!directoryExists(parent_dir)) {
                    createDirectories(parent_dir);
                }
                
                // One permit is held across the delete, open, write and close, so these steps
                // count as a single guarded operation.
                fileSemaphore.acquireUninterruptibly();
                try {
                    if (file.exists()) {
                         file.delete();
                    }

                    os = new FileOutputStream(file);
                    os.write(data, 0, data.length);
                } finally {
                    if (os != null) {
                        os.close();
                    }
                    
                    fileSemaphore.release();
                }

                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // On any IOException, the partial file and its "_dat" companion are removed
                // through deleteRecursively.
                if (result == false) {
                    deleteRecursively(file_path);
                }
            }

        }
        else {
            Log.e("PUBLIS", "MGFileManager#createFileFromByteData failed. input parameter error!!");
        }

        return result;
    }

    /**
     * Overwrites file_path, resolved on the write roots. Returns false when createFile gives null;
     * it throws when the parent directory cannot be created or the write fails.
     */
    public static boolean writeBytesToFile(byte[] data, String file_path) throws IOException {
        boolean result = false;
        File file = createFile(file_path, true, false); // ファイルは上書きされる
        if (file != null) {
            OutputStream os = null;
            fileSemaphore.acquireUninterruptibly();
            try {
                os = new FileOutputStream(file);
                os.write(data, 0, data.length);
            } catch (Throwable e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (os != null) {
                    os.close();
                }
                fileSemaphore.release();
                throw e;
            }
            os.close();
            fileSemaphore.release();
            result = true;
        }

        return result;

    }

    /**
     * Runs with version checking on, no listener and no cancellation; total_size 0 is never
     * divided by, because progress is computed only when a listener is present.
     */
    private int extractJar(final JarInputStream jis, final String unzip_dest_path) throws IOException {
        return extractJarEntries(jis, unzip_dest_path, true, 0, null, null);
    }

    /**
     * Walks the jar entries in order and stops at the first failure. Directories are created; with
     * check_version, entries ending in "info_1_0_0.json" go to the database; every other entry is
     * written to a file, followed by its "_dat" companion. Returns 0, -51, or the nonzero code of
     * a failed file copy. Files written before a failure are left in place.
     */
    private int extractJarEntries(
            final JarInputStream                            jis,
            final String                                    unzip_dest_path,
            final boolean                                   check_version,
            final long                                      total_size,
            final MGFileManager$FileCopyNotifycationListener listener,
            final MGTaskManager$Cancellable                 cancellable) throws IOException {
        int result        = 0;
        int last_get      = 0;
        int last_progress = 0;
        long total_read   = 0;

        for (;;) {
            JarEntry je = jis.getNextJarEntry();
            if (je == null) {
                // EOFに到達
                break;
            }
            else {
                // Rejects any entry whose canonical path falls outside unzip_dest_path, such as
                // one named "../x", before anything is written for it.
                if (!isInsideDirectory(new File(unzip_dest_path), new File(unzip_dest_path, je.getName()))) {
                    result = -51;
                    break;
                }
                if (je.isDirectory()) {
                    String dir_name = je.getName();
                    StringBuilder sb = new StringBuilder(unzip_dest_path).append(File.separatorChar).append(je.getName());
                    
                    // the "./" entry also requires the destination directory itself
                    if (dir_name.equals("./")) {
                    	if (!createDirectory(unzip_dest_path)) {
                            result = -51;
                            break;
                        }
					}
					if (!createDirectory(sb.toString())) {
						result = -51;
						break;
					}
                }
                else {
                	if (check_version && je.getName().endsWith("info_1_0_0.json")) {
                		// readAllBytes reads only up to the end of the current entry and does not
                		// close jis, so the loop can go on to the next entry.
                		final byte[] jsonBytes = readAllBytes(jis);

                        if ( listener != null ) {
                            // The declared entry size is added up and compared with total_size.
                            // For example, total_size 2000 and sizes totalling 300 give
                            // 300*100/2000 = 15.
                            total_read += je.getSize();
                            final int progress = (int)(total_read * 100 / total_size);
                            // A report is sent only when the value is more than 5 points above the
                            // last one reported; file entries below use a gap of 10.
                            if ( 5 + last_progress < progress ) {
                                listener.onProgress(progress);
                                last_progress = progress;
                            }
                        }

                		// A rejected JSON payload stops the whole extraction with -51.
                		if (!MGContentsManager.addContentsInfos(jsonBytes, databaseManager, primaryKey)) {
                			result = -51;
	                        break;
						}
					}
                	else {
                        StringBuilder sb;

                        // Only the first path component is created here; any deeper directories
                        // are created by createFile inside the copy.
                        int ft_index = je.getName().indexOf(File.separatorChar);
                        if (-1 != ft_index) {
                            String folder_name = je.getName().substring(0, ft_index);
                            sb = new StringBuilder(unzip_dest_path).append(File.separatorChar).append(folder_name);
                            if (!createDirectory(sb.toString())) {
                                result = -51;
                                break;
                            }
                        }
                        sb = new StringBuilder(unzip_dest_path);
                        sb.append(File.separatorChar);
                        sb.append(je.getName());
                        // With file_size 0, the copy uses a 256000-byte buffer, checks for zero
                        // bytes of space and reports no progress.
                        last_get = downloadFile(jis, sb.toString(), 0, null, cancellable);
                    	// Both 0 and -53 count as a completed copy, and both go on to write the
                    	// companion file.
                    	if (last_get == 0 || last_get == -53) {
                    		
                    		// Saving writes the "_dat" companion for the file that was just
                    		// extracted; if that fails, the extraction stops with -51.
                    		if (!saveOrLoadEncrypted(sb.toString(), true)) {
                    			result = -51;
								break;
							}
                    		
                            if (listener != null) {
                                total_read += je.getSize();
                                final int progress = (int)(total_read * 100 / total_size);
                                if (10 + last_progress < progress) {
                                    listener.onProgress(progress);
                                    last_progress = progress;
                                }
                            }
                    	}
                    	else {
                    		// Any other copy code, such as -50 or -52, is returned unchanged.
                    		result = last_get;
		                    break;
						}
                	}
                }
            }
        }

        return result;
    }

    /**
     * A relative path is placed under SLIM.DATA_PATH, and an absolute path is returned as it is;
     * the storage root lists are not consulted.
     */
    public static String resolveFilePath(final String relative_file_path) {
        return resolveStorageFile(relative_file_path).getAbsolutePath();
    }

    /**
     * Returns the absolute path chosen by resolveFile: the write roots when is_write is true,
     * otherwise the read roots.
     */
    public static String getFilePath(final String file_path, final boolean is_write) {
        final Lock lock = is_write ? storageWriteLock : storageReadLock;
        final String[] paths = is_write ? primaryStoragePaths : storagePaths;

        return resolveFile(file_path, is_write).getAbsolutePath();
    }

    /**
     * The permit is taken before the read lock, the same order used by getAvailableSpace.
     */
    public static boolean hasEnoughSpace(final long size) {
        fileSemaphore.acquireUninterruptibly();
        storageReadLock.lock();
        try {
            return FileUtils.hasEnoughSpace(primaryStoragePaths[0], size);
        } finally {
            storageReadLock.unlock();
            fileSemaphore.release();
        }
    }

    /**
     * A null argument restores the default list from StorageManager for that role. Both fields
     * change under the write lock, so resolveFile sees either the old pair or the new pair.
     */
    public static void setStoragePaths(final String[] paths, final String[] primary_paths) {
        storageWriteLock.lock();
        try {
            storagePaths        = paths         == null ? StorageManager.getSecondaryPaths() : paths;
            primaryStoragePaths = primary_paths == null ? StorageManager.getPrimaryPaths() : primary_paths;
        } finally {
            storageWriteLock.unlock();
        }
    }

	/**
	 * Same check as verifyChecksum.
	 */
	public final boolean checkFileValid(String file_path) {
		return verifyChecksum(file_path);
	}

    /**
     * True when both the data file and its "_dat" companion exist and the companion's size equals
     * MDUtils.getDigestLength(). The companion's content is not read; saveOrLoadEncrypted does
     * that.
     */
    public final boolean verifyChecksum(String file_path) {
        boolean result = false;
        synchronized (this) {
            final String data_path     = getFilePath(file_path, false);
            final String checksum_path = data_path + "_dat";
            final int checksum_length  = MDUtils.getDigestLength();

            if (fileExists(data_path) && fileExists(checksum_path)) {
                if (checksum_length == getFileSize(checksum_path)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * With save true, writes the "_dat" companion of file_path using primaryKey and returns true
     * unless MDUtils reports NoSuchAlgorithmException; an IOException propagates. With save false,
     * verifies an existing companion with primaryKey, then with secondaryKey, and deletes the
     * companion when both fail.
     */
    public final boolean saveOrLoadEncrypted(String file_path, boolean save) throws IOException {
    	boolean result = false;
    	synchronized (this) {
    		String encrypted_path = getFilePath(file_path, false) + "_dat";
    		// A missing companion gives false in verify mode without any file access.
    		if (fileExists(encrypted_path) || save) {

                if (save) {
                    // encrypted_path is already absolute, so resolving it again for writing
                    // returns it unchanged.
                    final String org     = getFilePath(file_path, false);
                    final String dst     = getFilePath(encrypted_path, true);

                    fileSemaphore.acquireUninterruptibly();
                    try {
                        MDUtils.writeFile(org, dst, primaryKey.getBytes());
                        result = true;
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } finally {
                        fileSemaphore.release();
                    }
                }
                else {
                    final String digest_path   = getFilePath(encrypted_path, false);
                    final String data_path     = getFilePath(file_path, false);

                    fileSemaphore.acquireUninterruptibly();
                    try {
                        result  = MDUtils.verifyFile(digest_path, data_path, primaryKey.getBytes());
                        if (!result && secondaryKey != null) {
                            result = MDUtils.verifyFile(digest_path, data_path, secondaryKey.getBytes());
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } finally {
                        fileSemaphore.release();
                    }

                    // A companion that fails verification is removed, so later existence checks
                    // such as isFileValid no longer count this file as valid.
                    if (!result) {
                        deleteRecursively(encrypted_path);
                    }
                }
    		}
    	}
        return result;
    }

    /**
     * Synchronized on this instance, as is the block in saveOrLoadEncrypted, which is re-entered
     * here. A data file whose size matches is saved or verified according to force_get. A size
     * mismatch returns false and removes nothing. A missing data file has its stale companion
     * deleted.
     */
    final synchronized boolean restoreFile(String file_path, long file_size, boolean force_get) throws IOException {
    	boolean result = false;
        final String data_path = getFilePath(file_path, false);
        final String enc_name = data_path + "_dat";

        if (fileExists(data_path)) {
            if (file_size == getFileSize(data_path)) {
            	result = saveOrLoadEncrypted(data_path, force_get);
            }
        }
        else {
        	deleteRecursively(enc_name);
        }
        return result;
    }

    /**
     * Copies a directory tree by reading each file into memory and writing it with
     * createFileFromBytes. Any failure or cancellation deletes the whole destination and returns
     * false. The source is checked as a raw path, without storage resolution.
     */
    public final boolean copyFilesFromDirToDir(String src_dir_path, String dst_dir_path, MGTaskManager$Cancellable cancellable) {
       	boolean result = false;

       	if (src_dir_path != null && dst_dir_path != null) {
			// The trailing slash lets child names be appended directly, as in src_dir_path +
			// file_name.
			if (!src_dir_path.endsWith("/")) {
				src_dir_path += "/";
			}
			if (!directoryExists(src_dir_path)) {
				Log.e("PUBLIS", "MGFileManager#copyFilesFromDirToDir failed. no source directory exist.");
				return false;
			}

       		if (!dst_dir_path.endsWith("/")) {
       			dst_dir_path += "/";
       		}
			if (!directoryExists(dst_dir_path)) {
				createDirectories(dst_dir_path);
			}

			try {
	    		File src_dir = new File(src_dir_path);
	    		String[] file_names = src_dir.list();
				// list() returns null for an unreadable directory; that case, like an empty one,
				// counts as success with nothing copied.
				if (file_names==null || file_names.length == 0) {
					Log.w("PUBLIS", "MGFileManager#copyFilesFromDirToDir end. no source file exist.");
					// result is set before returning so that the finally block does not delete the
					// destination.
					result = true;
					return true;
				}
				boolean copy_failed = false;
				File file;
				byte[] data;
				for (String file_name : file_names) {
					// Checked before each entry; a cancellation counts as failure, so the partial
					// destination is removed.
					if (cancellable != null && cancellable.isTaskCancelled()) {
						Log.i("PUBLIS", "MGFileManager#copyFilesFromDirToDir end by cancelled!!");
						copy_failed = true;
						break;
					}

					file = new File(src_dir_path + file_name);
					boolean is_dir;

					fileSemaphore.acquireUninterruptibly();
					try {
						is_dir = file.isDirectory();
					} finally {
						fileSemaphore.release();
					}

					if (is_dir) {
                        // A failing nested call has already deleted its own subtree; the finally
                        // block here then removes the whole destination.
                        if (!copyFilesFromDirToDir(file.toString(), dst_dir_path + file_name, cancellable)) {
                            copy_failed = true;
                            break;
                        }
                    }
                    else {
                        try {
                            // The buffer is sized from file.length() cast to int, and a single
                            // read() call fills it.
                            data = new byte[(int) file.length()];
                            fileSemaphore.acquireUninterruptibly();
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                                fis.read(data);
                            } finally {
                                if (fis != null) fis.close();
                                fileSemaphore.release();
                            }

                            if (!createFileFromBytes(dst_dir_path + file_name, data)) {
                                copy_failed = true;
                                break;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            copy_failed = true;
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            copy_failed = true;
                            break;
                        }
                    }
				}
				result = !copy_failed;
			} finally {
				if (!result) {
					deleteRecursively(dst_dir_path);
				}
			}
		}
       	else {
    		Log.e("PUBLIS", "MGFileManager#copyFilesFromDirToDir failed. input dir is null!!");
    		result = false;
    	}

        return result;
    }

    /**
     * Returns the absolute path of a read root that starts with one of
     * StorageManager.readMountPoints() and is readable, or null. The inner break ends only the
     * mount-point scan, so when several roots qualify, the last one wins.
     */
    static String findReadableStoragePath() {
        String ret = null;

        storageReadLock.lock();
        try {
            final List<String> removablePaths = StorageManager.readMountPoints();
            for (String path : storagePaths) {
                for (String removablePath : removablePaths) {
                    if (path.startsWith(removablePath)) {
                        File file = new File(path);
                        if (file.canRead()) {
                            ret = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        } finally {
            storageReadLock.unlock();
        }
        return ret;
    }

    /**
     * Unpacks in_zip_file (resolved on the read roots) into out_path (resolved on the write roots)
     * and replaces files that already exist. Returns true only when every entry was read and there
     * was at least one. Cancellation, an entry outside the destination, or an I/O error returns
     * false and deletes out_path.
     */
    public static boolean unzipFile(final String in_zip_file, final String out_path, final MGTaskManager$Cancellable cancellable) {
		boolean result              = false;
		boolean reachedEnd          = false;
		File    destFolder          = null;
		FileInputStream fis         = null;
		ZipInputStream zis          = null;
        int             zipFileNum  = 0;

		if (in_zip_file == null) {
			Log.e("PUBLIS", "MGFileManager#unzipFile failed. in_zip_file is null!!");
		}
		else {
			try {
				destFolder = resolveFile(out_path, true);
	            if (!destFolder.exists()) {
	                createDirectories(destFolder.getAbsolutePath());
	            }

	            fis = new FileInputStream(getFilePath(in_zip_file, false));
	            zis = new ZipInputStream(fis);
	            ZipEntry ze;

	            while((ze = zis.getNextEntry()) != null) {
                    // Cancellation leaves ze non-null, so reachedEnd stays false and the output is
                    // deleted.
                    if (cancellable != null && cancellable.isTaskCancelled()) {
    					Log.i("PUBLIS", "MGFileManager#unzipFile end by cancelled");
                        break;
                    }

	            	String fileName = ze.getName();
	            	File newFile = new File(destFolder.getAbsolutePath(), fileName);
	            	// The IOException is caught below, which leads to out_path being removed.
	            	if (!isInsideDirectory(destFolder, newFile)) {
	            		throw new IOException("zip entry is outside of the destination directory: " + fileName);
	            	}
                    /* 子ディレクトリの追加対応 */
                    String parentPath = newFile.getParent();
					if (!directoryExists(parentPath)) {
						createDirectories(parentPath);
					}
					
					boolean fileExist = false;
					fileSemaphore.acquireUninterruptibly();
					try {
						fileExist = newFile.exists();
					} finally {
						fileSemaphore.release();
					}
					
					// deleteRecursively also removes the old entry's "_dat" companion.
					if (fileExist) {
						deleteRecursively(newFile.toString());
					}

	            	fileSemaphore.acquireUninterruptibly();
	            	try {
	            		org.openintents.filemanager.util.FileUtils.a(zis, newFile);
	            	} finally {
	            		fileSemaphore.release();
	            	}
	            	zipFileNum ++;
	            }

	            // ze is null only when getNextEntry ran out of entries, not after a break.
	            if (ze == null) {
	                // every entry has been read
	                reachedEnd = true;
	                // An archive with no entries is fully read, so out_path is kept, but the
	                // result is still false.
	                result = zipFileNum > 0;
	            }
	            
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zis != null) {
					fileSemaphore.acquireUninterruptibly();
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						fileSemaphore.release();
					}
				}
				if (fis != null) {
					fileSemaphore.acquireUninterruptibly();
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						fileSemaphore.release();
					}
				}
				if (!reachedEnd) {
					deleteRecursively(out_path);
				}
			}
		}
		return result;
	}

    /**
     * Inflates a gzip file (input resolved for reading, output for writing) while holding one
     * permit for the whole run. Null arguments throw IllegalArgumentException. Returns true only
     * when the data was copied and both output streams closed; otherwise the output file is
     * deleted.
     */
    public static boolean extractGZipFile(final String in_instructions_path, final String out_instructions_path) {
        final byte[] buffer = new byte[256000];
        if (in_instructions_path == null || out_instructions_path == null) {
            throw new IllegalArgumentException("MGFileManager#extractGZipFile failed. invalid parameter");
        }

        boolean instruction_saved = false;

        fileSemaphore.acquireUninterruptibly();

        FileInputStream     fis_in = null;
        GZIPInputStream     gz_in  = null;
        BufferedInputStream bis_in = null;
        FileOutputStream    fos_out= null;
        BufferedOutputStream bos_out=null;

        try {
            fis_in  = new FileInputStream(getFilePath(in_instructions_path, false));
            gz_in   = new GZIPInputStream(fis_in);
            bis_in  = new BufferedInputStream(gz_in); 
            fos_out = new FileOutputStream(getFilePath(out_instructions_path, true)); 
            bos_out = new BufferedOutputStream(fos_out);
            int length;
            // Reads until -1; a 0-byte read writes nothing.
            while((length = bis_in.read(buffer, 0, buffer.length)) >= 0) {
                bos_out.write(buffer, 0, length);
            }
            instruction_saved = true;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "MGFileManager#extractGZipFile failed. FileNotFound");
        } catch (final IOException e) {
            e.printStackTrace();
            Log.e("PUBLIS", "MGFileManager#extractGZipFile failed. I/O error");
        } finally {
        	if (bis_in != null) {
        		try {
        			bis_in.close();
        		} catch (final IOException e) {
        			e.printStackTrace();
        			Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close BufferedInputStream");
        		}
        	}
        	
        	if (gz_in != null) {
        		try {
        			gz_in.close();
        		} catch (final IOException e) {
        			e.printStackTrace();
        			Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close GZIPInputStream");
        		}
        	}
        	
        	if (fis_in != null) {
        		try {
        			fis_in.close();
        		} catch (final IOException e) {
        			e.printStackTrace();
        			Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close FileInputStream");
        		}
        	}
        	
        	// A close failure on either output stream counts as failure, because closing the
        	// BufferedOutputStream is what flushes its last buffered bytes.
        	if (bos_out != null) {
        		try {
        			bos_out.close();
        		} catch (final IOException e) {
        			e.printStackTrace();
        			Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close BufferedOutputStream");
        			instruction_saved = false;
        		}
        	}
        
        	if (fos_out != null) {
        		try {
        			fos_out.close();
        		} catch (final IOException e) {
        			e.printStackTrace();
        			Log.e("PUBLIS", "MGFileManager#extractGZipFile falt to close FileOutputStream");
        			instruction_saved = false;
        		}
        	}
        
        	// The permit is released before deleteRecursively, which takes its own permit, so this
        	// thread never holds both permits at once.
        	fileSemaphore.release();

        	if (!instruction_saved) {
        	    deleteRecursively(out_instructions_path);
        	}
        }

        return instruction_saved;
    }

    /**
     * Deletes plain files whose whole name matches the regular expression. Subdirectories are
     * handled through deleteFilesMatching, whose outcome is not checked. A path that is not a
     * directory gives OK, and an unlistable directory gives ERROR.
     */
    private static MGFileManager$StorageUpdateResult deleteMatchingFilesRecursive(String in_folder_to_scan, final String in_regular_expression) {
        final File dir = new File(in_folder_to_scan);
        if (dir.isDirectory()) {
            final File[] fileList = dir.listFiles();
            if (fileList == null) {
                return MGFileManager$StorageUpdateResult.ERROR;
            }

            for (File file : fileList) {
                if (file.isDirectory()) {
                    deleteFilesMatching(new StringBuilder(in_folder_to_scan).append(File.separatorChar).append(file.getName()).toString(), in_regular_expression);
                } else {
                    // String.matches must match the entire name, so ".*_" selects only names that
                    // end in an underscore.
                    if (file.getName().matches(in_regular_expression)) {
                        fileSemaphore.acquireUninterruptibly();
                        try {
                            file.delete();
                        } finally {
                            fileSemaphore.release();
                        }
                    }
                }
            }
        }

        return MGFileManager$StorageUpdateResult.OK;
    }

    /**
     * Runs FileUtils.createDirectory on the raw path under a permit, without storage resolution.
     */
    private static boolean createDirectories(String path) {
        fileSemaphore.acquireUninterruptibly();
        try {
            return FileUtils.createDirectory(path);
        } finally {
            fileSemaphore.release();
        }
    }

    /**
     * Resolves the path for writing, then creates the directory and any missing parents. Returns
     * true when something already exists at that path.
     */
    public static boolean createDirectory(final String file_path) {
        return ensureDirectory(resolveFile(file_path, true).getAbsolutePath(), true);
    }
    
    /**
     * With is_write true, an existing file is deleted and replaced; with is_write false, an
     * existing file gives null. use_storage places a relative path under SLIM.DATA_PATH instead of
     * the write roots. A parent that cannot be created throws IOException; a failed createNewFile
     * gives null.
     */
    private static File createFile(String file_path, boolean is_write, final boolean use_storage) throws IOException {
        final File file = use_storage ? resolveStorageFile(file_path) : resolveFile(file_path, true);
        fileSemaphore.acquireUninterruptibly();
        try {
            if (file.exists()) {
                if (!is_write) {
                    return null;
                }
                file.delete();
            }
        } finally {
            fileSemaphore.release();
        }
        if (!createDirectory(file.getParent())) {
            throw new IOException("can not create directory.");
        }
        fileSemaphore.acquireUninterruptibly();
        try {
            if (!file.createNewFile()) {
                return null;
            }
        } finally {
            fileSemaphore.release();
        }
        return file;
    }

    /**
     * Any existing path counts, file or directory. With ensure false, the call only checks
     * existence; with ensure true, it runs mkdirs and reports whether that succeeded.
     */
    public static boolean ensureDirectory(String dir_path, boolean ensure) {
        final File file = new File(dir_path);
        fileSemaphore.acquireUninterruptibly();
        try {
            if (file.exists()) {
                return true;
            }
            else {
                if (!ensure) {
                    return false;
                }
            }
            if (!file.mkdirs()) {
                return false;
            }
        } finally {
            fileSemaphore.release();
        }
        return true;
    }
    
    /**
     * Copies in to a freshly created file and returns 0 at end of stream, -52 on cancellation, -50
     * when space is short, or -51 otherwise. Any result other than 0 or -53 deletes the file. The
     * input stream is never closed here.
     */
    private int copyStreamToFile(
            InputStream                                                 in,
            String                                                      file_path_string,
            boolean                                                     override,
            long                                                        file_size,
            MGConnectionManager$DownloadProgressNotifycationListener    listener,
            MGTaskManager$Cancellable                                   cancellable,
            boolean                                                     use_storage) throws IOException {
        // -51 unless the copy loop below ends normally (0) or is cancelled (-52)
        int result = -51;
        File file = null;
        OutputStream out = null;
        long total_read = 0;

        try {
        	file = createFile(file_path_string, true, use_storage);
		    if (file == null) return result;

		    if (!hasEnoughSpaceAt(file.getAbsolutePath(), file_size)) {
		        // not enough free space
		        result = -50;
		        return result;
		    }

		    // file_size 1000 gives a 1000-byte buffer; 0, a negative value or anything from 256000
		    // up gives 256000.
		    final int buf_len = (int) (file_size < 256000 && file_size > 0 ? file_size : 256000);
		    byte[] buf = new byte[buf_len];
		    int last_read;
            int i = 5;
            fileSemaphore.acquireUninterruptibly();
	        try {
		        out = new FileOutputStream(file);
		        for (;;) {
		            last_read = in.read(buf, 0, buf.length);
		            if (last_read < 0) {
                        result = 0;
                        break;
                    }
		            out.write(buf, 0, last_read);

		            // Cancellation is checked after each chunk is written, so the chunk read
		            // before the cancel is already on disk when the file is deleted.
		            if (cancellable != null && cancellable.isTaskCancelled()) {
		            	result = -52;
			            break;
		            }
		            
		            if (listener != null && file_size != 0 ) {
		            	total_read += last_read;
		            	// Progress runs from 10 to 100. For example, file_size 2000 and total_read
		            	// 1000 give 1000*100/2000 = 50, then 50*0.9 = 45.0, then 45+10 = 55, which
		            	// is reported because i+5 < 55; i starts at 5.
		            	final int progress = (int)(total_read * 100 / file_size * 0.9) + 10;
		            	if (listener != null) {
			            	if (i + 5 < progress) {
				                listener.onProgress(progress);
				            	i = progress;
				            }
				        }
		            }
		        }
		    } finally {
		        // This permit is released before the close below takes one again, so this thread
		        // never holds two permits.
		        fileSemaphore.release();
	        }
        } finally {
        	if (out != null) {
	        	fileSemaphore.acquireUninterruptibly();
	        	try {
	           		out.close();
	        	} finally {
	            	fileSemaphore.release();
	            }
        	}
            if (result != 0 && 
                    result != -53 &&
                    file != null && file.exists()) {
                fileSemaphore.acquireUninterruptibly();
                try {
                    file.delete();
                } finally {
                    fileSemaphore.release();
                }
            }
            // Calls 3, 6, 9 and so on of this instance trigger System.gc(), whatever the outcome
            // of the copy.
            if (gcCounter.incrementAndGet() % 3 == 0) {
            	System.gc();
            }
        }
        return result;
    }

    /**
     * Destinations are resolved for writing. Each subdirectory is created at the destination, its
     * children are moved into it, and the emptied source subdirectory is then deleted. The first
     * failure returns false and leaves the move partly done.
     */
    public static boolean moveDirectoryContents(String src_dir_path, String dst_dir_path) {
        // The source is resolved on the write roots as well; a path that is not a directory
        // returns false.
        final File src_dir = resolveFile(src_dir_path, true);
        if (src_dir.isDirectory()) {
            for (File file : src_dir.listFiles()) {
                String file_name = file.getName();
                StringBuilder sb = new StringBuilder();
                sb.append(dst_dir_path);
                sb.append(File.separatorChar);
                sb.append(file_name);

                if (file.isDirectory()) {
                    if (!createDirectory(sb.toString())) {
                        return false;
                    }
		            // The child path is built from the resolved absolute source, so the recursion
		            // skips relative resolution.
		            if (!moveDirectoryContents(src_dir.getAbsolutePath() + File.separatorChar + file_name, sb.toString())) {
		                return false;
		            }
                    fileSemaphore.acquireUninterruptibly();
                    try {
                        file.delete();
                    } finally {
                        fileSemaphore.release();
                    }
                    continue;
                }
				fileSemaphore.acquireUninterruptibly();
				try {
					// renameTo reports failure through its false return instead of an exception,
					// and that return stops the move.
					if (!file.renameTo(resolveFile(sb.toString(), true))) {
						return false;
					}
				} finally {
					fileSemaphore.release();
				}
            }
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Resolves folder_to_scan for writing and deletes matching files below it; the result of the
     * recursive helper is dropped.
     */
    public static void deleteFilesMatching(final String folder_to_scan, final String regular_expression) {
        final String path = resolveFile(folder_to_scan, true).getAbsolutePath();
        deleteMatchingFilesRecursive(path, regular_expression);        
    }

    /**
     * Resolves the path for writing and removes children depth-first before the path itself. At
     * each level the "_dat" companion is removed too, so deleting "a/b" also deletes "a/b_dat".
     */
    public static void deleteRecursively(final String file_path) {
        File file = resolveFile(file_path, true);
        if (file.isDirectory()) {
            for (String child : file.list()) {
                deleteRecursively(file.getAbsolutePath() + File.separatorChar + child);
            }
        }
        fileSemaphore.acquireUninterruptibly();
        try {
            if (file.exists()) {
                file.delete();
            }
            file = resolveFile(file.getAbsolutePath() + "_dat", true);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            fileSemaphore.release();
        }
    }
    
    /**
     * Free space on the first write root, read under a permit and the read lock.
     */
    public static long getAvailableSpace() {
        fileSemaphore.acquireUninterruptibly();
        storageReadLock.lock();
        try {
            return FileUtils.getAvailableSpace(primaryStoragePaths[0]);
        } finally {
            storageReadLock.unlock();
            fileSemaphore.release();
        }
    }
    
    /**
     * Resolved on the read roots; returns -1 when nothing exists at the path.
     */
    public static long getFileSize(String file_path) {
        File file = resolveFile(file_path, false);
        fileSemaphore.acquireUninterruptibly();
        try {
            return !file.exists() ? -1 : file.length();
        } finally {
            fileSemaphore.release();
        }
    }

    /**
     * A null path gives false; otherwise the path is resolved on the read roots.
     */
    public static boolean fileExists(String file_path) {
        boolean exists = false;

        if ( file_path != null ) {
            final File file = resolveFile(file_path, false);
            fileSemaphore.acquireUninterruptibly();
            try {
                exists = file.exists();
            } finally {
                fileSemaphore.release();
            }
        }

        return exists;
    }
    
    /**
     * The path is resolved for writing before FileUtils.hasEnoughSpace checks it.
     */
    public static boolean hasEnoughSpaceAt(String path, final long required) {
        path = getFilePath(path, true);
        fileSemaphore.acquireUninterruptibly();
        
        try {
            return FileUtils.hasEnoughSpace(path, required);
        } finally {
            fileSemaphore.release();
        }
    }
    
    /**
     * Delegates to FileUtils without any lock or permit.
     */
    public static boolean hasEnoughSpaceOnStorage(final long required) {
        return FileUtils.hasEnoughSpace(required);
    }
        
    public static String[] getStoragePaths() {
        return StorageManager.getAvailablePrimaryPaths();
    }

    /**
     * Returns absolute paths unchanged. For a relative path, chooses among the read roots or the
     * write roots. Example with roots {"/s1","/s2"} and path "a/b": if /s2/a/b exists, it is
     * returned. If neither exists and only /s2 lies under a readable mount point, /s2/a/b is
     * returned. Otherwise /s1/a/b is returned.
     */
    private static File resolveFile(String path, boolean is_write) {
        final Lock lock = is_write ? storageWriteLock : storageReadLock;
        final String[] paths = is_write ? primaryStoragePaths : storagePaths;
        File file = new File(path);
        File result = null;

        if (!file.isAbsolute()) {
            lock.lock();
            try {
                // 1. check for an existing file under each storage path
                boolean found = false;

                for (String p : paths) {
                    file = new File(p, path);
                    if (file.exists()) {
                        found = true;
                        result = file;
                        break;
                    }
                }

                if (!found) {
                	// 2. no existing file: prefer a readable removable storage, else the first storage path
                    final List<String> removablePaths = StorageManager.readMountPoints();
                    result = null;

                    // Only roots that start with one of StorageManager.readMountPoints() and are
                    // readable can be chosen here, and the first such root wins.
                    for (final String p : paths) {
                        boolean isRemovable = false;

                        for (final String removablePath : removablePaths) {
                            if (p.startsWith(removablePath)) {
                                File removablePathFile = new File(p);
                                if (removablePathFile.canRead()) {
                                    result = new File(p, path);
                                    isRemovable = true;
                                    break;
                                }
                            }
                        }
                        if (isRemovable == true) {
                            break;
                        }
                    }

                    if (result == null) {
                        // If no root qualifies, the first root is used, so the list must not be
                        // empty.
                        result = new File(paths[0], path);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        else {
            result = file;
        }

        return result;
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. The separator
     * is added so that "/d/outer/x" does not pass as inside "/d/out". Example: dir "/d/out" with
     * entry "../x" becomes "/d/x", which returns false.
     */
    private static boolean isInsideDirectory(final File dir, final File target) throws IOException {
        final String base = dir.getCanonicalPath();
        final String path = target.getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Relative paths are placed under SLIM.DATA_PATH and never looked up in the storage roots.
     */
    private static File resolveStorageFile(String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(SLIM.DATA_PATH, path);
        }
        return file;
    }

    /**
     * This method and the next three pass StorageManager's static results straight through.
     */
    public static StorageType[] getStorageTypes() {
        return StorageManager.getPrimaryTypes();
    }

    public static StorageType[] getAllStorageTypes() {
        return StorageManager.getAvailablePrimaryTypes();
    }

    public static IntentFilter getStorageIntentFilter() {
        return StorageManager.createResultFilter();
    }

    public static IntentFilter getStorageEventFilter() {
        return StorageManager.createTargetListFilter();
    }

    /**
     * Resolves the archive on the read roots and returns -51 when it is not an existing regular
     * file. Otherwise it extracts the archive, using its on-disk length as the progress total, and
     * closes the file stream under a permit.
     */
    final int extractFileToDir(final String in_zip_path, final String unzip_dest_path, final boolean check_version, final MGFileManager$FileCopyNotifycationListener listener, final MGTaskManager$Cancellable cancellable) throws IOException {
        final int ERR_VAL = -51;
        InputStream in = null;
        try {
            final File file = resolveFile(in_zip_path, false);
            fileSemaphore.acquireUninterruptibly();
            try {
                if (file != null && file.exists() && file.isFile()) {
                    in = new FileInputStream(file);
                } else {
                    return ERR_VAL;
                }
            } finally {
                fileSemaphore.release();
            }
            JarInputStream jis = new JarInputStream(in);
            return extractJarEntries(jis, unzip_dest_path, check_version, file.length(), listener, cancellable);
        } finally {
            if (in != null) {
                fileSemaphore.acquireUninterruptibly();
                try {
                    in.close();
                } finally {
                    fileSemaphore.release();
                }
            }
        }
    }

    /**
     * Returns the StorageManager's result without preparing any directories.
     */
    public final MGFileManager$StorageUpdateResult getStorageStatus() {
    	return storageManager.updateStorage();
    }

    public final void setDatabaseManager(MGDatabaseManager manager) {
    	databaseManager = manager;
    }
    
    /**
     * Creates each read root that is not null and needs at least one to exist. It then creates
     * "tmp" both on the write roots and under SLIM.DATA_PATH, and optionally clears names ending
     * in "_" from the latter. Finally it asks StorageManager to update, and falls back to
     * resolveResult when that update is not OK.
     */
    public final MGFileManager$StorageUpdateResult updateStorage(boolean cleanTmpFiles) {
    	MGFileManager$StorageUpdateResult result = MGFileManager$StorageUpdateResult.OK;
        
        boolean storagePathReady = false;
        
        final String[] paths;
        storageReadLock.lock();
        try {
            // The array reference is copied under the read lock, so a concurrent setStoragePaths
            // does not change the list being iterated.
            paths = storagePaths;
        } finally {
            storageReadLock.unlock();
        }

        for (final String path : paths) {
            if (path != null) {
                ensureDirectory(path, true);
            }
        }

        for (final String path : paths) {
            if (path != null) {
                // With ensure false this only tests existence after the creation pass above.
                if (ensureDirectory(path, false)) {
                    storagePathReady = true;
                    break;
                }
            }
        }

        if (!storagePathReady) {
            result = MGFileManager$StorageUpdateResult.ERROR;
        }
        
        if(!createDirectory("tmp")) {
            result = MGFileManager$StorageUpdateResult.ERROR;
        }
        ensureDirectory(resolveStorageFile("tmp").getAbsolutePath(), true);

        if (cleanTmpFiles) {
            // A cleanup that does not return OK ends the update before StorageManager is
            // consulted.
            result = deleteMatchingFilesRecursive(resolveStorageFile("tmp").getAbsolutePath(), ".*_");
            if (result != MGFileManager$StorageUpdateResult.OK) {
                return result;
            }
        }

        result = storageManager.updateStorage();
        if (result != MGFileManager$StorageUpdateResult.OK) {
            result = storageManager.resolveResult();
        }

        return result;
    }

    /**
     * True when the data file and its "_dat" companion both exist and the data file's size equals
     * file_size; the companion's content is not checked.
     */
    final synchronized boolean isFileValid(String file_path, long file_size) {
        boolean result = false;
        final String data_path = getFilePath(file_path, false);
        final String enc_path = data_path + "_dat";

        if (fileExists(data_path) && fileExists(enc_path)) {
            if (file_size == getFileSize(data_path)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Passes the flag to this instance's StorageManager.
     */
    public final void applyStorageSetting(boolean select) {
        storageManager.setSelectingStorage(select);
    }

    /**
     * Same behaviour as downloadFile.
     */
    public final int saveDownloadedFile(
            InputStream                                                 in,
            String                                                      file_path,
            long                                                        file_size,
            MGConnectionManager$DownloadProgressNotifycationListener    listener,
            MGTaskManager$Cancellable                                   cancellable) throws IOException {
        return copyStreamToFile(in, file_path, true, file_size, listener, cancellable, false);
    }

    /**
     * Returns -51 when the source, resolved on the read roots, is not a regular file. Otherwise it
     * copies the file without progress or cancellation to the same relative name under
     * SLIM.DATA_PATH, since use_storage is true, and returns the copy code.
     */
    public final int importFile(final String encrypted_path, final long file_size) throws IOException {
        final File file = resolveFile(encrypted_path, false);
        if (!file.isFile()) {
            return -51;
        }
        final InputStream in = new FileInputStream(file);

        int result = copyStreamToFile(in, encrypted_path, true, file_size, null, null, true);
        in.close();
        return result;
    }

    /**
     * Extracts an archive without version checking or cancellation, so every entry becomes a file
     * with a "_dat" companion.
     */
    final int copyFile(final String src_file_path, final String unzip_dest_path, final MGFileManager$FileCopyNotifycationListener listener) throws IOException {
        return extractFileToDir(src_file_path, unzip_dest_path, false, listener, null);
    }

    /**
     * Returns null when the path, resolved on the read roots, is not an existing regular file.
     * Otherwise it returns a buffer of file.length() bytes, filled by readBytes.
     */
    public static byte[] readFileBytes(final String file_path) throws IOException {
        byte[] data = null;
        File file = resolveFile(file_path, false);
        InputStream in = null;
        fileSemaphore.acquireUninterruptibly();
        try {
        	if (file == null || !file.exists() || !file.isFile()) {
        		return data;
        	}
        }
        finally {
        	fileSemaphore.release();
        }
        try {
            in = new FileInputStream(file);
            data = readBytes(in, (int) file.length());
        } finally {
            if (in != null) {
                fileSemaphore.acquireUninterruptibly();
                try {
                    in.close();
                } finally {
                    fileSemaphore.release();
                }
            }
        }
        return data;
    }

    /**
     * Checks the raw path without storage resolution; a null path is logged and gives false.
     */
    public static boolean directoryExists(String path) {
    	boolean exists = false;
        if (path == null) {
            Log.e("PUBLIS", "MGFileManager#checkDirectoryExists failed. input directory is null!!");
        }
        else {
        	File file = new File(path);
            fileSemaphore.acquireUninterruptibly();
            try {
                exists = (file.exists() && file.isDirectory()) ? true:false;
            }finally {
                fileSemaphore.release();
            }
            
        }
        return exists;
    }


    /**
     * Buffers everything until read returns 0 or -1 and leaves the stream open, which lets
     * extractJarEntries consume a single jar entry. The permit is held for the whole read.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
    	byte[] data = null;

    	fileSemaphore.acquireUninterruptibly();
        ByteArrayOutputStream buffer = null;
        try {
        	buffer = new ByteArrayOutputStream();

        	int read_len;
            int Buf_len = 1024;
            byte[] in_Buf = new byte[Buf_len];
            for (;;) {
                read_len = in.read(in_Buf, 0, Buf_len);
                if (read_len <= 0) {
                    data = buffer.toByteArray();
                    break;
                }
                buffer.write(in_Buf, 0, read_len);
            }
	    } finally {
	    	if (buffer != null) buffer.close();
	    	fileSemaphore.release();
	    }

        return data;
    }

    /**
     * Returns an array of exactly needs bytes and keeps reading until it is full or read returns 0
     * or less, so a short stream leaves trailing zero bytes. For example, needs 10 with reads of 6
     * then 4 fills it. The stream is closed before returning.
     */
    public static byte[] readBytes(InputStream in, int needs) throws IOException {
    	byte[] data = null;

    	fileSemaphore.acquireUninterruptibly();
        try {
            data = new byte[needs];

        	int read_len;
            int rest_len = needs;
            int read_pos = 0;
            for (;;) {
                if (rest_len <= 0) {
                    break;
                }
                read_len = in.read(data, read_pos, rest_len);
                if (read_len <= 0) {
                    break;
                }
                read_pos += read_len;
                rest_len -= read_len;
            }
	    } finally {
	        if (in != null) in.close();
	    	fileSemaphore.release();
	    }

        return data;
    }

}
