/*
 * Defines the polyline element. The frame constructor seeds it with three points, the frame's
 * bottom-left corner, top centre and bottom-right corner, before _postInitialize runs.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A line through several points. One drawn in a rectangle zigzags across it.
 */
public class LxPolyline extends LxAbstractPolyline {
    public LxPolyline() {
        super(CLASS_NAME, null, null);
        _postInitialize();
    }

    public LxPolyline(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container, null);
        // Points are a flat x,y array: a frame at 0,0 of size 10 by 20 gives (0,20), (5,0),
        // (10,20).
        setPoints(new double[] { frame.getX(), frame.getMaxY(), frame.getCenterX(), frame.getY(),
                                 frame.getMaxX(), frame.getMaxY() });
        _postInitialize();
    }
}
