/*
 * Ranks each path into a group from 0 to 3 and compares those ranks first, so a sorted download
 * list fetches the container and package files before the rest. Matching is case-insensitive, and
 * the path tiebreak inside a group applies only when minimal is false.
 */
package com.talbeza.android.publis_for_android_tongli.common.util;

import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$MGDLFileItem;

import java.util.Comparator;

/**
 * Download order of an EPUB's files: META-INF first, then the package (.opf) and navigation
 * (.ncx, nav) files, then the rest. Unless minimal, files of one group go in path order.
 */
public class EpubFileListComparator implements Comparator<MGContentsManager$MGDLFileItem>
{
    private final boolean minimal;

    public EpubFileListComparator(boolean minimal) {
        this.minimal = minimal;
    }

    private static int group(String path) {
        // A null path is treated as empty and lands in group 3; "OEBPS/Content.OPF" lowercases to
        // match ".opf" and gets group 1.
        String lower = (path == null) ? "" : path.toLowerCase();
        if (lower.startsWith("meta-inf/")) return 0;
        if (lower.endsWith(".opf")) return 1;
        // "nav." may appear anywhere in the path, so "OEBPS/sidenav.css" also ranks 2.
        if (lower.endsWith(".ncx") || lower.contains("nav.")) return 2;
        return 3;
    }

    @Override
    public int compare(MGContentsManager$MGDLFileItem lhs, MGContentsManager$MGDLFileItem rhs) {
        // Groups stay within 0 to 3, so the subtraction cannot overflow; META-INF (0) against an
        // .opf file (1) gives -1.
        int result = group(lhs.getPath()) - group(rhs.getPath());
        // With minimal set, files of one group compare equal and a stable sort keeps their
        // incoming order; otherwise the paths decide in their original case, and a null path
        // compares as the text "null".
        if (result == 0 && !minimal) {
            result = String.valueOf(lhs.getPath()).compareTo(String.valueOf(rhs.getPath()));
        }
        return result;
    }
}
