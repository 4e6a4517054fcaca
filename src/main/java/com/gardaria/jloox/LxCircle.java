/*
 * Builds a circle or ellipse element in an optional container and frame, then joins that container
 * once fully constructed.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A circle or an ellipse.
 */
public class LxCircle extends LxAbstractCircle {
    public LxCircle() {
        this(null, new Rectangle2DDouble());
    }

    public LxCircle(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container, frame);
        _postInitialize();
    }
}
