/*
 * Builds navigation lists from the SAX events of an XHTML document. Each nav element starts a
 * fresh list, whose types come from its type attribute in the ops namespace, and h1 to h6 headings
 * inside the nav supply its title. Each outermost a or span starts an item that gathers text,
 * href, ol nesting level and hidden state until it closes. Character data and img alt text go to
 * the current heading or item, except inside rp and rt. When the nav ends, the built list is
 * appended to the list passed to the constructor, and a separate hidden tracker sees every tag
 * before the namespace check.
 */
package com.talbeza.util.epub;

import java.net.URI;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class NavigationDocumentParser$Handler extends DefaultHandler
{

    /**
     * navigationLists is the caller's own list, and each completed nav appends one list to it, so
     * the caller reads the results from it after parsing. The builders are created once and reset
     * for each nav or item.
     */
    public NavigationDocumentParser$Handler(URIFilter urIFilter, List list)
    {
        inNav = false;
        inHeading = false;
        olDepth = 0;
        rpDepth = 0;
        rtDepth = 0;
        itemDepth = 0;
        listBuilder = new NavigationDocumentParser$NavigationListBuilder((byte) 0);
        itemBuilder = new NavigationDocumentParser$NavigationItemBuilder((byte) 0);
        hiddenHandler = new NavigationDocumentParser$HiddenHandler((byte) 0);
        filter = urIFilter;
        navigationLists = list;
    }

    private void finishItem()
    {
        // Only the outermost item closes. With a span nested in an a, itemDepth goes 1 to 2 at the
        // span, back to 1 at its end, and to 0 at the a's end, and only then is the item built and
        // added. An end tag when the depth is already 0 is ignored.
        if(itemDepth <= 0 || --itemDepth != 0)
            return;
        EPUBPublication.NavigationItem navigationItem = itemBuilder.build();
        listBuilder.addItem(navigationItem);
    }

    private void startItem(Attributes attributes)
    {
        // Items count only inside a nav. A nested a or span just raises itemDepth, so its text
        // joins the outer item instead of starting a new one.
        if(!inNav || itemDepth++ > 0)
        {
            return;
        } else
        {
            itemBuilder.reset();
            String types[] = NavigationDocumentParser.splitTypes(attributes.getValue("http://www.idpf.org/2007/ops", "type"));
            itemBuilder.setTypes(types);
            String href = attributes.getValue("href");
            // A null uri means the element had no href. An href the filter cannot resolve becomes
            // emptyUri, so the two cases stay distinct.
            URI uri;
            if(href == null)
                uri = null;
            else
            if((uri = filter.resolve(href)) == null)
                uri = NavigationDocumentParser.emptyUri;
            itemBuilder.setUri(uri);
            // Level is the ol nesting minus one, floored at zero. An item in the outer ol gets 0,
            // and one in an ol nested inside it gets 1.
            itemBuilder.setLevel(Math.max(olDepth - 1, 0));
            // The item's hidden flag is the handler's hidden state at the moment the item starts.
            itemBuilder.setHidden(hiddenHandler.isHidden());
            return;
        }
    }

    @Override
    public final void characters(char ch[], int start, int length)
    {
        // Text inside the rp or rt ruby annotation elements is dropped. Heading text goes to the
        // list title and takes precedence over item text.
        if(rpDepth > 0 || rtDepth > 0)
            return;
        if(inHeading)
        {
            listBuilder.appendText(ch, start, length);
            return;
        }
        if(itemDepth > 0)
            itemBuilder.appendText(ch, start, length);
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName)
    {
        // The hidden tracker sees every end tag of any namespace, so its depth matches the start
        // tags it counted.
        hiddenHandler.endElement(namespaceURI, localName, qName);
        if(!namespaceURI.contentEquals("http://www.w3.org/1999/xhtml"))
            return;
        if(NavigationDocumentParser.isHeading(localName))
            inHeading = false;
        else
        if(localName.contentEquals("a"))
            finishItem();
        else
        if(localName.contentEquals("nav"))
        {
            // A nav end only emits a list if the matching state was set by a nav start.
            if(inNav)
            {
                inNav = false;
                EPUBPublication.NavigationList navigationList = listBuilder.build();
                navigationLists.add(navigationList);
            }
        } else
        if(localName.contentEquals("ol"))
            olDepth--;
        else
        if(localName.contentEquals("rp"))
            rpDepth--;
        else
        if(localName.contentEquals("rt"))
            rtDepth--;
        else
        if(localName.contentEquals("span"))
            finishItem();
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
    {
        hiddenHandler.startElement(namespaceURI, localName, qName, attributes);
        if(!namespaceURI.contentEquals("http://www.w3.org/1999/xhtml"))
            return;
        if(NavigationDocumentParser.isHeading(localName))
        {
            if(inNav)
            {
                // A newline before each heading keeps several headings apart in the title, and the
                // list builder trims the ends.
                inHeading = true;
                listBuilder.appendText("\n");
            }
        } else
        if(localName.contentEquals("a"))
            startItem(attributes);
        else
        if(localName.contentEquals("img"))
        {
            String alt = attributes.getValue("alt");
            if(alt != null)
            {
                // An image adds its alt text where character data would go, under the same rp, rt
                // and heading rules.
                if(rpDepth > 0 || rtDepth > 0)
                    return;
                if(inHeading)
                {
                    listBuilder.appendText(alt);
                    return;
                }
                if(itemDepth > 0)
                {
                    itemBuilder.appendText(alt);
                    return;
                }
            }
        } else
        if(localName.contentEquals("nav"))
        {
            // Each nav start clears all counters and the list builder, so lists never carry state
            // from a previous nav.
            inNav = true;
            inHeading = false;
            olDepth = 0;
            rpDepth = 0;
            rtDepth = 0;
            itemDepth = 0;
            listBuilder.reset();
            String types[] = NavigationDocumentParser.splitTypes(attributes.getValue("http://www.idpf.org/2007/ops", "type"));
            listBuilder.setTypes(types);
        } else
        if(localName.contentEquals("ol"))
        {
            if(inNav)
                olDepth++;
        } else
        if(localName.contentEquals("rp"))
        {
            if(inNav)
                rpDepth++;
        } else
        if(localName.contentEquals("rt"))
        {
            if(inNav)
                rtDepth++;
        } else
        if(localName.contentEquals("span"))
        {
            startItem(attributes);
            return;
        }
    }

    private final URIFilter filter;
    private final List navigationLists;
    private final NavigationDocumentParser$HiddenHandler hiddenHandler;
    private boolean inNav;
    private boolean inHeading;
    private int olDepth;
    private int rpDepth;
    private int rtDepth;
    private int itemDepth;
    private final NavigationDocumentParser$NavigationListBuilder listBuilder;
    private final NavigationDocumentParser$NavigationItemBuilder itemBuilder;
}
