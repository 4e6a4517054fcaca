/*
 * Declares one callback per kind of style change, each receiving an LxStyleEvent that holds the
 * value before the change.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told of the changes of a style.
 */
public interface LxStyleListener extends EventListener {
    void layersChanged(LxStyleEvent e);

    void lineColorChanged(LxStyleEvent e);

    void paintChanged(LxStyleEvent e);

    void strokeChanged(LxStyleEvent e);

    void transparencyChanged(LxStyleEvent e);
}
