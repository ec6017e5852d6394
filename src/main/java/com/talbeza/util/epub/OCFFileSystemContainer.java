/*
 * Serves container entries as files under a root directory. Sizes come from File.length, which
 * returns 0 for a missing file, and close has nothing to release.
 */
package com.talbeza.util.epub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class OCFFileSystemContainer extends AbstractOCFContainer
{

    @Override
    public final long getEntrySize(String path)
    {
        File file = new File(root, path);
        return file.length();
    }

    @Override
    public final InputStream openEntry(String path)
        throws FileNotFoundException
    {
        File file = new File(root, path);
        return new FileInputStream(file);
    }

    @Override
    public void close()
    {
    }

    private File root;
}
