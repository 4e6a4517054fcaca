/*
 * The frame constructor sets the bounds, then adds two parts in coordinates relative to the knob:
 * a light grey disc filling the frame, and a needle of thickness 3 from the centre to the right
 * edge.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A knob: a disc (part 1) and a needle from its centre (part 2) that turns with the value.
 */
public class LxKnob extends LxAbstractKnob {
    static final String CLASS_NAME = "LxKnob";

    public LxKnob() {
        super(CLASS_NAME, null);
    }

    /**
     * A knob filling the frame, its needle pointing to the minimum angle.
     */
    public LxKnob(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container);
        setBounds(frame);
        final double w = frame.getWidth(), h = frame.getHeight();
        final LxCircle box = new LxCircle(null, new Rectangle2DDouble(0, 0, w, h));
        box.setPaint(Color.lightGray);
        _addPart(box, 1);
        final LxPolyline needle = new LxPolyline();
        // Example: a 40 by 20 frame gives a needle from (20, 10) to (40, 10).
        needle.setPoints(new double[] { w / 2, h / 2, w, h / 2 });
        needle.setLineThickness(3);
        _addPart(needle, 2);
    }
}
