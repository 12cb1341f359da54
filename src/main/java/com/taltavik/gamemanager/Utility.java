package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

/**
 * Static maths, text and path helpers of the engine. Angles are in degrees.
 */
public class Utility {

    public static String[] splitString(String text, String separator) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Asset paths may be written with backslashes; the platform path uses '/'.
     */
    public static String toPlatformPath(String path) {
        return path.replace('\\', '/');
    }

    /**
     * Digits grouped by thousands: "1234567" gives "1,234,567". Text that is not a whole number
     * comes back as it is.
     */
    public static String formatNumber(String number) {
        try {
            return String.format(java.util.Locale.US, "%,d", Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String formatNumber(long number) {
        return String.format(java.util.Locale.US, "%,d", number);
    }

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static float inverseLerp(float from, float to, float value) {
        if (to == from)
            return 0;
        return (value - from) / (to - from);
    }

    /**
     * Angle interpolation the short way round.
     */
    public static float lerpAngle(float from, float to, float t) {
        return from + angleDifference(from, to) * t;
    }

    /**
     * The straight line through (x1, y1) and (x2, y2) evaluated at x.
     */
    public static float mapValue(float x1, float y1, float x, float x2, float y2) {
        if (x2 == x1)
            return y1;
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }

    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static float sign(float value) {
        return Math.signum(value);
    }

    public static float sinDeg(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float moveTowards(float current, float target, float step) {
        if (Math.abs(target - current) <= step)
            return target;
        return current + Math.signum(target - current) * step;
    }

    public static float closestValue(float[] values, float value) {
        float best = values[0];
        for (int i = 1; i < values.length; i++) {
            if (Math.abs(values[i] - value) < Math.abs(best - value))
                best = values[i];
        }
        return best;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(distanceSquared(x1, y1, x2, y2));
    }

    public static float distance(Point a, Point b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    public static float distanceSquared(Point a, Point b) {
        return distanceSquared(a.x, a.y, b.x, b.y);
    }

    public static float distanceToSegmentSquared(float px, float py, float ax, float ay, float bx, float by) {
        float lengthSquared = distanceSquared(ax, ay, bx, by);
        if (lengthSquared == 0)
            return distanceSquared(px, py, ax, ay);
        float t = clamp(0, 1, ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / lengthSquared);
        return distanceSquared(px, py, ax + t * (bx - ax), ay + t * (by - ay));
    }

    public static boolean circlesOverlap(float x1, float y1, float r1, float x2, float y2, float r2) {
        return distanceSquared(x1, y1, x2, y2) < (r1 + r2) * (r1 + r2);
    }

    /**
     * Angle of the line from (x1, y1) to (x2, y2), in degrees.
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static double angleBetween(Point from, Point to) {
        return angleBetween(from.x, from.y, to.x, to.y);
    }

    /**
     * Angle of the direction (x, y), in degrees.
     */
    public static float getAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * The angle brought into 0..360.
     */
    public static float normalizeAngle(float angle) {
        angle %= 360;
        if (angle < 0)
            angle += 360;
        return angle;
    }

    /**
     * The signed smallest turn from a to b, in -180..180.
     */
    public static float angleDifference(float a, float b) {
        float difference = normalizeAngle(b - a);
        return difference > 180 ? difference - 360 : difference;
    }

    /**
     * X of (px, py) turned about (cx, cy) by angle degrees.
     */
    public static float getRotatedPointX(float cx, float cy, float px, float py, float angle) {
        double radians = Math.toRadians(angle);
        return (float) (cx + (px - cx) * Math.cos(radians) - (py - cy) * Math.sin(radians));
    }

    public static float getRotatedPointY(float cx, float cy, float px, float py, float angle) {
        double radians = Math.toRadians(angle);
        return (float) (cy + (px - cx) * Math.sin(radians) + (py - cy) * Math.cos(radians));
    }

    /**
     * The point one step from (x, y) along (directionX, directionY).
     */
    public static Point getDirectionPoint(float x, float y, float directionX, float directionY) {
        return new Point(x + directionX, y + directionY);
    }

    public static boolean isPointInsidePolygon(float x, float y, float[] polygon, boolean closed) {
        boolean inside = false;
        int count = polygon.length / 2;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            if (!closed && i == 0)
                continue;
            float xi = polygon[i * 2], yi = polygon[i * 2 + 1];
            float xj = polygon[j * 2], yj = polygon[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
                inside = !inside;
        }
        return inside;
    }

    /**
     * count positions spacing apart, centred on center.
     */
    public static ArrayList<Float> getSpacedPositions(float center, float spacing, int count) {
        ArrayList<Float> positions = new ArrayList<Float>();
        float first = center - spacing * (count - 1) / 2f;
        for (int i = 0; i < count; i++)
            positions.add(first + spacing * i);
        return positions;
    }

    /**
     * Screen (GUI) coordinates to world coordinates and back; the world is shifted by the
     * camera's vertical offset.
     */
    public static float toWorldX(float screenX) {
        return screenX;
    }

    public static float toWorldY(float screenY) {
        return screenY - GameManager.cameraOffsetY;
    }

    public static float toScreenX(float worldX) {
        return worldX;
    }

    public static float toScreenY(float worldY) {
        return worldY + GameManager.cameraOffsetY;
    }
}
