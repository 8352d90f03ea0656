package com.privenex.taflib.types;

import android.graphics.Point;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A Point that is stored as text: toString() gives "Point(x, y)" and fromString reads it back. */
public class Point2 extends Point {

    private static final Pattern FORMAT = Pattern.compile("\\s*Point\\(\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*\\)\\s*");

    public Point2() {
    }

    public Point2(int x, int y) {
        super(x, y);
    }

    public Point2(Point p) {
        super(p);
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }

    /** The point that toString() wrote, or null when the text is no point. */
    public static Point2 fromString(String s) {
        if (s == null)
            return null;
        Matcher m = FORMAT.matcher(s);
        if (!m.matches())
            return null;
        try {
            return new Point2(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
