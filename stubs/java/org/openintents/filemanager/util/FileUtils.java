package org.openintents.filemanager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the OI File Manager library's FileUtils (org.openintents.filemanager.util), with
 * only the one-letter helpers this app calls, written from their callers.
 */
public class FileUtils {
    /** Base folder of the file manager, set by FileManagerActivity when it starts. */
    static String root;

    public static void setRoot(String path) {
        root = path;
    }

    /** The file manager's base folder (null before a FileManagerActivity has started). */
    public static String a() {
        return root;
    }

    /** Writes the zip stream's current entry to file; an entry with no data (a folder) writes nothing. */
    public static void a(ZipInputStream zis, File file) throws IOException {
        byte[] buf = new byte[8192];
        int n = zis.read(buf);
        if (n < 0) {
            return;
        }
        OutputStream os = new FileOutputStream(file);
        try {
            for (; n >= 0; n = zis.read(buf)) {
                os.write(buf, 0, n);
            }
        } finally {
            os.close();
        }
    }

    /** File name of a URL path: the text after its last '/'. */
    public static String b(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Content id of a local book file: its name without the extension. */
    public static String c(String path) {
        String name = b(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Folder an archive unpacks into: its path without the extension. */
    public static String d(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /** Extension in lower case without the dot, or null when the name has none. */
    public static String e(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? null : name.substring(dot + 1).toLowerCase();
    }

    /** File type by extension: 1 text, 2 image, 3 PDF, 4 zip, 7 EPUB, 0 anything else. */
    public static int f(String path) {
        String ext = e(path);
        if (ext == null) {
            return 0;
        }
        if (ext.equals("txt")) {
            return 1;
        }
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            return 2;
        }
        if (ext.equals("pdf")) {
            return 3;
        }
        if (ext.equals("zip")) {
            return 4;
        }
        return ext.equals("epub") ? 7 : 0;
    }

    /** True for a file the app skips: a hidden name or an unsupported type. */
    public static boolean g(String path) {
        return b(path).startsWith(".") || f(path) == 0;
    }

    /** True for a zip archive holding at least one image. */
    public static boolean h(String path) {
        try {
            ZipFile zip = new ZipFile(path);
            try {
                for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                    ZipEntry entry = en.nextElement();
                    if (!entry.isDirectory() && f(entry.getName()) == 2) {
                        return true;
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
