/*
 * Interface for a closeable store of entries addressed by path, providing size lookup, stream
 * opening and access to publications.
 */
package com.talbeza.util.epub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface OCFContainer extends Closeable
{

    public abstract long getEntrySize(String path);

    public abstract InputStream openEntry(String path)
        throws IOException;

    public abstract EPUBPublication getPublication();

    public abstract EPUBPublication openPublication(String path);
}
