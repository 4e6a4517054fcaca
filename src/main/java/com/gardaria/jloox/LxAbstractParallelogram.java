/*
 * Keeps a closed four-point path as a parallelogram: every point array given is cut to its first
 * three corners, and the fourth is rebuilt from them. Rotation transforms all path points and
 * feeds them back through setPoints, so the shape survives it. The lock and opacity setters only
 * store flags. Morph notices are passed on without the old bounds and are followed by a
 * visual-change notice.
 */
package com.gardaria.jloox;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A four-point element: points 0 to 3 go round its corners. Three corners fix it: point 3 is
 * point 0 moved by the side from point 1 to point 2.
 */
public abstract class LxAbstractParallelogram extends LxPathElement implements LxRotatable {
    /**
     * Three corners of a unit square.
     */
    static double[] _unitSquareCorners = { 0, 0, 1, 0, 1, 1 };

    private boolean _angleLocked = false;
    private boolean _rotationLocked = false;
    private boolean _opaque = true;

    LxAbstractParallelogram(final String class_name, final LxContainer container, final double[] points) {
        super(class_name, container, false);
        // Without points the element starts on the unit square's corners. setPoints copies the
        // values into a new array, so the shared static array is only read.
        setPoints(points != null ? points : _unitSquareCorners);
        setClosed(true);
        _postInitialize();
    }

    /**
     * Sets the corners from the (x, y) pairs of points 0, 1 and 2; point 3 completes them.
     */
    public void setPoints(final double[] xy) {
        // The fourth corner is p0 + (p2 − p1): for (0,0), (1,0), (1,1) it is (0,1). Entries past
        // index 5 are ignored, and an array shorter than six throws
        // ArrayIndexOutOfBoundsException.
        super.setPoints(new double[] { xy[0], xy[1], xy[2], xy[3], xy[4], xy[5],
                                       xy[0] + xy[4] - xy[2], xy[1] + xy[5] - xy[3] });
    }

    public boolean isInverted() {
        return false;
    }

    public void rotate(final double angle) {
        _rotate(angle, getCenterX(), getCenterY());
    }

    /**
     * Turns the corners by <code>angle</code> radians about (x, y).
     */
    public void rotate(final double angle, final double x, final double y) {
        _rotate(angle, x, y);
    }

    private void _rotate(final double angle, final double x, final double y) {
        final AffineTransform rotation = AffineTransform.getRotateInstance(angle, x, y);
        // All path points are turned, including the fourth. setPoints then recomputes the fourth
        // from the turned first three, which gives the same point up to rounding.
        final double[] xy = new double[2 * getPathPointCount()];
        for (int i = 0; i < getPathPointCount(); i++) {
            final Point2D p = rotation.transform(getPathPoint(i), null);
            xy[2 * i] = p.getX();
            xy[2 * i + 1] = p.getY();
        }
        setPoints(xy);
    }

    /**
     * Nothing here reads the angle lock, the rotation lock or the opacity, so these keep nothing.
     */
    public void setAngleLocked(final boolean locked) {
        _angleLocked = locked;
    }

    public void setRotationLocked(final boolean locked) {
        _rotationLocked = locked;
    }

    public void setOpaque(final boolean opaque) {
        _opaque = opaque;
    }

    void fireComponentMorphed(final Rectangle2D old_bounds) {
        // The old bounds are not used; the no-argument morph notice is sent and then a repaint
        // notice.
        fireComponentMorphed();
        fireVisualChanged();
    }
}
