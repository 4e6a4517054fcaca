/*
 * Holds in _ref the component that is shown; the element itself is built with a null frame.
 */
package com.gardaria.jloox;

/**
 * An element that shows another component.
 */
public abstract class LxAbstractReference extends LxElement {
    LxComponent _ref;

    LxAbstractReference(final String class_name, final LxContainer container) {
        super(class_name, container, null, false);
    }
}
