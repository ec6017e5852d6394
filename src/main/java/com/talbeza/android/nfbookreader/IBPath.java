/*
 * Builds a Path while also recording each vertex as an integer screen point, so a caller can both
 * draw the outline and inspect its corners. moveTo and lineTo pass every coordinate through mapX
 * and mapY before handing it to Path; the mirror flags and the size are fixed at construction.
 * Only these two calls record points: other Path calls are drawn but not listed.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * A path drawn in the curl's own frame, where the turning corner is at the origin. Each point is
 * mirrored onto the screen: from the right edge when turning backward, from the bottom when the
 * corner is at the bottom. getPoints returns the screen points in the order they were added.
 */
public class IBPath extends Path {
    private final boolean mirrorX;
    private final boolean mirrorY;
    private final int width;
    private final int height;
    private final ArrayList<Point> points = new ArrayList<Point>();

    public IBPath(boolean mirrorX, boolean mirrorY, int width, int height) {
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
        this.width = width;
        this.height = height;
    }

    private float mapX(float x) {
        return mirrorX ? width - x : x;
    }

    private float mapY(float y) {
        return mirrorY ? height - y : y;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(mapX(x), mapY(y));
        // The point is truncated to int after mirroring; with width 1080 and mirrorX, x 10.7 maps
        // to 1069.3 and is stored as 1069.
        points.add(new Point((int) mapX(x), (int) mapY(y)));
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(mapX(x), mapY(y));
        points.add(new Point((int) mapX(x), (int) mapY(y)));
    }

    public ArrayList<Point> getPoints() {
        // Returns the live list, not a copy, so points added later appear in it.
        return points;
    }
}
