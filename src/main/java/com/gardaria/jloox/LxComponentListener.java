/*
 * Callback contract for geometry changes of a component; each call gets an event whose source is
 * that component.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told when a component moves, is resized or changes its shape.
 */
public interface LxComponentListener extends EventListener {
    void componentMoved(LxComponentEvent e);

    void componentResized(LxComponentEvent e);

    void componentMorphed(LxComponentEvent e);
}
