/*
 * Callbacks a component makes when it is selected, deselected, moved or resized.
 */
package com.gardaria.jloox;

/**
 * Follows the selection and the geometry of a component.
 */
public interface ComponentListener {
    void selected(ComponentEvent e);

    void deselected(ComponentEvent e);

    void moved(ComponentEvent e);

    void resized(ComponentEvent e);
}
