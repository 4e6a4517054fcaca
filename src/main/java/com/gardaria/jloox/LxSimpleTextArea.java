/*
 * Gives the text area a concrete class whose two constructors only pass their arguments to
 * LxAbstractTextArea.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A text area.
 */
public class LxSimpleTextArea extends LxAbstractTextArea {
    public LxSimpleTextArea() {
        super();
    }

    public LxSimpleTextArea(final LxContainer container, final Rectangle2D frame) {
        super(container, frame);
    }
}
