/*
 * Accumulates one navigation item's text, URI, level, types and hidden flag across SAX events, and
 * build creates an item from the current values. The same builder is reused for every item, so
 * reset must run before each new item, or the text keeps appending to the previous one.
 */
package com.talbeza.util.epub;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

final class NavigationDocumentParser$NavigationItemBuilder
{

    private NavigationDocumentParser$NavigationItemBuilder()
    {
        level = 0;
        text = new StringBuilder();
        uri = null;
        types = null;
        hidden = false;
    }

    NavigationDocumentParser$NavigationItemBuilder(byte ignored)
    {
        this();
    }

    public final void reset()
    {
        text.setLength(0);
        uri = null;
        setLevel(0);
        types = null;
        hidden = false;
    }

    public final void setLevel(int level)
    {
        // Negative levels are rejected, which is why the handler floors the computed level at zero
        // before calling.
        if(level < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.level = level;
            return;
        }
    }

    public final void appendText(CharSequence sequence)
    {
        text.append(sequence);
    }

    public final void setUri(URI uri)
    {
        this.uri = uri;
    }

    public final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public final void appendText(char ch[], int start, int length)
    {
        text.append(ch, start, length);
    }

    public final void setTypes(String... types)
    {
        // Types are kept as a list view backed by the given array. Null stays null, meaning the
        // element had no type attribute.
        this.types = types != null ? Arrays.asList(types) : null;
    }

    public final EPUBPublication.NavigationItem build()
    {
        String string = text.toString();
        return new EPUBPublicationImpl.NavigationItemImpl(string, uri, level, types, hidden);
    }

    private int level;
    private final StringBuilder text;
    private URI uri;
    private List types;
    private boolean hidden;
}
