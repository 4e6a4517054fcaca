/*
 * Receives membership changes from a container; a listener overrides only the callback it needs.
 */
package com.gardaria.jloox;

/**
 * Told when a container gets or loses a component. Does nothing by default.
 */
public abstract class LxContainerAdapter {
    public void componentAdded(LxContainerEvent e) {
    }

    public void componentRemoved(LxContainerEvent e) {
    }
}
