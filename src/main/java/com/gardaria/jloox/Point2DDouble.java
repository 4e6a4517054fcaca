/*
 * Subclasses Point2D.Double and declares Serializable; the no-argument constructor leaves the
 * point at 0,0.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A serializable double precision point.
 */
public class Point2DDouble extends Point2D.Double implements Serializable {
    public Point2DDouble() {
    }

    public Point2DDouble(final double x, final double y) {
        super(x, y);
    }
}
