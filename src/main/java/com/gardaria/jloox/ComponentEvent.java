/*
 * An event object whose only content is the component it concerns, held as its source.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Event sent to a <code>ComponentListener</code>; its source is the component.
 */
public class ComponentEvent extends EventObject {
    public ComponentEvent(final LxComponent source) {
        super(source);
    }
}
