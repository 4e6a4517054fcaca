/*
 * Wraps the changed component as the event source, and getComponent hands it back typed as an
 * LxComponent for listeners.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Event sent to an <code>LxComponentListener</code>; its source is the component.
 */
public class LxComponentEvent extends EventObject {
    public LxComponentEvent(final LxComponent source) {
        super(source);
    }

    public LxComponent getComponent() {
        return (LxComponent)getSource();
    }
}
