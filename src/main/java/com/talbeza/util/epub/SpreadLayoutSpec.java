/*
 * Holds eight layout settings in final fields and compares specs by value, with equals and
 * hashCode covering the same eight fields. It is Serializable with a fixed serialVersionUID.
 * DEFAULT gathers the fallback values, so a caller can compare a parsed spec against it to see
 * whether anything differs.
 */
package com.talbeza.util.epub;

import java.io.Serializable;

public final class SpreadLayoutSpec
    implements Serializable
{

    /**
     * Any argument may be null, since both equals and hashCode handle null fields.
     */
    public SpreadLayoutSpec(SpreadLayoutSpec$PageSpread pageSpread, SpreadLayoutSpec$PageSide pageSide, SpreadLayoutSpec$DeviceOrientation deviceOrientation, ViewportProperties viewport, SpreadLayoutSpec$RenditionLayout renditionLayout, 
            SpreadLayoutSpec$RenditionSpread renditionSpread, SpreadLayoutSpec$AccessScroll accessScroll, SpreadLayoutSpec$AccessOrientation accessOrientation)
    {
        this.pageSpread = pageSpread;
        this.pageSide = pageSide;
        this.deviceOrientation = deviceOrientation;
        this.viewport = viewport;
        this.renditionLayout = renditionLayout;
        this.renditionSpread = renditionSpread;
        this.accessScroll = accessScroll;
        this.accessOrientation = accessOrientation;
    }

    public final SpreadLayoutSpec$PageSpread getPageSpread()
    {
        return pageSpread;
    }

    public final SpreadLayoutSpec$PageSide getPageSide()
    {
        return pageSide;
    }

    public final SpreadLayoutSpec$DeviceOrientation getDeviceOrientation()
    {
        return deviceOrientation;
    }

    public final ViewportProperties getViewport()
    {
        return viewport;
    }

    public final SpreadLayoutSpec$RenditionLayout getRenditionLayout()
    {
        return renditionLayout;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof SpreadLayoutSpec))
            return false;
        SpreadLayoutSpec other = (SpreadLayoutSpec)obj;
        // Enum fields compare by identity, which also matches two nulls. Only viewport is compared
        // with equals, and a null viewport matches only another null.
        if(pageSpread == other.pageSpread && pageSide == other.pageSide && deviceOrientation == other.deviceOrientation && renditionLayout == other.renditionLayout && renditionSpread == other.renditionSpread && accessScroll == other.accessScroll && accessOrientation == other.accessOrientation)
        {
            if(viewport == null)
                return other.viewport == null;
            return viewport.equals(other.viewport);
        }
        return false;
    }

    public final SpreadLayoutSpec$RenditionSpread getRenditionSpread()
    {
        return renditionSpread;
    }

    public final SpreadLayoutSpec$AccessScroll getAccessScroll()
    {
        return accessScroll;
    }

    public final SpreadLayoutSpec$AccessOrientation getAccessOrientation()
    {
        return accessOrientation;
    }

    @Override
    public final int hashCode()
    {
        // Each field is XORed in and the running hash is then multiplied by 7, so a field's
        // position matters. A null field adds nothing but still takes its multiplication. For
        // example, if only pageSpread is non-null with hash h, the result is h times 823543 (7 to
        // the 7th), wrapping on int overflow. Enum hashes are identity-based, so the value can
        // differ between runs.
        int hash = 0;
        if(pageSpread != null)
            hash ^= pageSpread.hashCode();
        hash *= 7;
        if(pageSide != null)
            hash ^= pageSide.hashCode();
        hash *= 7;
        if(deviceOrientation != null)
            hash ^= deviceOrientation.hashCode();
        hash *= 7;
        if(viewport != null)
            hash ^= viewport.hashCode();
        hash *= 7;
        if(renditionLayout != null)
            hash ^= renditionLayout.hashCode();
        hash *= 7;
        if(renditionSpread != null)
            hash ^= renditionSpread.hashCode();
        hash *= 7;
        if(accessScroll != null)
            hash ^= accessScroll.hashCode();
        hash *= 7;
        if(accessOrientation != null)
            hash ^= accessOrientation.hashCode();
        return hash;
    }

    private static final long serialVersionUID = -180390187370701986L;
    /**
     * Fallback spec: automatic page spread, default side, both device orientations, no viewport,
     * reflowable layout, auto rendition spread, no scrolling and both access orientations.
     */
    public static final SpreadLayoutSpec DEFAULT = new SpreadLayoutSpec(SpreadLayoutSpec$PageSpread.AUTO, SpreadLayoutSpec$PageSide.DEFAULT, SpreadLayoutSpec$DeviceOrientation.BOTH, null, SpreadLayoutSpec$RenditionLayout.REFLOWABLE, SpreadLayoutSpec$RenditionSpread.AUTO, SpreadLayoutSpec$AccessScroll.NONE, SpreadLayoutSpec$AccessOrientation.BOTH);
    private final SpreadLayoutSpec$PageSpread pageSpread;
    private final SpreadLayoutSpec$PageSide pageSide;
    private final SpreadLayoutSpec$DeviceOrientation deviceOrientation;
    private final ViewportProperties viewport;
    private final SpreadLayoutSpec$RenditionLayout renditionLayout;
    private final SpreadLayoutSpec$RenditionSpread renditionSpread;
    private final SpreadLayoutSpec$AccessScroll accessScroll;
    private final SpreadLayoutSpec$AccessOrientation accessOrientation;
}
