/*
 * Gives empty bodies for the five mouse callbacks, so a component's listener overrides only those
 * it wants.
 */
package com.gardaria.jloox;

/**
 * Told of the mouse events a component gets. Does nothing by default.
 */
public abstract class LxMouseAdapter {
    public void mousePressed(LxMouseEvent e) {
    }

    public void mouseReleased(LxMouseEvent e) {
    }

    public void mouseClicked(LxMouseEvent e) {
    }

    public void mouseEntered(LxMouseEvent e) {
    }

    public void mouseExited(LxMouseEvent e) {
    }
}
