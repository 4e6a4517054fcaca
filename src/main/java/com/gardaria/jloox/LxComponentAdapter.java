/*
 * Gives empty bodies for the three component callbacks, so a listener subclass overrides only the
 * ones it needs.
 */
package com.gardaria.jloox;

/**
 * An <code>LxComponentListener</code> that does nothing.
 */
public abstract class LxComponentAdapter implements LxComponentListener {
    public void componentMoved(LxComponentEvent e) {
    }

    public void componentResized(LxComponentEvent e) {
    }

    public void componentMorphed(LxComponentEvent e) {
    }
}
