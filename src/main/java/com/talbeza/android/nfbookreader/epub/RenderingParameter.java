package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Size2D;

/** The parameter to specify a set of properties which may affect rendering results. */
final class RenderingParameter {
    public final String path;
    public final int width;
    public final int height;
    public final boolean paginated;
    public final int fontSize;
    public final BookEPUB$FontFace fontFace;

    /**
     * Creates a new RenderingParameter object.
     *
     * @param resourcePath The path to an HTML file.
     * @param pageWidth    Width of a page in pixels.
     * @param pageHeight   Height of a page in pixels.
     * @param paginated    true for reflowable text split into pages, false for a document shown whole.
     * @param fontSize     The font size in pixels.
     * @param fontFace     The font face.
     */
    public RenderingParameter(String resourcePath, int pageWidth, int pageHeight, boolean paginated,
                              int fontSize, BookEPUB$FontFace fontFace) {
        // Both are required because matches and hashCode dereference them.
        if (resourcePath == null || fontFace == null) {
            throw new NullPointerException();
        }
        path = resourcePath;
        width = pageWidth;
        height = pageHeight;
        this.paginated = paginated;
        this.fontSize = fontSize;
        this.fontFace = fontFace;
    }

    /**
     * Creates a new RenderingParameter object.
     *
     * @param resourcePath The path to an HTML file.
     * @param pageSize     Width and height of a page in pixels.
     * @param paginated    true for reflowable text split into pages, false for a document shown whole.
     * @param fontSize     The font size in pixels.
     * @param fontFace     The font face.
     */
    public RenderingParameter(String resourcePath, Size2D pageSize, boolean paginated, int fontSize,
                              BookEPUB$FontFace fontFace) {
        // pageSize must not be null.
        this(resourcePath, pageSize.getWidth(), pageSize.getHeight(), paginated,
             fontSize, fontFace
        );
    }

    /**
     * All six fields must agree: path by content, fontFace by identity. A null argument never
     * matches.
     */
    public final boolean matches(RenderingParameter parameter) {
        return (parameter == null) ? false : (
                path.contentEquals(parameter.path)
                        && (width == parameter.width)
                        && (height == parameter.height)
                        && paginated == parameter.paginated
                        && fontSize == parameter.fontSize
                        && fontFace == parameter.fontFace);
    }

    @Override
    public final boolean equals(Object object) {
        final boolean result;
        if (object instanceof RenderingParameter) {
            result = matches((RenderingParameter) object);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Combines the same fields that matches compares, so equal parameters hash equally. Width
        // is shifted 16 bits so it and height mostly fill different bits, e.g. 600x800 gives (600
        // << 16) ^ 800.
        return (((path.hashCode() * 7
                ^ (width << 16 ^ height)
        ) * 7
                ^ Boolean.valueOf(paginated)
                         .hashCode()
        ) * 7
                ^ fontSize
        ) * 7
                ^ fontFace.hashCode();
    }
}
