/*
 * Holds a draggable point, a resizes flag, and the owning component, which package code assigns.
 * Clone copies the point, so moving one handle does not move the other. It also clears the owner,
 * so the copy belongs to no component until one is set.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point of a component that the user can drag, relative to the component.
 */
public class LxHandle implements Cloneable, Serializable {
    private Point2D _point;
    private boolean _resizes = true;
    LxComponent _component;

    public LxHandle(final Point2D p) {
        _point = p;
    }

    public LxComponent getComponent() {
        return _component;
    }

    public void setResizes(final boolean resizes) {
        _resizes = resizes;
    }

    public Object clone() {
        try {
            final LxHandle copy = (LxHandle)super.clone();
            copy._point = (Point2D)_point.clone();
            copy._component = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
