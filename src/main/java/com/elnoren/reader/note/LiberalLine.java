/*
 * Builds the line in calls that must come in order: liberalStart1 resets the points and the box,
 * liberalMove1 adds points and widens the box, then liberalUp rebases the points. The box getters
 * keep their screen values after liberalUp, so a holder can read them as the layer's bounds.
 * pointsToString and fromString carry a finished line to and from text.
 */
package com.elnoren.reader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-hand line. While drawn its points are kept on the screen; when done (liberalUp) they are
 * kept unzoomed and relative to the corner of its box, where the layer that holds it draws them.
 */
public class LiberalLine {

    private final List<PointF> points = new ArrayList<PointF>();
    /**
     * Bounding box of all points in screen coordinates, set by liberalStart1 and widened by
     * liberalMove1.
     */
    private float minX, minY, maxX, maxY;
    /**
     * Shift added before zooming when a finished line is drawn.
     */
    private float mOffsetX, mOffsetY;
    /**
     * Pixels added around each segment's redraw area.
     */
    private int border;

    public LiberalLine() {
    }

    public void liberalStart1(float x, float y, float zoom, float pageX, float pageY) {
        points.clear();
        points.add(new PointF(x, y));
        minX = maxX = x;
        minY = maxY = y;
    }

    /** Adds a point; returns the screen area to redraw. */
    public Rect liberalMove1(float x, float y, float zoom, float pageX, float pageY) {
        // Needs liberalStart1 first: on an empty list this get throws.
        PointF last = points.get(points.size() - 1);
        points.add(new PointF(x, y));
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        // The redraw area covers only the newest segment: last point (10,20), new point (30,15)
        // and border 5 give Rect(5, 10, 35, 25).
        return new Rect((int) (Math.min(last.x, x) - border), (int) (Math.min(last.y, y) - border),
                (int) (Math.max(last.x, x) + border), (int) (Math.max(last.y, y) + border));
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    /** The line is done: points become unzoomed, relative to (minX, minY). */
    public void liberalUp(float zoom, float minX, float minY) {
        for (PointF p : points) {
            // With minX 100 and zoom 2, x 140 becomes 20.
            p.set((p.x - minX) / zoom, (p.y - minY) / zoom);
        }
        mOffsetX = 0;
        mOffsetY = 0;
    }

    public float getmOffsetX() {
        return mOffsetX;
    }

    public void setmOffsetX(float offsetX) {
        mOffsetX = offsetX;
    }

    /** Draws the line being drawn, on the screen. */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path(1, 0, 0), paint);
    }

    /** Draws a done line in its layer, at zoom, padding in from the layer's corner. */
    public void drawPoints1(Canvas canvas, Paint paint, Object unused, int padding, float zoom) {
        // With zoom 2, padding 8 and mOffsetX 0, a kept x of 20 is drawn at 48.
        canvas.drawPath(path(zoom, padding + mOffsetX * zoom, padding + mOffsetY * zoom), paint);
    }

    /** The layer moved by (dx, dy) in page coordinates; the points stay relative to it. */
    public void updatePoints(float dx, float dy) {
    }

    private Path path(float zoom, float dx, float dy) {
        Path path = new Path();
        // The first point starts the path and the rest join it with straight segments; no points
        // give an empty path.
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x * zoom + dx, p.y * zoom + dy);
            } else {
                path.lineTo(p.x * zoom + dx, p.y * zoom + dy);
            }
        }
        return path;
    }

    /** The points, as kept: "x,y;x,y;..." (for the note file). */
    public String pointsToString() {
        StringBuilder sb = new StringBuilder();
        for (PointF p : points) {
            // The separator goes before every point but the first.
            sb.append(sb.length() == 0 ? "" : ";").append(p.x).append(',').append(p.y);
        }
        return sb.toString();
    }

    /** A done line from its kept points. */
    public static LiberalLine fromString(String s, float offsetX) {
        LiberalLine line = new LiberalLine();
        // Pairs without exactly one comma are skipped, so an empty string gives a line with no
        // points; a non-numeric part throws NumberFormatException.
        for (String pair : s.split(";")) {
            String[] xy = pair.split(",");
            if (xy.length == 2) {
                line.points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
        }
        line.mOffsetX = offsetX;
        return line;
    }
}
