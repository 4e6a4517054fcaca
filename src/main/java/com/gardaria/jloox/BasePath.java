/*
 * Lets a float path pass through object serialization by writing a holder object in its place and
 * rebuilding the path when it is read.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.io.Serializable;

/**
 * A serializable path, used to write shapes with object streams. It is written as a
 * <code>GeneralPath</code> and read back as a <code>BasePath</code>, since a path class outside
 * java.awt.geom cannot be rebuilt by an object stream itself.
 */
class BasePath extends Path2D.Float {
    BasePath(final Shape s) {
        super(s);
    }

    private Object writeReplace() {
        return new Written(this);
    }

    private static final class Written implements Serializable {
        private final GeneralPath _path;

        Written(final Shape s) {
            _path = new GeneralPath(s);
        }

        /**
         * Gives the stream a new BasePath, so readers never see a Written.
         */
        private Object readResolve() {
            return new BasePath(_path);
        }
    }
}
