package com.talbeza.android.nfbookreader.epub;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class Utils
{
    private Utils()
    {
    }

    /** Finds the index of the first chapter in the specified list having
     * the given URI.
     * @param uri   URI of the chapter. Fragment component shall be removed. */
    public static int indexOfChapter(final URI uri, final List chapters)
    {
        for (int i = 0; i < chapters.size(); ++i)
        {
            final Chapter chapter = (Chapter)chapters.get(i);
            if (chapter.getOriginalUri().equals(uri))
                return i;
        }
        return -1;
    }

    public static URI stripFragment(final URI uri)
    {
        if (uri == null)
            return null;
        // Returns null for null and the same instance when there is no fragment. For example,
        // "ch1.xhtml#p3" becomes "ch1.xhtml".
        if (uri.getRawFragment() == null)
            return uri;
        final String s = uri.toString();
        final int i = s.indexOf('#');
        if (i >= 0)
            return URI.create(s.substring(0, i));
        return uri;
    }

    /**
     * Yields elements from last to first; remove deletes the element last returned.
     */
    public static Iterator reverseIterator(final List list)
    {
        final List items = list;
        return new Iterator() {
            private final ListIterator reverseCursor = items.listIterator(items.size());

            @Override
            public final boolean hasNext()
            {
                return this.reverseCursor.hasPrevious();
            }

            @Override
            public final Object next()
            {
                return this.reverseCursor.previous();
            }

            @Override
            public final void remove()
            {
                this.reverseCursor.remove();
            }
        };
    }

    /** Adds the i-th element in the list {@code from} to the list {@code to}.
     * If {@code i} is out of bounds, silently returns without doing anything. */
    public static void addElementAt(final List from, final int i, final List to)
    {
        if ((i < 0) || (i >= from.size()))
            return;
        to.add(from.get(i));
    }

    /** Finds the chapter having the specified URI. */
    public static int indexOfPaginatedChapter(final URI uri, final List chapters)
    {
        for (int i = 0; i < chapters.size(); ++i)
        {
            final PaginatedChapter chapter = (PaginatedChapter)chapters.get(i);
            if (chapter.getUri().equals(uri))
                return i;
        }
        return -1;
    }
}
