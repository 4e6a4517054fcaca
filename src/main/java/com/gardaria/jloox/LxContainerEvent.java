/*
 * Carries the container as the source and the added or removed child in a field of its own, since
 * EventObject holds only one source object.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells that a component was added to or removed from a container, the source.
 */
public class LxContainerEvent extends EventObject {
    private final LxComponent _component;

    public LxContainerEvent(final LxContainer source, final LxComponent component) {
        super(source);
        _component = component;
    }

    public LxComponent getComponent() {
        return _component;
    }
}
