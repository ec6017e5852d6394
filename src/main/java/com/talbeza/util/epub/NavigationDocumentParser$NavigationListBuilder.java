/*
 * Collects one nav's title text, items and types, and build turns them into a navigation list. The
 * handler resets the same builder at each nav start.
 */
package com.talbeza.util.epub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class NavigationDocumentParser$NavigationListBuilder
{

    private NavigationDocumentParser$NavigationListBuilder()
    {
        title = new StringBuilder();
        items = new ArrayList();
        types = null;
    }

    NavigationDocumentParser$NavigationListBuilder(byte ignored)
    {
        this();
    }

    public final void reset()
    {
        title.setLength(0);
        items.clear();
        types = null;
    }

    public final void addItem(EPUBPublication.NavigationItem navigationItem)
    {
        items.add(navigationItem);
    }

    public final void appendText(CharSequence sequence)
    {
        title.append(sequence);
    }

    public final void appendText(char ch[], int start, int length)
    {
        title.append(ch, start, length);
    }

    public final void setTypes(String... types)
    {
        this.types = types != null ? Arrays.asList(types) : null;
    }

    public final EPUBPublication.NavigationList build()
    {
        // An empty title yields null rather than an empty string. Otherwise surrounding whitespace
        // is trimmed, such as the newline the handler inserts before each heading.
        String titleString = title.length() != 0 ? title.toString().trim() : null;
        return new EPUBPublicationImpl.NavigationListImpl(titleString, items, types);
    }

    private final StringBuilder title;
    private final List items;
    private List types;
}
