package com.talbeza.android.nfbookreader.epub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.talbeza.util.epub.OCFContainer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the entries of open OCF containers to the WebView as
 * content://&lt;authority&gt;/&lt;key&gt;/&lt;entry path&gt;. Each book registers
 * its container through {@link #createUriConverter} and takes it back with {@link #getContainer}.
 */
public class OCFContentProvider extends ContentProvider {
    /**
     * Turns a path inside the container into the URI the WebView loads (convert), and back
     * (revert). Each gives null for a URI it cannot map.
     */
    public interface URIConverter {
        URI convert(URI uri);

        URI revert(URI uri);
    }

    /** The manifest's authority for this provider, StaticConfig.ocfIdentifier. */
    static final String AUTHORITY = "com.talbeza.android.publis_for_android_tongli.OCF";
    /**
     * Shared by the static registration methods and every provider instance. Each access holds
     * this map's lock; once a container has been looked up, it is used outside the lock.
     */
    private static final Map<String, OCFContainer> containers = new HashMap<String, OCFContainer>();
    /**
     * Keys go up by one per registration, so the URIs of an unregistered book find no container
     * instead of reaching a newer book's container.
     */
    private static int lastKey = 0;

    private static final class Converter implements URIConverter {
        final String key;
        final URI base;

        Converter(String key) {
            this.key = key;
            this.base = URI.create("content://" + AUTHORITY + "/" + key + "/");
        }

        @Override
        public URI convert(URI uri) {
            // Only relative paths are mapped, because a scheme, an authority or a leading slash
            // would let resolve leave the key's folder.
            if (uri.isAbsolute() || uri.getRawAuthority() != null || uri.getRawPath() == null
                    || uri.getRawPath().startsWith("/"))
                return null;
            return base.resolve(uri);
        }

        @Override
        public URI revert(URI uri) {
            // relativize returns its argument unchanged when the base is not a prefix, so that
            // case, like an absolute leftover, means the URI does not lie under this key.
            URI relative = base.relativize(uri);
            return relative.isAbsolute() || relative.equals(uri) ? null : relative;
        }
    }

    public static URIConverter createUriConverter(OCFContainer container) {
        synchronized (containers) {
            String key = Integer.toString(++lastKey);
            containers.put(key, container);
            return new Converter(key);
        }
    }

    /**
     * Unregisters the converter's container and returns it (null if already taken back).
     */
    public static OCFContainer getContainer(URIConverter converter) {
        synchronized (containers) {
            // Only converters made by createUriConverter can be passed here; any other
            // URIConverter fails the cast.
            return containers.remove(((Converter) converter).key);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The extension is lower-cased so that CH1.XHTML matches too, and xhtml is answered before
        // the platform table is asked.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
        if (extension.equals("xhtml"))
            return "application/xhtml+xml";
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Streams the entry through a pipe, read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uri.getPathSegments().size() < 2)
            throw new FileNotFoundException(uri.toString());
        OCFContainer container;
        synchronized (containers) {
            container = containers.get(uri.getPathSegments().get(0));
        }
        // Strips "/key/" from the decoded path: for "/3/OEBPS/ch1.xhtml" with key "3", 1 + 2
        // characters are dropped, leaving "OEBPS/ch1.xhtml".
        String path = uri.getPath().substring(uri.getPathSegments().get(0).length() + 2);
        if (container == null)
            throw new FileNotFoundException(uri.toString());
        final InputStream in;
        final ParcelFileDescriptor[] pipe;
        try {
            in = container.openEntry(path);
            if (in == null)
                throw new FileNotFoundException(path);
            pipe = ParcelFileDescriptor.createPipe();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so any other I/O failure is wrapped
            // in one.
            throw new FileNotFoundException(e.toString());
        }
        // The read end is returned at once while this thread copies the entry into the write end,
        // so each opened entry gets its own thread.
        new Thread("OCFContentProvider") {
            @Override
            public void run() {
                // Closing the AutoCloseOutputStream also closes the write end, which is how the
                // reader sees the entry end.
                try (InputStream from = in;
                     OutputStream to = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = from.read(buffer)) > 0;)
                        to.write(buffer, 0, n);
                } catch (IOException ignored) {
                    // the reader went away
                }
            }
        }.start();
        return pipe[0];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
