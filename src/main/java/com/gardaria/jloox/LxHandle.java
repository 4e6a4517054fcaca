package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point of a component that the user can drag. Nothing reads its point or whether it resizes,
 * so it keeps only its component.
 */
public class LxHandle implements Cloneable, Serializable {
    LxComponent _component;

    public LxHandle(final Point2D p) {
    }

    public LxComponent getComponent() {
        return _component;
    }

    public void setResizes(final boolean resizes) {
    }

    public Object clone() {
        try {
            final LxHandle h = (LxHandle)super.clone();
            h._component = null;
            return h;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
