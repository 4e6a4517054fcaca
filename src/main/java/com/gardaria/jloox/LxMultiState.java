/*
 * The no-argument constructor allows creation by reflection when reading. The frame constructor
 * sets the bounds, adds one coloured disc for each state, then finishes initialisation.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A multi-state widget of three states, shown by a grey, a green and a red disc (parts 1 to 3).
 */
public class LxMultiState extends LxAbstractMultiState {
    static final String CLASS_NAME = "LxMultiState";

    public LxMultiState() {
        super(CLASS_NAME, null);
    }

    public LxMultiState(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container);
        setBounds(frame);
        _addCircleParts(new Color[] { Color.lightGray, Color.green, Color.red });
        _postInitialize();
    }
}
