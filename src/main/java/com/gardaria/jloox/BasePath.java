package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A serializable path, used to write shapes with object streams.
 */
class BasePath extends Path2D.Float {
    BasePath() {
    }

    BasePath(final Shape s) {
        super(s);
    }
}
