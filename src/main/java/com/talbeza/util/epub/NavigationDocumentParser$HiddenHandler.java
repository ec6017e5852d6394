/*
 * Tracks whether parsing is inside an element that carries a hidden attribute, by counting depth
 * from that element. The first start tag with hidden sets the flag and a depth of 1. While the
 * flag is set, every start tag raises the depth and every end tag lowers it, and the flag clears
 * when the hidden element closes. It relies on receiving every start and end tag in document
 * order.
 */
package com.talbeza.util.epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class NavigationDocumentParser$HiddenHandler extends DefaultHandler
{

    private NavigationDocumentParser$HiddenHandler()
    {
        hidden = false;
        hiddenDepth = 0;
    }

    NavigationDocumentParser$HiddenHandler(byte ignored)
    {
        this();
    }

    public final boolean isHidden()
    {
        return hidden;
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
        if(!hidden)
            return;
        if(!assertionsDisabled && hiddenDepth <= 0)
        {
            throw new AssertionError();
        } else
        {
            hiddenDepth--;
            if(hiddenDepth == 0)
                hidden = false;
            return;
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if(hidden)
            hiddenDepth++;
        else
        if(attributes.getValue("hidden") != null)
        {
            hidden = true;
            hiddenDepth = 1;
            return;
        }
    }

    private static final boolean assertionsDisabled = !NavigationDocumentParser.class.desiredAssertionStatus();
    private boolean hidden;
    private int hiddenDepth;

}
