/*
 * Exposes the path points of a polyline through point-named accessors and passes a frame rectangle
 * on to the path element it builds on.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line through several points.
 */
public abstract class LxAbstractPolyline extends LxPathElement {
    static final String CLASS_NAME = "LxAbstractPolyline";

    LxAbstractPolyline(final String class_name, final LxContainer container, final Rectangle2D frame) {
        super(class_name, container, frame, false);
    }

    public int getPointCount() {
        return getPathPointCount();
    }

    public Point2D getPoint(final int i) {
        return getPathPoint(i);
    }
}
