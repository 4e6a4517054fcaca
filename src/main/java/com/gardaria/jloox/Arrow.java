/*
 * Holds a line's arrow setting and builds the triangles drawn at the line's ends. Bit 1 of the
 * setting asks for a head at the first path point and bit 2 for one at the last. Changing the
 * setting makes the line fire its morph and visual events.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Vector;

/**
 * The arrows at the ends of a line: 0 none, 1 at the start, 2 at the end, 3 at both ends.
 */
class Arrow implements Serializable {
    private final LxAbstractLine _line;
    private int _arrow = 0;

    Arrow(final LxAbstractLine line) {
        _line = line;
    }

    /**
     * Throws an IllegalArgumentException for a value that is not an arrow kind.
     */
    static void _verifyLineArrow(final int arrow) {
        if (arrow < 0 || arrow > 3)
            throw new IllegalArgumentException("No such line arrow: " + arrow);
    }

    int getLineArrow() {
        return _arrow;
    }

    void setLineArrow(final int arrow) {
        _verifyLineArrow(arrow);
        _arrow = arrow;
        _line.fireComponentMorphed();
        _line.fireVisualChanged();
    }

    /**
     * The heads of the arrows of a path, relative to its centre: triangles whose tips are the
     * path's ends, pointing along the end segments and growing with the line thickness.
     */
    static Shape[] _getHeads(final LxPathElement path, final int arrow) {
        final int n = path.getPathPointCount();
        final Vector heads = new Vector();
        // A head needs a segment, so a path with fewer than two points gets none; the start head
        // points from the second point back to the first.
        if ((arrow & 1) != 0 && n > 1)
            _addHead(heads, path, path.getPathPoint(1), path.getPathPoint(0));
        if ((arrow & 2) != 0 && n > 1)
            _addHead(heads, path, path.getPathPoint(n - 2), path.getPathPoint(n - 1));
        return (Shape[])heads.toArray(new Shape[heads.size()]);
    }

    /**
     * Adds the head pointing from <code>from</code> to <code>tip</code>, unless they meet.
     */
    private static void _addHead(final Vector heads, final LxPathElement path, final Point2D from,
                                 final Point2D tip) {
        final double dx = tip.getX() - from.getX(), dy = tip.getY() - from.getY();
        final double distance = Math.sqrt(dx * dx + dy * dy);
        // Two equal points give no direction, so no head is added, which also keeps the division
        // below from being by zero.
        if (distance == 0)
            return;
        // A thickness of 1 gives a head 10 long that spreads 10/3 to each side.
        final double len = 6 + 4 * path.getLineThickness(), half = len / 3;
        final double ux = dx / distance, uy = dy / distance;
        final double tx = tip.getX() - path.getCenterX(), ty = tip.getY() - path.getCenterY();
        final GeneralPath head = new GeneralPath();
        head.moveTo((float)tx, (float)ty);
        // The base corners lie len back along the segment and half to either side: for a segment
        // from (0,0) to (10,0) centred at (5,0) with thickness 1, the tip is (5,0) and the corners
        // are (-5, 3.33) and (-5, -3.33).
        head.lineTo((float)(tx - len * ux - half * uy), (float)(ty - len * uy + half * ux));
        head.lineTo((float)(tx - len * ux + half * uy), (float)(ty - len * uy - half * ux));
        head.closePath();
        heads.add(head);
    }
}
