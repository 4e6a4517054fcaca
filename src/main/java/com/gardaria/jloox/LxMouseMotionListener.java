/*
 * Receives drag events for a component, apart from the press and release callbacks.
 */
package com.gardaria.jloox;

/**
 * Told when the mouse is dragged after a press on a component.
 */
public interface LxMouseMotionListener {
    void mouseDragged(LxMouseEvent e);
}
