/*
 * Extends the AWT mouse event with the component under the pointer and the point in drawing
 * coordinates. The inherited x and y stay in the view's pixel coordinates, and the view is the
 * event's source.
 */
package com.gardaria.jloox;

import java.awt.event.MouseEvent;

/**
 * A mouse event of a view, sent to the component under the pointer. Its source is the view;
 * <code>getX2D</code> and <code>getY2D</code> give the point in the drawing's coordinates.
 */
public class LxMouseEvent extends MouseEvent {
    private final LxComponent _component;
    /**
     * Stored as doubles, since drawing coordinates need not be whole pixels, unlike the inherited
     * int x and y.
     */
    private final double _x2d;
    private final double _y2d;

    public LxMouseEvent(final LxAbstractView view, final int id, final long when, final int modifiers,
                        final int x, final int y, final int click_count, final boolean popup_trigger,
                        final LxComponent component, final int view_x, final int view_y,
                        final double x2d, final double y2d) {
        super(view, id, when, modifiers, x, y, click_count, popup_trigger);
        _component = component;
        _x2d = x2d;
        _y2d = y2d;
    }

    public LxComponent getLxComponent() {
        return _component;
    }

    public double getX2D() {
        return _x2d;
    }

    public double getY2D() {
        return _y2d;
    }
}
