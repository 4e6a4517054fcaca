/*
 * A concrete two-point line. The no-argument constructor allows creation by reflection when
 * reading; the other constructor places the line in a container.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * A straight line between two points.
 */
public class LxLine extends LxAbstractLine {
    public LxLine() {
        super();
    }

    public LxLine(final LxContainer container, final Point2D p1, final Point2D p2) {
        super(container, p1, p2);
    }
}
