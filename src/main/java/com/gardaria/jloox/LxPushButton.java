/*
 * Defines the push button widget. The frame constructor sets its bounds, then builds two circle
 * parts from the colour array, light grey first and dark grey second, before _postInitialize. The
 * no-argument constructor adds no parts itself.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A push button: a light disc (part 1), dark while pressed (part 2).
 */
public class LxPushButton extends LxAbstractPushButton {
    static final String CLASS_NAME = "LxPushButton";

    public LxPushButton() {
        super(CLASS_NAME, null);
    }

    public LxPushButton(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container);
        setBounds(frame);
        _addCircleParts(new Color[] { Color.lightGray, Color.darkGray });
        _postInitialize();
    }
}
