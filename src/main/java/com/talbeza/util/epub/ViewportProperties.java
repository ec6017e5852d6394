/*
 * Parses a viewport meta string into six optional values and compares instances by those values.
 * parse splits the string on commas or semicolons and keeps only pieces that contain '='. It
 * stores each recognised key and drops anything else without error. There are no setters, so after
 * construction only parse changes the fields. equals and hashCode both read one array of all six
 * fields, so they always agree.
 */
package com.talbeza.util.epub;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The values of a viewport meta string such as "width=600, height=800, initial-scale=1.0". A value
 * that is absent or not a number is NaN; user-scalable is null when absent.
 */
public final class ViewportProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    private double width = Double.NaN;
    private double height = Double.NaN;
    private double initialScale = Double.NaN;
    private double minimumScale = Double.NaN;
    private double maximumScale = Double.NaN;
    private Boolean userScalable = null;

    public static ViewportProperties parse(String s) {
        ViewportProperties vp = new ViewportProperties();
        // A null string throws. An empty string splits into one empty piece, which has no '=' and
        // is skipped, so every value stays absent.
        for (String pair : s.split("[,;]")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            // The key is trimmed and lower-cased, so "Width = 600" matches width. The value is
            // trimmed but keeps its case.
            String key = pair.substring(0, i).trim().toLowerCase();
            String value = pair.substring(i + 1).trim();
            if (key.equals("user-scalable")) {
                // Once the key appears the value is never null: "yes" in any case or "1" gives
                // TRUE, and anything else, such as "no", "0" or "2", gives FALSE.
                vp.userScalable = Boolean.valueOf(value.equalsIgnoreCase("yes") || value.equals("1"));
            } else {
                double d;
                try {
                    d = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    // A value that is not a number leaves the field as it was: NaN, or a number
                    // from an earlier pair with the same key.
                    continue;
                }
                // A later pair overwrites an earlier one, so "width=100,width=200" gives 200.
                // Numeric keys that are not recognised are parsed and then ignored.
                if (key.equals("width")) vp.width = d;
                else if (key.equals("height")) vp.height = d;
                else if (key.equals("initial-scale")) vp.initialScale = d;
                else if (key.equals("minimum-scale")) vp.minimumScale = d;
                else if (key.equals("maximum-scale")) vp.maximumScale = d;
            }
        }
        return vp;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final double getInitialScale() {
        return initialScale;
    }

    public final double getMinimumScale() {
        return minimumScale;
    }

    public final double getMaximumScale() {
        return maximumScale;
    }

    public final Boolean getUserScalable() {
        return userScalable;
    }

    /**
     * Boxes the six fields in a fixed order; equals and hashCode depend on that order staying the
     * same.
     */
    private Object[] values() {
        return new Object[] { width, height, initialScale, minimumScale, maximumScale, userScalable };
    }

    @Override
    public final boolean equals(Object obj) {
        // Arrays.equals compares the boxed Doubles with Double.equals, under which NaN equals NaN,
        // so an absent width matches an absent width.
        return obj instanceof ViewportProperties && Arrays.equals(values(), ((ViewportProperties) obj).values());
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(values());
    }
}
