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
        final Color[] look = { Color.lightGray, Color.darkGray };
        for (int i = 0; i < look.length; i++) {
            final LxCircle c = new LxCircle(null, new Rectangle2DDouble(0, 0, frame.getWidth(), frame.getHeight()));
            c.setPaint(look[i]);
            _addPart(c, i + 1);
        }
        _postInitialize();
    }
}
