/*
 * Defines the toggle widget. The frame constructor sets its bounds and builds two circle parts,
 * white first and green second, before _postInitialize; the no-argument constructor adds no parts
 * itself.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A toggle: a white disc when off (part 1), a green one when on (part 2).
 */
public class LxToggle extends LxAbstractToggle {
    static final String CLASS_NAME = "LxToggle";

    public LxToggle() {
        super(CLASS_NAME, null);
    }

    public LxToggle(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container);
        setBounds(frame);
        _addCircleParts(new Color[] { Color.white, Color.green });
        _postInitialize();
    }
}
