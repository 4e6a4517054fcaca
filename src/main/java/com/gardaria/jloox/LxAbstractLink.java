/*
 * Stores the pair of handles that a link joins. setHandles sets both together, and each getter
 * returns the last value given, or null before any call.
 */
package com.gardaria.jloox;

/**
 * A line joining two handles of other components.
 */
public abstract class LxAbstractLink extends LxPathElement {
    private LxHandle _handle1;
    private LxHandle _handle2;

    LxAbstractLink(final String class_name, final LxContainer container) {
        super(class_name, container, false);
    }

    public LxHandle getHandle1() {
        return _handle1;
    }

    public LxHandle getHandle2() {
        return _handle2;
    }

    public void setHandles(final LxHandle h1, final LxHandle h2) {
        _handle1 = h1;
        _handle2 = h2;
    }
}
