/*
 * Reads SVG path commands one at a time and appends each to the Path as a move, line, curve or
 * close; arcs are turned into cubic curves. The current point, the subpath start and the last
 * control point live in build's local state. The string and a read index are shared by build,
 * numbers and skipSeparators, so each call consumes text from where the previous one stopped. A
 * malformed number or an unknown command ends parsing and keeps what was already drawn.
 */
package pathdata;

import android.graphics.Path;

import java.util.ArrayList;

/** Turns SVG path data (the "d" attribute) into a {@link Path}. */
public final class PathDataParser {
    private final String data;
    /**
     * Position of the next unread character; it only moves forward.
     */
    private int index;

    private PathDataParser(String data) {
        this.data = data;
    }

    /** The path of the data; parsing stops at the first malformed command. */
    public static Path parse(String data) {
        Path path = new Path();
        // A null string yields an empty path.
        if (data != null) {
            new PathDataParser(data).build(path);
        }
        return path;
    }

    private void build(Path path) {
        // These are the current point, the start of the current subpath (Z returns there) and the
        // last control point (reflected by S and T). All are in absolute coordinates.
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        // The last command handled; S and T check it to decide whether to reflect the last control
        // point.
        char previous = ' ';
        char command = ' ';
        while (true) {
            skipSeparators();
            if (index >= data.length()) {
                return;
            }
            char c = data.charAt(index);
            // A letter sets the command. A number instead repeats the current command with fresh
            // arguments.
            if (Character.isLetter(c)) {
                command = c;
                index++;
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            } else if (command == ' ' || command == 'Z' || command == 'z') {
                return;
            }
            // Lowercase commands are relative, and the base is added to every coordinate; at
            // (5,5), "l1 2" draws to (6,7).
            boolean relative = Character.isLowerCase(command);
            float baseX = relative ? x : 0;
            float baseY = relative ? y : 0;
            ArrayList<Float> n;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    // A missing or malformed argument ends the whole parse.
                    if ((n = numbers(2)) == null) return;
                    x = baseX + n.get(0);
                    y = baseY + n.get(1);
                    startX = x;
                    startY = y;
                    path.moveTo(x, y);
                    break;
                case 'L':
                    if ((n = numbers(2)) == null) return;
                    x = baseX + n.get(0);
                    y = baseY + n.get(1);
                    path.lineTo(x, y);
                    break;
                case 'H':
                    if ((n = numbers(1)) == null) return;
                    x = baseX + n.get(0);
                    path.lineTo(x, y);
                    break;
                case 'V':
                    if ((n = numbers(1)) == null) return;
                    y = baseY + n.get(0);
                    path.lineTo(x, y);
                    break;
                case 'C':
                    if ((n = numbers(6)) == null) return;
                    // The second control point is kept so that a following S can reflect it.
                    controlX = baseX + n.get(2);
                    controlY = baseY + n.get(3);
                    path.cubicTo(baseX + n.get(0), baseY + n.get(1), controlX, controlY, baseX + n.get(4), baseY + n.get(5));
                    x = baseX + n.get(4);
                    y = baseY + n.get(5);
                    break;
                case 'S': {
                    if ((n = numbers(4)) == null) return;
                    // The control point is reflected only right after a cubic; otherwise the first
                    // control point is the current point. After a C ending at (10,10) with second
                    // control (8,6), S starts with control (12,14).
                    boolean follows = "CcSs".indexOf(previous) >= 0;
                    float firstX = follows ? 2 * x - controlX : x;
                    float firstY = follows ? 2 * y - controlY : y;
                    controlX = baseX + n.get(0);
                    controlY = baseY + n.get(1);
                    path.cubicTo(firstX, firstY, controlX, controlY, baseX + n.get(2), baseY + n.get(3));
                    x = baseX + n.get(2);
                    y = baseY + n.get(3);
                    break;
                }
                case 'Q':
                    if ((n = numbers(4)) == null) return;
                    controlX = baseX + n.get(0);
                    controlY = baseY + n.get(1);
                    path.quadTo(controlX, controlY, baseX + n.get(2), baseY + n.get(3));
                    x = baseX + n.get(2);
                    y = baseY + n.get(3);
                    break;
                case 'T': {
                    if ((n = numbers(2)) == null) return;
                    boolean follows = "QqTt".indexOf(previous) >= 0;
                    // The reflected point, or the current point, becomes the new control point, so
                    // a chain of T commands keeps reflecting.
                    controlX = follows ? 2 * x - controlX : x;
                    controlY = follows ? 2 * y - controlY : y;
                    path.quadTo(controlX, controlY, baseX + n.get(0), baseY + n.get(1));
                    x = baseX + n.get(0);
                    y = baseY + n.get(1);
                    break;
                }
                case 'A':
                    if ((n = numbers(7)) == null) return;
                    // The flags are nonzero tests, so "1" and "1.0" both count as set.
                    arc(path, x, y, baseX + n.get(5), baseY + n.get(6), n.get(0), n.get(1), n.get(2),
                            n.get(3) != 0, n.get(4) != 0);
                    x = baseX + n.get(5);
                    y = baseY + n.get(6);
                    break;
                case 'Z':
                    // Close moves the current point back to the subpath start, so a following
                    // relative command is measured from there.
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    return;
            }
            // Records the command as possibly rewritten, so numbers after an M are remembered as
            // an L.
            previous = command;
        }
    }

    /** The next count numbers, or null when the data has fewer. */
    private ArrayList<Float> numbers(int count) {
        // A number is an optional sign, digits with at most one dot, and an optional exponent with
        // its own sign. A second dot ends the number, so "1.5.5" reads as 1.5, then .5.
        ArrayList<Float> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            skipSeparators();
            int start = index;
            if (index < data.length() && (data.charAt(index) == '-' || data.charAt(index) == '+')) {
                index++;
            }
            boolean dot = false;
            while (index < data.length()) {
                char c = data.charAt(index);
                if (Character.isDigit(c)) {
                    index++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    index++;
                } else if ((c == 'e' || c == 'E') && index + 1 < data.length()) {
                    // The exponent's sign is consumed with it, as in "2e-3". An e as the last
                    // character is left unread and ends the number.
                    index += "+-".indexOf(data.charAt(index + 1)) >= 0 ? 2 : 1;
                } else {
                    break;
                }
            }
            // Nothing readable is here, such as a letter where a number was expected.
            if (start == index) {
                return null;
            }
            // A lone sign or dot passes the scan but fails to parse, which also ends the parse.
            try {
                values.add(Float.parseFloat(data.substring(start, index)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return values;
    }

    private void skipSeparators() {
        while (index < data.length() && (Character.isWhitespace(data.charAt(index)) || data.charAt(index) == ',')) {
            index++;
        }
    }

    /** An elliptical arc as cubic curves (SVG implementation notes, endpoint to centre form). */
    private static void arc(Path path, float x0, float y0, float x1, float y1, float rx, float ry, float angle,
            boolean largeArc, boolean sweep) {
        // A zero radius makes the arc a straight line to the end point.
        if (rx == 0 || ry == 0) {
            path.lineTo(x1, y1);
            return;
        }
        double phi = Math.toRadians(angle);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        // Moves the end points into the ellipse's unrotated frame, centred on their midpoint.
        double dx = (x0 - x1) / 2.0;
        double dy = (y0 - y1) / 2.0;
        double x = cos * dx + sin * dy;
        double y = -sin * dx + cos * dy;
        double radiusX = Math.abs(rx);
        double radiusY = Math.abs(ry);
        // Above 1, the radii are too small to join the two points, so both are scaled up by the
        // square root, just enough to fit.
        double scale = x * x / (radiusX * radiusX) + y * y / (radiusY * radiusY);
        if (scale > 1) {
            radiusX *= Math.sqrt(scale);
            radiusY *= Math.sqrt(scale);
        }
        double numerator = radiusX * radiusX * radiusY * radiusY - radiusX * radiusX * y * y - radiusY * radiusY * x * x;
        double factor = Math.sqrt(Math.max(0, numerator / (radiusX * radiusX * y * y + radiusY * radiusY * x * x)));
        // Picks which of the two possible centres matches the large-arc and sweep flags.
        if (largeArc == sweep) {
            factor = -factor;
        }
        double centreX = factor * radiusX * y / radiusY;
        double centreY = -factor * radiusY * x / radiusX;
        double cx = cos * centreX - sin * centreY + (x0 + x1) / 2.0;
        double cy = sin * centreX + cos * centreY + (y0 + y1) / 2.0;
        double start = Math.atan2((y - centreY) / radiusY, (x - centreX) / radiusX);
        double extent = Math.atan2((-y - centreY) / radiusY, (-x - centreX) / radiusX) - start;
        // Makes the angle positive when sweep is set and negative otherwise, by adding or removing
        // a full turn.
        if (sweep && extent < 0) {
            extent += 2 * Math.PI;
        } else if (!sweep && extent > 0) {
            extent -= 2 * Math.PI;
        }
        // Splits the arc into pieces of at most a quarter turn; an extent of 200 degrees gives 3
        // pieces of about 66.7 degrees.
        int segments = (int) Math.ceil(Math.abs(extent) / (Math.PI / 2));
        double step = extent / segments;
        // Distance of each control point along the tangent, so that a cubic approximates a
        // unit-circle arc of this step.
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double a1 = start + i * step;
            double a2 = a1 + step;
            double[] p1 = point(cx, cy, radiusX, radiusY, cos, sin, Math.cos(a1) - k * Math.sin(a1), Math.sin(a1) + k * Math.cos(a1));
            double[] p2 = point(cx, cy, radiusX, radiusY, cos, sin, Math.cos(a2) + k * Math.sin(a2), Math.sin(a2) - k * Math.cos(a2));
            double[] p3 = point(cx, cy, radiusX, radiusY, cos, sin, Math.cos(a2), Math.sin(a2));
            path.cubicTo((float) p1[0], (float) p1[1], (float) p2[0], (float) p2[1], (float) p3[0], (float) p3[1]);
        }
    }

    private static double[] point(double cx, double cy, double rx, double ry, double cos, double sin, double u, double v) {
        // Maps a unit-circle point (u,v) onto the ellipse: it is scaled by the radii, rotated by
        // the angle and moved to the centre.
        return new double[] {cx + rx * u * cos - ry * v * sin, cy + rx * u * sin + ry * v * cos};
    }
}
