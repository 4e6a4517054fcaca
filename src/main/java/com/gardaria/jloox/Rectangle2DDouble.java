/*
 * Subclasses Rectangle2D.Double and declares Serializable; the no-argument constructor gives an
 * empty rectangle at 0,0.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A serializable double precision rectangle.
 */
public class Rectangle2DDouble extends Rectangle2D.Double implements Serializable {
    public Rectangle2DDouble() {
    }

    public Rectangle2DDouble(final double x, final double y, final double w, final double h) {
        super(x, y, w, h);
    }
}
