/*
 * Carries one style change to listeners: the source is the style, an integer id names the kind of
 * change, and the old value is kept alongside.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells of a change of a style; it carries the value the style had before.
 */
public class LxStyleEvent extends EventObject {
    private final int _id;
    private final Object _old;

    public LxStyleEvent(final LxAbstractStyle source, final int id, final Object old) {
        super(source);
        _id = id;
        _old = old;
    }

    public int getID() {
        return _id;
    }

    public Object getOldValue() {
        return _old;
    }
}
