package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A circle or an ellipse filling its bounds, which may carry tick marks.
 */
public abstract class LxAbstractCircle extends LxVectorial implements LxTickMarksHost {
    static final String CLASS_NAME = "LxAbstractCircle";
    private Vector _tickMarks;

    LxAbstractCircle(final String class_name, final LxContainer container, final Rectangle2D frame) {
        super(class_name, container, frame, false);
    }

    public Enumeration getTickMarks() {
        return _tickMarks == null ? null : _tickMarks.elements();
    }

    public void addTickMarks(final LxTickMarks t) {
        if (_tickMarks == null)
            _tickMarks = new Vector();
        _tickMarks.add(t);
        fireVisualChanged();
    }

    public void removeTickMarks(final LxTickMarks t) {
        if (_tickMarks != null)
            _tickMarks.remove(t);
        fireVisualChanged();
    }

    private Shape _ellipse() {
        return new Ellipse2D.Double(-getWidth() / 2, -getHeight() / 2, getWidth(), getHeight());
    }

    protected ShapeData[] getShapeData() {
        return new ShapeData[] { new StandardShapeData(_ellipse()) };
    }

    public Shape[] getShape() {
        return new Shape[] { _ellipse() };
    }
}
