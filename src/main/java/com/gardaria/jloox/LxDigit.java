/*
 * The no-argument constructor serves creation by reflection when reading. The frame constructor
 * adds a text part sized to the frame at origin 0,0, then displays the current value.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A digit widget: a text area (part 1) showing the number.
 */
public class LxDigit extends LxAbstractDigit {
    static final String CLASS_NAME = "LxDigit";

    public LxDigit() {
        super(CLASS_NAME, null);
    }

    public LxDigit(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container);
        setBounds(frame);
        _addPart(new LxSimpleTextArea(null, new Rectangle2DDouble(0, 0, frame.getWidth(), frame.getHeight())), 1);
        setValue(getValue());
        _postInitialize();
    }
}
