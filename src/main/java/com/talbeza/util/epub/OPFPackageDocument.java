/*
 * Reads an EPUB package (OPF) document from a stream in one streaming SAX pass and keeps its
 * title, creators, date, manifest items, spine itemrefs, toc reference, nav item, page progression
 * direction and layout metadata. The constructor registers small handlers on a ChainedHandler,
 * which passes each element and text event to every handler in turn, and each handler writes its
 * result straight into this object's fields. Because the pass streams, an itemref's layout is
 * built only from the prefixes, metadata and manifest items already read when its start tag
 * arrives, so later elements do not change earlier itemrefs. Property names are expanded through
 * the namespaces map by resolveName before any comparison, and content items are found by
 * following manifest fallback chains.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class OPFPackageDocument {
    String title;
    Date date;
    /**
     * Maps a prefix to the URI that resolveName puts in front of the part after the colon; seeded
     * with five defaults in the constructor and extended or overridden by the package element's
     * prefix attribute.
     */
    final Map namespaces = new HashMap();
    /**
     * Starts as an empty array and is replaced at the end of the document by the creator handler
     * with every dc:creator text in document order.
     */
    String[] creators = new String[0];
    /**
     * Manifest items keyed by id; a later item with the same id replaces the earlier one.
     */
    final Map itemsById = new HashMap();
    OPFItemRef tocRef = null;
    OPFItem navItem = null;
    /**
     * OPFItemRef objects in spine order, one per itemref that carries an idref.
     */
    final List itemRefs = new ArrayList();
    PageProgressionDirection pageProgressionDirection = null;
    /**
     * UNDEFINED here and in the next four fields means no such meta was read;
     * createSpreadLayoutSpec then falls back to another source or to the default it is given.
     */
    SpreadLayoutSpec$DeviceOrientation documentOrientation = SpreadLayoutSpec$DeviceOrientation.UNDEFINED; // rendition:orientation
    SpreadLayoutSpec$RenditionLayout renditionLayout = SpreadLayoutSpec$RenditionLayout.UNDEFINED; // rendition:layout
    SpreadLayoutSpec$RenditionSpread renditionSpread = SpreadLayoutSpec$RenditionSpread.UNDEFINED; // rendition:spread
    SpreadLayoutSpec$AccessScroll accessScroll = SpreadLayoutSpec$AccessScroll.UNDEFINED; // access-layout:scroll
    SpreadLayoutSpec$AccessOrientation accessOrientation = SpreadLayoutSpec$AccessOrientation.UNDEFINED; // access-layout:orientation
    SpreadLayoutSpec$DeviceOrientation layoutOrientation = SpreadLayoutSpec$DeviceOrientation.UNDEFINED; // layoutoptions:orientation
    SpreadLayoutSpec$PageSpread pageSpread = SpreadLayoutSpec$PageSpread.AUTO; // layoutoptions:page-spread
    boolean fixedLayout = false; // layoutoptions:fixed-layout
    boolean overflowScroll = false; // layoutoptions:overflow-scroll
    /**
     * Kept as raw text and parsed by ViewportProperties.parse separately for each itemref read
     * after it.
     */
    String viewport = null; // layoutoptions:viewport


    /**
     * Parses the whole document before returning; a null stream fails with NullPointerException
     * before the try block is entered.
     */
    public OPFPackageDocument(InputStream in) throws IOException {
            // Defaults go in before parsing so that a same-named prefix declared on the package
            // element replaces them through put.
            namespaces.put("dcterms", "http://purl.org/dc/terms/");
            namespaces.put("marc", "http://id.loc.gov/vocabulary/");
            namespaces.put("media", "http://www.idpf.org/epub/vocab/overlays/#");
            namespaces.put("onix", "http://www.editeur.org/ONIX/book/codelists/current.html#");
            namespaces.put("xsd", "http://www.w3.org/2001/XMLSchema#");

        if (in == null) {
            throw new NullPointerException();
        }

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // do not resolve external entities where the parser allows turning them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // feature not supported by this parser
            }

            SAXParser parser = factory.newSAXParser();
            // Handlers are called in the order they are added, for every event; the package
            // element's prefixes are stored at its start tag, so every meta, item and itemref
            // nested inside it resolves against them.
            ChainedHandler handler = new ChainedHandler();

            handler.add(new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) {
                    if (localName.equals("package")) {
                        String prefixes = attributes.getValue("prefix");

                        if (prefixes != null) {
                            // Each match is a prefix, a colon, at least one space and a URI, so
                            // "rendition: " followed by a URI stores prefix "rendition" with that
                            // URI; a pair written with no space after the colon is not matched.
                            final Matcher matcher = Pattern.compile("(\\S+): +(\\S+)").matcher(prefixes);

                            while (matcher.find()) {
                                String prefix = matcher.group(1);
                                String url = matcher.group(2);

                                namespaces.put(prefix, url);
                            }
                        }
                    }
                }
            });
//            metadata of title
            handler.add(new SimpleCharactorsHandler("title") {

                @Override
                protected final void handleText(String title) {
                    OPFPackageDocument.this.title = title;
                    // Turning active off keeps the first dc:title; later title elements are not
                    // collected.
                    active = false;
                }
            });
//            metadata of creator
            handler.add(new SimpleCharactorsHandler("creator") {
                // Collects every dc:creator text in order; nothing reaches the outer field until
                // endDocument.
                private List<String> values = new ArrayList<String>();

                @Override
                protected final void handleText(String creator) {
                    values.add(creator);
                }

                @Override
                public void endDocument() {
                    // creators is still the initial empty array here, so toArray allocates a new
                    // array of the list's size; with no creators the empty array itself is kept.
                    OPFPackageDocument.this.creators = values.toArray(creators);
                }
            });
//          metadata of date
            handler.add(new SimpleCharactorsHandler("date") {

                @Override
                protected final void handleText(String date) {
                    // parseDate yields null when no format matches, so unreadable text leaves date
                    // null, and because active is still turned off, later dc:date elements are not
                    // tried.
                    OPFPackageDocument.this.date = OPFPackageDocument.parseDate(date);
                    active = false;
                }
            });
//          metadata of layout
            handler.add(new MetaPropertyHandler("http://www.idpf.org/vocab/rendition/#layout") {

                @Override
                protected final void handleProperty(String value) {
                    // A later meta for the same property overwrites this value; the same holds for
                    // each meta handler below.
                    OPFPackageDocument.this.renditionLayout = SpreadLayoutSpec$RenditionLayout.parse(value);
                }
            });
//          metadata of spread
            handler.add(new MetaPropertyHandler("http://www.idpf.org/vocab/rendition/#spread") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.renditionSpread = SpreadLayoutSpec$RenditionSpread.parse(value);
                }
            });
//          metadata of scroll
            handler.add(new MetaPropertyHandler("http://www.access-company.com/2012/layout#scroll") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.accessScroll = SpreadLayoutSpec$AccessScroll.parse(value);
                }
            });
            //          metadata of orientation
            handler.add(new MetaPropertyHandler("http://www.access-company.com/2012/layout#orientation") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.accessOrientation = SpreadLayoutSpec$AccessOrientation.parse(value);
                }
            });
//          metadata of layout option orientation
            handler.add(new MetaPropertyHandler("http://xmlns.sony.net/e-book/prs/layoutoptions/orientation") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.layoutOrientation = SpreadLayoutSpec$DeviceOrientation.parse(value);
                }
            });

            //          metadata of layout option page-spread
            handler.add(new MetaPropertyHandler("http://xmlns.sony.net/e-book/prs/layoutoptions/page-spread") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.pageSpread = SpreadLayoutSpec$PageSpread.parse(value);
                }
            });

            //          metadata of layout option fixed-layout
            handler.add(new MetaPropertyHandler("http://xmlns.sony.net/e-book/prs/layoutoptions/fixed-layout") {

                @Override
                protected final void handleProperty(String value) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, including "yes", gives false.
                    OPFPackageDocument.this.fixedLayout = Boolean.parseBoolean(value);
                }
            });

            //          metadata of layout option overflow-scroll
            handler.add(new MetaPropertyHandler("http://xmlns.sony.net/e-book/prs/layoutoptions/overflow-scroll") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.overflowScroll = Boolean.parseBoolean(value);
                }
            });

            //          metadata of layout option viewport
            handler.add(new MetaPropertyHandler("http://xmlns.sony.net/e-book/prs/layoutoptions/viewport") {

                @Override
                protected final void handleProperty(String value) {
                    // Only itemrefs read after this meta see the value, since the itemref handler
                    // copies the field at each start tag.
                    OPFPackageDocument.this.viewport = value;
                }
            });

            // Every meta handler sees every meta element and each reacts to its own property only,
            // so the order in which they are registered does not change results.
            handler.add(new MetaPropertyHandler("http://www.idpf.org/vocab/rendition/#orientation") {

                @Override
                protected final void handleProperty(String value) {
                    OPFPackageDocument.this.documentOrientation = SpreadLayoutSpec$DeviceOrientation.parse(value);
                }
            });

            // manifest items
            handler.add(new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) {
                    if (localName.equals("item")) {
                        String id = attributes.getValue("id");
                        String mediaType = attributes.getValue("media-type");
                        String href = attributes.getValue("href");
                        String fallback = attributes.getValue("fallback");

                        // An item missing id, href or media-type is dropped entirely, so no stored
                        // OPFItem has a null media type, which isImageType and findContentItem
                        // rely on.
                        if (id != null && (href != null) & (mediaType != null)) {
                            OPFItem item = new OPFItem(id, mediaType, href, fallback);
                            itemsById.put(id, item);

                            String properties = attributes.getValue("properties");

                            // The nav item is the last manifest item whose properties contain a
                            // token resolving to the package vocabulary's nav name; a bare "nav"
                            // token resolves there, a prefixed one only if its prefix maps to that
                            // vocabulary.
                            if (hasToken("http://idpf.org/epub/vocab/package/#nav", properties)) {
                                navItem = item;
                            }
                        }
                    }
                }
            });

            handler.add(new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) {
                    if (localName.equals("itemref")) {
                        String idref = attributes.getValue("idref");
                        String linear = attributes.getValue("linear");
                        String properties = attributes.getValue("properties");
                        // Document-level values are read at this moment, so only metadata that
                        // appeared before this itemref affects it.
                        String vp = viewport;

                        // Only a missing linear attribute or exactly "yes" counts as linear; "no"
                        // and any other value give false.
                        boolean flag = linear == null || linear.equals("yes");

                        if (idref != null) {
                            ViewportProperties vp1 = null;

                            if (vp != null) {
                                vp1 = ViewportProperties.parse(vp);
                            }

                            // Follows the fallback chain; null when no item in the chain has a
                            // content media type or the manifest has not listed the id yet, in
                            // which case the image check below is skipped.
                            OPFItem item = findContentItem(idref);
                            SpreadLayoutSpec spreadLayoutSpec = null;

                            // With overflow-scroll set, the default values do not depend on
                            // fixedLayout, the viewport size or pageSpread, though document-level
                            // rendition and access metadata still take priority over them inside
                            // createSpreadLayoutSpec.
                            if (overflowScroll) {
                                spreadLayoutSpec = createSpreadLayoutSpec(properties, vp1, SpreadLayoutSpec$RenditionLayout.PREPAGINATED, SpreadLayoutSpec$RenditionSpread.NONE, SpreadLayoutSpec$AccessScroll.BOTH, SpreadLayoutSpec$AccessOrientation.BOTH);
                            } else {
                                SpreadLayoutSpec$RenditionLayout defaultLayout = SpreadLayoutSpec$RenditionLayout.REFLOWABLE;
                                SpreadLayoutSpec$RenditionSpread defaultSpread = SpreadLayoutSpec$RenditionSpread.AUTO;
                                SpreadLayoutSpec$AccessScroll defaultScroll = SpreadLayoutSpec$AccessScroll.NONE;
                                SpreadLayoutSpec$AccessOrientation defaultOrientation = SpreadLayoutSpec$AccessOrientation.BOTH;

                                // Any one of three signals makes pre-paginated the default: a
                                // viewport with positive width or height, a content item that is
                                // an image, or the fixed-layout option; a viewport of width 600
                                // and height 0 is enough, and with none of them the default stays
                                // reflowable.
                                if (vp1 != null && vp1.getWidth() > 0.0 || vp1 != null && vp1.getHeight() > 0.0) {
                                    defaultLayout = SpreadLayoutSpec$RenditionLayout.PREPAGINATED;
                                } else if (item != null && isImageType(item.getMediaType())) {
                                    defaultLayout = SpreadLayoutSpec$RenditionLayout.PREPAGINATED;
                                } else if (fixedLayout == true) {
                                    defaultLayout = SpreadLayoutSpec$RenditionLayout.PREPAGINATED;
                                }

                                // FULL maps to NONE and DOUBLE to BOTH; AUTO and any other value
                                // keep the AUTO default.
                                switch (pageSpread) {
                                case FULL:
                                    defaultSpread = SpreadLayoutSpec$RenditionSpread.NONE;
                                    break;
                                case DOUBLE:
                                    defaultSpread = SpreadLayoutSpec$RenditionSpread.BOTH;
                                    break;
                                case AUTO:
                                default:
                                    break;
                                }

                                spreadLayoutSpec = createSpreadLayoutSpec(properties, vp1, defaultLayout, defaultSpread, defaultScroll, defaultOrientation);
                            }

                            // The toc reference is built separately by the spine handler and never
                            // enters this list.
                            OPFItemRef ref = new OPFItemRef(idref, flag, spreadLayoutSpec);
                            itemRefs.add(ref);
                        }
                    }
                }
            });

            handler.add(new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) {
                    if (localName.equals("spine")) {
                        String toc = attributes.getValue("toc");

                        if (toc != null) {
                            // tocRef holds only the id, is marked non-linear and carries no
                            // layout.
                            tocRef = new OPFItemRef(toc);
                        }

                        String pageProgressionDirection = attributes.getValue("page-progression-direction");

                        if (pageProgressionDirection != null) {
                            // Values other than exactly "ltr" or "rtl" leave the direction null.
                            OPFPackageDocument.this.pageProgressionDirection = pageProgressionDirection.equals("ltr") ? PageProgressionDirection.LEFT_TO_RIGHT : pageProgressionDirection.equals("rtl") ? PageProgressionDirection.RIGHT_TO_LEFT : null;
                        }
                    }
                }
            });

            parser.parse(in, handler);
        } catch (ParserConfigurationException e) {
            // ParserConfigurationException escapes as an unchecked Error, so callers that catch
            // only IOException do not see it.
            throw new Error(e);
        } catch (SAXException e) {
            throw new IOException(e);
        } finally {
            // The stream is closed on every path, including a SAXException. A parse error is
            // raised to the caller as IOException.
            in.close();
        }
    }

    /**
     * Builds an itemref's layout by taking each setting from, in order of priority, the itemref's
     * own properties tokens, the matching document-level meta field, and finally the default
     * passed in; orientation has two document-level sources and a fixed BOTH default. The page
     * side comes only from the itemref tokens, and pageSpread is passed through unchanged. For
     * example properties "page-spread-left" gives side LEFT, since a bare token resolves into the
     * package vocabulary.
     */
    final SpreadLayoutSpec createSpreadLayoutSpec(String properties, ViewportProperties viewport, SpreadLayoutSpec$RenditionLayout defaultLayout, SpreadLayoutSpec$RenditionSpread defaultSpread, SpreadLayoutSpec$AccessScroll defaultScroll, SpreadLayoutSpec$AccessOrientation defaultOrientation) {
        SpreadLayoutSpec$PageSide side;

        // Checks run left, right, center, so when several side tokens appear the first in that
        // order wins; the center token lives in the rendition vocabulary and so needs a prefix
        // that maps there.
        if (hasToken("http://idpf.org/epub/vocab/package/#page-spread-left", properties)) {
            side = SpreadLayoutSpec$PageSide.LEFT;
        } else if (hasToken("http://idpf.org/epub/vocab/package/#page-spread-right", properties)) {
            side = SpreadLayoutSpec$PageSide.RIGHT;
        } else if (hasToken("http://www.idpf.org/vocab/rendition/#page-spread-center", properties)) {
            side = SpreadLayoutSpec$PageSide.CENTER;
        } else {
            side = SpreadLayoutSpec$PageSide.DEFAULT;
        }

        // The itemref token wins; otherwise the rendition orientation meta is preferred over the
        // layoutoptions one, and BOTH is used when neither was read.
        SpreadLayoutSpec$DeviceOrientation orientation1 = SpreadLayoutSpec$DeviceOrientation.parse(getPropertyValue("http://www.idpf.org/vocab/rendition/#orientation", properties));

        if (orientation1 == SpreadLayoutSpec$DeviceOrientation.UNDEFINED) {
            if (this.documentOrientation != SpreadLayoutSpec$DeviceOrientation.UNDEFINED) {
                orientation1 = this.documentOrientation;
            } else if (this.layoutOrientation != SpreadLayoutSpec$DeviceOrientation.UNDEFINED){
                orientation1 = this.layoutOrientation;
            } else {
                orientation1 = SpreadLayoutSpec$DeviceOrientation.BOTH;
            }
        }

        // Layout, spread, scroll and access orientation below each use the same three steps:
        // itemref token, then document meta field, then the caller's default.
        SpreadLayoutSpec$RenditionLayout layout1 = SpreadLayoutSpec$RenditionLayout.parse(getPropertyValue("http://www.idpf.org/vocab/rendition/#layout", properties));

        if (layout1 == SpreadLayoutSpec$RenditionLayout.UNDEFINED) {
            if (this.renditionLayout != SpreadLayoutSpec$RenditionLayout.UNDEFINED) {
                layout1 = this.renditionLayout;
            } else {
                layout1 = defaultLayout;
            }
        }

        SpreadLayoutSpec$RenditionSpread spread1 = SpreadLayoutSpec$RenditionSpread.parse(getPropertyValue("http://www.idpf.org/vocab/rendition/#spread", properties));

        if (spread1 == SpreadLayoutSpec$RenditionSpread.UNDEFINED) {
            if (this.renditionSpread != SpreadLayoutSpec$RenditionSpread.UNDEFINED) {
                spread1 = this.renditionSpread;
            } else {
                spread1 = defaultSpread;
            }
        }

        SpreadLayoutSpec$AccessScroll scroll1 = SpreadLayoutSpec$AccessScroll.parse(getPropertyValue("http://www.access-company.com/2012/layout#scroll", properties));

        if (scroll1 == SpreadLayoutSpec$AccessScroll.UNDEFINED) {
            if (this.accessScroll != SpreadLayoutSpec$AccessScroll.UNDEFINED) {
                scroll1 = this.accessScroll;
            } else {
                scroll1 = defaultScroll;
            }
        }

        SpreadLayoutSpec$AccessOrientation orientation2 = SpreadLayoutSpec$AccessOrientation.parse(getPropertyValue("http://www.access-company.com/2012/layout#orientation", properties));

        if (orientation2 == SpreadLayoutSpec$AccessOrientation.UNDEFINED) {
            if (this.accessOrientation != SpreadLayoutSpec$AccessOrientation.UNDEFINED) {
            orientation2 = this.accessOrientation;
            } else {
                orientation2 = defaultOrientation;
            }
        }

        // pageSpread is the document-level value; there is no per-itemref override for it.
        return new SpreadLayoutSpec(this.pageSpread, side, orientation1, viewport, layout1, spread1, scroll1, orientation2);
    }

    /**
     * True when any whitespace-separated token of items resolves to exactly name; null items, or
     * tokens with an unknown prefix, which resolve to null, never match.
     */
    final boolean hasToken(String name, String items) {
        if (items != null) {
            String[] matcher = items.split("\\s+");
            int i = 0;
            int j = matcher.length;

            while (i < j) {
                String item = matcher[i];
                String item1 = resolveName(item);

                if (item1 != null && item1.contentEquals(name)) {
                    return true;
                }

                ++i;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Finds the first token that resolves to prefix followed by a hyphen and returns the rest. For
     * example with "rendition" mapped to the URI the layout property name begins with, the token
     * "rendition:layout-pre-paginated" resolves to the layout property plus "-pre-paginated", so
     * "pre-paginated" is returned. Null when options is null or no token matches.
     */
    private String getPropertyValue(String prefix, String options) {
        String s = prefix + "-";

        if (options != null) {
            String[] matcher = options.split("\\s+");
            int i = 0;
            int j = matcher.length;

            while (i < j) {
                String items = matcher[i];
                String option = resolveName(items);

                if (option != null && option.startsWith(s)) {
                    return option.substring(s.length());
                }

                ++i;
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Splits at the first colon: no colon means a bare name in the package vocabulary, a known
     * prefix is replaced by its URI, and an unknown prefix gives null; "nav" gets the package
     * vocabulary URI in front, while "foo:bar" with no foo prefix declared gives null.
     */
    final String resolveName(String name) {
        int i = name.indexOf(58);
        String s;

        if (i < 0) {
            s = "http://idpf.org/epub/vocab/package/#" + name;
        } else {
            String prefix = name.substring(0, i);
            String uri = (String) namespaces.get(prefix);

            if (uri == null) {
                s = null;
            } else {
                int j = i + 1;

                s = uri + name.substring(j);
            }
        }

        return s;
    }

    /**
     * Exact, case-sensitive comparison against four image media types; a null media type would
     * throw, which the manifest handler prevents by dropping items without one.
     */
    static boolean isImageType(String mediaType) {
        return mediaType.equals("image/jpeg") || mediaType.equals("image/png") || mediaType.equals("image/gif") || mediaType.equals("image/svg+xml");
    }

    /**
     * Ordered from most to least specific because DateFormat.parse(String) may stop before the end
     * of the text; a shorter format placed first would accept a full timestamp and drop its time
     * part.
     */
    private static final DateFormat[] dateFormats = {
            new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssz"),
            new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss"),
            new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm"), new SimpleDateFormat("yyyy-MM-dd\'T\'HH"),
            new SimpleDateFormat("yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM"),
            new SimpleDateFormat("yyyy")
        };

    static Date parseDate(String date) {
        DateFormat dateformat;

        DateFormat[] adateformat;
        int i = (adateformat = dateFormats).length;

        // Returns the first successful parse; for "2010-05" every format that needs a day fails
        // for lack of text and "yyyy-MM" succeeds, while text no format accepts gives null.
        for (int j = 0; j < i; ++j) {
            dateformat = adateformat[j];

            try {
                return dateformat.parse(date);
            } catch (ParseException parseexception) {

            }
        }

    return null;
    }

    /**
     * Looks up the idref directly, without following fallbacks or checking the media type; compare
     * getItem.
     */
    public final OPFItem findItem(OPFItemRef ref) {
        return (OPFItem) itemsById.get(ref.idref);
    }

    /**
     * Walks the item and its fallbacks and returns the first whose media type is XHTML, DTBook, an
     * OEB 1 document or an image. For example if item a has a type outside that set and falls back
     * to b with image/png, b is returned; an unknown id or a chain with no such type gives null.
     */
    public final OPFItem findContentItem(String id) {
        OPFItem item;

        for (FallbackChainIterator i = new FallbackChainIterator(id); i.hasNext();) {
            item = i.nextItem();

            String mediatype = item.getMediaType();

            boolean flag = mediatype.equals("application/xhtml+xml") || mediatype.equals("application/x-dtbook+xml") || mediatype.equals("text/x-oeb1-document") || isImageType(mediatype);

            if (flag) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds a new list on each call holding, in spine order, only the itemrefs for which getItem
     * finds a content item.
     */
    public final List getResolvableItemRefs() {
        List list = new ArrayList();
        Iterator iterator = itemRefs.iterator();

        while (iterator.hasNext()) {
            OPFItemRef ref = (OPFItemRef) iterator.next();

            if (getItem(ref) != null) {
                list.add(ref);
            }
        }

        return list;
    }

    /**
     * Unlike findItem, follows the fallback chain, so it may return a different item than the one
     * the idref names.
     */
    public final OPFItem getItem(OPFItemRef itemRef) {
        return findContentItem(itemRef.idref);
    }

    public final OPFItemRef getTocRef() {
        return tocRef;
    }

    public final OPFItem getNavItem() {
        return navItem;
    }

    public final PageProgressionDirection getPageProgressionDirection() {
        return pageProgressionDirection;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Returns the stored array itself, so a change made by a caller is seen by later calls.
     */
    public final String[] getCreators() {
        return creators;
    }

    public final Date getDate() {
        return date;
    }


    /**
     * A manifest item. fallback names the id of the item to try when this one cannot be shown.
     */
    public static final class OPFItem {
        private final String id;
        private final String mediaType;
        private final String href;
        /**
         * May be null, which ends a fallback chain; read directly by FallbackChainIterator.
         */
        final String fallback;

        OPFItem(String id, String mediaType, String href, String fallback) {
            this.id = id;
            this.mediaType = mediaType;
            this.href = href;
            this.fallback = fallback;
        }

        public final String getId() {
            return id;
        }

        public final String getMediaType() {
            return mediaType;
        }

        public final String getHref() {
            return href;
        }
    }

    /**
     * A spine itemref, or the spine's toc reference (which has no layout).
     */
    public static final class OPFItemRef {
        final String idref;
        /**
         * False for the toc reference.
         */
        final boolean linear;
        /**
         * Null for the toc reference.
         */
        private final SpreadLayoutSpec spreadLayout;

        OPFItemRef(String idref, boolean linear, SpreadLayoutSpec spreadLayout) {
            this.idref = idref;
            this.linear = linear;
            this.spreadLayout = spreadLayout;
        }

        OPFItemRef(String toc) {
            this(toc, false, null);
        }

        public final SpreadLayoutSpec getSpreadLayout() {
            return spreadLayout;
        }
    }

    /**
     * Hands every SAX event to each added handler, in the order they were added.
     */
    static final class ChainedHandler extends DefaultHandler {
        /**
         * Only start element, end element, characters and end-of-document events are forwarded;
         * other callbacks such as startDocument reach none of the added handlers.
         */
        private final List<DefaultHandler> handlers = new ArrayList<DefaultHandler>();

        final void add(DefaultHandler handler) {
            handlers.add(handler);
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            // A SAXException from one handler stops the loop, so handlers after it miss that event
            // and the exception ends the parse.
            for (DefaultHandler h : handlers) h.startElement(uri, localName, name, attributes);
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            for (DefaultHandler h : handlers) h.endElement(uri, localName, name);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            for (DefaultHandler h : handlers) h.characters(ch, start, length);
        }

        @Override
        public void endDocument() throws SAXException {
            for (DefaultHandler h : handlers) h.endDocument();
        }
    }

    /**
     * Collects the text of each Dublin Core element with the given local name while active.
     */
    abstract static class SimpleCharactorsHandler extends DefaultHandler {
        private final String localName;
        /**
         * Non-null only between a matching start tag and its end tag; characters are appended only
         * in that window.
         */
        private StringBuilder text = null;
        /**
         * Subclasses clear this to stop matching new elements; text already being gathered still
         * completes.
         */
        protected boolean active = true;

        SimpleCharactorsHandler(String localName) {
            this.localName = localName;
        }

        protected abstract void handleText(String text);

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            // Only elements in the Dublin Core elements namespace start collecting; an element
            // with the same local name in another namespace is ignored.
            if (active && "http://purl.org/dc/elements/1.1/".equals(uri) && this.localName.equals(localName)) {
                text = new StringBuilder();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // A parser may split one text node across several characters calls, so the text is
            // gathered and handled once at the end tag.
            if (text != null) text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String name) {
            // Checks the local name only; text of nested child elements is appended as well until
            // the matching end tag.
            if (text != null && this.localName.equals(localName)) {
                String s = text.toString().trim();
                text = null;
                handleText(s);
            }
        }
    }

    /**
     * Reads a meta element naming the given property, as property="..." with the value as text, or
     * as name="..." content="...". Names resolve through the package prefixes.
     */
    abstract class MetaPropertyHandler extends DefaultHandler {
        private final String property;
        private StringBuilder text = null;

        MetaPropertyHandler(String property) {
            this.property = property;
        }

        protected abstract void handleProperty(String value);

        /**
         * True only when the attribute is present and resolves to the full property URI;
         * property="rendition:layout" matches the layout handler only if the package declared a
         * rendition prefix, since no default maps it.
         */
        private boolean names(String name) {
            return name != null && property.equals(resolveName(name));
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            // The property form waits for the text content; the name/content form is handled at
            // once from the content attribute, and only when that attribute is present.
            if (localName.equals("meta")) {
                if (names(attributes.getValue("property"))) {
                    text = new StringBuilder();
                } else if (names(attributes.getValue("name")) && attributes.getValue("content") != null) {
                    handleProperty(attributes.getValue("content").trim());
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (text != null) text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String name) {
            // The first meta end tag after collection started delivers the trimmed text and resets
            // collection.
            if (text != null && localName.equals("meta")) {
                String s = text.toString().trim();
                text = null;
                handleProperty(s);
            }
        }
    }

    /**
     * Walks an item and its fallbacks in order, stopping at an unknown id or at an item already seen.
     */
    final class FallbackChainIterator {
        /**
         * Ids already returned; a fallback to any of them ends the walk, so a cycle a to b to a
         * yields a, then b, and stops.
         */
        private final List<String> seen = new ArrayList<String>();
        private OPFItem next;

        FallbackChainIterator(String id) {
            // An unknown id leaves next null, so hasNext is false at once.
            next = (OPFItem) itemsById.get(id);
        }

        final boolean hasNext() {
            return next != null;
        }

        /**
         * Must only be called while hasNext is true; with next null the getId call throws
         * NullPointerException.
         */
        final OPFItem nextItem() {
            OPFItem item = next;
            seen.add(item.getId());
            // The next item is looked up by the fallback id, and an id absent from the manifest
            // also ends the walk.
            next = item.fallback == null || seen.contains(item.fallback) ? null : (OPFItem) itemsById.get(item.fallback);
            return item;
        }
    }
}
